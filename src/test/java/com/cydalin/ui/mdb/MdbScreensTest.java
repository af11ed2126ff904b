/*
 * Runs the door-bell (MdbIpcDevice) screens end to end under Robolectric: the settings grid and
 * its pages, the call screen, the visitor album and player, all-day playback, lock binding and
 * voice adding. Before each test a signed-in account has a bell in DeviceCenter that is marked
 * connected over its remote channel. Many tests then seed CloudStubRule and sign in again through
 * CloudSession, so the bell the pages use comes from the cloud's device list. Tests build screens
 * with Robolectric controllers, tap their views, and drive the main looper with idle() or
 * CloudSession.idleUntil polling. They assert on started intents, view text, cloud replies and the
 * command strings DeviceStubRule received. tearDown signs out and clears devices, family services
 * and the user database, so no state carries into the next test.
 */
package com.cydalin.ui.mdb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.ListView;
import android.content.Intent;
import android.media.RingtoneManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;

import app.net.http.model.ApiResponse;
import app.component.AppServices;
import cloudstub.CloudStubRule;
import cloudstub.CloudStubRule.Reply;
import devicestub.DeviceStubRule;

import com.huawei.hms.support.api.push.PushReceiver;
import com.cydalin.business.voice.bean.VoiceData;
import com.cydalin.business.voice.manager.VoiceManager;
import com.cydalin.core.hal.bean.AdapterType;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.coredev.devmgr.DeviceCenter;
import com.cydalin.spotmau.coredev.hal.DeviceConnectState;
import com.cydalin.spotmau.coredev.hal.RemoteAdapter;
import com.cydalin.spotmau.dev.ipc.device.MdbIpcDevice;
import com.cydalin.spotmau.coredev.devicehttp.DeviceHttpService;
import com.cydalin.spotmau.coredev.info.UserAccount;
import com.cydalin.spotmau.family.bean.FamilyInfo;
import com.cydalin.spotmau.family.bean.MdbLockInfo;
import com.cydalin.spotmau.family.storage.FamilyStorage;
import com.cydalin.spotmau.user.CloudSession;
import com.cydalin.spotmau.util.UserSettings;
import com.cydalin.spotmau.zone.bean.ZoneGroup;
import com.cydalin.spotmau.user.db.UserDbManager;
import com.cydalin.ui.AppNavigator;
import com.cydalin.ui.TestPhoneApplication;
import com.cydalin.ui.albumplayer.activity.AlbumPlayerActivity;
import com.cydalin.ui.albummedia.BaseMediaFragment;
import com.cydalin.ui.allday.AllDayPlaybackActivity;
import com.cydalin.ui.doorlock.LockFixture;
import com.cydalin.ui.device.activity.DeviceDetailActivity;
import com.cydalin.ui.device.scan.mdb.AddMdbNoTouchSettingActivity;
import com.cydalin.ui.entrance.activity.MainActivity;
import com.cydalin.ui.guide.dialog.GuideBuilder;
import com.cydalin.ui.ipc.visitor.VisitorCloudActivity;
import com.cydalin.ui.ipc.visitor.VisitorCloudAdapter;
import com.cydalin.ui.mdb.activity.MdbAddVoiceActivity;
import com.cydalin.ui.mdb.activity.MdbAttachDoorLockActivity;
import com.cydalin.ui.mdb.activity.MdbCallActivity;
import com.cydalin.ui.mdb.activity.MdbCommentSelectActivity;
import com.cydalin.ui.mdb.activity.MdbFaceRecogActivity;
import com.cydalin.ui.mdb.activity.MdbLocalTonesSettingActivity;
import com.cydalin.ui.mdb.activity.MdbSettingGridActivity;
import com.cydalin.ui.mdb.activity.MdbVoiceSelectActivity;
import com.cydalin.ui.mdb.activity.MdbVoiceManagerActivity;
import com.cydalin.ui.mdb.setting.MdbSettingActivity;
import com.cydalin.ui.view.CustomTitlebar;
import com.cydalin.ui.view.SettingItemView;
import com.cydalin.ui.view.customcalendarview.CustomNumberPickerView;
import com.cydalin.ui.voice.activity.VoiceSyntheticActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.time.OffsetDateTime;
import java.util.Collections;
import java.util.stream.Collectors;
import java.util.List;

