/*
 * Checks that CheckDeviceInfoListActivity turns the id lists in its intent extras into numbered
 * lines of device names. Online devices go in one text view and offline devices in another, with
 * names looked up in DeviceCenter. The activity also finishes when it has nothing to list. Devices
 * are added to the DeviceCenter singleton before the screen opens and removed in tearDown.
 */
package com.cydalin.ui.device.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import com.cydalin.common.log.SpLogger;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.coredev.coap.payload.PlaceholderDevice;
import com.cydalin.spotmau.coredev.devmgr.DeviceCenter;
import com.cydalin.spotmau.coredev.hal.DeviceBase;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class CheckDeviceInfoListActivityTest {

    @Before
    public void setUp() {
        // PhoneApplication starts the logger; the tests run on the plain Application
        SpLogger.init(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        // DeviceCenter is a singleton for the whole JVM, so devices added in one test would
        // otherwise stay for the next.
        DeviceCenter.getInstance().clearDevices();
    }

    /**
     * Builds a PlaceholderDevice with product id 1001 and sets its name, which is the text the
     * listing shows.
     */
    private static DeviceBase device(String id, String name) {
        PlaceholderDevice device = new PlaceholderDevice(id, 1001);
        device.name = name;
        return device;
    }

    /**
     * The id lists travel as the check_ondev_info and check_offdev_info extras; either may be
     * null, as the empty-case test passes.
     */
    private static CheckDeviceInfoListActivity open(ArrayList<String> online, ArrayList<String> offline) {
        Intent start = new Intent(RuntimeEnvironment.getApplication(), CheckDeviceInfoListActivity.class)
                .putExtra("check_ondev_info", online)
                .putExtra("check_offdev_info", offline);
        return Robolectric.buildActivity(CheckDeviceInfoListActivity.class, start).setup().get();
    }

    /** The check result lists the known devices by name, numbered, under online and offline. */
    @Test
    public void listsOnlineAndOfflineDevicesByName() {
        for (DeviceBase device : Arrays.asList(device("d1", "Hall light"), device("d2", "Front door"),
                device("d3", "Garage"))) {
            DeviceCenter.getInstance().addDevice(device);
        }

        CheckDeviceInfoListActivity activity = open(
                new ArrayList<>(Arrays.asList("d1", "d2")), new ArrayList<>(Arrays.asList("d3")));

        // d1 and d2 resolve to "Hall light" and "Front door", numbered from 1 in list order and
        // joined by a newline; d3 alone gives "1.Garage".
        assertEquals("1.Hall light\n2.Front door",
                ((TextView) activity.findViewById(R.id.online_device_info)).getText().toString());
        assertEquals("1.Garage",
                ((TextView) activity.findViewById(R.id.offline_device_info)).getText().toString());
    }

    /** With nothing to report the screen closes at once. */
    @Test
    public void closesWhenBothListsAreEmpty() {
        // An empty online list with a null offline list is enough for the screen to finish.
        CheckDeviceInfoListActivity activity = open(new ArrayList<String>(), null);

        assertTrue(activity.isFinishing());
    }
}
