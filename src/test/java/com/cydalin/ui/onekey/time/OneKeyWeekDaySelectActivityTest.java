/*
 * Opens the weekday picker with the repeat "1,3,7" and the time-point flag set, and checks that
 * the no-repeat row is shown and that finishing returns the repeat unchanged with RESULT_OK. A
 * second picker opened from the same intent, with no-repeat tapped, returns "0".
 */
package com.cydalin.ui.onekey.time;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.cydalin.common.log.SpLogger;
import com.cydalin.spotmau.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class OneKeyWeekDaySelectActivityTest {

    @Test
    public void doneReturnsTheRepeatAndNoRepeatClearsIt() {
        // The logger is initialised with the application before the picker is built.
        SpLogger.init(RuntimeEnvironment.getApplication());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OneKeyWeekDaySelectActivity.class)
                .putExtra("weekday_repeat", "1,3,7")
                .putExtra("weekday_is_point", true);
        OneKeyWeekDaySelectActivity activity =
                Robolectric.buildActivity(OneKeyWeekDaySelectActivity.class, intent).setup().get();
        // The no-repeat row is visible for this intent, and the second half of the test taps it.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.llUnRepeat).getVisibility());

        activity.findViewById(R.id.tv_titlebar_right).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // Finishing without changes hands back the same comma-separated days the picker was given.
        assertEquals("1,3,7", shadowOf(activity).getResultIntent().getStringExtra("weekday_repeat"));

        // A new activity built from the same intent starts again from "1,3,7". Choosing no repeat
        // replaces all the days with "0".
        OneKeyWeekDaySelectActivity again =
                Robolectric.buildActivity(OneKeyWeekDaySelectActivity.class, intent).setup().get();
        again.findViewById(R.id.llUnRepeat).performClick();
        again.findViewById(R.id.tv_titlebar_right).performClick();
        assertEquals("0", shadowOf(again).getResultIntent().getStringExtra("weekday_repeat"));
    }
}
