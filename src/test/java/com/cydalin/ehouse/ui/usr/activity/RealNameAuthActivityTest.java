/*
 * Opens RealNameAuthActivity with nothing entered, taps submit, reads the latest toast through
 * ShadowToast, and checks the activity has not begun to finish.
 */
package com.cydalin.ehouse.ui.usr.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.cydalin.ehouse.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * An incomplete form is refused at submit: the missing-info message shows and the screen stays.
 */
@RunWith(RobolectricTestRunner.class)
public class RealNameAuthActivityTest {

    @Test
    public void submitWithEmptyFormIsRefused() {
        RealNameAuthActivity activity = Robolectric.buildActivity(RealNameAuthActivity.class).setup().get();

        activity.findViewById(R.id.real_name_auth_submit_button).performClick();

        // The toast text is compared exactly, so any change to that string resource breaks this
        // test.
        assertEquals("还有信息未填写完整！", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
    }
}
