/*
 * Registers a receiver for two com.yoosee actions on the Robolectric application, then initializes
 * P2PHandler with a P2PListener and a SettingListener so that the results of P2PHandler calls come
 * back as broadcasts. Each test makes one call that no real device answers, waits through
 * awaitBroadcast for exactly one intent, and checks its action and extras.
 */
package com.cydalin.ehouse.ui.ipc.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import com.cydalin.main.AppContext;
import com.p2p.core.P2PHandler;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The camera link's answers reach the "com.yoosee.*" receivers of the camera screens and of the
 * camera matching, in the form they read them.
 */
@RunWith(RobolectricTestRunner.class)
public class P2PListenerTest {
    /**
     * Filled by the receiver on the main looper and read by awaitBroadcast between looper idles.
     */
    private final List<Intent> received = new ArrayList<>();
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        AppContext.getInstance().init(app);
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.yoosee.ACK_RET_SET_INIT_PASSWORD");
        filter.addAction("com.yoosee.P2P_REJECT");
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                received.add(intent);
            }
        }, filter);
        P2PHandler.getInstance().p2pInit(app, new P2PListener(), new SettingListener());
    }

    /**
     * Polls up to 200 times, 10 ms apart (about 2 seconds), idling the main looper each time so
     * that queued broadcasts reach the receiver. It then requires exactly one intent, so a missing
     * or repeated broadcast fails the test.
     */
    private Intent awaitBroadcast() throws InterruptedException {
        for (int i = 0; i < 200 && received.isEmpty(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(1, received.size());
        return received.get(0);
    }

    @Test
    public void unansweredInitPasswordReachesMatchingAsNetError() throws Exception {
        // The contact id is passed as the string "12", yet the broadcast must carry it as the int
        // 12. The result must be ACK_NET_ERROR because nothing answers.
        P2PHandler.getInstance().setInitPassword("12", "pwd");

        Intent intent = awaitBroadcast();
        assertEquals("com.yoosee.ACK_RET_SET_INIT_PASSWORD", intent.getAction());
        assertEquals(P2PHandler.ACK_NET_ERROR, intent.getIntExtra("result", -1));
        assertEquals(12, intent.getIntExtra("contactId", -1));
    }

    @Test
    public void refusedCallReachesMonitorWithReason() throws Exception {
        // A call to contact "12" is refused when nothing answers, and the test only requires that
        // a reason string comes with the refusal.
        P2PHandler.getInstance().call("acc", "pwd", true, 1, "12", "", "");

        Intent intent = awaitBroadcast();
        assertEquals("com.yoosee.P2P_REJECT", intent.getAction());
        assertNotNull(intent.getStringExtra("reason"));
    }
}
