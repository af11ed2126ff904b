/*
 * Checks CloudImageDisplayActivity's pinch handling by calling onPinchScale directly and reading
 * the image view's scaleX after each call.
 */
package com.cydalin.ui.albumplayer.activity;

import static org.junit.Assert.assertEquals;

import android.graphics.Point;
import android.widget.ImageView;

import com.cydalin.spotmau.R;

import com.cydalin.common.log.SpLogger;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CloudImageDisplayActivityTest {

    @Before
    public void initLog() {
        // Initialised before each test, ahead of building the activity that logs through it.
        SpLogger.init(RuntimeEnvironment.getApplication());
    }

    @Test
    public void pinchZoomsInStepsAndNeverBelowOriginalSize() {
        CloudImageDisplayActivity activity = Robolectric.buildActivity(CloudImageDisplayActivity.class).setup().get();
        ImageView image = (ImageView) activity.findViewById(R.id.imv_image);

        // Shrinking from the starting scale leaves the image at 1, which acts as the floor.
        activity.onPinchScale(0.5f, new Point(0, 0));
        assertEquals(1f, image.getScaleX(), 0.001f);

        activity.onPinchScale(1.5f, new Point(0, 0));
        activity.onPinchScale(1.5f, new Point(0, 0));
        // Two pinches of 1.5 end at 1.1, not 2.25 (1.5 × 1.5), so each call raises the scale by a
        // small step rather than by the pinch factor.
        assertEquals(1.1f, image.getScaleX(), 0.001f);
    }
}
