/*
 * A single-label row: setTagText writes the label and clearTag empties it, and both rely on
 * onFinishInflate having found the label first.
 */
package com.cydalin.ehouse.ui.usr.adapter;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cydalin.ehouse.R;

public class MsgAlertCustomTagItem extends LinearLayout {
    private TextView tagText;

    public MsgAlertCustomTagItem(Context context) {
        super(context);
    }

    public MsgAlertCustomTagItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        this.tagText = (TextView) findViewById(R.id.date_tag);
    }

    public void clearTag() {
        this.tagText.setText("");
    }

    public void setTagText(String text) {
        this.tagText.setText(text);
    }
}
