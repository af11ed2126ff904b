package com.cydalin.ui.doorlock.setting.voice;

import static org.junit.Assert.assertTrue;

import com.cydalin.spotmau.R;
import com.cydalin.ui.TestPhoneApplication;
import com.cydalin.ui.doorlock.LockFixture;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = TestPhoneApplication.class)
public class DoorlockSetVoiceActivityTest {

    @After
    public void tearDown() {
        LockFixture.tearDown();
    }

    @Test
    public void choosingTheLoudLevelSetsTheLocksVolume() {
        LockFixture.RecordingLock lock = LockFixture.signedInWithLock("{\"voice\":1,\"freeze\":0}");
        lock.setPassword("123456");

        DoorlockSetVoiceActivity activity = Robolectric.buildActivity(DoorlockSetVoiceActivity.class,
                LockFixture.open(DoorlockSetVoiceActivity.class)).setup().get();
        activity.findViewById(R.id.ll_dlockvoice_level3).performClick();
        LockFixture.idle();

        String sent = lock.sentCommands();
        assertTrue(sent, sent.contains("ctrl/set_voice {\"voice\":3,\"pwd\":\"123456\"}"));
    }
}
