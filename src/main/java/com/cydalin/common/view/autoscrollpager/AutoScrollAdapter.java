/*
 * Makes one full-size, centre-cropped ImageView per page, lets the subclass fill it in renderItem,
 * and sends clicks to the pager given to attach. QuickAutoScrollViewPager.setAdapter calls attach,
 * and the click then reaches the pager's listener through AutoScrollBase.onPageClicked; before
 * attach, clicks do nothing. The list given to the constructor is stored, not copied.
 */
package com.cydalin.common.view.autoscrollpager;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;

import java.util.List;

/**
 * One picture page per item; renderItem fills the page's image. Clicks on a page go to the
 * pager's OnItemClickListener with the item's index.
 */
public abstract class AutoScrollAdapter<T> extends PagerAdapter {
    private final List<T> items;
    private AutoScrollBase pager;

    public AutoScrollAdapter(List<T> items) {
        this.items = items;
    }

    void attach(AutoScrollBase pager) {
        this.pager = pager;
    }

    public abstract void renderItem(ImageView itemView, int position, T item);

    public T getItem(int position) {
        return items.get(position);
    }

    @Override
    public int getCount() {
        // A null list counts as zero pages.
        return items == null ? 0 : items.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        ImageView view = new ImageView(container.getContext());
        view.setScaleType(ImageView.ScaleType.CENTER_CROP);
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        // The item is read straight from the list, so position must be inside it.
        renderItem(view, position, items.get(position));
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (pager != null) {
                    // position is the index captured when the page was made, the same index as in
                    // the item list.
                    pager.onPageClicked(position, v);
                }
            }
        });
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes the ViewPager drop and rebuild every page on notifyDataSetChanged,
        // so list changes always show.
        return POSITION_NONE;
    }
}
