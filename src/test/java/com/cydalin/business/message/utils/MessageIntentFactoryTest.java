package com.cydalin.business.message.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.content.Intent;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

/**
 * A tap on a message notification (MsgNotifier.NotificationIntentReceiver) opens the screen
 * that MessageIntentFactory picks from the message's jump fields.
 */
@RunWith(RobolectricTestRunner.class)
public class MessageIntentFactoryTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private Intent tap(String go, String goV, int homeId) {
        Intent click = new Intent();
        click.putExtra("go", go);
        click.putExtra("go_v", goV);
        click.putExtra("device_id", "dev-1");
        click.putExtra("home_id", homeId);
        new MsgNotifier.NotificationIntentReceiver().onReceive(app, click);
        return Shadows.shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void urlMessageOpensItsPage() {
        Intent started = tap("url", "www.example.org/notice", -1);
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals("http://www.example.org/notice", started.getDataString());
    }

    @Test
    public void customMessageEntersTheAppWithItsGoAndHome() {
        Intent started = tap("custom", "NEW_USER_JOIN_APPLY", 7);
        assertEquals("com.cydalin.ui.entrance.activity.SplashActivity", started.getComponent().getClassName());
        assertEquals("NEW_USER_JOIN_APPLY", started.getStringExtra("custom_go"));
        assertEquals(7, started.getIntExtra("family_id", -1));
    }

    @Test
    public void messageWithoutJumpOpensNothing() {
        assertNull(tap("none", "none", -1));
    }
}
