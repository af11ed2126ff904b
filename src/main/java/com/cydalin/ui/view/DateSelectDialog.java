/*
 * Built in code, with the DateSelectView on top and two equal buttons below it. Both buttons go
 * through select, which reports a time to the listener, if any, and then closes the dialog, so
 * either tap ends it.
 */
package com.cydalin.ui.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.cydalin.spotmau.R;

/**
 * Date picker dialog over a DateSelectView: "all" reports -1, OK reports the picked day.
 */
public class DateSelectDialog extends Dialog {

    private DateSelectView dateView;
    private DateSelectListener listener;

    public DateSelectDialog(Context context) {
        super(context);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        dateView = new DateSelectView(context);
        root.addView(dateView);

        LinearLayout buttons = new LinearLayout(context);
        Button allButton = new Button(context);
        allButton.setText(R.string.date_select_all_summary);
        allButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                select(-1);
            }
        });
        Button okButton = new Button(context);
        okButton.setText(android.R.string.ok);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The wheels are read only when OK is tapped; turning them reports nothing.
                select(dateView.getSelectedTimeMillion());
            }
        });
        // -2 is WRAP_CONTENT; width 0 with weight 1 gives each button an equal half of the row.
        buttons.addView(allButton, new LinearLayout.LayoutParams(0, -2, 1));
        buttons.addView(okButton, new LinearLayout.LayoutParams(0, -2, 1));
        root.addView(buttons);
        setContentView(root);
    }

    public void setOnDateSelectListener(DateSelectListener listener) {
        this.listener = listener;
    }

    /**
     * -1 puts the wheels on today.
     */
    public void setSelectedDate(long timestamp) {
        dateView.setSelectedTime(timestamp);
    }

    private void select(long timestamp) {
        if (listener != null) {
            listener.onDateSelected(timestamp);
        }
        // The dialog closes even when no listener is set.
        dismiss();
    }
}
