package com.cydalin.ui.mdb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.media.RingtoneManager;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import cloudstub.CloudStubRule;
import devicestub.DeviceStubRule;

import com.cydalin.core.hal.bean.AdapterType;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.coredev.devmgr.DeviceCenter;
import com.cydalin.spotmau.coredev.hal.DeviceConnectState;
import com.cydalin.spotmau.coredev.hal.RemoteAdapter;
import com.cydalin.spotmau.dev.ipc.device.MdbIpcDevice;
import com.cydalin.spotmau.user.CloudSession;
import com.cydalin.spotmau.user.db.UserDbManager;
import com.cydalin.ui.entrance.activity.MainActivity;
import com.cydalin.ui.AppNavigator;
import com.cydalin.ui.TestPhoneApplication;
import com.cydalin.ui.doorlock.LockFixture;
import com.cydalin.ui.device.activity.DeviceDetailActivity;
import com.cydalin.ui.device.scan.mdb.AddMdbNoTouchSettingActivity;
import com.cydalin.ui.mdb.activity.MdbCallActivity;
import com.cydalin.ui.mdb.activity.MdbFaceRecogActivity;
import com.cydalin.ui.mdb.activity.MdbLocalTonesSettingActivity;
import com.cydalin.ui.mdb.activity.MdbSettingGridActivity;
import com.cydalin.ui.mdb.activity.MdbVoiceManagerActivity;
import com.cydalin.ui.mdb.setting.MdbSettingActivity;
import com.cydalin.ui.view.SettingItemView;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.List;

/**
 * The door-bell screens as a signed-in family head reaches them: the door bell is known to
 * DeviceCenter over its remote channel and online; its commands go to the device stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestPhoneApplication.class)
@ConscryptMode(ConscryptMode.Mode.OFF) // the JDK's TLS on both ends: the stand-ins run in this JVM
public class MdbScreensTest {

    static final String BELL_ID = "mdb-1";

    private final Application app = RuntimeEnvironment.getApplication();
    public final CloudStubRule cloud = new CloudStubRule();
    @Rule
    public final DeviceStubRule devices = new DeviceStubRule(cloud);
    private MdbIpcDevice bell;
    private ActivityController<MainActivity> main;

    /** Started for a signed-in family head, with the door bell known over its remote channel and online. */
    private void bellOnline() {
        LockFixture.signedIn();
        bell = new MdbIpcDevice(BELL_ID, 2611);
        bell.name = "Front bell";
        bell.addChannel(new RemoteAdapter(bell));
        DeviceCenter.getInstance().addDevice(bell);
        bell.setDeviceConnectState(AdapterType.Remote, DeviceConnectState.Connected);
    }

    @After
    public void tearDown() {
        idle();
        if (main != null) {
            CloudSession.signOut(List.of(main));
        }
        DeviceCenter.getInstance().removeDevice(BELL_ID);
        UserDbManager.clearAll();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Intent clickSettingTile(int position) {
        MdbSettingGridActivity grid = Robolectric.buildActivity(MdbSettingGridActivity.class,
                AppNavigator.buildDeviceSettingIntent(app, bell)).setup().get();
        idle();
        RecyclerView list = grid.findViewById(R.id.setting_itemt_list);
        itemAt(list, position).performClick();
        return shadowOf(grid).getNextStartedActivity();
    }

    private static View itemAt(RecyclerView list, int position) {
        list.scrollToPosition(position);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void settingsGridRingToneTileOpensTheRingToneChoice() {
        bellOnline();
        Intent next = clickSettingTile(0);

        assertEquals("com.cydalin.ui.mdb.activity.MdbCommentSelectActivity", next.getComponent().getClassName());
        assertEquals(BELL_ID, next.getStringExtra("device_id"));
        assertEquals(1, next.getIntExtra("mdb_setting_item_type", 0));
    }

    @Test
    public void faceRecognitionHoverSwitchIsSentToTheDoorBell() throws Exception {
        cloud.seed("{\"devices\":[{\"id\":\"" + BELL_ID + "\",\"product_id\":2611,\"category_id\":570,\"name\":\"Front bell\"}]}");
        main = CloudSession.atHomeWith(cloud, "13800000195", BELL_ID);
        bell = (MdbIpcDevice) DeviceCenter.getInstance().getDevice(BELL_ID);
        Intent next = clickSettingTile(3);
        assertEquals(MdbFaceRecogActivity.class.getName(), next.getComponent().getClassName());

        MdbFaceRecogActivity page = Robolectric.buildActivity(MdbFaceRecogActivity.class, next).setup().get();
        idle();
        SettingItemView hover = page.findViewById(R.id.siv_facerecog_hover);
        hover.getSwitchToggleButton().performClick();

        assertTrue(CloudSession.idleUntil(() -> devices.received(BELL_ID).stream().anyMatch(sent -> sent.contains("hover_alert_face"))));
    }

    @Test
    public void voiceManagerLocalRingRowOpensTheLocalTones() {
        bellOnline();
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
        assertEquals(0, tones.getIntExtra("type", -1));
    }

    @Test
    public void networkPageSsidRowOpensTheBellWifiSetup() {
        bellOnline();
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
        bellOnline();
        // The ring tone the call plays is the phone's default ringtone.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app,
                RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE)), new ShadowMediaPlayer.MediaInfo(3000, 0));
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        Intent call = new Intent(app, MdbCallActivity.class)
                .putExtra("deviceId", BELL_ID).putExtra("imgCloudUrl", "");
        MdbCallActivity activity = Robolectric.buildActivity(MdbCallActivity.class, call).setup().get();
        idle();
        return activity;
    }

    @Test
    public void doorBellCallAnswerOpensTheBellLiveViewToTalk() {
        MdbCallActivity activity = ringingCall();

        activity.findViewById(R.id.iv_cateye_call_answer).performClick();

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(DeviceDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(BELL_ID, next.getStringExtra("device_id"));
        assertTrue(next.getBooleanExtra("from_ring_call", false));
        assertEquals(2, next.getIntExtra("talk_voice", -1));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void doorBellCallHangUpClosesTheCall() {
        MdbCallActivity activity = ringingCall();

        activity.findViewById(R.id.iv_cateye_call_refuse).performClick();

        assertTrue(activity.isFinishing());
        assertFalse(shadowOf(activity).getNextStartedActivity() != null);
    }
}
