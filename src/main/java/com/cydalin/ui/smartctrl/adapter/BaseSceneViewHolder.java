/*
 * Base for the scene list holders: it stores the context, then calls bindViews() from the
 * constructor, before subclass field initializers run; bindData() takes an untyped item.
 */
package com.cydalin.ui.smartctrl.adapter;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

abstract public class BaseSceneViewHolder extends RecyclerView.ViewHolder {
    protected Context context;

    public BaseSceneViewHolder(View itemView, Context context) {
        super(itemView);
        this.context = context;
        bindViews(itemView);
    }

    protected abstract void bindViews(View itemView);

    public abstract void bindData(Object data);

}
