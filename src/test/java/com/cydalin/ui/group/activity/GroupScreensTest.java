package com.cydalin.ui.group.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import app.component.AppServices;
import app.net.http.ServiceFactory;
import app.net.http.model.RequestConfig;
import cloudstub.CloudStubRule;
import cloudstub.CloudStubRule.Reply;

import com.cydalin.spotmau.R;
import com.cydalin.spotmau.coredev.devmgr.DeviceCenter;
import com.cydalin.spotmau.dev.light.LedLightDevice;
import com.cydalin.spotmau.family.storage.FamilyStorage;
import com.cydalin.spotmau.user.CloudSession;
import com.cydalin.spotmau.user.bean.User;
import com.cydalin.spotmau.user.db.UserDbManager;
import com.cydalin.spotmau.util.UserSettings;
import com.cydalin.spotmau.zone.api.ZoneService;
import com.cydalin.spotmau.zone.bean.GetZoneListRequest;
import com.cydalin.spotmau.zone.bean.ZoneBindUser;
import com.cydalin.spotmau.zone.bean.ZoneGroup;
import com.cydalin.spotmau.zone.bean.ZoneInfo;
import com.cydalin.ui.Rows;
import com.cydalin.ui.device.view.ClearableEditText;
import com.cydalin.ui.view.SettingItemView;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * The room (zone group) screens against the cloud stand-in: a new room is created, members are
 * bound to a room.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF) // the JDK's TLS on both ends: the stand-in runs in this JVM
public class GroupScreensTest {

    @Rule
    public CloudStubRule cloud = new CloudStubRule();

    /**
     * Family id of the home made by the last signInHead call; cloudZones queries this home, so it
     * holds 0 until signInHead has run.
     */
    private int home;

    /**
     * Rooms, users and devices sit in shared singletons, so they are cleared here to keep them out
     * of the next test.
     */
    @After
    public void tearDown() {
        AppServices.getFamilyDeviceService().clear();
        UserDbManager.clearAll();
        DeviceCenter.getInstance().clearDevices();
    }

    /** The head of a new home is signed in, as after login and choosing the home. */
    private User signInHead(String phone) throws Exception {
        User head = CloudSession.signUp(cloud, phone, "pw");
        home = CloudSession.createHome("Home");
        // Stores the user, the home and the head role locally, in the order a login followed by
        // choosing a home would.
        UserDbManager.saveUser(head);
        FamilyStorage.setFamilyId(home);
        FamilyStorage.setRole("family_head");
        AppServices.getFamilyManager().clear();
        Reply<List<ZoneGroup>> zones = new Reply<>();
        // Loads the home's zones with the stored token; the Reply collects the callback and await
        // blocks for it. The 200 check makes sure each test starts from a loaded zone list.
        AppServices.getFamilyDeviceService().loadZones(UserSettings.getUserToken(), zones);
        assertEquals(200, zones.await().code);
        return head;
    }

    private List<ZoneInfo> cloudZones() {
        return ServiceFactory.createSignedService(ZoneService.class, new RequestConfig.Builder().rxjava().build())
                .getZoneList(new GetZoneListRequest(UserSettings.getUserToken(), home)).blockingFirst().result;
    }

    private static void idleUntilFinishing(Activity activity) throws InterruptedException {
        // Each screen tested here finishes once its save is done, so finishing marks the end of
        // the round trip. The assertion fails if idleUntil reports that the condition never held.
        assertTrue(CloudSession.idleUntil(activity::isFinishing));
    }

    @Test
    public void saveCreatesTheRoomAndOpensItsDetail() throws Exception {
        signInHead("13800000132");
        GroupCreateActivity activity = Robolectric.buildActivity(GroupCreateActivity.class).setup().get();

        ((ClearableEditText) activity.findViewById(R.id.et_zone_create)).getEditText().setText("Study");
        // The title bar's right button is the save action.
        activity.findViewById(R.id.tv_titlebar_right).performClick();
        idleUntilFinishing(activity);

        List<ZoneInfo> zones = cloudZones();
        // After the home's fixed zone.
        assertEquals(2, zones.size());
        // Index 0 is the home's fixed zone, so the new room is at index 1.
        assertEquals("Study", zones.get(1).zone_name);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(GroupDetailActivity.class.getName(), next.getComponent().getClassName());
        // The -1 default makes a missing zone_id extra fail the check.
        assertEquals(zones.get(1).zone_id, next.getIntExtra("zone_id", -1));
    }

