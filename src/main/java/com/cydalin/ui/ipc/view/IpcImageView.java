/*
 * Inflates a layout holding an image and a text hint, and lets callers set the image and show the
 * hint by resource id. The hint becomes visible only through setTextHint, and nothing here hides
 * it again.
 */
package com.cydalin.ui.ipc.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.cydalin.spotmau.R;

public class IpcImageView extends FrameLayout {
    private ImageView image;
    private TextView hint;

    public IpcImageView(Context context) {
        this(context, null);
    }

    public IpcImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    private void initView() {
        // Inflating with this as root attaches the layout's views into this FrameLayout, so the
        // lookups find them among its children.
        View v = LayoutInflater.from(getContext()).inflate(R.layout.view_ipc_image, this);
        image = (ImageView) v.findViewById(R.id.ipc_view_image);
        hint = (TextView) v.findViewById(R.id.ipc_view_image_hint);

    }

    public void setImage(int resid) {
        image.setImageResource(resid);
    }

    public void setTextHint(int textResid) {
        hint.setText(textResid);
        hint.setVisibility(VISIBLE);
    }
}
