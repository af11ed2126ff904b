/*
 * Opens ModifyUNameActivity as the settings screen does, with modify_type 0 for a nickname and 1
 * for a password. The nickname test signs a user up in CloudStubRule's cloud, saves it locally,
 * submits "Grace", and polls until the activity finishes. It then checks both the local current
 * user and the cloud's record of the user. The password test only checks that the old-password
 * field masks its text. tearDown drains the main looper and clears the user database after each
 * test.
 */
package com.cydalin.ui.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.text.method.PasswordTransformationMethod;
import android.widget.EditText;

import cloudstub.CloudStubRule;
import cloudstub.CloudStubRule.Reply;

import com.cydalin.business.user.bean.UserBaseInfo;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.user.CloudSession;
import com.cydalin.spotmau.user.UserRepository;
import com.cydalin.spotmau.user.bean.User;
import com.cydalin.spotmau.user.db.UserDbManager;
import com.cydalin.ui.usr.activity.ModifyUNameActivity;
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
 * The nickname change that ModifyUserInfoPresenter does for ModifyUNameActivity, against the
 * cloud stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF) // the JDK's TLS on both ends: the stand-in runs in this JVM
public class ModifyUserInfoPresenterTest {

    @Rule
    public CloudStubRule cloud = new CloudStubRule();

    @After
    public void tearDown() {
        // Runs any tasks left on the main looper before the user database is wiped.
        shadowOf(Looper.getMainLooper()).idle();
        UserDbManager.clearAll();
    }

    @Test
    public void aNewNicknameIsSavedInTheCloudAndForTheSignedInUser() throws Exception {
        User user = CloudSession.signUp(cloud, "13800000143", "pw");
        UserDbManager.saveUser(user);

        // As SettingActivity.openModifyName opens it.
        ModifyUNameActivity activity = Robolectric.buildActivity(ModifyUNameActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ModifyUNameActivity.class)
                        .putExtra("user_id", user.user_id).putExtra("modify_type", 0)).setup().get();
        ((CustomUserEditText) activity.findViewById(R.id.et_modifyuname)).setTextMsg("Grace");
        // Submitting starts an asynchronous cloud request. The loop idles the main looper every 10
        // ms so its callback can run, and gives up after 15 s, which leaves the next assertion to
        // fail.
        activity.findViewById(R.id.tv_titlebar_right).performClick();
        long end = System.currentTimeMillis() + 15000;
        while (!activity.isFinishing() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }

        // Fails if the 15 s ran out before the activity finished.
        assertTrue(activity.isFinishing());
        assertEquals("Grace", UserDbManager.getCurrentUser().name);
        // Reads the user back from the cloud; await blocks until the reply arrives, and code 200
        // must hold before name is read.
        Reply<UserBaseInfo> cloudUser = new Reply<>();
        new UserRepository().getUserById(user.user_id, cloudUser);
        assertEquals(200, cloudUser.await().code);
        assertEquals("Grace", cloudUser.data.name);
    }

    /**
     * No user is signed up here: only the field's masking is checked, so no cloud call is made.
     */
    @Test
    public void thePasswordChangeHidesWhatIsTypedInItsFields() {
        // As SettingActivity.openModifyPassword opens it.
        ModifyUNameActivity activity = Robolectric.buildActivity(ModifyUNameActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ModifyUNameActivity.class)
                        .putExtra("modify_type", 1)).setup().get();
        // The CustomUserEditText row holds an inner EditText with id et_custom_input; that inner
        // field is the one whose transformation method is checked.
        EditText oldPassword = activity.findViewById(R.id.et_modifyupwd_old).findViewById(R.id.et_custom_input);
        oldPassword.setText("old-secret");

        assertTrue(oldPassword.getTransformationMethod() instanceof PasswordTransformationMethod);
    }
}
