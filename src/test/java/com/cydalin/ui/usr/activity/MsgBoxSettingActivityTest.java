/*
 * Checks that tapping the level row starts MsgLevelSettingActivity for a result with request code
 * 1000.
 */
package com.cydalin.ui.usr.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import com.cydalin.spotmau.R;
import com.cydalin.ui.TestPhoneApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
@Config(application = TestPhoneApplication.class)
public class MsgBoxSettingActivityTest {

    @Test
    public void levelRowOpensTheLevelScreenForResult() {
        MsgBoxSettingActivity activity = Robolectric.buildActivity(MsgBoxSettingActivity.class).setup().get();

        activity.findViewById(R.id.level_way).performClick();

        // Returns the next start that was made for a result, with its request code.
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(MsgLevelSettingActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(1000, started.requestCode);
    }
}
