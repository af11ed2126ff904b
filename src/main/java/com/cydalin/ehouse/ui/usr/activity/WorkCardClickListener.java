package com.cydalin.ehouse.ui.usr.activity;

import android.view.View;

/**
 * Photo slot of the real-name form for the work card: the picked and cropped image fills slot 2.
 */
class WorkCardClickListener implements View.OnClickListener {
    final RealNameAuthActivity activity;

    WorkCardClickListener(RealNameAuthActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.pickTarget = 2;
        activity.showSelectPhoneDialog();
    }
}
