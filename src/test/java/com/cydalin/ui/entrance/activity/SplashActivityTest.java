package com.cydalin.ui.entrance.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.cydalin.spotmau.communication.gpb.GpbService;
import com.cydalin.ui.view.CustomDialog;
import com.cydalin.ui.TestPhoneApplication;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@Config(application = TestPhoneApplication.class)
public class SplashActivityTest {

    private static final String[] PERMISSIONS = {
            Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION};

    @Test
    public void grantedPermissionsLeadOnToTheGuide() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(PERMISSIONS);
        // Entering the app binds the push service; the binder is the service's own.
        GpbService gpb = Robolectric.setupService(GpbService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, GpbService.class), gpb.onBind(null));

        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        Intent next = shadowOf(splash).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(GuideActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void decliningThePermissionDialogClosesTheSplash() {
        ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();

        CustomDialog dialog = (CustomDialog) ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        dialog.findViewById(com.cydalin.spotmau.R.id.dialog_left_button_text).performClick();

        assertTrue(controller.get().isFinishing());
        assertEquals(null, shadowOf(controller.get()).getNextStartedActivity());
    }
}
