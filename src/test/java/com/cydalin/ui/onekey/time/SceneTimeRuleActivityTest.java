/*
 * Edits the first timing rule of the current scene through SceneTimeRuleActivity and checks what
 * finishing writes back. The file also provides pickTime, which SceneTimePointActivityTest calls
 * too. pickTime finds the open picker dialog by fragment tag, drags its hour and minute wheels
 * with synthetic touches through roll, and taps finish. The default zone is set per test and
 * restored in tearDown, together with clearing the current scene.
 */
package com.cydalin.ui.onekey.time;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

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
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class SceneTimeRuleActivityTest {

    /**
     * Holds the default zone from when the test object was created. tearDown restores it because
     * setDefault is JVM-wide.
     */
    private final TimeZone zone = TimeZone.getDefault();

    @After
    public void tearDown() {
        AppServices.getDeviceDataService().clearCurrentScene();
        TimeZone.setDefault(zone);
    }

    /**
     * In the time picker the screen opened under tag, rolls the hour wheel on by hours rows and
     * the minute wheel by minutes rows (a drag up) and taps finish.
     */
    public static void pickTime(FragmentActivity activity, String tag, int hours, int minutes) {
        // Idles first so the dialog fragment shown by the preceding tap is committed and can be
        // found by tag. With no fragment under that tag, findFragmentByTag returns null and the
        // next line throws.
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment picker = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
        // The hour wheel is rolled before the minute wheel, and each roll waits for its wheel to
        // settle before the next one starts.
        roll(picker.getDialog().findViewById(R.id.cnv_calendar_hour), hours);
        roll(picker.getDialog().findViewById(R.id.cnv_calendar_min), minutes);
        // After finish, the looper is idled so the dialog's result reaches the page's text fields
        // before the caller checks them.
        picker.getDialog().findViewById(R.id.tv_calendar_finish).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Drags the wheel up a row (its text spacing, 2.6 times its small text size) at a time, and
     * 10 px more, so that it settles back on the last row and reports it.
     */
    private static void roll(View wheel, int rows) {
        // Zero rows sends no touches, so a wheel that is not moved keeps its value.
        if (rows == 0) {
            return;
        }
        // For example, if the small text size were 10 px, a row would be 26 px, and rolling 3 rows
        // would start the touch at y = 100 + 3 × 26 = 178.
        float row = 2.6f * wheel.getResources().getDimension(R.dimen.calendar_numberpicker_min_size);
        // Starting rows × row below y = 100 means the drag always ends at y - rows × row - 10 =
        // 90, whatever the row count.
        float y = 100 + rows * row;
        long t = SystemClock.uptimeMillis();
        // All events share the down time t, and x stays at 10, so only vertical motion is
        // reported.
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, y, 0));
        for (int i = 1; i <= rows; i++) {
            // Move i lies i rows plus 10 px above the start, 100 ms after the previous move, so
            // the wheel sees a steady drag of one row per step.
            wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 100 * i, MotionEvent.ACTION_MOVE, 10, y - i * row - 10, 0));
        }
        // The finger lifts 400 ms after the last move, at the same point, which ends the drag
        // there.
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 100 * rows + 400, MotionEvent.ACTION_UP, 10, y - rows * row - 10, 0));
        // Advances the looper clock by one second so the wheel's settling runs to its end and it
        // reports the row it lands on.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void finishWritesTheRuleChosenInThePickerBackWithoutTheDroppedWeekday() {
        // A phone in New York: times of day are the phone's own.
        TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"));
        // The rule runs from 18:00 to 22:00, held as seconds from midnight: 18 × 3600 = 64800 and
        // 22 × 3600 = 79200.
        ControlScene scene = new ControlScene(-1, "scene");
        TimingRange evening = new TimingRange();
        evening.trig_bgn_time = 18 * 3600;
        evening.trig_end_time = 22 * 3600;
        scene.setTimingRanges(new java.util.ArrayList<>(Arrays.asList(evening)));
        AppServices.getDeviceDataService().addScene(scene);

        // As TimeRuleView.openTimeRule opens the first rule of the editing scene.
        SceneTimeRuleActivity activity = Robolectric.buildActivity(SceneTimeRuleActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SceneTimeRuleActivity.class)
                        .putExtra("INDEX", 0)).setup().get();
        // Opens the start-time picker. Rolling the hour one row moves 18:00 to 19:00, while the
        // end stays at 22:00.
        activity.findViewById(R.id.layout_time_start).performClick();
        pickTime(activity, "time", 1, 0);
        assertEquals("19:00", ((TextView) activity.findViewById(R.id.text_time_start)).getText().toString());
        assertEquals("22:00", ((TextView) activity.findViewById(R.id.text_time_end)).getText().toString());
        // Tapping repeat day 7 drops it from the rule's repeat.
        activity.findViewById(R.id.scene_date_repeat_7).performClick();
        activity.findViewById(R.id.tv_titlebar_right).performClick();

        TimingRange saved = AppServices.getDeviceDataService().getCurrentScene().getTimingRanges().get(0);
        // 19:00 is saved as 19 × 3600 = 68400 seconds and the end is unchanged, so the New York
        // offset is not applied to times of day.
        assertEquals(Integer.valueOf(19 * 3600), saved.trig_bgn_time);
        assertEquals(Integer.valueOf(22 * 3600), saved.trig_end_time);
        assertEquals(Arrays.asList(1, 2, 3, 4, 5, 6), saved.repeat.week_valid);
        // After the edit, the scene's time mode reads as RANGE.
        assertEquals(ControlScene.TimeMode.RANGE, ControlScene.getTimeMode(scene));
        assertTrue(activity.isFinishing());
    }
}
