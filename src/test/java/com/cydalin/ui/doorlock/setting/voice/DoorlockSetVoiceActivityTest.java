package com.cydalin.ui.doorlock.setting.voice;

import static org.junit.Assert.assertTrue;

import cloudstub.CloudStubRule;
import devicestub.DeviceStubRule;

import com.cydalin.spotmau.user.CloudSession;

import com.cydalin.spotmau.R;
import com.cydalin.spotmau.coredev.devmgr.DeviceCenter;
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

@RunWith(RobolectricTestRunner.class)
@Config(application = TestPhoneApplication.class)
@ConscryptMode(ConscryptMode.Mode.OFF) // the JDK's TLS on both ends: the stand-ins run in this JVM
public class DoorlockSetVoiceActivityTest {

    public final CloudStubRule cloud = new CloudStubRule();
    @Rule
    public final DeviceStubRule devices = new DeviceStubRule(cloud);

    @After
    public void tearDown() {
        LockFixture.tearDown();
    }

    @Test
    public void choosingTheLoudLevelSetsTheLocksVolume() throws Exception {
        LockFixture.atHomeWithLock(cloud, "13800000191", "{\"voice\":1,\"freeze\":0}");

        ActivityController<DoorlockSetVoiceActivity> page = Robolectric.buildActivity(DoorlockSetVoiceActivity.class,
                LockFixture.open(DoorlockSetVoiceActivity.class)).setup();
        page.get().findViewById(R.id.ll_dlockvoice_level3).performClick();

        assertTrue(CloudSession.idleUntil(() -> devices.received(LockFixture.LOCK_ID)
                .contains("ctrl/set_voice {\"voice\":3,\"pwd\":\"123456\"}")));
        assertTrue(CloudSession.idleUntil(() -> String.valueOf(DeviceCenter.getInstance().getDevice(LockFixture.LOCK_ID)
                .getRealTimeStatus()).contains("\"voice\":3")));
        page.destroy();
    }
}
