/*
 * Checks that, for a user saved locally with a token, tapping the face picture in the first face
 * slot of the face manager screen starts the screen that begins recording a face. After each test,
 * the main looper is drained and the saved users are cleared.
 */
package com.cydalin.ui.facerecog.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.cydalin.spotmau.R;
import com.cydalin.spotmau.user.bean.User;
import com.cydalin.spotmau.user.db.UserDbManager;
import com.cydalin.spotmau.user.utils.TokenUtils;
import com.cydalin.ui.TestPhoneApplication;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = TestPhoneApplication.class)
public class FaceManagerActivityTest {

    @After
    public void signOut() {
        // Runs the main-thread work the screen queued before the users are cleared.
        shadowOf(Looper.getMainLooper()).idle();
        UserDbManager.clearAll();
    }

    @Test
    public void emptyFaceSlotStartsRecordingANewFace() {
        // A saved user with id 7 and a token stand for a signed-in session, which the screen reads
        // when it loads its face slots.
        User user = new User();
        user.user_id = 7;
        UserDbManager.saveUser(user);
        TokenUtils.setUserToken("token-7");
        // As AppNavigator.openFaceManager starts it: no extras.
        FaceManagerActivity activity = Robolectric.buildActivity(FaceManagerActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), FaceManagerActivity.class)).setup().get();
        // Lets the work the screen posted during setup run, so the slot is filled in before it is
        // tapped.
        shadowOf(Looper.getMainLooper()).idle();

        View firstSlot = activity.findViewById(R.id.view_facemag_item1);
        firstSlot.findViewById(R.id.iv_face_face).performClick();

        // The intent the screen started last and that has not been read yet; only its target class
        // is checked.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(FaceRecordStartActivity.class.getName(), next.getComponent().getClassName());
    }
}
