/*
 * A bottom popup that shows one message and a close button. Touches outside it do not dismiss it,
 * so the close button is how it goes away. setContent can change the text after construction.
 */
package com.cydalin.ui.ipc.visitor;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.cydalin.spotmau.R;

public class CloudUploadingPopup extends PopupWindow {

    private TextView contentText;

    public CloudUploadingPopup(Context context) {
        super(context);
        // Inflated with a null root, so the layout's own root parameters are not applied against a
        // parent.
        View view = LayoutInflater.from(context).inflate(R.layout.view_cloud_record_uploading, null);
        contentText = (TextView) view.findViewById(R.id.tv_content);

        ImageButton closeBtn = (ImageButton) view.findViewById(R.id.btn_close);
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        this.setContentView(view);
        // With outside touches off, the close button wired above is what dismisses the popup.
        this.setOutsideTouchable(false);
        // A ColorDrawable of 0 is fully transparent, so only the inflated layout itself is
        // visible.
        this.setBackgroundDrawable(new ColorDrawable(0));
    }

    public void setContent(String content) {
        contentText.setText(content);
    }
}
