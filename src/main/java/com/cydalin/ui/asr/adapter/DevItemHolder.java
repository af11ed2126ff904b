/*
 * Row holder for the nested lists that looks up the ASRDevItemView once, so the adapters in this
 * package bind through the devItemView field.
 */
package com.cydalin.ui.asr.adapter;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.cydalin.spotmau.R;
import com.cydalin.ui.asr.view.ASRDevItemView;

public class DevItemHolder extends RecyclerView.ViewHolder {
    ASRDevItemView devItemView;
    
    DevItemHolder(@NonNull View itemView) {
        super(itemView);
        devItemView = itemView.findViewById(R.id.asr_dev_item);
    }
}
