/*
 * Builds a popup whose only content is one TextView, with white text on a translucent black fill,
 * sized to wrap that text. Callers give it the text through setContent before showing it.
 */
package com.cydalin.ui.cloudstore.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.cydalin.spotmau.R;

/**
 * The hint bubble shown beside a package row's help button. It closes when tapped outside.
 */
public class PackageHelperPopup extends PopupWindow {

    private final TextView contentView;

    public PackageHelperPopup(Context context) {
        super(context);
        contentView = new TextView(context);
        int padding = context.getResources().getDimensionPixelOffset(R.dimen.cloud_store_helper_xoff);
        // The offset dimension may be negative, so its absolute value is used, and the vertical
        // padding is half of it. For example, -20px gives 20 left and right and 10 top and bottom.
        contentView.setPadding(Math.abs(padding), Math.abs(padding) / 2, Math.abs(padding), Math.abs(padding) / 2);
        contentView.setTextColor(Color.WHITE);
        contentView.setBackgroundColor(0xCC000000);
        setContentView(contentView);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // A popup needs a non-null background, together with outside-touchable and focusable,
        // before a touch outside it dismisses it.
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setOutsideTouchable(true);
        setFocusable(true);
    }

    public void setContent(String text) {
        contentView.setText(text);
    }
}
