package com.cydalin.ui.device.activity;

import android.view.View;

class ModifyDevName$3 implements View.OnClickListener {

    final ModifyDevName activity;

    ModifyDevName$3(ModifyDevName modifyDevName) {
        activity = modifyDevName;
    }

    @Override
    public void onClick(View v) {
        // Reachable only while save is enabled, that is while the field is non-empty.
        activity.saveName();
    }
}
