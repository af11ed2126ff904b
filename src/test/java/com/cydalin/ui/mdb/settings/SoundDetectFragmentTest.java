/*
 * Checks that the settings selection screen, opened with type 2 for a camera registered in the
 * device center, shows the sound-detection page and marks the row for the camera's stored level.
 * The camera's "alert_sens" attribute is set and the camera is added before the activity is built,
 * so the page can read it when it is created.
 */
package com.cydalin.ui.mdb.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.cydalin.spotmau.R;
import com.cydalin.spotmau.coredev.devmgr.DeviceCenter;
import com.cydalin.spotmau.dev.ipc.device.MdbIpcDevice;
import com.cydalin.ui.SettingSelectActviity;
import com.cydalin.ui.TestPhoneApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = TestPhoneApplication.class)
public class SoundDetectFragmentTest {

    @Test
    public void soundDetectionPageMarksTheCamerasStoredLevel() {
        MdbIpcDevice camera = new MdbIpcDevice("cam-sound", 0);
        // The test expects this stored value to select list index 2 on the page.
        camera.updateAttrState("alert_sens", 0, 8);
        DeviceCenter.getInstance().addDevice(camera);

        SettingSelectActviity activity = Robolectric.buildActivity(SettingSelectActviity.class,
                SettingSelectActviity.createIntent(RuntimeEnvironment.getApplication(), 2, "cam-sound")).setup().get();
        // Idling the main looper runs posted fragment transactions and list updates before the
        // fragment is looked up.
        shadowOf(Looper.getMainLooper()).idle();

        Fragment page = activity.getSupportFragmentManager().findFragmentById(R.id.fl_setting_select);
        assertTrue(page instanceof SoundDetectFragment);
        assertEquals(2, ((SoundDetectFragment) page).getSelectedIndex());
        // The stored level's row shows the chosen mark, and only that row.
        ListView list = activity.findViewById(R.id.lv_setting_select_info);
        // More than two rows must exist, so index 2 is a real row and the loop also covers rows
        // that must not show the mark.
        assertTrue(list.getChildCount() > 2);
        for (int i = 0; i < list.getChildCount(); i++) {
            View mark = list.getChildAt(i).findViewById(R.id.iv_select_hint);
            // A mark counts as shown only if it is visible and laid out with a nonzero width. The
            // check holds only at index 2, so every other row's mark must be hidden or have no
            // width.
            assertEquals(i == 2, mark.getVisibility() == View.VISIBLE && mark.getWidth() > 0);
        }
    }
}
