/*
 * Inflates a fixed empty footer row for the scene list; it finds no views and ignores any data
 * passed to bindData().
 */
package com.cydalin.ui.smartctrl.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.cydalin.spotmau.R;

public class EmptyFooterViewHolder extends BaseSceneViewHolder {

    private EmptyFooterViewHolder(View itemView, Context context) {
        super(itemView, context);
    }

    /**
     * Returns the general RecyclerView.ViewHolder type, so callers that need this class must cast.
     */
    public static RecyclerView.ViewHolder create(ViewGroup parent, Context context) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.view_smartscene_item_footer_empty,
                parent,
                false);
        return new EmptyFooterViewHolder(itemView, context);
    }

    @Override
    protected void bindViews(View itemView) {

    }

    @Override
    public void bindData(Object data) {

    }
}