    @Test
    public void aMemberTickedOnTheMemberScreenIsBoundToTheRoom() throws Exception {
        // The guest account is made first so that signInHead leaves the head's home in the local
        // store.
        User guest = CloudSession.signUp(cloud, "13800000134", "pw");
        User head = signInHead("13800000133");
        CloudSession.joinByInvitation(guest, home);
        // joinByInvitation acts for the guest, so the head is made the acting user again before
        // the room is created.
        CloudSession.use(head);
        Reply<ZoneGroup> room = new Reply<>();
        // The room starts with no members; room.data is the app's ZoneGroup, whose groupId opens
        // the member screen.
        AppServices.getFamilyDeviceService().createZone(head.user_id, "Bedroom", new ArrayList<>(), room);
        assertEquals(200, room.await().code);

        // As AppNavigator.openGroupMembers opens it from the room's detail.
        GroupMemberManageActivity activity = Robolectric.buildActivity(GroupMemberManageActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), GroupMemberManageActivity.class)
                        .putExtra("zone_id", room.data.groupId)).setup().get();
        RecyclerView list = activity.findViewById(R.id.rv_zonemag_member);
        // The members load asynchronously: the main looper is idled every 10 ms until the adapter
        // has rows or 15 s pass.
        long end = System.currentTimeMillis() + 15000;
        while (list.getAdapter().getItemCount() == 0 && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // A RecyclerView creates its row views only in layout, so it is measured unbounded and
        // laid out in a 1000 by 2000 box before row 0 is fetched.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        // On a timeout or a missing row, the view holder is null and the test fails here.
        View row = list.findViewHolderForAdapterPosition(0).itemView;
        row.performClick();
        // The row's mark shows the member chosen.
        assertTrue(row.findViewById(R.id.imv_select).isShown() && row.findViewById(R.id.imv_select).isSelected());
        activity.findViewById(R.id.tv_titlebar_right).performClick();
        idleUntilFinishing(activity);

        List<Integer> bound = new ArrayList<>();
        // Index 1 is the Bedroom room after the fixed zone; the ids of its bound users are
        // gathered.
        for (ZoneBindUser user : cloudZones().get(1).bind_users) {
            bound.add(user.id);
        }
        assertTrue(bound.contains(guest.user_id));
        // The app's own room object must also list the guest, not only the cloud.
        assertNotNull(AppServices.getFamilyDeviceService().getBindUser(room.data, guest.user_id));
    }
    @Test
    public void aDeviceTickedOnTheBindScreenIsAddedToTheRoom() throws Exception {
        User head = signInHead("13800000136");
        Reply<ZoneGroup> room = new Reply<>();
        AppServices.getFamilyDeviceService().createZone(head.user_id, "Hall", new ArrayList<>(), room);
        assertEquals(200, room.await().code);
        // The lamp is known only to DeviceCenter, under id led-1, which the bind screen lists.
        DeviceCenter.getInstance().addDevice(new LedLightDevice("led-1", 0));

        // As AppNavigator.openGroupBindDevice opens it from the room's detail.
        GroupBindDeviceActivity activity = Robolectric.buildActivity(GroupBindDeviceActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), GroupBindDeviceActivity.class)
                        .putExtra("zone_id", room.data.groupId)).setup().get();
        RecyclerView list = activity.findViewById(R.id.rv_zone_devbind);
        // Rather than laying out the list, the test creates a row for position 0 and binds it by
        // hand, so the row is not attached to the list.
        RecyclerView.ViewHolder row = list.getAdapter().createViewHolder(list, list.getAdapter().getItemViewType(0));
        list.getAdapter().bindViewHolder(row, 0);
        View mark = row.itemView.findViewById(R.id.imv_select);
        assertFalse(mark.isSelected());
        row.itemView.performClick();
        // The row's mark shows the device chosen.
        assertTrue(mark.getVisibility() == View.VISIBLE && mark.isSelected());
        activity.findViewById(R.id.tv_titlebar_right).performClick();
        idleUntilFinishing(activity);

        // The cloud room must hold exactly the one device id.
        assertEquals(java.util.Collections.singletonList("led-1"), cloudZones().get(1).bind_devices);
        // The app's lookup with the device id must give back the same room object.
        assertEquals(room.data, AppServices.getFamilyDeviceService().getZoneByName("led-1"));
    }
    @Test
    public void renamingARoomFromTheRoomListRenamesItInTheCloud() throws Exception {
        User head = signInHead("13800000138");
        Reply<ZoneGroup> room = new Reply<>();
        AppServices.getFamilyDeviceService().createZone(head.user_id, "Kitchen", new ArrayList<>(), room);
        assertEquals(200, room.await().code);

        // As AppNavigator.openGroupList opens it.
        ActivityController<GroupListManageActivity> screen = Robolectric.buildActivity(GroupListManageActivity.class).setup();
        GroupListManageActivity activity = screen.get();
        RecyclerView list = activity.findViewById(R.id.zone_manage_list_view);
        // View type 1 is taken as the room row. The row is bound at the room's index in
        // getAllZones, so the adapter's positions are assumed to follow that list.
        RecyclerView.ViewHolder row = list.getAdapter().createViewHolder(list, 1);
        list.getAdapter().bindViewHolder(row, AppServices.getFamilyDeviceService().getAllZones().indexOf(room.data));
        // A long press opens the bottom popup; item 0 of its list is the rename entry.
        row.itemView.performLongClick();
        ListView menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.lv_bottom_popup);
        menu.performItemClick(null, 0, 0);
        // The rename dialog is the last dialog shown.
        Dialog rename = ShadowDialog.getLatestDialog();
        ((EditText) rename.findViewById(R.id.et_modify_name)).setText("Dining");
        rename.findViewById(R.id.dialog_right_button_text).performClick();
        long end = System.currentTimeMillis() + 15000;
        // The rename reaches the app's room object asynchronously; the loop waits up to 15 s,
        // idling every 10 ms.
        while (!"Dining".equals(room.data.groupName) && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }

        assertEquals("Dining", room.data.groupName);
        assertEquals("Dining", cloudZones().get(1).zone_name);
        // Drives the screen through pause, stop and destroy so it does not outlive the test.
        screen.pause().stop().destroy();
    }
    @Test
    public void aRoomsDetailListsItsDeviceAndItsDeviceTitleOpensTheBindScreen() throws Exception {
        User head = signInHead("13800000142");
        Reply<ZoneGroup> room = new Reply<>();
        AppServices.getFamilyDeviceService().createZone(head.user_id, "Hall", new ArrayList<>(), room);
        assertEquals(200, room.await().code);
        LedLightDevice lamp = new LedLightDevice("led-1", 0);
        lamp.name = "Lamp";
        DeviceCenter.getInstance().addDevice(lamp);
        Reply<ZoneGroup> bound = new Reply<>();
        // The lamp, named Lamp, is bound to the room before the detail opens, so the detail must
        // list it.
        AppServices.getFamilyDeviceService().bindZoneDevices(room.data, java.util.Collections.singletonList(lamp), bound);
        assertEquals(200, bound.await().code);

        // As AppNavigator.openGroupDetail opens it from the room list.
        ActivityController<GroupDetailActivity> screen = Robolectric.buildActivity(GroupDetailActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), GroupDetailActivity.class)
                        .putExtra("zone_id", room.data.groupId)).setup();
        GroupDetailActivity activity = screen.get();
        RecyclerView list = activity.findViewById(R.id.rv_zone_detail);
        // Waits until the detail's list has loaded any rows.
        assertTrue(CloudSession.idleUntil(() -> list.getAdapter().getItemCount() > 0));
        int device = 0;
        // View type 2 is taken as the device row; the first row of that type is found by scanning
        // from position 0.
        while (list.getAdapter().getItemViewType(device) != 2) {
            device++;
        }
        // The device row is bound by hand into a detached row, as on the bind screen.
        RecyclerView.ViewHolder row = list.getAdapter().createViewHolder(list, 2);
        list.getAdapter().bindViewHolder(row, device);
        assertEquals("Lamp", ((SettingItemView) row.itemView).getTitleTextView().getText().toString());
        // No empty-room text over the listed device, and one title bar.
        assertNull(Rows.find(activity.getWindow().getDecorView(), activity.getString(R.string.zone_no_more_def)));
        assertFalse(activity.findViewById(R.id.activity_zone_detail_title).isShown());
        // The row just above the first device, at device - 1, is taken as the devices' heading;
        // its view type is read from the adapter, not assumed.
        RecyclerView.ViewHolder title = list.getAdapter().createViewHolder(list, list.getAdapter().getItemViewType(device - 1));
        list.getAdapter().bindViewHolder(title, device - 1);
        // The heading's mark reads Add; a tap on it is a tap on the heading.
        View add = title.itemView.findViewById(R.id.iv_zone_title_check);
        assertEquals(activity.getString(R.string.zone_detail_add_more), add.getContentDescription());
        ((View) add.getParent()).performClick();

        // Tapping the heading must open the bind screen for this same room id.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(GroupBindDeviceActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(room.data.groupId, next.getIntExtra("zone_id", -1));
        screen.pause().stop().destroy();
    }
}
