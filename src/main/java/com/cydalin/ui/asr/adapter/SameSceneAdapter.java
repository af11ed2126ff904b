/*
 * Binds one row per same-area scene by looking the scene up by id in the app's device data
 * service. Its abnormal and enable flags then choose the status text and icon, and its desc fills
 * the subtitle.
 */
package com.cydalin.ui.asr.adapter;

import androidx.annotation.NonNull;

import com.cydalin.asr.model.VoiceResult;
import com.cydalin.common.log.SpLogger;
import com.cydalin.common.util.ResourceUtils;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.scene.bean.ControlScene;
import com.cydalin.ui.asr.bean.SceneIconType;

import app.component.AppServices;

public class SameSceneAdapter extends AsrBaseAdapter<VoiceResult.SceneInfo> {
    @Override public void onBindViewHolder(@NonNull DevItemHolder holder, int position) {
        VoiceResult.SceneInfo info = items.get(position);
        ControlScene scene = null;
        // A non-numeric or null scene_id, or any exception from the lookup, is logged with the id
        // and leaves scene null, so the row takes the not-found branch.
        try {
            scene = AppServices.getDeviceDataService().getSceneById(Integer.valueOf(info.scene_id));
        } catch (Exception e) {
            SpLogger.logError(SameSceneAdapter.class.getSimpleName(), " id == " + info.scene_id);
        }
        holder.devItemView.setTvTitle(info.zone_name + "的" + info.scene_name);
        if (scene != null) {
            holder.devItemView.setTvSubTitle(scene.desc);
            // Abnormal wins over disabled, so a scene with both flags shows the abnormal label;
            // only enable == 1 counts as in use.
            if (scene.isAbnormity) {
                holder.devItemView.setTvStatus(ResourceUtils.getString(R.string.str_global_abnormal));
                holder.devItemView.setIcon(SceneIconType.getSceneIconType(scene.icon).getEnableDraw());
            } else if (scene.enable != 1) {
                holder.devItemView.setTvStatus(ResourceUtils.getString(R.string.str_global_unuse));
                holder.devItemView.setIcon(SceneIconType.getSceneIconType(scene.icon).getEnableDraw());
            } else {
                holder.devItemView.setTvStatus(null);
                holder.devItemView.setIcon(SceneIconType.getSceneIconType(scene.icon).getDisableDraw());
            }
        } else {
            // Not found: the subtitle, not the status, carries the message, and the icon is the
            // one for a null icon value.
            holder.devItemView.setIcon(SceneIconType.getSceneIconType(null).getEnableDraw());
            holder.devItemView.setTvSubTitle(ResourceUtils.getString(R.string.asr_same_scene_null));
        }
        holder.devItemView.setTopLineVisible(position != getItemCount() - 1);
    }
}
