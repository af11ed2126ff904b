/*
 * Carries an email account through the two steps of BindPhoneActivity under Robolectric, against
 * the cloud served by CloudStubRule, and checks that the phone is then saved both locally and in
 * the cloud. At each step the test requests a code from the code field's button, reads the issued
 * code with cloud.code, types it in and presses the title-bar action. CloudSession.idleUntil waits
 * for the view or helper state that shows each reply has arrived. The account is saved through
 * UserDbManager first, and teardown drains the looper and clears it.
 */
package com.cydalin.ui.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import cloudstub.CloudStubRule;
import cloudstub.CloudStubRule.Reply;

import com.cydalin.business.user.bean.UserBaseInfo;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.user.CloudSession;
import com.cydalin.spotmau.user.UserRepository;
import com.cydalin.spotmau.user.bean.User;
import com.cydalin.spotmau.user.db.UserDbManager;
import com.cydalin.spotmau.user.utils.CaptchaReqCountDownHelper;
import com.cydalin.ui.usr.activity.BindPhoneActivity;
import com.cydalin.ui.usr.adapter.CustomUserEditText;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;

/**
 * The phone binding that BindPhoneController does for BindPhoneActivity (a code to the account's
 * email, then a code to the new phone), against the cloud stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF) // the JDK's TLS on both ends: the stand-in runs in this JVM
public class BindPhoneControllerTest {

    /**
     * The account signs up with this email and no phone, which is the case the page handles.
     */
    private static final String EMAIL = "grace137@example.com";
    private static final String PHONE = "13800000145";

    @Rule
    public CloudStubRule cloud = new CloudStubRule();

    @After
    public void tearDown() {
        shadowOf(Looper.getMainLooper()).idle();
        UserDbManager.clearAll();
    }

    @Test
    public void aPhoneVerifiedAfterTheEmailCodeBecomesTheAccountsPhone() throws Exception {
        User user = CloudSession.signUp(cloud, EMAIL, "pw");
        // Stored as the current user; getCurrentUser reads the same record back at the end.
        UserDbManager.saveUser(user);
        // As FamilySelectActivity opens it for an account without a phone.
        Activity activity = Robolectric.buildActivity(BindPhoneActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), BindPhoneActivity.class)).setup().get();
        CustomUserEditText emailCode = activity.findViewById(R.id.et_bindphone_firstcode);
        CustomUserEditText phone = activity.findViewById(R.id.et_bindphone_account);
        CustomUserEditText phoneCode = activity.findViewById(R.id.et_bindphone_secondcode);

        // The code button sits inside the custom field, so it is found from the field rather than
        // from the activity.
        emailCode.findViewById(R.id.tv_custom_vercode).performClick();
        // The page tells where the code went once the cloud has answered.
        assertTrue(CloudSession.idleUntil(() -> activity.findViewById(R.id.tv_bindphone_firsthint).getVisibility() == View.VISIBLE));
        // assertSent fails the test when the cloud issued no code, instead of typing null.
        emailCode.setTextMsg(assertSent(cloud.code(EMAIL)));
        // The title-bar action submits the email code; the second section becomes visible only
        // after the cloud accepts it.
        activity.findViewById(R.id.tv_titlebar_right).performClick();
        assertTrue(CloudSession.idleUntil(() -> activity.findViewById(R.id.ll_bindphone_second).getVisibility() == View.VISIBLE));
        phone.setTextMsg(PHONE);
        phoneCode.findViewById(R.id.tv_custom_vercode).performClick();
        // The helper holds the phone under the bindphone2 key only after the code request
        // succeeds, which signals that a code exists to read.
        assertTrue(CloudSession.idleUntil(() -> PHONE.equals(CaptchaReqCountDownHelper.getCaptchaToken("bindphone2"))));
        phoneCode.setTextMsg(assertSent(cloud.code(PHONE)));
        activity.findViewById(R.id.tv_titlebar_right).performClick();

        // Waits for the page to close itself after the final submit.
        assertTrue(CloudSession.idleUntil(activity::isFinishing));
        // The default of false makes a missing extra fail.
        assertTrue(shadowOf(activity).getResultIntent().getBooleanExtra("bindResult", false));
        assertEquals(PHONE, UserDbManager.getCurrentUser().phone);
        // The phone is also fetched from the cloud by user id, so the local copy and the cloud
        // copy must agree.
        Reply<UserBaseInfo> cloudUser = new Reply<>();
        new UserRepository().getUserById(user.user_id, cloudUser);
        assertEquals(200, cloudUser.await().code);
        assertEquals(PHONE, cloudUser.data.phone);
    }

    /**
     * Returns the code so that the check and the typing fit in one expression.
     */
    private static String assertSent(String code) {
        assertNotNull(code);
        return code;
    }
}
