/*
 * Robolectric test of the threat password page. It types a six-digit password twice, then waits
 * for the enable_threat_pwd command to reach the lock. After that it waits for the page to close
 * with its success toast. The cloud and device stubs carry the command from the page to the lock
 * and the answer back.
 */
package com.cydalin.ui.doorlock.setting.threatpwd;

import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;

import cloudstub.CloudStubRule;
import devicestub.DeviceStubRule;

import com.cydalin.spotmau.R;
import com.cydalin.spotmau.user.CloudSession;
import com.cydalin.ui.TestPhoneApplication;
import com.cydalin.ui.doorlock.LockFixture;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(application = TestPhoneApplication.class)
@ConscryptMode(ConscryptMode.Mode.OFF) // the JDK's TLS on both ends: the stand-ins run in this JVM
public class DoorLockThreatPwdActivityTest {

    /**
     * Not a rule itself; DeviceStubRule takes it, and JUnit applies only that rule.
     */
    public final CloudStubRule cloud = new CloudStubRule();
    @Rule
    public final DeviceStubRule devices = new DeviceStubRule(cloud);

    @After
    public void tearDown() {
        LockFixture.tearDown();
    }

    @Test
    public void threatPasswordTypedTwiceIsSealedByTheCloudAndSetOnTheLock() throws Exception {
        LockFixture.atHomeWithLock(cloud, "13800000195", "{\"mode\":1,\"freeze\":0}");

        // DoorlockSettingInfoFragment opens it through AppNavigator.openDoorlockThreatPassword.
        ActivityController<DoorLockThreatPwdActivity> page = Robolectric.buildActivity(DoorLockThreatPwdActivity.class,
                LockFixture.open(DoorLockThreatPwdActivity.class)).setup();
        LockFixture.idle();
        ViewGroup keys = LockFixture.keys(page.get().findViewById(R.id.kb_dlockthreadpwd_kb));
        // Twelve taps: 135790 and then its confirmation.
        for (char digit : "135790135790".toCharArray()) {
            LockFixture.key(keys, String.valueOf(digit)).performClick();
        }

        // Fields are matched by text, not position. For threat_pwd_encry only the field's presence
        // is checked, not its value.
        assertTrue(CloudSession.idleUntil(() -> devices.received(LockFixture.LOCK_ID).stream().anyMatch(sent ->
                sent.startsWith("ctrl/enable_threat_pwd ") && sent.contains("\"threat_pwd\":\"135790\"")
                        && sent.contains("\"threat_pwd_encry\":\"") && sent.contains("\"pwd\":\"123456\""))));
        // The lock's answer: the page reports success and closes.
        String done = page.get().getString(R.string.doorlock_threatpwd_setting_succ);
        // Both conditions must hold in the same poll, so the latest toast must be the success text
        // while the page is finishing.
        assertTrue(CloudSession.idleUntil(() -> page.get().isFinishing() && done.equals(ShadowToast.getTextOfLatestToast())));
        page.destroy();
    }
}
