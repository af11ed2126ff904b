/*
 * Checks what push setup did when the Robolectric application started: exactly one broadcast was
 * sent, carrying the PushMessageReceiver receive-message action and a message extra.
 */
package com.cydalin.ui.message.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.xiaomi.mipush.sdk.PushMessageReceiver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PushBrandManagerTest {

    @Test
    public void initInTheMainProcessOfANonHuaweiPhoneRegistersWithMiPush() {
        // PhoneApplication.onCreate ran PushBrandManager.init in the main process.
        Application application = RuntimeEnvironment.getApplication();

        // The test itself sends nothing; the shadow application records broadcasts sent since the
        // application was created, so the single intent comes from that start.
        List<Intent> sent = shadowOf(application).getBroadcastIntents();
        assertEquals(1, sent.size());
        assertEquals(PushMessageReceiver.ACTION_RECEIVE_MESSAGE, sent.get(0).getAction());
        assertTrue(sent.get(0).hasExtra(PushMessageReceiver.EXTRA_MESSAGE));
    }
}
