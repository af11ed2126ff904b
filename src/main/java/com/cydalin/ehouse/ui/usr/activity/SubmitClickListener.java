package com.cydalin.ehouse.ui.usr.activity;

import android.view.View;

/**
 * Submit button of the real-name form: sends the form's certificate info.
 */
class SubmitClickListener implements View.OnClickListener {
    final RealNameAuthActivity activity;

    SubmitClickListener(RealNameAuthActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.submitCertInfo(activity.buildCertInfo());
    }
}
