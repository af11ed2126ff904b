/*
 * Drives ModifyContactActivity through a two-step phone change against the cloud that
 * CloudStubRule serves. A code sent to the account's current phone unlocks a second section, where
 * a code sent to the new phone confirms the new number. Each wait goes through
 * CloudSession.idleUntil and is asserted, so a timeout fails at the step that stalled. The result
 * is checked both in the local user database and by asking the cloud for the user, and tearDown
 * drains the main looper and empties the user database.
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
import com.cydalin.ui.usr.activity.ModifyContactActivity;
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
 * The phone change that ModifyContactController does for ModifyContactActivity (a code to the
 * account's phone, then a code to the new phone), against the cloud stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF) // the JDK's TLS on both ends: the stand-in runs in this JVM
public class ModifyContactControllerTest {

    /**
     * The account is signed up with OLD and changed to PHONE; the two must differ for the final
     * assertions to show that a change happened.
     */
    private static final String OLD = "13800000147";
    private static final String PHONE = "13800000148";

    @Rule
    public CloudStubRule cloud = new CloudStubRule();

    @After
    public void tearDown() {
        // Runs tasks still queued on the main looper before the wipe, so no callback from this
        // test runs after the user database is cleared.
        shadowOf(Looper.getMainLooper()).idle();
        UserDbManager.clearAll();
    }

    @Test
    public void aNewPhoneVerifiedAfterTheOldPhonesCodeReplacesIt() throws Exception {
        // Signing up in the cloud and saving the user locally make it the current user;
        // modify_type 2 in the intent selects the phone change.
        User user = CloudSession.signUp(cloud, OLD, "pw");
        UserDbManager.saveUser(user);
        // As SettingActivity.openContactModify opens it for the phone.
        Activity activity = Robolectric.buildActivity(ModifyContactActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ModifyContactActivity.class)
                        .putExtra("user_id", user.user_id).putExtra("modify_type", 2)).setup().get();
        CustomUserEditText oldCode = activity.findViewById(R.id.et_modifycontact_firstcode);
        CustomUserEditText phone = activity.findViewById(R.id.et_modifycontact_account);
        CustomUserEditText phoneCode = activity.findViewById(R.id.et_modifycontact_secondcode);

        assertTrue(oldCode.findViewById(R.id.tv_custom_vercode).isShown());
        oldCode.findViewById(R.id.tv_custom_vercode).performClick();
        // The page tells where the code went once the cloud has answered.
        assertTrue(CloudSession.idleUntil(() -> activity.findViewById(R.id.tv_modifycontact_firsthint).getVisibility() == View.VISIBLE));
        // cloud.code gives the code the cloud sent to that number, or null if none was sent;
        // assertSent fails here rather than typing null.
        oldCode.setTextMsg(assertSent(cloud.code(OLD)));
        // The title bar's right button submits the first code; the second section becomes visible
        // only after that.
        activity.findViewById(R.id.tv_titlebar_right).performClick();
        assertTrue(CloudSession.idleUntil(() -> activity.findViewById(R.id.ll_modifycontact_second).getVisibility() == View.VISIBLE));
        phone.setTextMsg(PHONE);
        assertTrue(phoneCode.findViewById(R.id.tv_custom_vercode).isShown());
        phoneCode.findViewById(R.id.tv_custom_vercode).performClick();
        // The second request counts as answered once CaptchaReqCountDownHelper holds PHONE under
        // the getSecondCode2 key, not when a view changes.
        assertTrue(CloudSession.idleUntil(() -> PHONE.equals(CaptchaReqCountDownHelper.getCaptchaToken("getSecondCode2"))));
        phoneCode.setTextMsg(assertSent(cloud.code(PHONE)));
        activity.findViewById(R.id.tv_titlebar_right).performClick();

        // The activity finishing marks the change as done; the local user and then the cloud's
        // record must both hold PHONE.
        assertTrue(CloudSession.idleUntil(activity::isFinishing));
        assertEquals(PHONE, UserDbManager.getCurrentUser().phone);
        Reply<UserBaseInfo> cloudUser = new Reply<>();
        // Reply collects the asynchronous answer; await blocks until it arrives and returns it,
        // and data is read only after code 200 is confirmed.
        new UserRepository().getUserById(user.user_id, cloudUser);
        assertEquals(200, cloudUser.await().code);
        assertEquals(PHONE, cloudUser.data.phone);
    }

    private static String assertSent(String code) {
        assertNotNull(code);
        return code;
    }
}
