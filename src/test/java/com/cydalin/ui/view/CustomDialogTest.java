/*
 * Checks how CustomDialog is wired on a plain Activity. Each of its two buttons passes its own
 * ButtonType to the DialogCallback, and setButtonTexts with a null left text hides the left
 * button. The callback appends each type to a list, so both the count and the order of the clicks
 * can be checked.
 */
package com.cydalin.ui.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import com.cydalin.spotmau.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CustomDialogTest {

    @Test
    public void buttonsReachTheCallbackAsLeftAndRight() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        CustomDialog dialog = new CustomDialog(activity);
        final List<CustomDialog.ButtonType> pressed = new ArrayList<>();
        dialog.setDialogCallback(new CustomDialog.DialogCallback() {
            @Override
            public void DialogsCallBack(CustomDialog.ButtonType buttonType, CustomDialog d) {
                pressed.add(buttonType);
            }
        });
        // show runs before the lookups, so findViewById finds both buttons in the dialog's
        // content.
        dialog.show();

        dialog.findViewById(R.id.dialog_left_button_text).performClick();
        dialog.findViewById(R.id.dialog_right_button_text).performClick();

        // Two entries show that the first click leaves the dialog able to deliver the second.
        assertEquals(2, pressed.size());
        assertEquals(CustomDialog.ButtonType.leftButton, pressed.get(0));
        assertEquals(CustomDialog.ButtonType.rightButton, pressed.get(1));
    }

    @Test
    public void aNullLeftTextHidesTheLeftButton() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        CustomDialog dialog = new CustomDialog(activity);
        // A null left text with "OK" on the right is expected to make the left button GONE, not
        // merely INVISIBLE.
        dialog.setButtonTexts(null, "OK");
        dialog.show();
        assertTrue(dialog.findViewById(R.id.dialog_left_button_text).getVisibility() == View.GONE);
    }
}
