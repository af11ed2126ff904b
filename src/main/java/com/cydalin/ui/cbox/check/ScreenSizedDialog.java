/*
 * Sizes and places a dialog fragment: on each start its window is made 90% of the screen's short
 * side wide, wrapped in height, transparent and centered. Subclasses change the size by overriding
 * the two dimension methods, and showNow adds the fragment synchronously.
 */
package com.cydalin.ui.cbox.check;

import android.view.Gravity;
import android.view.ViewGroup;
import android.view.WindowManager;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.ui.ScreenUtil;

import com.cydalin.common.log.SpLogger;

import java.lang.reflect.Field;
import com.cydalin.spotmau.R;

public class ScreenSizedDialog extends DialogFragment {

    @Override
    public void onStart() {
        super.onStart();
        // For a short side of 1081 the width is 1081 × 0.9 = 972.9, truncated to 972 by the cast.
        requireDialog().getWindow().setLayout(getDialogWidth(), getDialogHeight());
        requireDialog().getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        WindowManager.LayoutParams params = requireDialog().getWindow().getAttributes();
        requireDialog().getWindow().setGravity(Gravity.CENTER);
        requireDialog().getWindow().setAttributes(params);
    }

    public void showNow(FragmentManager manager, String tag) {
        // Update the private shown state flags before adding the fragment
        try {
            // If a lookup fails, the error is only logged and the fragment is still added. A
            // missing mDismissed also skips setting mShownByMe.
            Field dismissedField = DialogFragment.class.getDeclaredField("mDismissed");
            dismissedField.setAccessible(true);
            // The fragment is added directly rather than through show, so both flags are set by
            // hand to mark the dialog as shown and not dismissed.
            dismissedField.setBoolean(this, false);
            Field shownByMeField = DialogFragment.class.getDeclaredField("mShownByMe");
            shownByMeField.setAccessible(true);
            shownByMeField.setBoolean(this, true);
        } catch (NoSuchFieldException e) {
            SpLogger.logError(e.getMessage());
        } catch (IllegalAccessException e) {
            SpLogger.logError(e.getMessage());
        }

        FragmentTransaction ft = manager.beginTransaction();
        ft.add(this, tag);
        // Runs the add at once, even after the host has saved its state, so the dialog is attached
        // when showNow returns.
        ft.commitNowAllowingStateLoss();
    }

    protected int getDialogWidth() {
        return (int) (ScreenUtil.screenShortSide * 0.9f);
    }

    protected int getDialogHeight() {
        return ViewGroup.LayoutParams.WRAP_CONTENT;
    }

}
