/*
 * Supplies a fixed twelve-key numeric pad to a RecyclerView: digits 1 to 9, then cancel, 0 and
 * delete, with each tap reported through the KeyListener as the position and a key string. Views
 * are inflated from one item layout and re-dressed on every bind, so a recycled holder never keeps
 * a previous key's look.
 */
package com.cydalin.ui.device.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cydalin.common.util.ResourceUtils;
import com.cydalin.spotmau.R;

/**
 * 自定义键盘适配器
 */
public class CustomKeyboardAdapter extends RecyclerView.Adapter<CustomKeyboardAdapter.KeyViewHolder> {

    /**
     * Called on each tap if set; while it is null, taps do nothing. It can be set directly or
     * through setListener.
     */
    public KeyListener listener;
    private Context context;

    public CustomKeyboardAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getItemCount() {
        // Fixed key count; the special keys are located relative to it, so positions 9, 10 and 11
        // are cancel, 0 and delete.
        return 12;
    }

    @Override
    public KeyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.view_customkeyboard_item, parent, false);
        KeyViewHolder holder = new KeyViewHolder(view);
        holder.keyText = (TextView) view.findViewById(R.id.tv_custom_keyboard);
        holder.deleteIcon = (ImageView) view.findViewById(R.id.iv_custom_keyboard_del);
        return holder;
    }

    @Override
    public void onBindViewHolder(final KeyViewHolder holder, final int position) {

        // Enabled state, delete icon and background are reset first because a recycled holder may
        // still carry the cancel or delete key's styling.
        holder.itemView.setEnabled(true);
        holder.deleteIcon.setVisibility(View.INVISIBLE);
        holder.itemView.setBackgroundResource(R.drawable.selector_bg_white_normal);

        if (position == getItemCount() - 3) {
            holder.keyText.setText(ResourceUtils.getString(R.string.common_cancel));
            holder.itemView.setBackgroundColor(ResourceUtils.getColor(R.color.public_color_line));
        } else if (position == getItemCount() - 2) {
            holder.keyText.setText("0");
        } else if (position == getItemCount() - 1) {
            holder.keyText.setText("");
            holder.deleteIcon.setVisibility(View.VISIBLE);
            holder.itemView.setBackgroundColor(ResourceUtils.getColor(R.color.public_color_line));
        } else {
            // Positions 0 to 8 show 1 to 9; for example, position 4 shows 5.
            holder.keyText.setText("" + (position + 1));
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    if (position == getItemCount() - 3) {
                        listener.onKeyClick(position, "cancel");
                    } else if (position == getItemCount() - 1) {
                        listener.onKeyClick(position, "del");
                    } else {
                        // Digit keys report their shown text, so position 10 reports "0" and
                        // position 0 reports "1".
                        listener.onKeyClick(position, holder.keyText.getText().toString());
                    }
                }
            }
        });
    }

    public static class KeyViewHolder extends RecyclerView.ViewHolder {
        public TextView keyText;
        public ImageView deleteIcon;

        public KeyViewHolder(View itemView) {
            super(itemView);
        }
    }

    public void setListener(KeyListener listener) {
        this.listener = listener;
    }
    public interface KeyListener {
        public void onKeyClick(int position, String key);
    }

}
