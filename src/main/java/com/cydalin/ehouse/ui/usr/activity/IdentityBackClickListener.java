package com.cydalin.ehouse.ui.usr.activity;

import android.view.View;

/**
 * Photo slot of the real-name form for the back of the ID card: the picked and cropped image fills slot 1.
 */
class IdentityBackClickListener implements View.OnClickListener {
    final RealNameAuthActivity activity;

    IdentityBackClickListener(RealNameAuthActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.pickTarget = 1;
        activity.showSelectPhoneDialog();
    }
}
