/*
 * Checks that tapping the connect choice in a shown DlockSleepDialog reports true once to its
 * OnSleepChoiceListener and then closes the dialog. A Robolectric activity gives the dialog a
 * window to show in.
 */
package com.cydalin.ui.dlock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;

import com.cydalin.spotmau.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DlockSleepDialogTest {

    @Test
    public void connectChoiceAsksForTheBluetoothConnectionAndCloses() {
        // setup() takes the activity through create, start and resume so the dialog can be shown
        // on it.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final List<Boolean> choices = new ArrayList<>();
        DlockSleepDialog dialog = new DlockSleepDialog(activity);
        dialog.setOnSleepChoiceListener(new DlockSleepDialog.OnSleepChoiceListener() {
            @Override
            public void onSleepChoice(boolean connect) {
                choices.add(connect);
            }
        });
        dialog.show();

        dialog.findViewById(R.id.tv_sleep_connect).performClick();

        // Exactly one entry means a single tap reports the choice only once.
        assertEquals(1, choices.size());
        assertEquals(Boolean.TRUE, choices.get(0));
        assertFalse(dialog.isShowing());
    }
}