/**
 * The door-bell screens as a signed-in family head reaches them: the door bell is known to
 * DeviceCenter over its remote channel and online; its commands go to the device stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestPhoneApplication.class)
@ConscryptMode(ConscryptMode.Mode.OFF) // the JDK's TLS on both ends: the stand-in runs in this JVM
public class MdbScreensTest {

    static final String BELL_ID = "mdb-1";

    /**
     * DeviceStubRule is built over this rule, and tests seed it with JSON holding devices, visitor
     * records and push messages.
     */
    public final CloudStubRule cloud = new CloudStubRule();
    @Rule
    public final DeviceStubRule devices = new DeviceStubRule(cloud);

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Replaced in tests that sign in again, so that clickSettingTile builds its intent for the
     * device object the session registered.
     */
    private MdbIpcDevice bell;
    /**
     * Set only by tests that sign in through CloudSession.atHomeWith; tearDown signs it out only
     * when it is non-null.
     */
    private ActivityController<MainActivity> main;

    @Before
    public void signedInWithDoorBell() {
        LockFixture.signedIn();

        // Uses the same product id that the tests put in their seeded cloud device lists.
        bell = new MdbIpcDevice(BELL_ID, 2611);
        bell.name = "Front bell";
        bell.devSn = "A12345678901236"; // as the device list gives it (DeviceInfo.toDevice); the info page shows it
        // Adds the remote channel first, because the connect state below is set for
        // AdapterType.Remote.
        bell.addChannel(new RemoteAdapter(bell));
        DeviceCenter.getInstance().addDevice(bell);
        bell.setDeviceConnectState(AdapterType.Remote, DeviceConnectState.Connected);
    }

    @After
    public void tearDown() {
        // Runs pending main-looper work before sign-out, so callbacks posted by the test do not
        // run after devices and the database are cleared.
        idle();
        if (main != null) {
            CloudSession.signOut(List.of(main));
        }
        // DeviceCenter and the family device service are shared singletons, so a bell left in them
        // would appear in the next test.
        DeviceCenter.getInstance().clearDevices();
        AppServices.getFamilyDeviceService().clear();
        UserDbManager.clearAll();
    }

    private static void idle() {
        // Robolectric's main looper is paused; this runs every task due now but does not advance
        // the clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Builds a new settings grid for the current bell, taps the tile at the given adapter
     * position, and returns the intent the grid started, or null if the tap started nothing.
     */
    private Intent clickSettingTile(int position) {
        MdbSettingGridActivity grid = Robolectric.buildActivity(MdbSettingGridActivity.class,
                AppNavigator.buildDeviceSettingIntent(app, bell)).setup().get();
        idle();
        RecyclerView list = grid.findViewById(R.id.setting_itemt_list);
        itemAt(list, position).performClick();
        return shadowOf(grid).getNextStartedActivity();
    }

    private static View itemAt(RecyclerView list, int position) {
        // scrollToPosition only requests a scroll. The measure and layout at a fixed 1080x1920
        // bind the view holders, so the lookup below finds one. Without them
        // findViewHolderForAdapterPosition returns null.
        list.scrollToPosition(position);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Taps away the first-use guides a page shows one after another, as the user does. */
    private static void tapAwayGuides(FragmentActivity page) {
        // Looks up the guide again after each tap, because dismissing one guide can add the next;
        // the loop ends when no GuideBuilder fragment is left.
        for (Fragment guide = guideOf(page); guide != null; guide = guideOf(page)) {
            guide.getView().performClick();
            idle();
        }
    }

    private static Fragment guideOf(FragmentActivity page) {
        // Returns the first GuideBuilder in the manager's fragment list, or null when none is
        // attached.
        for (Fragment fragment : page.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof GuideBuilder) {
                return fragment;
            }
        }
        return null;
    }

    @Test
    public void settingsGridTilesOpenThePagesTheirLabelsName() throws Exception {
        ActivityController<MdbSettingGridActivity> grid = Robolectric.buildActivity(MdbSettingGridActivity.class,
                AppNavigator.buildDeviceSettingIntent(app, bell)).setup();
        idle();
        RecyclerView list = grid.get().findViewById(R.id.setting_itemt_list);
        // Checks tiles 0 to 9. Each tile's label is used as the assertion message, so a failure
        // names the tile that broke.
        for (int tile = 0; tile < 10; tile++) {
            View item = itemAt(list, tile);
            String label = ((TextView) item.findViewById(R.id.tv_item)).getText().toString();
            item.performClick();
            Intent next = shadowOf(grid.get()).getNextStartedActivity();
            assertNotNull(label, next);

            // Starts the activity class named by the intent's component, with that same intent, as
            // the system would.
            ActivityController<? extends Activity> page = Robolectric.buildActivity(
                    Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup();
            idle();
            // A page that finishes in onCreate, for example because it rejects its extras, fails
            // here.
            assertFalse(label, page.get().isFinishing());
            // The page title has to equal the tile label exactly.
            assertEquals(label, titleOf(page.get().getWindow().getDecorView()));
            // This page hosts its settings in a fragment in fl_info_content. The check proves the
            // fragment inflated, and the guides are tapped away before the page is destroyed.
            if (page.get() instanceof MdbCommentSelectActivity) {
                MdbCommentSelectActivity settings = (MdbCommentSelectActivity) page.get();
                assertNotNull(settings.getSupportFragmentManager().findFragmentById(R.id.fl_info_content).getView());
                tapAwayGuides(settings);
            }
            // Each page is destroyed before the next tile is tapped, so only one setting page is
            // alive at a time.
            page.pause().stop().destroy();
        }
        grid.pause().stop().destroy();
    }

    /** The title a page's title bar shows. */
    private static String titleOf(View view) {
        // Searches depth-first in child order and returns the first CustomTitlebar's text; it
        // returns null if the tree has none.
        if (view instanceof CustomTitlebar) {
            return ((CustomTitlebar) view).getTitleTxt();
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                String title = titleOf(((ViewGroup) view).getChildAt(i));
                if (title != null) {
                    return title;
                }
            }
        }
        return null;
    }

    @Test
    public void faceRecognitionHoverSwitchIsSentToTheDoorBell() throws Exception {
        // The bell of a home signed in to from the sign-in screen, reached over the push link.
        cloud.seed("{\"devices\":[{\"id\":\"" + BELL_ID + "\",\"product_id\":2611,\"category_id\":570,\"name\":\"Front bell\"}]}");
        // Signs in with the seeded device list, so the bell is reached through the session and not
        // only through the @Before setup.
        main = CloudSession.atHomeWith(cloud, "13800000195", BELL_ID);
        bell = (MdbIpcDevice) DeviceCenter.getInstance().getDevice(BELL_ID);
        // Tile 3 of the grid is expected to open face recognition.
        Intent next = clickSettingTile(3);
        assertEquals(MdbFaceRecogActivity.class.getName(), next.getComponent().getClassName());

        MdbFaceRecogActivity page = Robolectric.buildActivity(MdbFaceRecogActivity.class, next).setup().get();
        idle();
        SettingItemView hover = page.findViewById(R.id.siv_facerecog_hover);
        // Clicks the switch's toggle button itself, as a user flicks the switch.
        hover.getSwitchToggleButton().performClick();

        // idleUntil keeps idling until some command received for the bell names the hover face
        // attribute; if it gives up it returns false and assertTrue fails.
        assertTrue(CloudSession.idleUntil(() -> devices.received(BELL_ID).stream().anyMatch(sent -> sent.contains("hover_alert_face"))));
    }

    @Test
    public void stayAlarmSwitchedOnAndItsActionChosenReachTheDoorBell() throws Exception {
        // A bell of a home signed in to from the sign-in screen, reached over the push link.
        cloud.seed("{\"devices\":[{\"id\":\"mdb-2\",\"product_id\":2611,\"category_id\":570,\"name\":\"Back bell\"}]}");
        main = CloudSession.atHomeWith(cloud, "13800000197", "mdb-2");
        bell = (MdbIpcDevice) DeviceCenter.getInstance().getDevice("mdb-2");
        // The grid's alarm tile opens the alarm page.
        Intent next = clickSettingTile(2);
        // Extra value 3 picks the alarm content that MdbCommentSelectActivity shows for this tile.
        assertEquals(3, next.getIntExtra("mdb_setting_item_type", 0));
        ActivityController<MdbCommentSelectActivity> page = Robolectric.buildActivity(MdbCommentSelectActivity.class, next).setup();
        idle();
        tapAwayGuides(page.get());
        SettingItemView alert = page.get().findViewById(R.id.siv_mdb_alarm_setting_alert);
        SettingItemView action = page.get().findViewById(R.id.siv_mdb_alarm_setting_action);

        // The stay alarm switched on (its row shows the switch) shows what the bell does when a visitor stays.
        assertTrue(alert.getSwitchToggleButton().isShown());
        alert.getSwitchToggleButton().performClick();
        // Waits for the switch to be checked and the action row to be shown, since that row shows
        // only once the alarm is on.
        assertTrue(CloudSession.idleUntil(() -> alert.getSwitchToggleButton().isChecked() && action.isShown()));
        action.performClick();
        idle();
        // The action picker, rolled one entry down from the bell's current action, then Done.
        rollPickerOneEntryAndFinish(page.get());

        // Recording ten seconds: sent to the bell, and the row tells it.
        assertTrue(CloudSession.idleUntil(() -> devices.received("mdb-2").stream().anyMatch(sent ->
                sent.startsWith("dev/set/attr/hover_alert_action ") && sent.contains("\"action\":2,\"time\":10"))));
        // The row has to show the ten-second string resource, not a raw number.
        assertTrue(CloudSession.idleUntil(() -> app.getString(R.string.mdb_visitor_ring_auto_picture_ten)
                .equals(action.getContentTextView().getText().toString())));
        page.pause().stop().destroy();
    }

    @Test
    public void motionActionChosenOnTheMotionPageReachesTheDoorBell() throws Exception {
        // A bell with motion detection on, of a home signed in to from the sign-in screen.
        cloud.seed("{\"devices\":[{\"id\":\"mdb-3\",\"product_id\":2611,\"category_id\":570,\"name\":\"Side bell\","
                + "\"state\":{\"motion_detect\":1}}]}");
        main = CloudSession.atHomeWith(cloud, "13800000198", "mdb-3");
        bell = (MdbIpcDevice) DeviceCenter.getInstance().getDevice("mdb-3");
        // Tile 1 is expected to open the motion detection page.
        Intent next = clickSettingTile(1);
        ActivityController<MdbCommentSelectActivity> page = Robolectric.buildActivity(MdbCommentSelectActivity.class, next).setup();
        // Waits until the cloud has answered what the page asked, before looking for guides.
        assertTrue(CloudSession.idleUntilAnswered());
        tapAwayGuides(page.get());
        SettingItemView action = page.get().findViewById(R.id.mdb_siv_monitor_detection_action);
        // The action row is enabled only once the bell's motion state has arrived, so tapping it
        // earlier could open no picker.
        assertTrue(CloudSession.idleUntil(action::isEnabled));

        // The action picker, rolled from the bell's "do nothing" to the entry before it, then Done.
        action.performClick();
        idle();
        rollPickerOneEntryAndFinish(page.get());

        // Recording thirty seconds, sent to the bell.
        assertTrue(CloudSession.idleUntil(() -> devices.received("mdb-3").stream().anyMatch(sent -> sent.startsWith("dev/set/attrs ")
                && sent.contains("{\"attr_name\":\"motion_detect_pic\",\"attr_value\":0},{\"attr_name\":\"motion_detect_video\",\"attr_value\":30}"))));
        page.pause().stop().destroy();
    }

    @Test
    public void voiceMessageLengthPickedStaysAsTheBellReportsItsStateBack() throws Exception {
        // A bell that keeps 30 s voice messages, of a home signed in to from the sign-in screen.
        cloud.seed("{\"devices\":[{\"id\":\"mdb-4\",\"product_id\":2611,\"category_id\":570,\"name\":\"Gate bell\","
                + "\"state\":{\"ring_leave_message_config\":1,\"ring_leave_message_duration\":30}}]}");
        main = CloudSession.atHomeWith(cloud, "13800000196", "mdb-4");
        bell = (MdbIpcDevice) DeviceCenter.getInstance().getDevice("mdb-4");
        // The bell's page, which asks the bell its state; its settings are opened once that is in.
        ActivityController<DeviceDetailActivity> bellPage = Robolectric.buildActivity(DeviceDetailActivity.class,
                AppNavigator.buildDeviceDetailIntent(app, "mdb-4", AppServices.getFamilyDeviceService().getZoneByName("mdb-4").groupId)).setup();
        // Settings are opened only after the bell reports leave-message support, as on a phone
        // where the bell page loaded first.
        assertTrue(CloudSession.idleUntil(bell::supportsVisitorLeaveMessage));
        ActivityController<MdbCommentSelectActivity> page = Robolectric.buildActivity(MdbCommentSelectActivity.class,
                clickSettingTile(0)).setup();
        // The page's guides come once the home's members are in; the user taps them away.
        assertTrue(CloudSession.idleUntil(() -> guideOf(page.get()) != null));
        tapAwayGuides(page.get());
        assertTrue(CloudSession.idleUntilAnswered());
        page.get().findViewById(R.id.mdb_siv_visitor_leave_message).performClick();
        idle();

        // The picker shows the stored length; rolled one entry on, Done sends 45 s to the bell.
        DialogFragment picker = (DialogFragment) page.get().getSupportFragmentManager().findFragmentByTag("select_dialog");
        View wheel = picker.getDialog().findViewById(R.id.item_list);
        // The wheel starts on the seeded 30-second duration.
        assertEquals("30 seconds", ((CustomNumberPickerView) wheel).getSelectData());
        // The distance is minus 3.25 times the picker's minimum size, which moves the finger up.
        // That rolls the wheel forward one entry, from 30 to 45 seconds. It is the same 3.25 that
        // rollPickerOneEntryAndFinish uses (2.6 times 1.25), in the opposite direction.
        drag(wheel, -3.25f * app.getResources().getDimension(R.dimen.calendar_numberpicker_min_size));
        picker.getDialog().findViewById(R.id.tv_settime_finish).performClick();
        // Needs an exact match of the topic and JSON body among the commands the bell received.
        assertTrue(CloudSession.idleUntil(() -> devices.received("mdb-4").contains("dev/set/attr/ring_leave_message_duration "
                + "{\"attrs\":[{\"attr_name\":\"ring_leave_message_duration\",\"attr_value\":45}]}")));
        // Waits for the bell's answer before closing the page, so the reopened page reads the new
        // state.
        assertTrue(CloudSession.idleUntilAnswered());
        page.pause().stop().destroy();

        // Opened again, the page reads the bell's state back: the length chosen.
        ActivityController<MdbCommentSelectActivity> again = Robolectric.buildActivity(MdbCommentSelectActivity.class,
                clickSettingTile(0)).setup();
        assertTrue(CloudSession.idleUntilAnswered());
        assertEquals("45 seconds", ((SettingItemView) again.get().findViewById(R.id.mdb_siv_visitor_leave_message))
                .getContentTextView().getText().toString());
        again.pause().stop().destroy();
        // The bell page is closed last because it was kept open the whole time.
        bellPage.pause().stop().destroy();
    }

    @Test
    public void theBellPageShowsItsUnreadMessageCountOverTheMessagesButton() throws Exception {
        // A bell with three notices pushed to its home, unread.
        cloud.seed("{\"devices\":[{\"id\":\"mdb-5\",\"product_id\":2611,\"category_id\":570,\"name\":\"Front bell\"}]}");
        main = CloudSession.atHomeWith(cloud, "13800002807", "mdb-5");
        // Seeds three notices whose ids are the current time plus 1, 2 and 3, so each id is
        // distinct and each counts separately.
        for (int i = 1; i <= 3; i++) {
            cloud.seed("{\"push_messages\":[{\"device_id\":\"mdb-5\",\"message\":{\"t\":\"ntc\",\"id\":" + (System.currentTimeMillis() + i)
                    + ",\"ct\":\"2026-12-16 10:00:0" + i + "\",\"bd\":{\"basic_info\":{\"dev_id\":\"mdb-5\"},\"title\":\"Ring\"},"
                    + "\"ex\":{\"msg_type\":\"device\"}}}]}");
        }
        ActivityController<DeviceDetailActivity> bellPage = Robolectric.buildActivity(DeviceDetailActivity.class,
                AppNavigator.buildDeviceDetailIntent(app, "mdb-5", AppServices.getFamilyDeviceService().getZoneByName("mdb-5").groupId)).setup();
        TextView count = bellPage.get().findViewById(R.id.tv_msg_unread);
        // contentEquals compares the badge's CharSequence text with "3" without converting it to a
        // String.
        assertTrue(CloudSession.idleUntil(() -> count.isShown() && "3".contentEquals(count.getText())));

        // It is drawn over the raised MESSAGES button, not under it.
        assertTrue(count.getZ() > bellPage.get().findViewById(R.id.btn_ver_full_msg).getZ());
        bellPage.pause().stop().destroy();
    }

    /** A finger put on the view, moved down by the distance slowly (no fling) and lifted. */
    /** Rolls the page's open action picker by one entry (towards the one before) and taps Done. */
    private void rollPickerOneEntryAndFinish(FragmentActivity page) {
        DialogFragment picker = (DialogFragment) page.getSupportFragmentManager().findFragmentByTag("select_dialog");
        View wheel = picker.getDialog().findViewById(R.id.item_list);
        // One wheel entry is taken as 2.6 times the picker's minimum size, so the drag below is
        // 3.25 minimum sizes downward, which moves one entry back.
        float entry = 2.6f * app.getResources().getDimension(R.dimen.calendar_numberpicker_min_size);
        drag(wheel, entry * 1.25f);
        // Done applies the picked entry; the test then checks the command that reaches the bell.
        picker.getDialog().findViewById(R.id.tv_settime_finish).performClick();
    }

    private static void drag(View view, float distance) {
        // Presses the centre of the wheel so the whole move stays inside the view.
        float x = view.getWidth() / 2f;
        float y = view.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        // The move comes 1000 ms after the down and the up 1000 ms after that, with no movement
        // between. That keeps the speed too low to fling, so the wheel moves only by the distance
        // dragged.
        view.dispatchTouchEvent(MotionEvent.obtain(down, down + 1000, MotionEvent.ACTION_MOVE, x, y + distance, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(down, down + 2000, MotionEvent.ACTION_UP, x, y + distance, 0));
        // Advances the looper clock 100 ms so the wheel's settle animation and posted callbacks
        // run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    @Test
    public void voiceManagerLocalRingRowOpensTheLocalTones() {
        // Set before the grid is built, so the voice pages see this firmware version.
        bell.firmwareVerion = "2.10.00";
        Intent next = clickSettingTile(4);
        assertEquals(MdbVoiceManagerActivity.class.getName(), next.getComponent().getClassName());

        MdbVoiceManagerActivity page = Robolectric.buildActivity(MdbVoiceManagerActivity.class, next).setup().get();
        idle();
        // The local tone rows head the voice list.
        itemAt(page.findViewById(R.id.voice_list), 0).findViewById(R.id.mdb_siv_local_voice_ring).performClick();

        Intent tones = shadowOf(page).getNextStartedActivity();
        assertEquals(MdbLocalTonesSettingActivity.class.getName(), tones.getComponent().getClassName());
        assertEquals(BELL_ID, tones.getStringExtra("deviceId"));
        // The default of -1 tells a missing extra apart from the type 0 that is expected.
        assertEquals(0, tones.getIntExtra("type", -1));
    }

    @Test
    public void networkPageSsidRowOpensTheBellWifiSetup() {
        // Tile 9 is expected to open the network settings page.
        Intent next = clickSettingTile(9);
        assertEquals(MdbSettingActivity.class.getName(), next.getComponent().getClassName());

        MdbSettingActivity page = Robolectric.buildActivity(MdbSettingActivity.class, next).setup().get();
        idle();
        page.findViewById(R.id.mdb_siv_setting_ssid).performClick();

        Intent wifi = shadowOf(page).getNextStartedActivity();
        assertEquals(AddMdbNoTouchSettingActivity.class.getName(), wifi.getComponent().getClassName());
        assertEquals(BELL_ID, wifi.getStringExtra("deviceId"));
    }

    private MdbCallActivity ringingCall() {
        // The ring tone the call plays is the phone's default ringtone.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app,
                RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE)), new ShadowMediaPlayer.MediaInfo(3000, 0));
        // Granted before the activity is built, so the call screen starts with microphone access.
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        Intent call = new Intent(app, MdbCallActivity.class)
                .putExtra("deviceId", BELL_ID).putExtra("imgCloudUrl", "");
        MdbCallActivity activity = Robolectric.buildActivity(MdbCallActivity.class, call).setup().get();
        idle();
        return activity;
    }

    @Test
    public void doorBellCallAnswerOpensTheBellLiveViewToTalk() throws Exception {
        // The bell in a room of the user's home, as the device list has it.
        bellBoundInTheCloud("13800002804", "");
        // Loads the home's zones and then adds the bell to the family device service, so answering
        // finds the bell in a room.
        Reply<List<ZoneGroup>> zones = new Reply<>();
        AppServices.getFamilyDeviceService().loadZones(UserSettings.getUserToken(), zones);
        assertEquals(200, zones.await().code);
        AppServices.getFamilyDeviceService().addDevice(bell);
        MdbCallActivity activity = ringingCall();

        activity.findViewById(R.id.iv_cateye_call_answer).performClick();

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(DeviceDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(BELL_ID, next.getStringExtra("device_id"));
        // The live view is told it was opened from a ringing call, and with voice pitch 2 when no
        // pitch was picked.
        assertTrue(next.getBooleanExtra("from_ring_call", false));
        assertEquals(2, next.getIntExtra("talk_voice", -1));
        assertTrue(activity.isFinishing());

        // The live view asks the bell for its stream and, with none to play, says so.
        ActivityController<DeviceDetailActivity> live = Robolectric.buildActivity(DeviceDetailActivity.class, next).setup();
        String error = live.get().getString(R.string.ipc_play_error);
        // The result is kept and asserted only after the page is destroyed, so the page is torn
        // down even when the toast never appears.
        boolean told = CloudSession.idleUntil(() -> error.equals(ShadowToast.getTextOfLatestToast()));
        live.pause().stop().destroy();
        assertTrue(told);
    }

    @Test
    public void huaweiPushOfADoorBellCallOpensTheCallForThatBell() {
        // The notice names the bell in basic_info, with ex.type 2 and a ring image path that the
        // opened call has to receive unchanged.
        String call = "{\"t\":\"ntc\",\"id\":9,\"bd\":{\"basic_info\":{\"dev_id\":\"" + BELL_ID + "\"},\"title\":\"Ring\"},"
                + "\"ex\":{\"msg_type\":\"device\",\"type\":2,\"img_url\":\"dev/" + BELL_ID + "/ring.jpg\"}}";

        // The package is set so the broadcast reaches the app's own push receiver; the message is
        // sent as UTF-8 bytes in the receiver's message extra.
        app.sendBroadcast(new Intent(PushReceiver.ACTION_PUSH_MSG).setPackage(app.getPackageName())
                .putExtra(PushReceiver.EXTRA_MSG, call.getBytes(StandardCharsets.UTF_8)));
        idle();

        // A receiver starts activities through the application, so the started intent is read from
        // the application's shadow.
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(MdbCallActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(BELL_ID, next.getStringExtra("deviceId"));
        assertEquals("dev/" + BELL_ID + "/ring.jpg", next.getStringExtra("imgCloudUrl"));
    }

    @Test
    public void doorBellCallHangUpClosesTheCall() {
        MdbCallActivity activity = ringingCall();

        activity.findViewById(R.id.iv_cateye_call_refuse).performClick();

        assertTrue(activity.isFinishing());
        // Hanging up must not start any page, such as the live view.
        assertFalse(shadowOf(activity).getNextStartedActivity() != null);
    }

    @Test
    public void doorBellCallPitchChosenStaysRingingAndIsUsedOnAnswer() {
        MdbCallActivity activity = ringingCall();

        // Choosing a voice pitch neither answers nor closes the call.
        activity.findViewById(R.id.btn_voice_tab_3).performClick();
        assertFalse(activity.isFinishing());
        assertEquals(null, shadowOf(activity).getNextStartedActivity());

        activity.findViewById(R.id.iv_cateye_call_answer).performClick();
        assertEquals(1, shadowOf(activity).getNextStartedActivity().getIntExtra("talk_voice", -1));
    }

    /**
     * The signed-in user becomes the head of a home on the cloud stand-in to which the door bell
     * (as it announced itself, with the given records) is bound.
     */
    private void bellBoundInTheCloud(String account, String records) throws Exception {
        // records is put inside the root JSON object after the devices array, so it is either
        // empty or starts with a comma.
        cloud.seed("{\"devices\":[{\"id\":\"" + BELL_ID + "\",\"product_id\":2611,\"name\":\"Front bell\"}]" + records + "}");
        // Signs up, saves the user locally, creates a home and makes it current, then binds the
        // bell to that home; the bind has to return code 200.
        UserDbManager.saveUser(CloudSession.signUp(cloud, account, "pw"));
        int home = CloudSession.createHome("Home");
        FamilyStorage.setFamilyId(home);
        Reply<ApiResponse<UserAccount>> bound = new Reply<>();
        new DeviceHttpService().bindDevice(BELL_ID, home, bound);
        assertEquals(200, bound.await().code);
    }

    @Test
    public void visitorRecordsListWhenTheScreenOpensAndACloudClipOpensInThePlayer() throws Exception {
        bellBoundInTheCloud("13800002801", ",\"visitor_records\":["
                + "{\"device_id\":\"" + BELL_ID + "\",\"id\":\"v1\",\"type\":3,\"media_type\":2,\"ctime\":\"2026-12-14T08:00:00+08:00\"},"
                + "{\"device_id\":\"" + BELL_ID + "\",\"id\":\"v2\",\"type\":1,\"media_type\":2,\"cloud_store\":1,\"ctime\":\"2026-12-14T09:00:00+08:00\"}]");
        // The day's heading and its two records.
        ActivityController<VisitorCloudActivity> screen = cloudAlbumListing(3);
        // The newest, a motion clip kept in the cloud, opens in the album player under its title.
        ActivityController<AlbumPlayerActivity> player = newestOpened(screen);
        assertEquals("Motion detected (video)", ((CustomTitlebar) player.get().findViewById(R.id.tb_titlebar)).getTitleTxt());
        player.pause().stop().destroy();
        screen.pause().stop().destroy();
    }

    /**
     * The bell's visitor records as the home's cloud page opens them (AppNavigator.openVisitorCloud),
     * once they list that many entries (days' headings and records).
     */
    private ActivityController<VisitorCloudActivity> cloudAlbumListing(int entries) throws Exception {
        // Opens with view_mode 0 for the bell, as the home's cloud page does.
        ActivityController<VisitorCloudActivity> screen = Robolectric.buildActivity(VisitorCloudActivity.class,
                new Intent(app, VisitorCloudActivity.class).putExtra("deviceId", BELL_ID).putExtra("view_mode", 0)).setup();
        RecyclerView list = screen.get().findViewById(R.id.swipe_target);
        // getContentItemCount counts headings and records together, and a null adapter means the
        // first answer has not arrived.
        assertTrue(CloudSession.idleUntil(() -> list.getAdapter() != null
                && ((VisitorCloudAdapter) list.getAdapter()).getContentItemCount() == entries));
        // One more idle lets the list bind its children before the caller looks them up.
        idle();
        return screen;
    }

    @Test
    public void editOnTheAlbumReopenedByTheSystemMarksTheShownRecords() throws Exception {
        bellBoundInTheCloud("13800002807", ",\"visitor_records\":["
                + "{\"device_id\":\"" + BELL_ID + "\",\"id\":\"v1\",\"type\":3,\"media_type\":1,\"cloud_store\":1,\"image\":\"v1.jpg\",\"ctime\":\"2026-12-14T08:00:00+08:00\"}]");
        ActivityController<VisitorCloudActivity> screen = Robolectric.buildActivity(VisitorCloudActivity.class,
                new Intent(app, VisitorCloudActivity.class).putExtra("deviceId", BELL_ID).putExtra("view_mode", 1)).setup();
        // The system takes the screen down and brings it back (its pages restored), then the list fills.
        screen.recreate();
        RecyclerView list = screen.get().findViewById(R.id.swipe_target);
        assertTrue(CloudSession.idleUntil(() -> list.getAdapter() != null
                && ((VisitorCloudAdapter) list.getAdapter()).getContentItemCount() == 2));
        idle();

        // The title bar's right button is tapped; each shown record is then expected to show its
        // select mark.
        screen.get().findViewById(R.id.iv_titlebar_right).performClick();
        idle();
        // Measures and lays out the list at 1080x1920 so its children exist for getChildAt.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        View record = null;
        // Takes the first child that has a select mark, which skips the day heading.
        for (int i = 0; record == null; i++) {
            record = list.getChildAt(i).findViewById(R.id.imv_select) != null ? list.getChildAt(i) : null;
        }
        assertEquals(View.VISIBLE, record.findViewById(R.id.imv_select).getVisibility());
        screen.pause().stop().destroy();
    }

    @Test
    public void albumOpenedOnItsSecondTabDrawsThatTabFullSize() throws Exception {
        bellBoundInTheCloud("13800002808", "");
        ActivityController<VisitorCloudActivity> screen = Robolectric.buildActivity(VisitorCloudActivity.class,
                new Intent(app, VisitorCloudActivity.class).putExtra("deviceId", BELL_ID).putExtra("filter_type", 1)).setup();
        TabLayout tabs = screen.get().findViewById(R.id.tb_visitor_cloud_table);
        // filter_type 1 opens the album on tab 1; the selected tab is drawn at scale 1.0 and the
        // others at 0.9, compared exactly.
        assertEquals(1, tabs.getSelectedTabPosition());
        assertEquals(1.0f, tabs.getTabAt(1).view.getScaleX(), 0f);
        assertEquals(0.9f, tabs.getTabAt(0).view.getScaleX(), 0f);
        screen.pause().stop().destroy();
    }

    @Test
    public void locksAttachedAgainToTheBellKeepItsOwnAndTheOtherCamerasBindings() throws Exception {
        bellBoundInTheCloud("13800002809", "");
        // Seeds two bindings in the cloud home, another bell's and this bell's own, before the
        // lock screen opens.
        MdbLockInfo other = new MdbLockInfo();
        other.mdb_id = "mdb-2";
        other.locks = List.of("lock-2");
        MdbLockInfo own = new MdbLockInfo();
        own.mdb_id = BELL_ID;
        own.locks = List.of(LockFixture.LOCK_ID);
        Reply<String> saved = new Reply<>();
        AppServices.getFamilyManager().updateLockMap(null, FamilyStorage.getFamilyId(), List.of(other, own), saved);
        assertEquals(200, saved.await().code);
        // The homes as the app loads them, and the home's lock.
        Reply<List<FamilyInfo>> homes = new Reply<>();
        AppServices.getFamilyManager().getHomesByUser(null, homes);
        assertEquals(200, homes.await().code);
        // Makes the home's lock online, so the attach screen lists it.
        LockFixture.lockOnline(null);

        // Opened for the bell and left with Back, which saves.
        ActivityController<MdbAttachDoorLockActivity> screen = Robolectric.buildActivity(MdbAttachDoorLockActivity.class,
                new Intent(app, MdbAttachDoorLockActivity.class).putExtra("deviceId", BELL_ID)).setup();
        // Back saves the current bindings and finishes the screen; the test waits until it is
        // finishing.
        screen.get().onBackPressed();
        assertTrue(CloudSession.idleUntil(() -> screen.get().isFinishing()));

        Reply<FamilyInfo> home = new Reply<>();
        AppServices.getFamilyManager().getHomeInfo(null, FamilyStorage.getFamilyId(), home);
        // Each binding is turned into a string like id=[lock], with the lock list printed by
        // List.toString. The two bindings have to come back in the same order as saved.
        assertEquals(List.of("mdb-2=[lock-2]", BELL_ID + "=[" + LockFixture.LOCK_ID + "]"), home.await().data.mdb_lock_map
                .stream().map(bind -> bind.mdb_id + "=" + bind.locks).collect(Collectors.toList()));
    }

    /** The album player that a tap on the newest record opens. */
    private static ActivityController<AlbumPlayerActivity> newestOpened(ActivityController<VisitorCloudActivity> screen) {
        RecyclerView list = screen.get().findViewById(R.id.swipe_target);
        View newest = null;
        // Headings have no media view, so this takes the first record child in layout order.
        for (int i = 0; newest == null; i++) {
            newest = list.getChildAt(i).findViewById(R.id.imv_media) != null ? list.getChildAt(i) : null;
        }
        newest.performClick();
        // The player is built from the intent the tap started, just as the system would start it.
        return Robolectric.buildActivity(AlbumPlayerActivity.class, shadowOf(screen.get()).getNextStartedActivity()).setup();
    }

    @Test
    public void aCloudPictureDeletedInThePlayerIsNoLongerListedAndCancelKeepsIt() throws Exception {
        bellBoundInTheCloud("13800002806", ",\"visitor_records\":["
                + "{\"device_id\":\"" + BELL_ID + "\",\"id\":\"v1\",\"type\":3,\"media_type\":1,\"cloud_store\":1,\"image\":\"v1.jpg\",\"ctime\":\"2026-12-14T08:00:00+08:00\"},"
                + "{\"device_id\":\"" + BELL_ID + "\",\"id\":\"v2\",\"type\":3,\"media_type\":1,\"cloud_store\":1,\"image\":\"v2.jpg\",\"ctime\":\"2026-12-14T09:00:00+08:00\"}]");
        // Three entries: one heading and two pictures on the same day.
        ActivityController<VisitorCloudActivity> screen = cloudAlbumListing(3);
        ActivityController<AlbumPlayerActivity> player = newestOpened(screen);
        // Delete, then Cancel: the picture stays; Delete, then OK: the player's other picture shows.
        player.get().findViewById(R.id.iv_titlebar_right).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_left_button_text).performClick();
        player.get().findViewById(R.id.iv_titlebar_right).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_right_button_text).performClick();
        TextView page = player.get().findViewById(R.id.tv_page_indicator);
        // The page indicator drops to 1/1 once the cloud has confirmed the deletion.
        assertTrue(CloudSession.idleUntil(() -> page.getText().toString().equals("1/1")));
        // Only v1 has to be left among the player's fragments, read through each
        // BaseMediaFragment's presenter id.
        assertEquals(Collections.singletonList("v1"), player.get().getSupportFragmentManager().getFragments().stream()
                .map(shown -> ((BaseMediaFragment) shown).getPresenter().getId()).collect(Collectors.toList()));
        player.pause().stop().destroy();
        screen.pause().stop().destroy();

        // Opened again, the album lists the day's heading and the picture left.
        cloudAlbumListing(2).pause().stop().destroy();
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void allDayPlaybackShowsTheDaysCloudRecordsOnItsTimeLine() throws Exception {
        String day = "2026-12-14T09:00:00+08:00";
        bellBoundInTheCloud("13800002805", ",\"visitor_records\":["
                + "{\"device_id\":\"" + BELL_ID + "\",\"id\":\"v1\",\"type\":3,\"media_type\":2,\"cloud_store\":1,"
                + "\"image\":\"v1.jpg\",\"video\":\"v1.mp4\",\"ctime\":\"2026-12-14T08:00:00+08:00\"},"
                + "{\"device_id\":\"" + BELL_ID + "\",\"id\":\"v2\",\"type\":1,\"media_type\":2,\"cloud_store\":1,"
                + "\"image\":\"v2.jpg\",\"video\":\"v2.mp4\",\"ctime\":\"" + day + "\"}]");
        // As the album player's All-day playback opens it for a clip of that day.
        ActivityController<AllDayPlaybackActivity> page = Robolectric.buildActivity(AllDayPlaybackActivity.class,
                new Intent(app, AllDayPlaybackActivity.class).putExtra("deviceId", BELL_ID)
                        .putExtra("start_time", OffsetDateTime.parse(day).toInstant().toEpochMilli())).setup();
        RecyclerView records = page.get().findViewById(R.id.rcv_cloud_record_list);
        // Both records of the day have to be shown as tiles.
        assertTrue(CloudSession.idleUntil(() -> records.getChildCount() == 2));

        // The page draws the day's time line with the record played marked (the mark's picture is
        // decoded to draw it), and the first record's tile shows its picture beside the half screen
        // the strip starts with.
        View screen = page.get().getWindow().getDecorView();
        // Draws the whole window into an ARGB_8888 bitmap of the same size, which runs every
        // view's onDraw, including the time line.
        screen.draw(new Canvas(Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888)));
        // A width above zero means the cover was laid out beside the strip's leading half screen.
        assertTrue(records.getChildAt(0).findViewById(R.id.imv_cover).getWidth() > 0);
        page.pause().stop().destroy();
    }

    @Test
    public void allDayPlaybackSwitchedToTheDayBeforeListsOnlyThatDaysRecords() throws Exception {
        bellBoundInTheCloud("13800002807", ",\"visitor_records\":["
                + "{\"device_id\":\"" + BELL_ID + "\",\"id\":\"v1\",\"type\":3,\"media_type\":1,\"cloud_store\":1,"
                + "\"image\":\"v1.jpg\",\"ctime\":\"2026-12-13T12:00:00+08:00\"},"
                + "{\"device_id\":\"" + BELL_ID + "\",\"id\":\"v2\",\"type\":3,\"media_type\":1,\"cloud_store\":1,"
                + "\"image\":\"v2.jpg\",\"ctime\":\"2026-12-14T12:00:00+08:00\"},"
                + "{\"device_id\":\"" + BELL_ID + "\",\"id\":\"v3\",\"type\":3,\"media_type\":1,\"cloud_store\":1,"
                + "\"image\":\"v3.jpg\",\"ctime\":\"2026-12-14T14:00:00+08:00\"}]");
        // Only create() runs here, so the opened day's request is under way but its answer has not
        // been handled yet.
        ActivityController<AllDayPlaybackActivity> page = Robolectric.buildActivity(AllDayPlaybackActivity.class,
                new Intent(app, AllDayPlaybackActivity.class).putExtra("deviceId", BELL_ID)
                        .putExtra("start_time", OffsetDateTime.parse("2026-12-14T12:00:00+08:00").toInstant().toEpochMilli())).create();
        // The previous day is picked before the opened day's records have come.
        page.get().findViewById(R.id.btn_pre_day).performClick();
        // The lifecycle is finished after the day switch, so the two day requests can answer in
        // either order.
        page.start().postCreate(null).resume().visible();
        RecyclerView records = page.get().findViewById(R.id.rcv_cloud_record_list);
        assertTrue(CloudSession.idleUntil(() -> records.getAdapter() != null && records.getAdapter().getItemCount() > 0));

        // Once both answers are in, the list holds the day before's record alone.
        for (long end = System.currentTimeMillis() + 3000; System.currentTimeMillis() < end; Thread.sleep(10)) {
            idle();
        }
        // Only v1, the previous day's record, is left.
        assertEquals(1, records.getAdapter().getItemCount());
        page.pause().stop().destroy();
    }

    /** The phone's music library (the system's media store) holding one tune. */
    private static void musicLibraryWith(File tune, int millis) {
        // Column values in order: music flag 1, file path, duration in ms, file size, and the file
        // name as the title key.
        MatrixCursor music = new MatrixCursor(new String[]{MediaStore.Audio.Media.IS_MUSIC, MediaStore.Audio.Media.DATA,
                MediaStore.Audio.Media.DURATION, MediaStore.Audio.Media.SIZE, MediaStore.Audio.Media.TITLE_KEY});
        music.addRow(new Object[]{"1", tune.getPath(), millis, tune.length(), tune.getName()});
        // Registers a provider for the media store authority whose query returns this same cursor
        // for every URI, selection and order.
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, new ContentProvider() {
            @Override
            public boolean onCreate() {
                return true;
            }

            @Override
            public Cursor query(Uri uri, String[] columns, String selection, String[] args, String order) {
                return music;
            }

            @Override
            public String getType(Uri uri) {
                return null;
            }

            @Override
            public Uri insert(Uri uri, ContentValues values) {
                return null;
            }

            @Override
            public int delete(Uri uri, String selection, String[] args) {
                return 0;
            }

            @Override
            public int update(Uri uri, ContentValues values, String selection, String[] args) {
                return 0;
            }
        });
    }

    @Test
    public void aLocalTuneIsAddedAsADoorBellVoice() throws Exception {
        bellBoundInTheCloud("13800002802", "");
        File tune = new File(Environment.getExternalStorageDirectory(), "Music/Chime.mp3");
        // Creates the Music folder under external storage and writes a 4-byte file, so the path
        // exists and has a size.
        tune.getParentFile().mkdirs();
        Files.write(tune.toPath(), new byte[]{1, 2, 3, 4});
        // Gives the file a 3000 ms length so ShadowMediaPlayer can prepare it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(tune.getPath()), new ShadowMediaPlayer.MediaInfo(3000, 0));
        musicLibraryWith(tune, 3000);
        // As the voice list's add button opens it.
        ActivityController<MdbAddVoiceActivity> add = Robolectric.buildActivity(MdbAddVoiceActivity.class,
                new Intent(app, MdbAddVoiceActivity.class).putExtra("device_id", BELL_ID)).setup();

        add.get().findViewById(R.id.btn_voice_select).performClick();
        // The upload notice: agree, then OK.
        Dialog notice = ShadowDialog.getLatestDialog();
        // The notice's checkbox has to be ticked before its right button goes on to the selector.
        notice.findViewById(R.id.checkbox).performClick();
        notice.findViewById(R.id.dialog_right_button_text).performClick();
        Intent next = shadowOf(add.get()).getNextStartedActivity();
        assertEquals(MdbVoiceSelectActivity.class.getName(), next.getComponent().getClassName());
        ActivityController<MdbVoiceSelectActivity> select = Robolectric.buildActivity(MdbVoiceSelectActivity.class, next).setup();
        ListView tunes = select.get().findViewById(R.id.music_list);
        assertTrue(CloudSession.idleUntil(() -> tunes.getAdapter().getCount() == 1));
        // populateItems makes Robolectric's ListView create its child rows so getChildAt(0) works.
        shadowOf(tunes).populateItems();
        tunes.getChildAt(0).findViewById(R.id.select_check).performClick();
        select.get().findViewById(R.id.btn_upload_voice).performClick();

        assertTrue(CloudSession.idleUntil(() -> select.get().isFinishing()));
        Reply<List<VoiceData>> voices = new Reply<>();
        VoiceManager.getInstance().fetchDeviceVoices(BELL_ID, voices);
        assertEquals(200, voices.await().code);
        // The voice is named from the file name without its extension, and the extension is stored
        // as its format.
        assertEquals("Chime", voices.data.get(0).getName());
        assertEquals("mp3", voices.data.get(0).getFormat());
        select.pause().stop().destroy();
        add.pause().stop().destroy();
    }

    @Test
    public void aTuneWithoutAFileExtensionIsListedByItsName() throws Exception {
        bellBoundInTheCloud("13800002809", "");
        // A file name with no dot, so no format can come from an extension.
        File tune = new File(Environment.getExternalStorageDirectory(), "Music/Chime");
        tune.getParentFile().mkdirs();
        Files.write(tune.toPath(), new byte[]{1, 2, 3, 4});
        musicLibraryWith(tune, 3000);
        ActivityController<MdbVoiceSelectActivity> select = Robolectric.buildActivity(MdbVoiceSelectActivity.class,
                new Intent(app, MdbVoiceSelectActivity.class).putExtra("device_id", BELL_ID)).setup();
        ListView tunes = select.get().findViewById(R.id.music_list);
        assertTrue(CloudSession.idleUntil(() -> tunes.getAdapter().getCount() == 1));
        shadowOf(tunes).populateItems();
        // The list shows the whole name, unchanged.
        assertEquals("Chime", ((TextView) tunes.getChildAt(0).findViewById(R.id.name_view)).getText().toString());
        select.pause().stop().destroy();
    }

    @Test
    public void aSynthesizedVoiceIsSavedForTheDoorBell() throws Exception {
        bellBoundInTheCloud("13800002803", "");
        // The phone's player reads the clip's length.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(2000, 0));
        ActivityController<MdbAddVoiceActivity> add = Robolectric.buildActivity(MdbAddVoiceActivity.class,
                new Intent(app, MdbAddVoiceActivity.class).putExtra("device_id", BELL_ID)).setup();
        add.get().findViewById(R.id.btn_voice_composite).performClick();
        Intent next = shadowOf(add.get()).getNextStartedActivity();
        assertEquals(VoiceSyntheticActivity.class.getName(), next.getComponent().getClassName());
        ActivityController<VoiceSyntheticActivity> synth = Robolectric.buildActivity(VoiceSyntheticActivity.class, next).setup();
        VoiceSyntheticActivity page = synth.get();

        ((EditText) page.findViewById(R.id.et_voice_text)).setText("Welcome home");
        page.findViewById(R.id.btn_synthetic).performClick();
        // Save opens once the clip is made; the clip is named as the user types it.
        assertTrue(CloudSession.idleUntil(() -> page.findViewById(R.id.tv_titlebar_right).isEnabled()));
        page.findViewById(R.id.tv_titlebar_right).performClick();
        Dialog name = ShadowDialog.getLatestDialog();
        ((EditText) name.findViewById(R.id.et_modify_name)).setText("Greeting");
        name.findViewById(R.id.dialog_right_button_text).performClick();

        assertTrue(CloudSession.idleUntil(page::isFinishing));
        Reply<List<VoiceData>> voices = new Reply<>();
        VoiceManager.getInstance().fetchDeviceVoices(BELL_ID, voices);
        assertEquals(200, voices.await().code);
        assertEquals("Greeting", voices.data.get(0).getName());
        // The 2000 ms reported by the player is saved as a length of 2.
        assertEquals(2, voices.data.get(0).getTime());
        synth.pause().stop().destroy();
        add.pause().stop().destroy();
    }
}
