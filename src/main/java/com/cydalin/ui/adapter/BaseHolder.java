/*
 * Base for list-row holders. The constructor builds the row view through createView and tags that
 * view with the holder, so an adapter can get the holder back from a recycled view. bind picks the
 * item at a position and passes it to bindItem.
 */
package com.cydalin.ui.adapter;

import android.app.Activity;
import android.view.View;

import com.cydalin.common.util.ResourceUtils;
import com.cydalin.core.images.options.ImageOptions;
import com.cydalin.spotmau.R;

import java.util.List;

public abstract class BaseHolder<T>{
    private T item;
    private View view;
    protected Activity activity;

    /**集合是不需要，建议只用item*/
    protected List<T> items;

    public BaseHolder(Activity activity){
        this.activity = activity;
        // createView runs before any subclass field initializer or constructor body, so it can use
        // activity and imageOptions but not subclass fields.
        view = createView();
        view.setTag(this);
    }

    public View getView(){
        return view;
    }
    public void bind(List<T> items, int pos){
        this.items = items;
        this.item = items.get(pos);
        bindItem(item, pos);
    }
    public abstract View createView();
    public abstract void bindItem(T item, int pos);


    protected void onEnabledChanged(boolean enabled){};

    protected ImageOptions imageOptions = new ImageOptions.Builder()
            .placeholder(R.drawable.chcd_headimage_logged)
            .fallback(R.drawable.chcd_headimage_logged)
            .error(R.drawable.chcd_headimage_logged)
            .radius(ResourceUtils.getDimensionPixelSize(R.dimen.public_radius_full))
            .build();
}
