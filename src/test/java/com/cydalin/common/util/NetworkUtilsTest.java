/*
 * Feeds fake active networks to Robolectric's connectivity service and checks what NetworkUtils
 * and NetworkStateUtils report for mobile, for Wi-Fi and for disconnected Wi-Fi. Also checks the
 * conversion of an int address to dotted text.
 */
package com.cydalin.common.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class NetworkUtilsTest {

    /**
     * Replaces the active network in the shadow ConnectivityManager. The detailed and coarse
     * states are set together so both readings agree, while subtype 0 and available true stay
     * fixed.
     */
    private void activeNetwork(int type, boolean connected) {
        Context context = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = ShadowNetworkInfo.newInstance(
                connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                type, 0, true, connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
        shadowOf(cm).setActiveNetworkInfo(info);
    }

    @Test
    public void readsTheActiveNetworkOfTheConnectivityService() {
        Context context = RuntimeEnvironment.getApplication();
        // Done before any check, since getNetType and getNetworkType below are called without a
        // context.
        ResourceUtils.init(context);

        activeNetwork(ConnectivityManager.TYPE_MOBILE, true);
        assertTrue(NetworkUtils.isNetworkAvailable(context));
        assertTrue(NetworkUtils.isMobileNetwork(context));
        assertFalse(NetworkUtils.isWifiConnected(context));
        assertEquals(ConnectivityManager.TYPE_MOBILE, NetworkUtils.getNetType());

        activeNetwork(ConnectivityManager.TYPE_WIFI, true);
        assertTrue(NetworkUtils.isWifiConnected(context));
        assertEquals(NetworkStateUtils.NETWORK_WIFI, NetworkStateUtils.getNetworkType());

        // A Wi-Fi network that is present but disconnected counts as no network: unavailable, with
        // -1 as the type.
        activeNetwork(ConnectivityManager.TYPE_WIFI, false);
        assertFalse(NetworkUtils.isNetworkAvailable(context));
        assertEquals(-1, NetworkUtils.getNetType());
    }

    @Test
    public void dhcpAddressesAreLittleEndian() {
        // The lowest byte comes first: 0xC0 is 192, 0xA8 is 168, then 0x01 twice, giving
        // 192.168.1.1.
        assertEquals("192.168.1.1", NetworkUtils.intToIp(0x0101A8C0));
    }
}
