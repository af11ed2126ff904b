/*
 * Shows one recommended scene as an image and a name, and on a tap hands it to
 * RecommendSceneManager with the preview shown first.
 */
package com.cydalin.ui.smartctrl.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cydalin.spotmau.R;
import com.cydalin.spotmau.scene.bean.ControlScene;

/**
 * 推荐场景单个场景item
 *
 */
public class RecommendSceneViewHolder extends BaseSceneViewHolder {
    private ImageView imageView;
    private TextView nameView;

    private RecommendSceneViewHolder(View itemView, Context context) {
        super(itemView, context);
    }

    public static RecommendSceneViewHolder create(ViewGroup parent, Context context) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.view_scene_recommend_gif, parent, false);
        return new RecommendSceneViewHolder(itemView, context);
    }

    @Override
    protected void bindViews(View itemView) {
        imageView = itemView.findViewById(R.id.iv_recommend_scene_content);
        nameView = itemView.findViewById(R.id.tv_recommend_scene_name);
    }

    @Override
    public void bindData(Object data) {
        // Data that is not a ControlScene, including null, leaves the row unchanged.
        if (!(data instanceof ControlScene)) {
            return;
        }
        ControlScene scene = (ControlScene) data;
        // The image comes from the Recommend entry looked up by sceneId, not from the scene's
        // desc_video URL, so the picture depends only on the id.
        imageView.setImageResource(Recommend.getRecommend(scene.sceneId).imageId);
        nameView.setText(scene.name);
        // The listener keeps this bound scene and passes true, so a tap leads to the preview
        // dialog rather than to an immediate save.
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RecommendSceneManager.getInstance().handleSceneAction(context, true, scene);
            }
        });
    }
}
