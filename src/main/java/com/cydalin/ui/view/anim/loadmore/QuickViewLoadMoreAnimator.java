/*
 * Supplies the resources for the default load-more footer: its layout and the ids of its loading,
 * fail and end views. Because an end view id is given, isEndState follows the END state.
 */
package com.cydalin.ui.view.anim.loadmore;

import com.cydalin.spotmau.R;

/**
 * 默认上拉加载动画实现类
 */
public final class QuickViewLoadMoreAnimator extends LoadMoreAnimator {

    /**
     * 获取动画父布局ID
     */
    @Override
    public int getLayoutId() {
        return R.layout.brvah_quick_view_load_more;
    }
    /**
     * 获取加载结束界面ID
     */
    @Override
    protected int getEndViewId() {
        return R.id.load_more_load_end_view;
    }

    /**
     * 获取加载失败界面ID
     */
    @Override
    protected int getFailViewId() {
        return R.id.load_more_load_fail_view;
    }

    /**
     * 获取加载动画ID
     */
    @Override
    protected int getLoadingViewId() {
        return R.id.load_more_loading_view;
    }
}
