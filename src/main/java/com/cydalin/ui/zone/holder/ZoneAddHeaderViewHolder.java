/*
 * Header row for a zone list, with a title and an add button.
 */
package com.cydalin.ui.zone.holder;

import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cydalin.spotmau.R;

public class ZoneAddHeaderViewHolder extends RecyclerView.ViewHolder {
    private TextView mTitleTextView;
    private ImageButton mImageButton;

    public ZoneAddHeaderViewHolder(View itemView) {
        super(itemView);
        mTitleTextView = (TextView) itemView.findViewById(R.id.tv_zone_title);
        mImageButton = (ImageButton) itemView.findViewById(R.id.btn_add);
    }

    /**
     * The listener is attached in every case, but the button is shown only when isAdmin is true
     * and is otherwise GONE.
     */
    public void bind(String title, boolean isAdmin, View.OnClickListener listener) {
        mTitleTextView.setText(title);
        mImageButton.setOnClickListener(listener);
        mImageButton.setVisibility(isAdmin ? View.VISIBLE : View.GONE);
    }
}
