/*
 * Signs a user up, opens UserInfoActivity and taps sign-out, then checks three effects: the
 * activity finishes and starts UserLoginActivity, the local current user is gone, and the cloud
 * rejects the old token. The cloud may get the sign-out only after the click returns. The test
 * therefore puts the old token back and polls getAreaList until a non-200 code comes back or 15 s
 * pass. The token is cleared at the end so that later tests do not start with it.
 */
package com.cydalin.ui.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import cloudstub.CloudStubRule;
import cloudstub.CloudStubRule.Reply;

import com.cydalin.spotmau.R;
import com.cydalin.spotmau.user.CloudSession;
import com.cydalin.spotmau.user.UserRepository;
import com.cydalin.spotmau.user.bean.User;
import com.cydalin.spotmau.user.bean.ZoneCommonListInfo;
import com.cydalin.spotmau.user.db.UserDbManager;
import com.cydalin.spotmau.util.UserSettings;
import com.cydalin.ui.usr.activity.UserInfoActivity;
import com.cydalin.ui.usr.activity.UserLoginActivity;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;

/**
 * Signing out from the user's own page (UserInfoPresenter for UserInfoActivity), against the
 * cloud stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF) // the JDK's TLS on both ends: the stand-in runs in this JVM
public class UserInfoPresenterTest {

    @Rule
    public CloudStubRule cloud = new CloudStubRule();

    @After
    public void tearDown() {
        shadowOf(Looper.getMainLooper()).idle();
        UserDbManager.clearAll();
    }

    @Test
    public void signingOutEndsTheCloudSessionAndOpensTheLogin() throws Exception {
        User user = CloudSession.signUp(cloud, "13800000149", "pw");
        UserDbManager.saveUser(user);
        Activity activity = Robolectric.buildActivity(UserInfoActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), UserInfoActivity.class)).setup().get();

        activity.findViewById(R.id.btn_userinfo_logout).performClick();

        // Checked straight after the click, with no looper idling in between.
        assertTrue(activity.isFinishing());
        assertEquals(UserLoginActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertNull(UserDbManager.getCurrentUser());
        // The old token no longer signs the user in once the cloud has the sign-out.
        CloudSession.use(user);
        // Starts at 200 so the loop sends at least one request.
        int code = 200;
        long end = System.currentTimeMillis() + 15000;
        while (code == 200 && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Reply<ZoneCommonListInfo> settings = new Reply<>();
            // Any request that needs a signed-in user serves here; a non-200 code ends the loop,
            // and after 15 s the assertion below fails.
            new UserRepository().getAreaList(settings);
            code = settings.await().code;
        }
        assertNotEquals(200, code);
        // Removes the token that CloudSession.use put back, so later tests do not run with it.
        UserSettings.setUserToken(null);
    }
}
