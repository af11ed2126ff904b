package com.cydalin.ui.entrance.activity;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.cydalin.spotmau.R;
import com.cydalin.spotmau.user.utils.TokenUtils;
import com.cydalin.ui.usr.activity.UserLoginActivity;

import harness.AppStart;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * The program's start as the user meets it: the splash animation, the permission dialog allowed,
 * then on as the code leads.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    private final List<ActivityController<?>> opened = new ArrayList<>();

    @After
    public void tearDown() {
        for (ActivityController<?> c : opened) {
            c.destroy();
        }
    }

    @Test
    public void aUserWhoSignedInBeforeMeetsTheSignInPageWithTheAccountFilledIn() throws Exception {
        // As a sign-in stores it (UserLoginHelper). The password a sign-in keeps is stored through
        // the native staV1 cipher, which this host lacks, so the page signs in by itself only on a phone.
        TokenUtils.setLoginName("13800000254");

        Activity screen = open(SplashActivity.class, new Intent());
        for (Class<?> next : new Class<?>[] {GuideActivity.class, UserLoginActivity.class}) {
            Intent started = AppStart.settle(screen);
            if (screen instanceof SplashActivity) {
                assertEquals("Copyright \u00a9 Smart Home. All rights reserved.",
                        ((TextView) screen.findViewById(R.id.iv_splash_copyright)).getText().toString());
            }
            assertEquals(next.getName(), started.getComponent().getClassName());
            screen = open(next.asSubclass(Activity.class), started);
        }
        assertEquals("13800000254", ((TextView) screen.findViewById(R.id.et_userlogin_mobile)).getText().toString());
    }

    private Activity open(Class<? extends Activity> page, Intent intent) {
        ActivityController<? extends Activity> c = Robolectric.buildActivity(page, intent).setup();
        opened.add(c);
        return c.get();
    }
}
