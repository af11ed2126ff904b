/*
 * Robolectric tests of the trip-track screen's Wi-Fi picker: tapping the Wi-Fi row sets
 * isScanning, and the scan-results broadcast clears it and shows a dialog listing networks.
 * ResourceUtils is given the application before each test.
 */
package com.cydalin.ui.settings.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.cydalin.common.util.ResourceUtils;
import com.cydalin.spotmau.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class TripTrackActivityTest {

    @Before
    public void setUp() {
        ResourceUtils.init(RuntimeEnvironment.getApplication());
    }

    @Test
    public void finishedScanShowsTheNetworkList() {
        Context app = RuntimeEnvironment.getApplication();
        ((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(true);
        TripTrackActivity activity = Robolectric.buildActivity(TripTrackActivity.class).setup().get();

        activity.findViewById(R.id.wifiContainer).performClick();
        assertTrue(activity.isScanning);

        // The broadcast reaches its receiver only when the main looper is idled on the next line.
        app.sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        shadowOf(Looper.getMainLooper()).idle();

        Dialog list = ShadowDialog.getLatestDialog();
        assertNotNull(list.findViewById(R.id.wifiListView));
        assertTrue(list.isShowing());
        // The scan counts as over once the list is shown.
        assertTrue(!activity.isScanning);
    }

    @Test
    public void aSavedNetworkStoredWithoutQuotesShowsItsWholeName() {
        Context app = RuntimeEnvironment.getApplication();
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        wifi.setWifiEnabled(true);
        WifiConfiguration saved = new WifiConfiguration();
        // The SSID is stored without the surrounding quotes Android normally keeps, and the row
        // must show it unchanged, so no character may be dropped from either end.
        saved.SSID = "486f6d65";
        wifi.addNetwork(saved);
        TripTrackActivity activity = Robolectric.buildActivity(TripTrackActivity.class).setup().get();

        activity.findViewById(R.id.wifiContainer).performClick();
        app.sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        shadowOf(Looper.getMainLooper()).idle();

        ListView list = ShadowDialog.getLatestDialog().findViewById(R.id.wifiListView);
        // Builds the first row straight from the list's adapter, with no recycled view.
        TextView row = list.getAdapter().getView(0, null, list).findViewById(R.id.tv_selectwifi_ssid);
        assertEquals("486f6d65", row.getText().toString());
    }
}
