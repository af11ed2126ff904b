/*
 * Exercises the message contact list and a device's conversation. Before each test, user 7 is
 * signed in as family head of a fresh home, two bells dev1 and dev2 are registered, and three
 * device notices are stored: two for dev1 and one for dev2. open builds each screen and records
 * its controller, and tearDown ends those screens and clears the devices and users. The tests
 * cover opening a device conversation and clearing its unread count, a member contact shown before
 * member data arrives, the back button, and deleting a contact so that the deletion survives a
 * recreate.
 */
package com.cydalin.ui.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cydalin.smessage.bean.MessageTarget;
import com.cydalin.smessage.bean.SMessage;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.coredev.devmgr.DeviceCenter;
import com.cydalin.spotmau.dev.ipc.device.MdbIpcDevice;
import com.cydalin.spotmau.family.storage.FamilyStorage;
import com.cydalin.spotmau.user.bean.User;
import com.cydalin.spotmau.user.db.UserDbManager;
import com.cydalin.spotmau.user.utils.TokenUtils;
import com.cydalin.ui.message.activity.MessageActivity;
import com.cydalin.ui.message.data.FamilyMemberCache;
import com.cydalin.ui.message.data.Type;
import com.cydalin.ui.message.detail2.MessageDetailActivity;
import com.cydalin.ui.message.list.MessageListAdapter;
import com.google.gson.Gson;

import app.component.AppServices;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The message screens over notices stored as the message manager stores pushed ones. */
@RunWith(RobolectricTestRunner.class)
public class MessageScreensTest {

    /** The message store outlives a test: each test reads its own home's messages. */
    private static int home = 300;

    @Before
    public void signedInHeadWithPushedNotices() {
        // The first test uses home 301. The value is bumped before anything is stored, so the
        // family id, the stored notices and the unread counts in the test all use the new value.
        home++;
        User user = new User();
        user.user_id = 7;
        UserDbManager.saveUser(user);
        TokenUtils.setUserToken("token-7");
        FamilyStorage.setFamilyId(home);
        FamilyStorage.setRole("family_head");
        // Both bells share the same type number and differ in id and name; only dev1 is opened in
        // the conversation test.
        MdbIpcDevice bell = new MdbIpcDevice("dev1", 2611);
        bell.name = "Front bell";
        DeviceCenter.getInstance().addDevice(bell);
        MdbIpcDevice porch = new MdbIpcDevice("dev2", 2611);
        porch.name = "Porch bell";
        DeviceCenter.getInstance().addDevice(porch);
        ArrayList<SMessage> pushed = new ArrayList<>();
        pushed.add(notice(1, "dev1", "Door opened"));
        pushed.add(notice(2, "dev2", "Motion"));
        pushed.add(notice(3, "dev1", "Door closed"));
        // The three notices are stored under this home and user 7, which is where the screens and
        // the countUnread checks look them up.
        AppServices.getMessageManager().markMessagesRead(home, 7, pushed);
    }

    /** Screens opened, closed after the test so that their message listeners go. */
    private final List<ActivityController<?>> opened = new ArrayList<>();

    private <T extends Activity> ActivityController<T> open(Class<T> screen, Intent intent) {
        // setup runs create through resume, and the controller is kept so tearDown can pause, stop
        // and destroy the activity.
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
        opened.add(controller);
        return controller;
    }

    @After
    public void tearDown() {
        // Pending main-looper tasks run first, while the screens still exist, and only then is
        // each recorded screen taken down.
        shadowOf(Looper.getMainLooper()).idle();
        for (ActivityController<?> controller : opened) {
            controller.pause().stop().destroy();
        }
        // Devices and users are cleared here, but the message store is not, which is why each test
        // works under a new home.
        DeviceCenter.getInstance().clearDevices();
        UserDbManager.clearAll();
    }

    private static SMessage notice(long id, String devId, String title) {
        // The JSON builds a device notice with an id, a time string, a body holding the device id
        // and title, and msg_type "device". The minute is "0" followed by the id, so id 3 gives
        // 10:03:00; ids must be single digits to form a valid time.
        return new Gson().fromJson("{\"t\":\"ntc\",\"id\":" + id + ",\"ct\":\"2026-12-01 10:0" + id + ":00\","
                + "\"bd\":{\"basic_info\":{\"dev_id\":\"" + devId + "\"},\"title\":\"" + title + "\"},"
                + "\"ex\":{\"msg_type\":\"device\"}}", SMessage.class);
    }

