package com.cydalin.ui.ipc.album;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import app.component.AppServices;
import cloudstub.CloudStubRule;
import devicestub.DeviceStubRule;

import com.cydalin.spotmau.R;
import com.cydalin.spotmau.coredev.devmgr.DeviceCenter;
import com.cydalin.spotmau.user.CloudSession;
import com.cydalin.spotmau.user.db.UserDbManager;
import com.cydalin.ui.AppNavigator;
import com.cydalin.ui.TestPhoneApplication;
import com.cydalin.ui.device.activity.DeviceDetailActivity;
import com.cydalin.ui.ipc.album.data.AlbumGroup;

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

import java.time.Duration;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.List;

/** The album of a door bell or camera in the signed-in user's home; the device is the device stand-in's, over the push link. */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestPhoneApplication.class)
@ConscryptMode(ConscryptMode.Mode.OFF) // the JDK's TLS on both ends: the stand-in runs in this JVM
public class IPCAlbumListActivityTest {

    public final CloudStubRule cloud = new CloudStubRule();
    @Rule
    public final DeviceStubRule devices = new DeviceStubRule(cloud);
    private final List<ActivityController<?>> opened = new ArrayList<>();

    @After
    public void tearDown() {
        shadowOf(Looper.getMainLooper()).idle();
        if (!opened.isEmpty()) {
            CloudSession.signOut(opened);
        }
        AppServices.getFamilyDeviceService().clear();
        DeviceCenter.getInstance().clearDevices();
        UserDbManager.clearAll();
    }

    private static String clip(String path, int type, LocalDateTime at) {
        return "{\"path\":\"" + path + "\",\"type\":" + type + ",\"capt_time\":"
                + at.atZone(ZoneId.systemDefault()).toInstant().toEpochMilli() + ",\"duration\":15,\"size\":2048}";
    }

    /**
     * The album of the device, as a user who let the app use storage opens it: the device's live
     * view, as the device tab opens it, whose local album button opens the album; its list, once it
     * shows the given number of days.
     */
    private ListView albumOf(String id, int days) throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ActivityController<DeviceDetailActivity> live = Robolectric.buildActivity(DeviceDetailActivity.class,
                AppNavigator.buildDeviceDetailIntent(RuntimeEnvironment.getApplication(), id,
                        AppServices.getFamilyDeviceService().getZoneByName(id).groupId)).setup();
        opened.add(live);
        shadowOf(Looper.getMainLooper()).idle();
        live.get().findViewById(R.id.btn_por_local_replay).performClick();
        Intent next = shadowOf(live.get()).getNextStartedActivity();
        assertEquals(IPCAlbumListActivity.class.getName(), next.getComponent().getClassName());
        live.pause().stop();
        ActivityController<IPCAlbumListActivity> album = Robolectric.buildActivity(IPCAlbumListActivity.class, next).setup();
        opened.add(album);
        ListView list = album.get().findViewById(R.id.swipe_target);

        // The list starts loading half a second after it opens (the main looper's clock, run here
        // with the answer's real time): a row for each day, the newest first, with that day's recordings.
        assertTrue(CloudSession.idleUntil(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return list.getAdapter().getCount() == days;
        }));
        assertTrue(devices.received(id).stream().anyMatch(sent -> sent.startsWith("dev/opera/get_videos ")));
        return list;
    }

    @Test
    public void albumListsTheRecordingsOnTheBellsCardByDay() throws Exception {
        // The bell's card holds two alarm clips of one day and a captured picture of the day before.
        cloud.seed("{\"devices\":[{\"id\":\"mdb-al\",\"product_id\":2611,\"category_id\":570,\"name\":\"Front bell\","
                + "\"state\":{\"files\":["
                + clip("/sdcard1/rec/clip1.mp4", 2, LocalDateTime.of(2026, 12, 14, 9, 0)) + ","
                + clip("/sdcard1/rec/clip2.mp4", 2, LocalDateTime.of(2026, 12, 14, 9, 5)) + ","
                + clip("/sdcard1/rec/snap1.jpg", 4, LocalDateTime.of(2026, 12, 13, 18, 30)) + "]}}]}");
        opened.add(CloudSession.atHomeWith(cloud, "13800002901", "mdb-al"));

        ListView list = albumOf("mdb-al", 2);
        assertEquals(2, ((AlbumGroup) list.getAdapter().getItem(0)).items.size());
        assertEquals("/sdcard1/rec/snap1.jpg", ((AlbumGroup) list.getAdapter().getItem(1)).items.get(0).getUrl());
    }

    @Test
    public void albumListsTheClipsAndPicturesOnAV3CamerasCardByDay() throws Exception {
        // The "Garden" camera (a V3 camera, IpcSpDeviceV3) names each file on its card by its time
        // and type: an alarm clip of 15 s and an alarm picture of one day, a captured picture of the
        // day before, and a file of a type the app does not ask for (a ring clip), which stays out.
        cloud.seed("{\"devices\":[{\"id\":\"cam-al\",\"product_id\":2504,\"category_id\":530,\"name\":\"Garden\","
                + "\"state\":{\"files\":[{\"name\":\"20261214/090000_2_15.MP4\",\"size\":2048},"
                + "{\"name\":\"20261214/09/0510_3.JPG\",\"size\":512},"
                + "{\"name\":\"20261213/18/3000_4.JPG\",\"size\":512},"
                + "{\"name\":\"20261212/070000_8_10.MP4\",\"size\":2048}]}}]}");
        opened.add(CloudSession.atHomeWith(cloud, "13800002902", "cam-al"));

        ListView list = albumOf("cam-al", 2);
        AlbumGroup newest = (AlbumGroup) list.getAdapter().getItem(0);
        assertEquals(2, newest.items.size());
        assertEquals(15000, newest.items.get(1).duration);
        assertEquals(LocalDateTime.of(2026, 12, 14, 9, 0).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli(),
                newest.items.get(1).mTime);
        assertEquals("20261213/18/3000_4.JPG", ((AlbumGroup) list.getAdapter().getItem(1)).items.get(0).getUrl());
    }

    @Test
    public void editModeSwitchedOnAndOffBeforeTheListIsMadeLeavesTheAlbumToLoad() throws Exception {
        cloud.seed("{\"devices\":[{\"id\":\"cam-ed\",\"product_id\":2504,\"category_id\":530,\"name\":\"Garden\","
                + "\"state\":{\"files\":[{\"name\":\"20261214/090000_2_15.MP4\",\"size\":2048}]}}]}");
        opened.add(CloudSession.atHomeWith(cloud, "13800002903", "cam-ed"));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The album screen is made but not started: its list fragment has no adapter yet.
        ActivityController<IPCAlbumListActivity> album = Robolectric.buildActivity(IPCAlbumListActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), IPCAlbumListActivity.class).putExtra("deviceId", "cam-ed")).create();
        opened.add(album);
        album.get().setEditMode(true);
        album.get().exitEditMode();

        album.start().resume().visible();
        ListView list = album.get().findViewById(R.id.swipe_target);
        assertTrue(CloudSession.idleUntil(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return list.getAdapter().getCount() == 1;
        }));
    }
}
