package com.cydalin.ui.device.activity;

import android.view.View;

class ModifyDevName$1 implements View.OnClickListener {

    final ModifyDevName activity;

    ModifyDevName$1(ModifyDevName modifyDevName) {
        activity = modifyDevName;
    }

    @Override
    public void onClick(View v) {
        // Clearing the text fires the watcher, which disables save and hides this icon.
        activity.nameEdit.setText("");
    }
}
