/*
 * Shows the two fixed rows of the scene-setting reply with their icons hidden; titles depend on
 * position only, so the HashMap items are never read.
 */
package com.cydalin.ui.asr.adapter;

import android.view.View;

import androidx.annotation.NonNull;

import com.cydalin.common.util.ResourceUtils;
import com.cydalin.spotmau.R;

import java.util.HashMap;

public class SettingSceneAdapter extends AsrBaseAdapter<HashMap<String, Object>> {
    
    @Override public void onBindViewHolder(@NonNull DevItemHolder holder, int position) {
        holder.devItemView.getIcon().setVisibility(View.GONE);
        // Position 0 is the null placeholder row that DialogueAdapter adds; every later position
        // gets the add title.
        if (position == 0) {
            holder.devItemView.setTvTitle(ResourceUtils.getString(R.string.asr_setting_scene_once));
        } else {
            holder.devItemView.setTvTitle(ResourceUtils.getString(R.string.asr_setting_scene_add));
        }
        holder.devItemView.setTopLineVisible(position != getItemCount() - 1);
    }
}
