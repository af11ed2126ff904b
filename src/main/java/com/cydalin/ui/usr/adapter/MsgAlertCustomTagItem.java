/*
 * Section header row of the device list: after inflation it keeps the room_tag text view, and
 * setLabelText and clearLabel set or blank its text.
 */
package com.cydalin.ui.usr.adapter;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.cydalin.spotmau.R;

/**
 * 列表的分隔标题栏
 */
public class MsgAlertCustomTagItem extends LinearLayout {

    public MsgAlertCustomTagItem(Context context) {
        super(context);
    }

    public MsgAlertCustomTagItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * title text
     */
    private TextView label;

    /**
     * clear label
     */
    public void clearLabel() {
        // Blanks the text rather than hiding the view, so a reused header shows no stale title.
        label.setText("");
    }

    /**
     * set label text
     *
     * @param title
     */
    public void setLabelText(String title) {
        label.setText(title);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // setLabelText and clearLabel dereference label, so they only work after this has run.
        label = (TextView) findViewById(R.id.room_tag);
    }
}
