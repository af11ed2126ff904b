/*
 * Adds a new time point to the current scene through SceneTimePointActivity, with the default zone
 * set to Asia/Kolkata, and checks what is written back to the scene. The time is chosen with
 * SceneTimeRuleActivityTest.pickTime, one hour on from midnight, and repeat day 7 is tapped off.
 * tearDown clears the current scene and puts back the zone saved when the test object was made.
 */
package com.cydalin.ui.onekey.time;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import app.component.AppServices;

import com.cydalin.spotmau.R;
import com.cydalin.spotmau.scene.bean.ControlScene;
import com.cydalin.spotmau.scene.bean.TimingRange;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class SceneTimePointActivityTest {

    /**
     * Holds the default zone as it was when the test object was created. tearDown restores it,
     * since TimeZone.setDefault changes the zone for the whole JVM.
     */
    private final TimeZone zone = TimeZone.getDefault();

    @After
    public void tearDown() {
        AppServices.getDeviceDataService().clearCurrentScene();
        TimeZone.setDefault(zone);
    }

    @Test
    public void aNewTimePointChosenInThePickerMakesTheEditingSceneATimedScene() {
        // A phone in India (UTC+5:30): the picker opens at midnight of its own zone.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata"));
        ControlScene scene = new ControlScene(-1, "scene");
        AppServices.getDeviceDataService().addScene(scene);

        // As TimeRuleView.openTimePoint(-1) opens it to add a time point.
        SceneTimePointActivity activity = Robolectric.buildActivity(SceneTimePointActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SceneTimePointActivity.class)
                        .putExtra("INDEX", -1)).setup().get();
        // Tapping the time row opens the picker under the tag "time". Rolling the hour one row
        // from 00:00 gives 01:00, which is shown in text_date_end.
        activity.findViewById(R.id.layout_time).performClick();
        SceneTimeRuleActivityTest.pickTime(activity, "time", 1, 0);
        assertEquals("01:00", ((TextView) activity.findViewById(R.id.text_date_end)).getText().toString());
        // Tapping repeat day 7 drops it, leaving days 1 to 6.
        activity.findViewById(R.id.scene_date_repeat_7).performClick();
        activity.findViewById(R.id.tv_titlebar_right).performClick();

        assertEquals(1, scene.getTimingRanges().size());
        TimingRange point = scene.getTimingRanges().get(0);
        // 01:00 is saved as 1 × 3600 = 3600 seconds, the local time of day, not shifted by the
        // zone's +5:30 offset. A time point has no end, so trig_end_time stays null.
        assertEquals(Integer.valueOf(3600), point.trig_bgn_time);
        assertNull(point.trig_end_time);
        assertEquals(Arrays.asList(1, 2, 3, 4, 5, 6), point.repeat.week_valid);
        // Adding the point switches the scene's mode to MODE_TIMRER_CTRL.
        assertEquals(ControlScene.MODE_TIMRER_CTRL, scene.getMode());
        assertTrue(activity.isFinishing());
    }
}
