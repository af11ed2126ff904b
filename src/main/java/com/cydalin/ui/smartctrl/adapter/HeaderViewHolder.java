/*
 * Inflates the scene list header row, whose tap opens the add-scene dialog; it shows no bound
 * data.
 */
package com.cydalin.ui.smartctrl.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.cydalin.spotmau.R;
import com.cydalin.ui.BaseActivity;
import com.cydalin.ui.scene.SceneDialogs;

public class HeaderViewHolder extends BaseSceneViewHolder {

    private HeaderViewHolder(View itemView, Context context) {
        super(itemView,  context);
    }

    public static RecyclerView.ViewHolder create(ViewGroup parent,  Context context) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.view_smartscene_item_header, parent, false);
        return new HeaderViewHolder(itemView, context);
    }

    @Override
    protected void bindViews(View itemView) {
        // The listener is set once here because it does not depend on bound data. It casts the
        // context to BaseActivity, so the holder must be created with a BaseActivity context.
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SceneDialogs.showAddSceneDialog((BaseActivity) context);
            }
        });
    }

    @Override
    public void bindData(Object data) {

    }
}
