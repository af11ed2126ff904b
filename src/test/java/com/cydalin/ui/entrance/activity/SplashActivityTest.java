package com.cydalin.ui.entrance.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.cydalin.spotmau.R;
import com.cydalin.spotmau.communication.gpb.GpbService;
import com.cydalin.ui.view.CustomDialog;

import harness.AppStart;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    @Test
    public void allowingThePermissionsAfterTheAnimationLeadsOnToTheGuide() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Entering the app binds the push service; the binder is the service's own.
        GpbService gpb = Robolectric.setupService(GpbService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, GpbService.class), gpb.onBind(null));
        ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class).setup();
        SplashActivity splash = controller.get();

        playUntilTheDialog();
        assertEquals("Copyright \u00a9 Smart Home. All rights reserved.",
                ((TextView) splash.findViewById(R.id.iv_splash_copyright)).getText().toString());
        // The user allows; Android grants what the manifest declares.
        AppStart.answerPermissions(splash);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        Intent next;
        do {
            next = shadowOf(splash).getNextStartedActivity();
        } while (next != null && next.getComponent() == null); // Android's permission screen
        assertNotNull(next);
        assertEquals(GuideActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
        controller.pause().stop().destroy();
    }

    @Test
    public void decliningThePermissionDialogClosesTheSplash() throws Exception {
        ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class).setup();
        playUntilTheDialog();

        CustomDialog dialog = (CustomDialog) ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.dialog_left_button_text).performClick();

        assertTrue(controller.get().isFinishing());
        assertNull(shadowOf(controller.get()).getNextStartedActivity());
        controller.pause().stop().destroy();
    }

    /** The splash GIF plays on the library's own thread, in real time; the dialog comes when it ends. */
    private static void playUntilTheDialog() throws InterruptedException {
        for (int i = 0; i < 100 && ShadowDialog.getLatestDialog() == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
            Thread.sleep(50);
        }
        assertNotNull(ShadowDialog.getLatestDialog());
    }
}
