/*
 * Opens the record-length picker with a current length of 10 in its "time" extra, taps the second
 * row of its list, and checks that the screen finishes with RESULT_OK and a length of 20 in the
 * "time" extra of its result. tearDown clears the current scene that the test adds first.
 */
package com.cydalin.ui.onekey.execute.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import app.component.AppServices;

import com.cydalin.spotmau.R;
import com.cydalin.spotmau.scene.bean.ControlScene;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class OnekeyIPCRecordTimeActivityTest {

    @After
    public void tearDown() {
        AppServices.getDeviceDataService().clearCurrentScene();
    }

    @Test
    public void aPickedRecordLengthGoesBackToTheCameraActionScreen() {
        // A current scene is set up before the activity is built, and tearDown clears it so later
        // tests start without one.
        AppServices.getDeviceDataService().addScene(new ControlScene(-1, "scene"));
        // As OnekeyAddIPCExecuteActivity opens it with the current record length.
        OnekeyIPCRecordTimeActivity activity = Robolectric.buildActivity(OnekeyIPCRecordTimeActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), OnekeyIPCRecordTimeActivity.class)
                        .putExtra("time", 10L)).setup().get();

        RecyclerView list = activity.findViewById(R.id.rv_ipcrecordtime_listview);
        // The holder for position 1 is created and bound directly through the adapter, using the
        // view type the adapter reports for that position, so clicking its itemView runs the same
        // listener a tapped row would.
        RecyclerView.ViewHolder row = list.getAdapter().createViewHolder(list, list.getAdapter().getItemViewType(1));
        list.getAdapter().bindViewHolder(row, 1);
        row.itemView.performClick();

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // The second row maps to 20. The default of -1 makes a missing extra fail the check
        // instead of passing it.
        assertEquals(20L, shadowOf(activity).getResultIntent().getLongExtra("time", -1));
    }
}
