/*
 * Exercises DeviceManager.describePackage, which picks the end time shown for a device's cloud
 * package from its pending records. It also covers the LAN search of DeviceFind and ProductType's
 * device factory. For the LAN search, the finder is pointed at a loopback UDP socket through a
 * system property that is in place only while App initialises. Two searches then run on one
 * finder, and each is awaited until it finishes.
 */
package com.cydalin.business.device2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.service.flavor.FlavorConfig;

import com.cydalin.business.cloudstore.model.CloudStoreRecord;
import com.cydalin.business.cloudstore.model.DeviceCloudStoreInfo;
import com.cydalin.business.device.impl.DeviceFind;
import com.cydalin.business.device.interfaces.IDeviceFind;
import com.cydalin.business.device.ipc.bean.YooseeIPC;
import com.cydalin.business.product.bean.ProductType;
import com.cydalin.core.hal.bean.Device;
import com.cydalin.exception.BaseRuntimeException;
import com.cydalin.spotmau.main.App;
import com.cydalin.spotmau.user.CloudSession;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DeviceManagerTest {

    /**
     * Builds a cloud store record with only status, validity kind and end time set, the fields
     * these cases vary.
     */
    private static CloudStoreRecord record(String status, String validTime, String end) {
        CloudStoreRecord r = new CloudStoreRecord();
        r.setStatus(status);
        r.setValid_time(validTime);
        r.setEnd_time(end);
        return r;
    }

    @Test
    public void packageRunsUntilTheLatestPendingTimedRecord() {
        DeviceCloudStoreInfo device = new DeviceCloudStoreInfo();
        device.end_time = "2027-01-01 00:00:00";
        List<CloudStoreRecord> records = new ArrayList<>();
        records.add(record("pending", "month", "2027-06-01 00:00:00"));
        records.add(record("pending", "forever", "2099-01-01 00:00:00"));
        records.add(record("done", "month", "2028-01-01 00:00:00"));
        records.add(record("pending", "month", "2027-03-01 00:00:00"));

        // The expected result shows which records count: the "done" record (2028) and the pending
        // "forever" record (2099) are passed over. Of the pending "month" records, the later one,
        // 2027-06-01, beats both 2027-03-01 and the device's own 2027-01-01.
        assertEquals("2027-06-01 00:00:00", DeviceManager.getInstance().describePackage(device, records));
        // without pending timed records the device's own end time holds
        assertEquals("2027-01-01 00:00:00", DeviceManager.getInstance().describePackage(device, new ArrayList<CloudStoreRecord>()));
    }

    @Test
    public void aPendingRecordWithoutEndTimeDoesNotHideTheLatestOne() {
        DeviceCloudStoreInfo device = new DeviceCloudStoreInfo();
        device.end_time = "2027-01-01 00:00:00";
        List<CloudStoreRecord> records = new ArrayList<>();
        records.add(record("pending", "month", null));
        records.add(record("pending", "month", "2027-06-01 00:00:00"));

        // The pending record with a null end time comes first, yet the later record's 2027-06-01
        // is still expected, so a null end time must be skipped rather than end the search or
        // replace the result.
        assertEquals("2027-06-01 00:00:00", DeviceManager.getInstance().describePackage(device, records));
    }

    @Test
    public void aSecondLanSearchOfTheSameFinderSendsAndRunsToItsEnd() throws Exception {
        List<List<Device>> finished = new ArrayList<>();
        // Binding to loopback on port 0 lets the system pick a free port; the five-second timeout
        // makes receive throw instead of hanging if no probe arrives.
        DatagramSocket lan = new DatagramSocket(0, InetAddress.getLoopbackAddress());
        lan.setSoTimeout(5000);
        // The port is only known once the socket is bound, so the property is set just before
        // initialize and cleared right after, keeping it out of later tests.
        System.setProperty("flavor.deviceFindHost", "127.0.0.1:" + lan.getLocalPort());
        App.getInstance().initialize(RuntimeEnvironment.getApplication(), 1, new FlavorConfig());
        System.clearProperty("flavor.deviceFindHost");
        DeviceFind find = new DeviceFind();
        find.setOnDeviceFindListener(new IDeviceFind.OnDeviceFindListener() {
            public void onDeviceFound(Device dev) {
            }

            public void onDeviceFindFinished(List<Device> list) {
                finished.add(list);
            }

            public void onDeviceFindExceptionCaught(BaseRuntimeException e) {
            }
        });
        // A 1.5-second search window keeps each of the two rounds short.
        find.setFindDuration(1500);
        for (int search = 1; search <= 2; search++) {
            find.startFind("0");
            // Blocks until the finder's probe reaches the socket, which shows that each round
            // sends, including the second round on the same finder.
            lan.receive(new DatagramPacket(new byte[512], 512));
            // A fresh effectively final copy of the loop counter, since the lambda below cannot
            // capture search itself.
            int searches = search;
            // Waits for this round's finished callback; the assert then requires exactly one
            // callback per round, so a second search that never finishes or reports twice fails.
            CloudSession.idleUntil(() -> finished.size() >= searches);
            assertEquals(search, finished.size());
        }
        lan.close();
    }

    @Test
    public void aDeviceOfTheFirstCameraTypeIsBuiltAsThatCamera() {
        // createDevice with id cam-1 and type code 2500 must build a YooseeIPC.
        assertTrue(ProductType.createDevice("cam-1", 2500) instanceof YooseeIPC);
    }
}