    @Test
    public void contactListOpensTheDevicesConversationWithOnlyItsNoticesAndClearsItsUnread() {
        MessageActivity activity = open(MessageActivity.class, null).get();
        // Advances the main looper by 200 ms so posted and delayed loading work runs before the
        // list is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        // measure(0, 0) passes unspecified specs, and layout gives the list a 480 by 800 area so
        // its rows are created.
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        int bell = -1;
        // Finds the row whose item belongs to dev1. If no row matches, bell stays -1, getChildAt
        // returns null and the click fails.
        for (int i = 0; i < list.getChildCount(); i++) {
            if ("dev1".equals(((MessageListAdapter) list.getAdapter()).getItem(i).deviceId)) {
                bell = i;
            }
        }

        list.getChildAt(bell).performClick();

        // The tap is expected to start the detail screen with the device id in "DEVICE". dev1's
        // unread count must already be 0 here, before the detail screen opens.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MessageDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("dev1", next.getStringExtra("DEVICE"));
        MessageTarget bellTarget = new MessageTarget();
        bellTarget.setMsgType("device");
        bellTarget.setTargetDeviceId("dev1");
        assertEquals(0, AppServices.getMessageManager().countUnread(home, 7, bellTarget));

        // The recorded intent is used to open the detail screen for real.
        MessageDetailActivity detail = open(MessageDetailActivity.class, next).get();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView rows = detail.findViewById(R.id.swipe_target);
        rows.measure(0, 0);
        rows.layout(0, 0, 480, 800);
        // Only dev1's two notices are listed; dev2's "Motion" notice must not appear.
        assertEquals(2, rows.getAdapter().getItemCount());
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < rows.getChildCount(); i++) {
            titles.add(((TextView) rows.getChildAt(i).findViewById(R.id.text_title)).getText().toString());
        }
        assertTrue(titles.contains("Door opened"));
        assertTrue(titles.contains("Door closed"));
    }

    @Test
    public void aMembersContactKeepsItsUnreadWhileTheMembersAreStillLoading() {
        // As after a home load: the member query is made, and no answer has filled the cache yet.
        FamilyMemberCache.getInstance().invalidate();
        ArrayList<SMessage> pushed = new ArrayList<>();
        // A member notice is stored for operator 88, which the invalidated member cache cannot yet
        // name.
        pushed.add(new Gson().fromJson("{\"t\":\"ntc\",\"id\":4,\"ct\":\"2026-12-01 10:04:00\","
                + "\"bd\":{\"basic_info\":{\"operator_id\":88},\"title\":\"Came home\"},"
                + "\"ex\":{\"msg_type\":\"member\"}}", SMessage.class));
        AppServices.getMessageManager().markMessagesRead(home, 7, pushed);

        RecyclerView list = open(MessageActivity.class, null).get().findViewById(R.id.recycler_view);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));

        // Three contacts are expected: the two bells plus the member, even though the member data
        // has not loaded.
        assertEquals(3, list.getAdapter().getItemCount());
        MessageTarget member = new MessageTarget();
        member.setMsgType("member");
        member.setTargetUserId(88);
        // Showing the list must not clear the member's unread count, so it stays at 1.
        assertEquals(1, AppServices.getMessageManager().countUnread(home, 7, member));
    }

    @Test
    public void theMessageListsBackLeavesIt() {
        MessageActivity activity = open(MessageActivity.class, null).get();

        // The left title-bar button acts as back.
        activity.findViewById(R.id.iv_titlebar_left).performClick();

        assertTrue(activity.isFinishing());
    }

    @Test
    public void deletingADeviceContactDropsItFromTheStoredContacts() {
        ActivityController<MessageActivity> screen = open(MessageActivity.class, null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        RecyclerView list = screen.get().findViewById(R.id.recycler_view);
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        // Two contacts are expected, one per bell.
        assertEquals(2, list.getAdapter().getItemCount());

        // A long press opens a bottom popup. Its first item is chosen, and then the confirm
        // dialog's right button is pressed.
        list.getChildAt(0).performLongClick();
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ((ListView) menu.getContentView().findViewById(R.id.lv_bottom_popup)).performItemClick(null, 0, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_right_button_text).performClick();

        // The adapter drops the deleted row at once.
        assertEquals(1, list.getAdapter().getItemCount());
        // recreate destroys and rebuilds the activity, so the count read after the reload comes
        // from the stored contacts rather than the old adapter.
        screen.recreate();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        RecyclerView reloaded = screen.get().findViewById(R.id.recycler_view);
        assertEquals(1, reloaded.getAdapter().getItemCount());
    }
}
