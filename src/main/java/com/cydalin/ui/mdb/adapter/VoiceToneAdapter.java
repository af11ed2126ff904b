/*
 * Single-choice list of voices with preview playback through VoiceManager. The adapter registers
 * itself as a VoiceManager listener when it is constructed. Tapping a row selects it and starts a
 * preview of that voice, or, for id -100, calls release instead. onStatusChanged reacts only to
 * events for the selected voice. It sets isVolumeShown, which decides whether the selected row
 * shows the loud icon.
 */
package com.cydalin.ui.mdb.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.cydalin.business.voice.bean.VoiceData;
import com.cydalin.business.voice.contract.VoicePlayerListener;
import com.cydalin.business.voice.manager.VoiceManager;
import com.cydalin.spotmau.R;
import com.cydalin.ui.view.SettingItemView;

import java.util.List;

public class VoiceToneAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements VoicePlayerListener {

    private Context context;
    private List<VoiceData> voices;
    private int selectedIndex;
    /**
     * Set by status callbacks for the selected voice and read when binding that row.
     */
    private boolean isVolumeShown;

    public VoiceToneAdapter(Context context, List<VoiceData> voices, int selectedIndex) {
        this.context = context;
        this.voices = voices;
        this.selectedIndex = selectedIndex;
        VoiceManager.getInstance().addListener(this);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final View itemView = LayoutInflater.from(context).inflate(R.layout.mdb_local_tones_item, parent, false);
        return new ToneViewHolder(context, itemView);
    }

    /**
     * Returns null for a null or empty list or an index out of range, for example selectedIndex 3
     * with three voices.
     */
    public VoiceData getSelectedVoice() {
        if (voices != null && voices.size() > 0 && selectedIndex >= 0 && voices.size() > selectedIndex) {
            return voices.get(selectedIndex);
        }
        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        final VoiceData voice = voices.get(position);
        final ToneViewHolder vHolder = (ToneViewHolder) holder;
        vHolder.toneItem.getTitleTextView().setText(voice.getName());

        // -100 为默认铃声
        if (voice.getId() == -100L && selectedIndex == position) {
            vHolder.toneItem.getTitleTextView().setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ipc_icon_sound_low, 0);
        } else if (selectedIndex == position && isVolumeShown) {
            vHolder.toneItem.getTitleTextView().setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ipc_icon_sound_loud, 0);
        } else {
            vHolder.toneItem.getTitleTextView().setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        }
        vHolder.toneItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedIndex = position;
                // Id -100 calls release instead of playing a preview.
                if (voice.getId() != -100L) {
                    VoiceManager.getInstance().listenVoice(voice);
                } else {
                    VoiceManager.getInstance().release();
                }
                // Rebinds every row so the check and icon move to the new selection.
                notifyDataSetChanged();
            }
        });
        vHolder.toneItem.setCheck(selectedIndex == position);
    }

    @Override
    public int getItemCount() {
        return voices != null ? voices.size() : 0;
    }

    @Override
    public void onStatusChanged(VoiceData data, int status) {
        // Events with no valid selection are dropped.
        if (selectedIndex < 0 || selectedIndex >= voices.size()) {
            return;
        }
        VoiceData selected = voices.get(selectedIndex);
        // Matching uses VoiceData.equals, so events for any other voice are ignored.
        if (selected == null || !selected.equals(data)) {
            return;
        }
        // Status 0 or 1 shows the loud icon on the selected row; any other status hides it.
        if (status == 0 || status == 1) {
            isVolumeShown = true;
        } else {
            isVolumeShown = false;
        }
        notifyDataSetChanged();
    }

    @Override
    public void onProgress(VoiceData data, int progress) {

    }

    public static class ToneViewHolder extends RecyclerView.ViewHolder {
        SettingItemView toneItem;

        public ToneViewHolder(Context context, View itemView) {
            super(itemView);
            // The inflated layout's root must be a SettingItemView; its title is limited to one
            // line of about 10 ems with an end ellipsis.
            toneItem = (SettingItemView) itemView;
            toneItem.getTitleTextView().setCompoundDrawablePadding(context.getResources().getDimensionPixelOffset(R.dimen.public_list_margin_without_shade));
            toneItem.getTitleTextView().setMaxEms(10);
            toneItem.getTitleTextView().setSingleLine();
            toneItem.getTitleTextView().setEllipsize(TextUtils.TruncateAt.END);
        }
    }
}
