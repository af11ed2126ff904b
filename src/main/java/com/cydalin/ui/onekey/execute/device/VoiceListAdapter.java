/*
 * Shows VoiceData rows as single-choice SettingItemViews, checking the row whose id equals
 * selectedId. A tap stores that row's id and position and rebinds all rows, so the check moves to
 * the tapped row. getSelectedVoice reads the same state for the screen that owns the list.
 */
package com.cydalin.ui.onekey.execute.device;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.cydalin.business.voice.bean.VoiceData;
import com.cydalin.spotmau.R;
import com.cydalin.ui.BaseActivity;
import com.cydalin.ui.view.SettingItemView;

import java.util.ArrayList;

/**
 * 描述: 自定义语音列表
 */

public class VoiceListAdapter extends RecyclerView.Adapter<VoiceListAdapter.VoiceHolder> {

    private ArrayList<VoiceData> voices;
    private BaseActivity context;
    /**
     * Starts as the id passed in by the caller; rows are matched by id, not by position.
     */
    private long selectedId;
    /**
     * Stays 0 until a row is tapped. getSelectedVoice falls back to it when no id matches, so with
     * no match and no tap the first row is returned.
     */
    private int selectedIndex;

    public VoiceListAdapter(BaseActivity context, long selectedId) {
        this.selectedId = selectedId;
        this.context = context;
    }

    public VoiceData getSelectedVoice() {
        // Null is returned only for a missing or empty list. Otherwise the row whose id matches
        // selectedId is returned, or the row at selectedIndex if none matches.
        if (null != voices && !voices.isEmpty()) {
            for (VoiceData voice : voices) {
                if (selectedId == voice.getId()) {
                    return voice;
                }
            }
            return voices.get(selectedIndex);
        }

        return null;
    }

    @Override
    public void onBindViewHolder(VoiceHolder holder, final int position) {
        final VoiceData voice = voices.get(position);
        // The checked state is set both ways because holders are recycled.
        if (selectedId == voice.getId()) {
            holder.itemView.setCheck(true);
        } else {
            holder.itemView.setCheck(false);
        }

        // 第一项隐藏分割线
        if (position == 0) {
            // Only the first row turns the divider off. Every other row sets it back on.
            holder.itemView.setItemLine(false);
        } else {
            holder.itemView.setItemLine(true);
        }

        holder.itemView.getTitleTextView().setText(voice.getName());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedId = voice.getId();
                // position is the one captured at bind time; the full rebind that follows
                // refreshes every row's listener.
                selectedIndex = position;

                // 更新联动语音条目的选择
                notifyDataSetChanged();
            }
        });
    }

    @Override
    public VoiceHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.adapter_onekey_select_voice, parent, false);
        VoiceHolder holder = new VoiceHolder(itemView);
        holder.itemView = (SettingItemView) itemView.findViewById(R.id.item_onekey_select_voice);

        return holder;
    }

    @Override
    public int getItemCount() {
        // Zero rows until setVoices is called.
        return voices == null ? 0 : voices.size();
    }

    public void setVoices(ArrayList<VoiceData> voices) {
        // Keeps the caller's list instance rather than a copy.
        this.voices = voices;
        notifyDataSetChanged();
    }

    class VoiceHolder extends RecyclerView.ViewHolder {

        public SettingItemView itemView;

        public VoiceHolder(View itemView) {
            super(itemView);
        }
    }
}
