package com.cydalin.ehouse.ui.usr.activity;

import android.view.View;

/**
 * Photo slot of the real-name form for the front of the ID card: the picked and cropped image fills slot 0.
 */
class IdentityFrontClickListener implements View.OnClickListener {
    final RealNameAuthActivity activity;

    IdentityFrontClickListener(RealNameAuthActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.pickTarget = 0;
        activity.showSelectPhoneDialog();
    }
}
