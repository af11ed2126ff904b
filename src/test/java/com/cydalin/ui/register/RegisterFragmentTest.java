/*
 * Checks the register page of the sign-in screen end to end. Typing an account enables the
 * get-code button, and tapping it makes the stubbed cloud issue a code. That code, a password and
 * the register button then create the account. Success is observed twice: through the login name
 * TokenUtils keeps and through a fresh login with the same password. LockFixture.started() runs
 * before the activity is built, and the controller is driven through pause, stop and destroy at
 * the end.
 */
package com.cydalin.ui.register;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import cloudstub.CloudStubRule;
import cloudstub.CloudStubRule.Reply;

import com.cydalin.spotmau.R;
import com.cydalin.spotmau.user.CloudSession;
import com.cydalin.spotmau.user.UserRepository;
import com.cydalin.spotmau.user.bean.User;
import com.cydalin.spotmau.user.db.UserDbManager;
import com.cydalin.spotmau.user.utils.TokenUtils;
import com.cydalin.ui.doorlock.LockFixture;
import com.cydalin.ui.usr.activity.UserLoginActivity;
import com.cydalin.ui.usr.adapter.CustomGetVerCodeTextView;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.ConscryptMode;

/** Registration on the sign-in screen's register page, against the cloud stand-in. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF) // the JDK's TLS on both ends: the stand-in runs in this JVM
public class RegisterFragmentTest {

    /**
     * One account is used for the code request, the code lookup, the stored login name and the
     * final login, so all four must agree.
     */
    private static final String ACCOUNT = "13800000251";

    @Rule
    public CloudStubRule cloud = new CloudStubRule();

    @After
    public void tearDown() {
        // Drains queued main-looper work before the user database is cleared.
        shadowOf(Looper.getMainLooper()).idle();
        UserDbManager.clearAll();
    }

    @Test
    public void theCodeTheCloudSendsRegistersTheTypedAccount() throws Exception {
        LockFixture.started();
        // As the password reset's "Register" opens it.
        ActivityController<UserLoginActivity> controller = Robolectric.buildActivity(UserLoginActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), UserLoginActivity.class).putExtra("index", 4)).setup();
        UserLoginActivity activity = controller.get();
        CustomGetVerCodeTextView getCode = activity.findViewById(R.id.tv_register_getcode);

        ((EditText) activity.findViewById(R.id.et_register_mobile)).setText(ACCOUNT);
        // The get-code button has to be enabled by the typed account before it is tapped.
        assertTrue(getCode.isEnabled());
        // Asks the cloud for a code for the typed account; the test later reads that same code
        // back from the rule with cloud.code instead of receiving a message.
        getCode.performClick();
        // The code is on its way once the button counts down.
        assertTrue(CloudSession.idleUntil(() -> !getCode.isEnabled()));
        ((EditText) activity.findViewById(R.id.et_register_code)).setText(cloud.code(ACCOUNT));
        ((EditText) activity.findViewById(R.id.et_register_pwd)).setText("secret12");
        activity.findViewById(R.id.btn_register_bind).performClick();

        // Registered, the page keeps the account for its sign-in.
        assertTrue(CloudSession.idleUntil(() -> ACCOUNT.equals(TokenUtils.getLoginName())));
        // A separate login through UserRepository with the chosen password proves the cloud holds
        // the account, not just the local login name.
        Reply<User> login = new Reply<>();
        new UserRepository().login(ACCOUNT, "secret12", null, login);
        assertEquals(200, login.await().code);
        // Takes the activity through its full teardown before the next test.
        controller.pause().stop().destroy();
    }
}
