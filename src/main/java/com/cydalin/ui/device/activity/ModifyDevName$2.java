package com.cydalin.ui.device.activity;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

import com.cydalin.common.util.ResourceUtils;
import com.cydalin.spotmau.R;

/**
 * Keeps save and the clear icon in step with the text. Both are active only while the field holds
 * at least one character, spaces included; otherwise save is greyed and disabled.
 */
class ModifyDevName$2
        implements TextWatcher {

    final ModifyDevName activity;

    ModifyDevName$2(ModifyDevName modifyDevName) {
        activity = modifyDevName;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
                                  int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before,
                              int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        if (s.length() > 0) {
            activity.saveText.setTextColor(ResourceUtils
                    .getColor(R.color.modify_saure));
            activity.saveText.setEnabled(true);
            activity.clearIcon.setVisibility(View.VISIBLE);
        } else {
            activity.saveText.setTextColor(ResourceUtils
                    .getColor(R.color.modify_sace));
            activity.saveText.setEnabled(false);
            activity.clearIcon.setVisibility(View.GONE);
        }
    }
}
