/*
 * Signs up a user on the in-JVM CloudStubRule and creates a home. It then sends one subscription
 * rule through the MessageMaster singleton and lists the subscriptions back, checking the created
 * id, the home and the message title. Both calls report to a single Answer callback. Its done flag
 * is cleared between the calls, and await polls until the flag is set or fifteen seconds pass.
 */
package com.cydalin.smessage.messaging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.cydalin.smessage.api.SubscribeCallback;
import com.cydalin.smessage.bean.Subscription;
import com.cydalin.smessage.bean.SubscriptionRule;
import com.cydalin.spotmau.user.CloudSession;
import com.cydalin.spotmau.user.bean.User;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Collections;

import cloudstub.CloudStubRule;

/**
 * Message subscriptions through MessageMaster against the cloud stand-in: the rules sent are
 * listed back for the home and user.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF) // the JDK's TLS on both ends: the stand-in runs in this JVM
public class MessageMasterCloudTest {

    @Rule
    public CloudStubRule cloud = new CloudStubRule();

    @Test
    public void createdSubscriptionIsListed() throws Exception {
        User user = CloudSession.signUp(cloud, "13800000101", "pw");
        int home = CloudSession.createHome("Home");
        SubscriptionRule rule = new SubscriptionRule();
        rule.setParams(new SubscriptionRule.RuleParams());
        // This single title is the value the listing is checked against at the end of the test.
        rule.getParams().setMsgTitleList(new ArrayList<>(Collections.singletonList("door opened")));
        Answer answer = new Answer();

        // The rule list goes in with the home and the user id from signUp, and the callback's
        // onCreateResult supplies the code and the new subscription id.
        MessageMaster.getInstanceLazy().sendMessagesWithCallback(home, user.user_id,
                new ArrayList<>(Collections.singletonList(rule)), answer);
        answer.await();
        assertEquals(200, answer.code);
        String id = answer.id;

        // Clearing done before the query makes await wait for onQueryResult; otherwise the flag
        // still set by the create answer would return at once.
        answer.done = false;
        MessageMaster.getInstanceLazy().loadMessageCount(home, user.user_id, answer);
        answer.await();
        assertEquals(200, answer.code);
        assertEquals(1, answer.list.size());
        Subscription listed = answer.list.get(0);
        assertEquals(id, listed.getSubscriptionId());
        assertEquals(home, listed.getHomeId());
        assertEquals("door opened", listed.getRuleList().get(0).getParams().getMsgTitleList().get(0));
    }

    private static final class Answer implements SubscribeCallback {
        /**
         * Declared volatile so that await's loop sees the flag even when a callback sets it from
         * another thread.
         */
        volatile boolean done;
        int code;
        String id;
        ArrayList<Subscription> list;

        @Override
        public void onCreateResult(int errorCode, boolean isSuc, String subscriptionId) {
            code = errorCode;
            id = subscriptionId;
            done = true;
        }

        @Override
        public void onUpdateResult(int errorCode, boolean isSuc) {
        }

        @Override
        public void onDeleteResult(int errorCode, boolean isSuc) {
        }

        @Override
        public void onQueryResult(int errorCode, boolean isSuc, ArrayList<Subscription> subList) {
            code = errorCode;
            list = subList;
            done = true;
        }

        void await() throws InterruptedException {
            long end = System.currentTimeMillis() + 15000;
            while (!done && System.currentTimeMillis() < end) {
                // Runs the tasks queued on the Robolectric main looper, where posted callbacks
                // would otherwise wait, and then sleeps 10 ms so work on other threads can move.
                ShadowLooper.idleMainLooper();
                Thread.sleep(10);
            }
            // On timeout the test fails with this message instead of going on to assert on fields
            // that were never set.
            assertTrue("no answer from the client", done);
        }
    }
}
