/*
 * Stores user 9 and family 41 as the signed-in state and opens FamilyShareActivity. It then waits
 * up to 10 seconds, idling the main looper, until the activity has written its QR code file and
 * set qrPath. Next it checks that the file sits at the path AvatarUtils gives for family 41 and is
 * not empty. Finally it checks that tapping the share button starts ShareListActivity with that
 * path as its image extra. signOut clears the stored users afterwards.
 */
package com.cydalin.ehouse.ui.settings.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.cydalin.business.user.utils.AvatarUtils;
import com.cydalin.ehouse.R;
import com.cydalin.spotmau.family.bean.FamilyInfo;
import com.cydalin.spotmau.family.storage.FamilyStorage;
import com.cydalin.spotmau.user.bean.User;
import com.cydalin.spotmau.user.db.UserDbManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

/**
 * Sharing the current family: its QR code is written for the signed-in user's family and the
 * share button hands that file to the share channels.
 */
@RunWith(RobolectricTestRunner.class)
public class FamilyShareActivityTest {

    @After
    public void signOut() {
        UserDbManager.clearAll();
    }

    @Test
    public void shareButtonHandsTheFamilyQrCodeToTheShareList() throws Exception {
        // Signed in as the sign-in stores the user, with family 41 chosen.
        User user = new User();
        user.user_id = 9;
        UserDbManager.saveUser(user);
        FamilyInfo family = new FamilyInfo();
        family.id = 41;
        family.name = "Home";
        FamilyStorage.saveFamilyInfo(family);

        FamilyShareActivity activity = Robolectric.buildActivity(FamilyShareActivity.class).setup().get();
        long end = System.currentTimeMillis() + 10000;
        // qrPath stays null until the code has been written. The loop ends when the path appears
        // or the deadline passes; on timeout the assertion below fails with the path still null.
        while (activity.qrPath == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // Comparing absolute paths ties the written file to family 41, the family saved above.
        assertEquals(new File(AvatarUtils.get2CodeDir(41)).getAbsolutePath(), activity.qrPath);
        assertTrue(new File(activity.qrPath).length() > 0);

        activity.findViewById(R.id.share_family_button).performClick();
        // getNextStartedActivity returns the intent the click asked to start; Robolectric does not
        // actually launch that activity.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(ShareListActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(activity.qrPath, next.getStringExtra(ShareListActivity.EXTRA_IMAGE_PATH));
    }
}
