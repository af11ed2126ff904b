/*
 * Checks how the splash screen ends. Once its animation finishes, a permission dialog appears.
 * Declining it finishes the splash without starting another screen. A view intent whose link
 * carries a cloud-storage action is kept in SmsLinkSettings for later. playUntilTheDialog waits
 * for the dialog by advancing the main looper and sleeping in turns.
 */
package com.cydalin.ui.entrance.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.cydalin.spotmau.R;
import com.cydalin.ui.guide.helper.SmsLinkSettings;
import com.cydalin.ui.view.CustomDialog;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    @Test
    public void decliningThePermissionDialogClosesTheSplash() throws Exception {
        ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class).setup();
        playUntilTheDialog();

        CustomDialog dialog = (CustomDialog) ShadowDialog.getLatestDialog();
        // The left button of the CustomDialog is the decline choice.
        dialog.findViewById(R.id.dialog_left_button_text).performClick();

        assertTrue(controller.get().isFinishing());
        // A null next intent shows the splash closed without moving on to any other screen.
        assertNull(shadowOf(controller.get()).getNextStartedActivity());
        controller.pause().stop().destroy();
    }

    @Test
    public void aLinkToCloudStorageWithoutParamsIsKeptForTheMainScreen() throws Exception {
        // The cloud storage page takes no device, so its link has an action and no params.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("spotmau://open?action=SP_APP_CLOUD_STORAGE"));
        ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class, link).setup();
        playUntilTheDialog();

        // The action value from the link's query is what SmsLinkSettings keeps.
        assertEquals("SP_APP_CLOUD_STORAGE", SmsLinkSettings.getSmsLinkSkip());
        controller.pause().stop().destroy();
    }

    /** The splash GIF plays on the library's own thread, in real time; the dialog comes when it ends. */
    private static void playUntilTheDialog() throws InterruptedException {
        // There are at most 100 rounds of 250 ms looper time and 50 ms real sleep. That is 25 s of
        // looper time and about 5 s of real time, and the loop stops as soon as any dialog exists.
        for (int i = 0; i < 100 && ShadowDialog.getLatestDialog() == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
            Thread.sleep(50);
        }
        assertNotNull(ShadowDialog.getLatestDialog());
    }
}
