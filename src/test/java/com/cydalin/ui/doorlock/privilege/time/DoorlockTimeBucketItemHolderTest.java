/*
 * Robolectric tests of the text a time bucket row shows. bind builds a bucket and binds it alone,
 * at position 0, to a fresh DoorlockTimeBucketItemHolder. It then returns the row's time text.
 * That text is a weekday summary, a newline, then the begin and end times. A bucket with zero
 * times and no days shows only the unset label.
 */
package com.cydalin.ui.doorlock.privilege.time;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import com.cydalin.common.util.ResourceUtils;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.dev.door.bean.DlockPrivilegeTimeInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class DoorlockTimeBucketItemHolderTest {

    private Activity activity;

    @Before
    public void setUp() {
        // A plain Activity gives the holder a context and resources; ResourceUtils is set up from
        // it.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        ResourceUtils.init(activity);
    }

    private String bind(long begin, long end, Integer... days) {
        DlockPrivilegeTimeInfo info = new DlockPrivilegeTimeInfo();
        info.begin_time = begin;
        info.end_time = end;
        // Passing no days gives a null list rather than an empty one.
        info.week_valid = days.length == 0 ? null : new ArrayList<>(Arrays.asList(days));
        DoorlockTimeBucketItemHolder holder = new DoorlockTimeBucketItemHolder(activity);
        holder.bind(Collections.singletonList(info), 0);
        return ((TextView) holder.getItemView().findViewById(R.id.tv_time_bucket_time)).getText().toString();
    }

    @Test
    public void workdaysAndSixDayRepeatAreSummarised() {
        // Monday to Friday, 08:00 - 18:00 given as times of day.
        String workday = bind(8 * 3600000L, 18 * 3600000L, 1, 2, 3, 4, 5);
        assertTrue(workday, workday.startsWith(activity.getString(R.string.dlock_auth_manager_week_valid_workday) + "\n"));

        // Every day but Sunday (7) names the missing day from the week array.
        String sixDays = bind(8 * 3600000L, 18 * 3600000L, 1, 2, 3, 4, 5, 6);
        // Index 6 is the seventh entry of the week array, the name used for day 7.
        String sunday = activity.getResources().getStringArray(R.array.dlock_auth_manager_week_valid_days)[6];
        assertTrue(sixDays, sixDays.startsWith(activity.getString(R.string.dlock_auth_manager_week_valid_except, sunday)));
    }

    @Test
    public void unsetPeriodShowsUnsetLabel() {
        // Begin and end of 0 with a null day list; the whole text must equal the unset label.
        assertEquals(activity.getString(R.string.dlock_auth_manager_unset), bind(0, 0));
    }

    @Test
    public void timesOfDayShowAsSetWhateverThePhonesZone() {
        TimeZone zone = TimeZone.getDefault();
        // 8 * 3600000 is 28,800,000 ms, that is 08:00. Read as an instant in this UTC+8 zone it
        // would show 16:00, so the expected 08:00 requires the values to be taken as times of day.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Shanghai"));
        try {
            String text = bind(8 * 3600000L, 18 * 3600000L, 1, 2, 3, 4, 5);
            assertTrue(text, text.endsWith("\n08:00 - 18:00"));
        } finally {
            // Restored in finally, so the zone change never reaches other tests in the same JVM.
            TimeZone.setDefault(zone);
        }
    }
}
