/*
 * Builds intents with MessageIntentFactory.createIntent from messages parsed out of push JSON,
 * then checks the target screen, the extras carried over and the flags. The open helper converts a
 * frame with PushMessage.fromJson and EZMessage.fromPushMessage. It then hands the message's jump
 * kind, jump value, device id, home id and inbox flag to the factory.
 */
package com.cydalin.business.message.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.content.Intent;

import com.cydalin.business.message.bean.PushMessage;
import com.cydalin.core.db.bean.EZMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The screen a pushed message opens: the push is parsed as the message processor does
 * (EZMessage.fromPushMessage), then MessageIntentFactory builds the intent from its jump fields,
 * as MsgNotifier's notification tap and the message list do.
 */
@RunWith(RobolectricTestRunner.class)
public class MessageIntentFactoryTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private Intent open(String pushJson) {
        EZMessage msg = EZMessage.fromPushMessage(PushMessage.fromJson(pushJson));
        // A message without a home id is passed as -1.
        return MessageIntentFactory.createIntent(app, msg.getGo(), msg.getGo_v(), msg.getDeviceId(),
                msg.getHomeId() == null ? -1 : msg.getHomeId(), msg.getInbox());
    }

    @Test
    public void customNoticeEntersTheAppWithItsGoHomeAndDevice() {
        Intent intent = open("{\"t\":\"ntc\",\"id\":7,\"bd\":{\"id\":\"b1\",\"title\":\"t\",\"text\":\"x\",\"go\":\"custom\"},"
                + "\"ex\":{\"custom_go\":\"NEW_USER_JOIN_APPLY\",\"home_id\":\"12\",\"device_id\":\"dev-1\"}}");
        // A custom jump opens the splash activity, carrying the jump value in custom_go, home 12
        // as family_id, and the device id.
        assertEquals("com.cydalin.ui.entrance.activity.SplashActivity", intent.getComponent().getClassName());
        assertEquals("NEW_USER_JOIN_APPLY", intent.getStringExtra("custom_go"));
        assertEquals(12, intent.getIntExtra("family_id", -1));
        assertEquals("dev-1", intent.getStringExtra("device_id"));
        // The intent is started from the application context rather than an activity, which
        // Android allows only with FLAG_ACTIVITY_NEW_TASK set.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);
    }

    @Test
    public void urlMessageOpensItsPage() {
        Intent intent = open("{\"t\":\"ctm\",\"id\":5,\"ex\":{\"title\":\"t\",\"text\":\"x\",\"go\":\"url\",\"url\":\"www.example.org/notice\"}}");
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("http://www.example.org/notice", intent.getDataString());
    }

    @Test
    public void messageWithoutJumpOrUnknownScreenOpensNothing() {
        // A "none" jump yields null.
        assertNull(MessageIntentFactory.createIntent(app, "none", null, null, -1, false));
        // An "activity" jump naming a class that does not exist also yields null instead of an
        // intent.
        assertNull(MessageIntentFactory.createIntent(app, "activity", "com.cydalin.NoSuchActivity", null, -1, false));
    }
}
