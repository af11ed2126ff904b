/*
 * Drives the do-not-disturb screen as a signed-up user in a newly created home. The test waits for
 * the screen's loading to end, switches the toggle on and saves from the title bar. It then waits
 * for the screen to close and reads the home's message settings back through the message manager
 * to see that the switch was stored.
 */
package com.cydalin.ui.message.msgsetting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import cloudstub.CloudStubRule;
import cloudstub.CloudStubRule.Reply;

import com.cydalin.smessage.bean.MessageDisturbSettings;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.family.storage.FamilyStorage;
import com.cydalin.spotmau.user.CloudSession;
import com.cydalin.spotmau.user.db.UserDbManager;
import com.cydalin.ui.view.SettingItemView;

import app.component.AppServices;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;

@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF) // the JDK's TLS on both ends: the stand-in runs in this JVM
public class SubMsgDisturbActivityTest {

    @Rule
    public CloudStubRule cloud = new CloudStubRule();

    @After
    public void signOut() {
        // The main looper is drained before the users are cleared, so tasks the screen queued run
        // while the test's user is still stored.
        shadowOf(Looper.getMainLooper()).idle();
        UserDbManager.clearAll();
    }

    @Test
    public void switchingDoNotDisturbOnAndSavingStoresItForTheHome() throws Exception {
        UserDbManager.saveUser(CloudSession.signUp(cloud, "13800001402", "pw"));
        int home = CloudSession.createHome("Home");
        FamilyStorage.setFamilyId(home);
        // As AppNavigator opens it from the message settings.
        SubMsgDisturbActivity activity = Robolectric.buildActivity(SubMsgDisturbActivity.class).setup().get();
        // Polls for up to 15 s, idling the main looper every 10 ms, so that replies delivered
        // there can end the loading before the toggle is touched.
        for (long end = System.currentTimeMillis() + 15000; activity.isLoadingShown() && System.currentTimeMillis() < end; Thread.sleep(10)) {
            shadowOf(Looper.getMainLooper()).idle();
        }

        ((SettingItemView) activity.findViewById(R.id.siv_submsg_disturb_toggle)).getSwitchToggleButton().setChecked(true);
        activity.findViewById(R.id.tv_titlebar_right).performClick();

        for (long end = System.currentTimeMillis() + 15000; !activity.isFinishing() && System.currentTimeMillis() < end; Thread.sleep(10)) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Both polling loops end silently on timeout; this assertion is what fails when the save
        // never closes the screen.
        assertTrue(activity.isFinishing());
        Reply<MessageDisturbSettings> stored = new Reply<>();
        AppServices.getMessageManager().loadSettings(home, stored);
        // An enable value of 1 in the stored shield settings is what the switched-on toggle must
        // have saved.
        assertEquals(1, stored.await().data.getMessage_shield().getEnable());
    }
}
