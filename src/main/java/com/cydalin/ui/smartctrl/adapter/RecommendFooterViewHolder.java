/*
 * Shows a footer section of recommended scenes. bindData() takes a list of ControlScene and builds
 * one RecommendSceneViewHolder row per entry inside the item container, and it hides the whole
 * section when there is nothing to show.
 */
package com.cydalin.ui.smartctrl.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.cydalin.spotmau.R;
import com.cydalin.spotmau.scene.bean.ControlScene;

import java.util.ArrayList;

/**
 * 推荐场景列表项
 */
public class RecommendFooterViewHolder extends BaseSceneViewHolder {
    private LinearLayout recommendContainer;
    private LinearLayout itemContainer;

    public RecommendFooterViewHolder(View itemView, Context context) {
        super(itemView, context);
    }

    public static RecyclerView.ViewHolder create(ViewGroup parent, Context context) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.view_smartscene_item_recommend,
                parent,
                false);
        return new RecommendFooterViewHolder(itemView, context);
    }

    @Override
    protected void bindViews(View itemView) {
        recommendContainer = (LinearLayout) itemView.findViewById(R.id.ll_scenefooter_recom);
        itemContainer = (LinearLayout) itemView.findViewById(R.id.ll_scenefooter_item);
    }

    @Override
    public void bindData(Object data) {
        // Anything other than a non-empty ArrayList, including null, hides the section. Elements
        // are cast to ControlScene, so a list holding other types fails with ClassCastException.
        if ((data instanceof ArrayList) && !((ArrayList) data).isEmpty()) {
            ArrayList<ControlScene> recommendScenes = (ArrayList<ControlScene>) data;
            recommendContainer.setVisibility(View.VISIBLE);
            // Clearing first keeps a rebound footer from duplicating rows.
            itemContainer.removeAllViews();
            for (int i = 0, len = recommendScenes.size(); i < len; i++) {
                ControlScene scene = recommendScenes.get(i);
                // Null entries are skipped, so [a, null, b] gives two rows, and a list of only
                // nulls leaves the section visible but empty.
                if (scene != null) {
                    // itemView serves only as the inflation parent for layout params, and its root
                    // must be a ViewGroup for this cast; the row is added to itemContainer
                    // instead.
                    RecommendSceneViewHolder item = RecommendSceneViewHolder.create((ViewGroup) itemView, context);
                    item.bindData(scene);
                    itemContainer.addView(item.itemView);
                }
            }
        } else {
            recommendContainer.setVisibility(View.GONE);
        }
    }
}
