/*
 * Robolectric tests of the weekday editor for one time bucket, with no cloud or device stubs. A
 * DlockPrivilegeTimeInfo goes in under the "time_bucket" extra and boxes are ticked. A back key
 * then hands the edited bucket out as the activity result under the same key. In the result,
 * weekdays run from 1 to 7; a stored 0 is read as Sunday and ticks the seventh box.
 */
package com.cydalin.ui.doorlock.privilege.time;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.CheckBox;

import com.cydalin.common.log.SpLogger;
import com.cydalin.common.util.ResourceUtils;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.dev.door.bean.DlockPrivilegeTimeInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class DlockAuthorizationTimeBucketActivityTest {

    /**
     * No test application is configured here, so the logger and resource helper are set up by hand
     * before any activity is built.
     */
    @Before
    public void setUp() {
        SpLogger.init(RuntimeEnvironment.getApplication());
        ResourceUtils.init(RuntimeEnvironment.getApplication());
    }

    private static DlockAuthorizationTimeBucketActivity open(DlockPrivilegeTimeInfo bucket) {
        Intent intent = new Intent();
        intent.putExtra("time_bucket", bucket);
        // setup() runs create, start and resume, so the boxes already reflect the bucket when the
        // activity is returned.
        return Robolectric.buildActivity(DlockAuthorizationTimeBucketActivity.class, intent).setup().get();
    }

    @Test
    public void backOnAnUnnamedBucketHandsItBackWithTheTickedWeekdays() {
        DlockPrivilegeTimeInfo bucket = new DlockPrivilegeTimeInfo();
        bucket.week_valid = new ArrayList<>(Arrays.asList(1, 3));
        DlockAuthorizationTimeBucketActivity activity = open(bucket);

        ((CheckBox) activity.findViewById(R.id.cb_dlock_auth_manager_week5)).setChecked(true);
        // Back is sent through onKeyDown, the path a hardware back key takes, rather than through
        // onBackPressed.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));

        ShadowActivity shadow = shadowOf(activity);
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        DlockPrivilegeTimeInfo result = shadow.getResultIntent().getParcelableExtra("time_bucket");
        // Worked case: 1 and 3 come in ticked and the fifth box is added, so the result lists 1,
        // 3, 5 in weekday order.
        assertEquals(Arrays.asList(1, 3, 5), result.week_valid);
    }

    @Test
    public void sundayStoredAsZeroTicksTheLastBoxAndIsSavedAsSeven() {
        DlockPrivilegeTimeInfo bucket = new DlockPrivilegeTimeInfo();
        bucket.week_valid = new ArrayList<>(Arrays.asList(0, 2));
        DlockAuthorizationTimeBucketActivity activity = open(bucket);

        // The stored 0 must tick the seventh box.
        assertTrue(((CheckBox) activity.findViewById(R.id.cb_dlock_auth_manager_week7)).isChecked());
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));

        DlockPrivilegeTimeInfo result = shadowOf(activity).getResultIntent().getParcelableExtra("time_bucket");
        // Worked case: 0 and 2 come in and the result is 2, 7. Sunday is saved as 7 and listed
        // after Tuesday.
        assertEquals(Arrays.asList(2, 7), result.week_valid);
    }
}
