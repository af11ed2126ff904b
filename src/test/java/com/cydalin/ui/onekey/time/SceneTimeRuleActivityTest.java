package com.cydalin.ui.onekey.time;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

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

@RunWith(RobolectricTestRunner.class)
public class SceneTimeRuleActivityTest {

    @After
    public void tearDown() {
        AppServices.getDeviceDataService().clearCurrentScene();
    }

    @Test
    public void finishWritesTheEditedRuleBackWithoutTheDroppedWeekday() {
        ControlScene scene = new ControlScene(-1, "scene");
        TimingRange evening = new TimingRange();
        evening.trig_bgn_time = 18 * 3600;
        evening.trig_end_time = 22 * 3600;
        scene.setTiming2(new java.util.ArrayList<>(Arrays.asList(evening)));
        AppServices.getDeviceDataService().addScene(scene);

        // As TimeRuleView.openTimeRule opens the first rule of the editing scene.
        SceneTimeRuleActivity activity = Robolectric.buildActivity(SceneTimeRuleActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SceneTimeRuleActivity.class)
                        .putExtra("INDEX", 0)).setup().get();
        activity.findViewById(R.id.scene_date_repeat_7).performClick();
        activity.findViewById(R.id.tv_titlebar_right).performClick();

        TimingRange saved = AppServices.getDeviceDataService().getCurrentScene().getTiming2().get(0);
        assertEquals(Integer.valueOf(18 * 3600), saved.trig_bgn_time);
        assertEquals(Integer.valueOf(22 * 3600), saved.trig_end_time);
        assertEquals(Arrays.asList(1, 2, 3, 4, 5, 6), saved.repeat.week_valid);
        assertEquals(ControlScene.TimeMode.RANGE, ControlScene.getTimeMode(scene));
        assertTrue(activity.isFinishing());
    }
}
