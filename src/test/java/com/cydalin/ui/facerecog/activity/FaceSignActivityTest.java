/*
 * Checks that the face sign screen, started through createIntent with a 160 by 90 picture, is not
 * finishing after it is recreated as on a configuration change. The test then finishes the screen
 * itself.
 */
package com.cydalin.ui.facerecog.activity;

import static org.junit.Assert.assertFalse;

import android.graphics.Bitmap;

import com.cydalin.ui.TestPhoneApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = TestPhoneApplication.class)
public class FaceSignActivityTest {

    @Test
    public void theSignScreenTurnedStaysOpen() {
        // Any small ARGB bitmap serves as the picture handed to createIntent.
        Bitmap picture = Bitmap.createBitmap(160, 90, Bitmap.Config.ARGB_8888);
        ActivityController<FaceSignActivity> sign = Robolectric.buildActivity(FaceSignActivity.class,
                FaceSignActivity.createIntent(RuntimeEnvironment.getApplication(), picture)).setup();

        // recreate destroys the activity and builds a new one from the same intent, and sign.get()
        // then returns the new instance.
        sign.recreate();

        assertFalse(sign.get().isFinishing());
        sign.get().finish();
    }
}
