/*
 * A RelativeLayout row whose constructors only pass through to RelativeLayout; once inflated from
 * XML it looks up one image view and three text views by id and keeps them in fields.
 */
package com.cydalin.ui.home.adapter;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.cydalin.spotmau.R;

public class ActionListItem extends RelativeLayout {

    /**
     * All four view fields stay null until onFinishInflate runs, which happens only when the item
     * is inflated from XML.
     */
    private ImageView icon;
    private TextView title;
    private TextView subtitle;
    private TextView value;

    public ActionListItem(Context context) {
        super(context);
    }

    public ActionListItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        icon = findViewById(R.id.avatar);
        title = findViewById(R.id.bindAccount);
        value = findViewById(R.id.bindValue);
        subtitle = findViewById(R.id.bindSubTitle);
    }
}
