package com.cydalin.ui.onekey.time;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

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

import java.time.Duration;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class SceneTimeRuleActivityTest {

    @After
    public void tearDown() {
        AppServices.getDeviceDataService().clearCurrentScene();
    }

    /**
     * In the time picker the screen opened under tag, drags the hour wheel up by one row (the next
     * hour) and taps finish.
     */
    public static void pickNextHour(FragmentActivity activity, String tag) {
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment picker = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
        View hour = picker.getDialog().findViewById(R.id.cnv_calendar_hour);
        long t = SystemClock.uptimeMillis();
        hour.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 100, 0));
        hour.dispatchTouchEvent(MotionEvent.obtain(t, t + 400, MotionEvent.ACTION_MOVE, 10, 70, 0));
        hour.dispatchTouchEvent(MotionEvent.obtain(t, t + 800, MotionEvent.ACTION_UP, 10, 70, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        picker.getDialog().findViewById(R.id.tv_calendar_finish).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void finishWritesTheRuleChosenInThePickerBackWithoutTheDroppedWeekday() {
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
        activity.findViewById(R.id.layout_time_start).performClick();
        pickNextHour(activity, "time");
        activity.findViewById(R.id.scene_date_repeat_7).performClick();
        activity.findViewById(R.id.tv_titlebar_right).performClick();

        TimingRange saved = AppServices.getDeviceDataService().getCurrentScene().getTiming2().get(0);
        assertEquals(Integer.valueOf(19 * 3600), saved.trig_bgn_time);
        assertEquals(Integer.valueOf(22 * 3600), saved.trig_end_time);
        assertEquals(Arrays.asList(1, 2, 3, 4, 5, 6), saved.repeat.week_valid);
        assertEquals(ControlScene.TimeMode.RANGE, ControlScene.getTimeMode(scene));
        assertTrue(activity.isFinishing());
    }
}
