/*
 * Holds one list row. The constructor builds the row through the subclass's createView and stores
 * itself in the row's tag, so BaseListAdapter can recover it from a recycled view. bind records
 * the list and the current item, then hands off to bindItem.
 */
package com.cydalin.ui.base;

import android.app.Activity;
import android.view.View;

import com.cydalin.common.util.ResourceUtils;
import com.cydalin.core.images.options.ImageOptions;
import com.cydalin.spotmau.R;

import java.util.List;

public abstract class BaseViewHolder<T> {

    private View itemView;

    protected Activity activity;
    protected List<T> items;
    private T item;
    /**
     * Shared options for row pictures: one drawable for loading, missing and failed images,
     * rounded corners, and no memory or disk caching.
     */
    protected ImageOptions imageOptions = new ImageOptions.Builder()
            .placeholder(R.drawable.personal_fammage_people)
            .fallback(R.drawable.personal_fammage_people)
            .error(R.drawable.personal_fammage_people)
            .radius((int) ResourceUtils.getDimension(R.dimen.public_radius_full))
            .skipMemoryCache(true)
            .cacheOnDisk(false)
            .build();

    public BaseViewHolder(Activity activity) {
        this.activity = activity;
        // createView runs during this constructor, after activity and imageOptions are set but
        // before any subclass field initialisers.
        itemView = createView();
        itemView.setTag(this);
    }

    /**
     * 返回创建好的 ItemView.
     * @return ItemView
     */
    public View getItemView() {
        return itemView;
    }

    /**
     * 创建 ItemView.
     */
    public abstract View createView();


    /**
     * 设置 ItemView 的数据.
     * @param items 设置的集合
     * @param position 设置的位置
     */
    public void bind(List<T> items, int position) {
        this.items = items;
        // position must be valid for items, or get throws before bindItem runs.
        item = items.get(position);
        bindItem(item, position);
    }

    public abstract void bindItem(T item, int position);

    /**
     * No-op default; BaseListAdapter calls it on every getView.
     */
    protected void setSelected(boolean selected) {

    }
}
