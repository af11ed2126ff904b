/*
 * Drives the footer of a load-more list. A subclass supplies a layout and up to three child view
 * ids, callers record a state with setState, and applyState then sets each of those views on the
 * given holder to match that state. The state and the finished flag belong to the instance and
 * change only through setState, so applyState must be called again after each change for the views
 * to follow it.
 */
package com.cydalin.ui.view.anim.loadmore;

import com.cydalin.ui.view.recycler.BaseSelectViewHolder;

public abstract class LoadMoreAnimator {

    /**
     * Starts as TASK_STATE_GONE, so a fresh animator hides every view it knows about.
     */
    private int state = TASK_STATE_GONE;

    private boolean finished = false;

    /**
     * 获取动画父布局ID
     */
    public abstract int getLayoutId();

    /**
     * 获取加载动画ID
     */
    protected abstract int getLoadingViewId();

    /**
     * 获取加载失败界面ID
     */
    protected abstract int getFailViewId();

    /**
     * 获取加载结束界面ID
     */
    protected abstract int getEndViewId();

    /**
     * 绘制加载动画
     */
    private void applyLoadingView(BaseSelectViewHolder holder, boolean visibled) {
        holder.setVisible(getLoadingViewId(), visibled);
    }

    /**
     * 绘制加载失败动画
     */
    private void applyFailView(BaseSelectViewHolder holder, boolean visibled) {
        holder.setVisible(getFailViewId(), visibled);
    }

    /**
     * 绘制加载结束动画
     */
    private void applyEndView(BaseSelectViewHolder holder, boolean visibled) {
        // An end view id of 0 means the subclass has no end view, and its visibility is then never
        // touched.
        int viewId = getEndViewId();
        if (viewId != 0) {
            holder.setVisible(viewId, visibled);
        }
    }

    public void setState(int state) {
        this.state = state;
        // finished is true only for TASK_STATE_END and is cleared again by any other state.
        this.finished = state == TASK_STATE_END;
    }

    public int getState() {
        return state;
    }

    public final boolean isEndState() {
        // With no end view (id 0) the list counts as always at its end, whatever state was set.
        if (getEndViewId() == 0) {
            return true;
        }

        return finished;
    }

    public void applyState(BaseSelectViewHolder holder) {
        // Each case shows at most one of the three views, and GONE shows none. A value outside the
        // four constants matches no case and leaves the views as they were.
        switch (this.state) {
            case TASK_STATE_GONE:
                applyLoadingView(holder, false);
                applyFailView(holder, false);
                applyEndView(holder, false);
                break;
            case TASK_STATE_RUNNING:
                applyLoadingView(holder, true);
                applyFailView(holder, false);
                applyEndView(holder, false);
                break;
            case TASK_STATE_ERROR:
                applyLoadingView(holder, false);
                applyFailView(holder, true);
                applyEndView(holder, false);
                break;
            case TASK_STATE_END:
                applyLoadingView(holder, false);
                applyFailView(holder, false);
                applyEndView(holder, true);
                break;
        }
    }

    // 默认,全部隐藏
    public static final int TASK_STATE_GONE = 0x01;
    // 加载中
    public static final int TASK_STATE_RUNNING = 0x02;
    // 加载失败
    public static final int TASK_STATE_ERROR = 0x03;
    // 加载结束
    public static final int TASK_STATE_END = 0x04;

}
