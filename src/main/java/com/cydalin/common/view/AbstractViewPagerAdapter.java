/*
 * Adapts a list to a ViewPager. The pager asks instantiateItem for a page, and subclasses build it
 * in newView. The returned view doubles as the page key that isViewFromObject matches. The list is
 * the caller's own object, so removeItem changes it too.
 */
package com.cydalin.common.view;

import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import java.util.List;

/**
 * A pager adapter over a list: one page per item, made by newView.
 */
public abstract class AbstractViewPagerAdapter<T> extends PagerAdapter {
    protected List<T> mData;

    public AbstractViewPagerAdapter(List<T> data) {
        this.mData = data;
    }

    public abstract View newView(int position);

    public T getItem(int position) {
        if (mData == null || position < 0 || position >= mData.size()) {
            return null;
        }
        return mData.get(position);
    }

    /**
     * Drops the item and redraws the pages.
     */
    public void removeItem(int position) {
        if (mData != null && position >= 0 && position < mData.size()) {
            mData.remove(position);
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return mData == null ? 0 : mData.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = newView(position);
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    /**
     * Returning POSITION_NONE makes the pager drop and rebuild every page after
     * notifyDataSetChanged, which is how removeItem takes effect on screen.
     */
    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }
}
