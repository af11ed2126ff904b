/*
 * Checks that ticking a home-message entry on the subscription screen and saving stores a
 * subscription in the cloud. The test waits until the list's group 4 has children, clicks the
 * first child and saves. It then asks the message manager for the user's subscriptions in the
 * home. The private Answer callback keeps the queried list, which the test polls for and then
 * inspects.
 */
package com.cydalin.ui.message.msgsetting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

import app.component.AppServices;
import cloudstub.CloudStubRule;

import com.cydalin.smessage.api.SubscribeCallback;
import com.cydalin.smessage.bean.Subscription;
import com.cydalin.smessage.bean.SubscriptionRule;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.family.storage.FamilyStorage;
import com.cydalin.spotmau.user.CloudSession;
import com.cydalin.spotmau.user.bean.User;
import com.cydalin.spotmau.user.db.UserDbManager;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * The message subscription screen saves the home messages ticked in its list as a subscription
 * of the signed-in user in the current home.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF) // the JDK's TLS on both ends: the stand-in runs in this JVM
public class SubMsgSettingActivityTest {

    @Rule
    public CloudStubRule cloud = new CloudStubRule();

    @After
    public void signOut() {
        UserDbManager.clearAll();
    }


    @Test
    public void tickedHomeMessageIsSavedAsSubscription() throws Exception {
        User user = CloudSession.signUp(cloud, "13800000145", "pw");
        int home = CloudSession.createHome("Home");
        UserDbManager.saveUser(user);
        FamilyStorage.setFamilyId(home);
        SubMsgSettingActivity activity = Robolectric.buildActivity(SubMsgSettingActivity.class).setup().get();

        // Position 4 is the home messages group, once rules and members have loaded.
        ExpandableListView list = activity.findViewById(R.id.lv_submsg_setting_listview);
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        // Group 4 has children only after the rules and members have loaded, so the click waits
        // for them as long as idleUntil allows.
        assertTrue(CloudSession.idleUntil(() -> adapter.getChildrenCount(4) > 0));
        // A child view built by the adapter with no recycled view is clicked directly, without
        // laying out the list, and that click ticks the entry.
        adapter.getChildView(4, 0, false, null, list).performClick();
        activity.findViewById(R.id.tv_titlebar_right).performClick();
        assertTrue(CloudSession.idleUntil(activity::isFinishing));

        Answer answer = new Answer();
        AppServices.getMessageManager().loadMessageCount(home, user.user_id, answer);
        // The query answers through the callback rather than a return value, so the test idles
        // until onQueryResult has stored a list.
        assertTrue(CloudSession.idleUntil(() -> answer.list != null));
        assertEquals(1, answer.list.size());
        SubscriptionRule rule = answer.list.get(0).getRuleList().get(0);
        assertEquals("home", rule.getSubscribeMsgType());
        // The single ticked entry comes back as one rule of type home whose title list holds
        // exactly the two titles asserted here, in this order.
        assertEquals(Arrays.asList("新增设备", "删除设备"), rule.getParams().getMsgTitleList());
    }

    /**
     * Only onQueryResult keeps anything. list is volatile so the polling lambda sees the value
     * written by whichever thread delivers the callback; it stays null until then.
     */
    private static final class Answer implements SubscribeCallback {
        volatile ArrayList<Subscription> list;

        @Override
        public void onCreateResult(int errorCode, boolean isSuc, String subscriptionId) {
        }

        @Override
        public void onUpdateResult(int errorCode, boolean isSuc) {
        }

        @Override
        public void onDeleteResult(int errorCode, boolean isSuc) {
        }

        @Override
        public void onQueryResult(int errorCode, boolean isSuc, ArrayList<Subscription> subList) {
            list = subList;
        }
    }
}
