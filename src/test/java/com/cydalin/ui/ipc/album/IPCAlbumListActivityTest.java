package com.cydalin.ui.ipc.album;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import com.cydalin.common.ResultCallback;
import com.cydalin.core.hal.bean.AdapterType;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.coredev.devmgr.DeviceCenter;
import com.cydalin.spotmau.coredev.hal.DeviceConnectState;
import com.cydalin.spotmau.coredev.hal.RemoteAdapter;
import com.cydalin.spotmau.dev.ipc.bean.GetMdbRecordsReq;
import com.cydalin.spotmau.dev.ipc.bean.GetMdbRecordsRes;
import com.cydalin.spotmau.dev.ipc.bean.MdbRecordInfo;
import com.cydalin.spotmau.dev.ipc.bean.RecordListProvider;
import com.cydalin.spotmau.dev.ipc.bean.RecordsRequestMarker;
import com.cydalin.spotmau.dev.ipc.device.MdbIpcDevice;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class IPCAlbumListActivityTest {

    /** A door bell of the device list whose SD card holds two clips of one day. */
    static class BellWithClips extends MdbIpcDevice {
        final List<RecordsRequestMarker> asked = new ArrayList<>();

        BellWithClips() {
            super("mdb-al", 2611);
        }

        @Override
        public void reqSpotmauRecords(RecordsRequestMarker marker, ResultCallback<RecordListProvider> callback) {
            asked.add(marker);
            GetMdbRecordsRes res = new GetMdbRecordsRes();
            res.files = new ArrayList<>();
            for (int i = 1; i <= 2; i++) {
                MdbRecordInfo clip = new MdbRecordInfo();
                clip.path = "/sdcard1/rec/clip" + i + ".mp4";
                clip.capt_time = 1765000000000L + i * 60000L;
                res.files.add(clip);
            }
            callback.onResultCallback(asked.size() == 1 ? 200 : -1, asked.size() == 1 ? res : null);
        }
    }

    @After
    public void tearDown() {
        shadowOf(Looper.getMainLooper()).idle();
        DeviceCenter.getInstance().clearDevices();
    }

    @Test
    public void albumAsksTheCameraForItsRecordsAndListsThem() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        BellWithClips bell = new BellWithClips();
        bell.name = "Front bell";
        bell.addChannel(new RemoteAdapter(bell));
        DeviceCenter.getInstance().addDevice(bell);
        bell.setDeviceConnectState(AdapterType.Remote, DeviceConnectState.Connected);
        // As AppNavigator.openIpcAlbum opens it from the camera screen.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), IPCAlbumListActivity.class).putExtra("deviceId", "mdb-al");
        IPCAlbumListActivity activity = Robolectric.buildActivity(IPCAlbumListActivity.class, intent).setup().get();

        ListView list = activity.findViewById(R.id.swipe_target);
        for (long end = System.currentTimeMillis() + 10000; list.getAdapter().getCount() == 0 && System.currentTimeMillis() < end; Thread.sleep(10)) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertTrue(bell.asked.get(0) instanceof GetMdbRecordsReq);
        assertEquals(1, list.getAdapter().getCount());
    }
}
