/*
 * Checks how CBoxUpdateActivity waits for the gateway: the Done view stays hidden until an
 * ACTION_CBOX_ONLINE broadcast arrives with cbox_isonline true, which also sets the finished text,
 * and a click on Done finishes the activity. An offline broadcast comes first, to show that the
 * extra's value and not the action alone ends the wait.
 */
package com.cydalin.ui.device.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.cydalin.spotmau.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class CBoxUpdateActivityTest {

    /** The screen waits for the gateway; its online broadcast ends the wait and Done closes it. */
    @Test
    public void gatewayBackOnlineFinishesUpgrade() {
        ActivityController<CBoxUpdateActivity> controller = Robolectric.buildActivity(CBoxUpdateActivity.class).setup();
        CBoxUpdateActivity activity = controller.get();
        View done = activity.findViewById(R.id.cbox_update_done);
        assertEquals(View.GONE, done.getVisibility());

        Intent offline = new Intent(CBoxUpdateActivity.ACTION_CBOX_ONLINE).putExtra("cbox_isonline", false);
        activity.sendBroadcast(offline);
        // Broadcasts are delivered through the main looper; idling runs the receiver before the
        // visibility is read.
        Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(View.GONE, done.getVisibility());

        activity.sendBroadcast(new Intent(CBoxUpdateActivity.ACTION_CBOX_ONLINE).putExtra("cbox_isonline", true));
        Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, done.getVisibility());
        assertEquals(activity.getString(R.string.cbox_update_finished),
                ((TextView) activity.findViewById(R.id.cbox_update_state)).getText().toString());

        done.performClick();
        assertTrue(activity.isFinishing());
    }
}
