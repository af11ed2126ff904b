/*
 * A pager adapter that reports Integer.MAX_VALUE pages and maps each position onto a fixed array
 * of views by position modulo length, so paging cycles through the same views.
 */
package com.cydalin.ui.view.customcalendarview.pager.adapter;

import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

/**
 * 可反复播放的横向滑动Pager
 * 可根据设参是哪种View，来实现不同的内容
 */
public class ViewArrayPagerAdapter<V extends View> extends PagerAdapter {

    private V[] views;

    public ViewArrayPagerAdapter(V[] views){
        this.views = views;
    }

    @Override
    public int getCount() {
        return Integer.MAX_VALUE;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view==(View)object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = views[position%views.length];
        ViewPager pager = (ViewPager) container;
        // Once every view is attached, the reused view is removed before it is added again, so it
        // is never added twice.
        if (pager.getChildCount() == views.length) {
            pager.removeView(view);
        }
        pager.addView(view);
        return view;
    }

    /**
     * Nothing is removed here, so views stay attached until instantiateItem reuses them.
     */
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {

    }


}
