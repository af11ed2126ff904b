/*
 * Exercises the password reset of UserGetPwdActivity against the cloud served by CloudStubRule.
 * Opening the page with a userName extra requests a code for that account. The first test waits
 * until CaptchaReqCountDownHelper records the account under resetpwd, types the issued code and a
 * new password, submits, and proves the change by logging in with it. The second opens the page
 * for an unregistered account and follows the offered dialog to a UserLoginActivity showing
 * RegisterFragment. The third records a code request beforehand so the page opens counting down,
 * destroys the page, and checks that the countdown text stops changing.
 */
package com.cydalin.ui.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import cloudstub.CloudStubRule;
import cloudstub.CloudStubRule.Reply;

import com.cydalin.spotmau.R;
import com.cydalin.spotmau.user.CloudSession;
import com.cydalin.spotmau.user.UserRepository;
import com.cydalin.spotmau.user.bean.User;
import com.cydalin.spotmau.user.db.UserDbManager;
import com.cydalin.spotmau.user.utils.CaptchaReqCountDownHelper;
import com.cydalin.ui.register.RegisterFragment;
import com.cydalin.ui.usr.activity.UserGetPwdActivity;
import com.cydalin.ui.usr.activity.UserLoginActivity;
import com.cydalin.ui.view.CustomDialog;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/**
 * The password reset that GetPasswordPresenter does for UserGetPwdActivity, against the cloud
 * stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF) // the JDK's TLS on both ends: the stand-in runs in this JVM
public class GetPasswordPresenterTest {

    private static final String ACCOUNT = "13800000144";

    @Rule
    public CloudStubRule cloud = new CloudStubRule();

    @After
    public void tearDown() {
        shadowOf(Looper.getMainLooper()).idle();
        UserDbManager.clearAll();
    }

    @Test
    public void theCodeSentForTheTypedAccountResetsItsPassword() throws Exception {
        // The old password differs from newpass2, so the final login proves the reset took effect.
        CloudSession.signUp(cloud, ACCOUNT, "oldpass1");

        // As LoginFragment.goToForgotPassword opens it with the account typed on the login page:
        // the code is asked for that account at once.
        UserGetPwdActivity activity = Robolectric.buildActivity(UserGetPwdActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), UserGetPwdActivity.class)
                        .putExtra("userName", ACCOUNT)).setup().get();
        // The page keeps the account once the cloud has answered that the code is sent.
        long end = System.currentTimeMillis() + 15000;
        // Polls for up to 15 s, idling and sleeping 10 ms, because one idle returns before the
        // cloud's reply is back; the loop itself does not fail on timeout.
        while (!ACCOUNT.equals(CaptchaReqCountDownHelper.getCaptchaToken("resetpwd")) && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // The code is read even when the wait ran out; assertNotNull then fails the test if none
        // was issued.
        String code = cloud.code(ACCOUNT);
        assertNotNull(code);
        ((EditText) activity.findViewById(R.id.et_pwdreset_code)).setText(code);
        ((EditText) activity.findViewById(R.id.et_pwdreset_newpwd)).setText("newpass2");
        activity.findViewById(R.id.btn_submit).performClick();
        Intent next = null;
        end = System.currentTimeMillis() + 15000;
        // Success is taken to be any started activity; its target is not checked, only that the
        // new password logs in.
        while (next == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            next = shadowOf(activity).getNextStartedActivity();
            Thread.sleep(10);
        }

        assertNotNull(next);
        Reply<User> login = new Reply<>();
        // A 200 from logging in with newpass2 shows the password was replaced.
        new UserRepository().login(ACCOUNT, "newpass2", null, login);
        assertEquals(200, login.await().code);
    }

    @Test
    public void anAccountWithoutRegistrationIsOfferedTheRegisterPage() throws Exception {
        UserGetPwdActivity activity = Robolectric.buildActivity(UserGetPwdActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), UserGetPwdActivity.class)
                        .putExtra("userName", "13800000252")).setup().get();
        // The cloud answers that no such account exists: the page offers registration.
        assertTrue(CloudSession.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof CustomDialog));
        // The dialog's right-hand button accepts the offer to register.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_right_button_text).performClick();

        Intent next = shadowOf(activity).getNextStartedActivity();
        // The reset page closes as it hands over to the login screen.
        assertTrue(activity.isFinishing());
        // The started intent is replayed into a real UserLoginActivity, whose content fragment
        // shows which page the intent asked for.
        ActivityController<UserLoginActivity> login = Robolectric.buildActivity(UserLoginActivity.class, next).setup();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(login.get().getSupportFragmentManager().findFragmentById(R.id.layout_login_content) instanceof RegisterFragment);
        login.pause().stop().destroy();
    }

    @Test
    public void leavingThePageStopsTheCodeCountdown() {
        // The code was asked for this account a moment ago: the page opens counting down.
        CaptchaReqCountDownHelper.recordCaptchaRequest(CaptchaReqCountDownHelper.CAPTCHA_TYPE_2, "13800000253");
        // Opened for the same account whose code request was just recorded.
        ActivityController<UserGetPwdActivity> page = Robolectric.buildActivity(UserGetPwdActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), UserGetPwdActivity.class)
                        .putExtra("userName", "13800000253")).setup();
        shadowOf(Looper.getMainLooper()).idle();
        // The view is kept past destroy so that its text can still be read afterwards.
        TextView getCode = page.get().findViewById(R.id.tv_get_ver_code);
        page.pause().stop().destroy();
        // Sampled right after destroy and compared again after three more seconds of looper time;
        // a countdown still running would have changed it.
        String shown = getCode.getText().toString();

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(shown, getCode.getText().toString());
    }
}
