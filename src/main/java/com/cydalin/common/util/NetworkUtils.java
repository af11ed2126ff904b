package com.cydalin.common.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * Network state read from the system services (connectivity, wifi, telephony) and the
 * network interfaces.
 */
public final class NetworkUtils {
    /** Wifi security kinds returned by getWifiSecurity. */
    public static final int SECURITY_NONE = 0;
    public static final int SECURITY_WEP = 1;
    public static final int SECURITY_PSK = 2;
    public static final int SECURITY_EAP = 3;

    private static final String UNKNOWN_SSID = "<unknown ssid>";

    private NetworkUtils() {
    }

    private static NetworkInfo activeInfo(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getApplicationContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    private static WifiManager wifiManager(Context context) {
        return (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }

    public static boolean isNetworkAvailable(Context context) {
        NetworkInfo info = activeInfo(context);
        return info != null && info.isConnected();
    }

    public static boolean isNetworkConnected(Context context) {
        return isNetworkAvailable(context);
    }

    public static boolean isConnected(Context context) {
        return isNetworkAvailable(context);
    }

    /**
     * True when the active network is a connected wifi.
     */
    public static boolean isWifiConnected(Context context) {
        NetworkInfo info = activeInfo(context);
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    public static boolean isWifi(Context context) {
        return isWifiConnected(context);
    }

    /**
     * True when the wifi interface is connected, whatever network is the active one.
     */
    public static boolean isWifiInterfaceConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getApplicationContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return false;
        }
        NetworkInfo info = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        return info != null && info.isConnected();
    }

    public static boolean isMobileNetwork(Context context) {
        NetworkInfo info = activeInfo(context);
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_MOBILE;
    }

    public static boolean isWifiEnabled(Context context) {
        WifiManager wm = wifiManager(context);
        return wm != null && wm.isWifiEnabled();
    }

    /**
     * The ConnectivityManager type of the connected network (TYPE_WIFI is 1, TYPE_MOBILE 0), or -1
     * with none; AppConfig puts it in the user agent as NET/n.
     */
    public static int getNetType() {
        Context context = ResourceUtils.getContext();
        if (context == null) {
            return -1;
        }
        NetworkInfo info = activeInfo(context);
        return info == null || !info.isConnected() ? -1 : info.getType();
    }

    private static WifiInfo connectionInfo(Context context) {
        WifiManager wm = wifiManager(context);
        return wm == null ? null : wm.getConnectionInfo();
    }

    /**
     * The SSID as the system gives it (with quotes for UTF-8 names), or null without wifi.
     */
    public static String getRawSsid(Context context) {
        if (!isWifiInterfaceConnected(context)) {
            return null;
        }
        WifiInfo info = connectionInfo(context);
        if (info == null) {
            return null;
        }
        String ssid = info.getSSID();
        if (ssid == null || UNKNOWN_SSID.equals(ssid)) {
            return null;
        }
        return ssid;
    }

    /**
     * The name of the connected wifi without quotes, or null without wifi.
     */
    public static String getWifiSsid(Context context) {
        String ssid = getRawSsid(context);
        if (ssid != null && ssid.length() >= 2 && ssid.startsWith("\"") && ssid.endsWith("\"")) {
            ssid = ssid.substring(1, ssid.length() - 1);
        }
        return ssid;
    }

    public static String getWifiSSID(Context context) {
        return getWifiSsid(context);
    }

    public static String getSsid(Context context) {
        return getWifiSsid(context);
    }

    public static String getCurrentSsid(Context context) {
        return getWifiSsid(context);
    }

    /**
     * The BSSID of the connected wifi (it names the router), or null without wifi.
     */
    public static String getCurrentWifi(Context context) {
        if (!isWifiInterfaceConnected(context)) {
            return null;
        }
        WifiInfo info = connectionInfo(context);
        return info == null ? null : info.getBSSID();
    }

    public static String getGatewayId(Context context) {
        return getCurrentWifi(context);
    }

    /**
     * The gateway address of the wifi ("a.b.c.d"), or null without wifi.
     */
    public static String getGateway(Context context) {
        if (!isWifiInterfaceConnected(context)) {
            return null;
        }
        WifiManager wm = wifiManager(context);
        DhcpInfo dhcp = wm == null ? null : wm.getDhcpInfo();
        if (dhcp == null || dhcp.gateway == 0) {
            return null;
        }
        return intToIp(dhcp.gateway);
    }

    /**
     * Security of the connected wifi as seen in the scan results: SECURITY_NONE, _WEP, _PSK or
     * _EAP; SECURITY_NONE when unknown.
     */
    public static int getWifiSecurity(Context context) {
        WifiManager wm = wifiManager(context);
        WifiInfo info = connectionInfo(context);
        if (wm == null || info == null || info.getBSSID() == null) {
            return SECURITY_NONE;
        }
        List<ScanResult> results;
        try {
            results = wm.getScanResults();
        } catch (SecurityException e) {
            return SECURITY_NONE;
        }
        if (results == null) {
            return SECURITY_NONE;
        }
        for (ScanResult r : results) {
            if (info.getBSSID().equalsIgnoreCase(r.BSSID)) {
                String caps = r.capabilities == null ? "" : r.capabilities;
                if (caps.contains("EAP")) {
                    return SECURITY_EAP;
                }
                if (caps.contains("PSK") || caps.contains("SAE")) {
                    return SECURITY_PSK;
                }
                if (caps.contains("WEP")) {
                    return SECURITY_WEP;
                }
                return SECURITY_NONE;
            }
        }
        return SECURITY_NONE;
    }

    /**
     * The first IPv4 address of an interface that is up and no loopback, or null.
     */
    public static String getLocalIpAddress() {
        try {
            for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                if (!nif.isUp() || nif.isLoopback()) {
                    continue;
                }
                for (InetAddress addr : Collections.list(nif.getInetAddresses())) {
                    if (addr instanceof Inet4Address && !addr.isLoopbackAddress()) {
                        return addr.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
            Logger.e("NetworkUtils", "getLocalIpAddress: " + e);
        }
        return null;
    }

    public static String getIp() {
        return getLocalIpAddress();
    }

    public static String getIpAddress() {
        return getLocalIpAddress();
    }

    /**
     * The hardware address of the wifi interface ("aa:bb:..."), or the one the wifi service
     * reports, or null.
     */
    public static String getMacAddress(Context context) {
        try {
            NetworkInterface nif = NetworkInterface.getByName("wlan0");
            byte[] mac = nif == null ? null : nif.getHardwareAddress();
            if (mac != null && mac.length > 0) {
                StringBuilder sb = new StringBuilder();
                for (byte b : mac) {
                    if (sb.length() > 0) {
                        sb.append(':');
                    }
                    sb.append(String.format(Locale.US, "%02x", b));
                }
                return sb.toString();
            }
        } catch (Exception e) {
            Logger.e("NetworkUtils", "getMacAddress: " + e);
        }
        WifiInfo info = connectionInfo(context);
        return info == null ? null : info.getMacAddress();
    }

    /**
     * The device id of the phone; null when the permission is missing or there is no telephony.
     */
    public static String getImei(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String id = tm == null ? null : tm.getDeviceId();
            return TextUtils.isEmpty(id) ? null : id;
        } catch (SecurityException e) {
            Logger.w("NetworkUtils", "getImei: " + e);
            return null;
        }
    }

    /**
     * An address held little-endian in an int, as DhcpInfo keeps it, as "a.b.c.d".
     */
    public static String intToIp(int ip) {
        return (ip & 0xFF) + "." + ((ip >> 8) & 0xFF) + "." + ((ip >> 16) & 0xFF) + "." + ((ip >> 24) & 0xFF);
    }
}
