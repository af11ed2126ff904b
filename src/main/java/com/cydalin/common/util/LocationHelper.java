package com.cydalin.common.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.LocationManager;
import android.os.Build;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Watches the phone's location service (which wifi scans and SSID reads need) and tells its
 * callbacks when it is switched on or off. Watching starts with the first callback and ends with
 * stop / unregister / release.
 */
public class LocationHelper {
    private final Context context;
    private final List<LocationCallback> callbacks = new CopyOnWriteArrayList<>();
    private BroadcastReceiver receiver;
    private boolean lastEnabled;

    public LocationHelper(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    private static LocationManager manager(Context context) {
        return (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    /**
     * True when the location service is on.
     */
    public boolean isLocationEnabled(Context context) {
        LocationManager lm = manager(context);
        if (lm == null) {
            return false;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            return lm.isLocationEnabled();
        }
        return lm.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

    /**
     * True when the GPS provider is on.
     */
    public boolean isGpsEnabled(Context context) {
        LocationManager lm = manager(context);
        return lm != null && lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    public void setCallback(LocationCallback callback) {
        callbacks.clear();
        addCallback(callback);
    }

    public void addCallback(LocationCallback callback) {
        if (callback != null && !callbacks.contains(callback)) {
            callbacks.add(callback);
        }
        startWatching();
    }

    public void register(LocationCallback callback) {
        addCallback(callback);
    }

    private synchronized void startWatching() {
        if (receiver != null) {
            return;
        }
        lastEnabled = isLocationEnabled(context);
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                onProvidersChanged();
            }
        };
        context.registerReceiver(receiver, new IntentFilter(LocationManager.PROVIDERS_CHANGED_ACTION));
    }

    void onProvidersChanged() {
        boolean enabled = isLocationEnabled(context);
        if (enabled == lastEnabled) {
            return;
        }
        lastEnabled = enabled;
        for (LocationCallback cb : callbacks) {
            cb.onGpsStateChanged(enabled);
        }
    }

    public synchronized void stop() {
        if (receiver != null) {
            try {
                context.unregisterReceiver(receiver);
            } catch (IllegalArgumentException e) {
                Logger.w("LocationHelper", "stop: " + e);
            }
            receiver = null;
        }
    }

    public void unregister() {
        stop();
    }

    public void release() {
        stop();
        callbacks.clear();
    }

    /**
     * Told when the location service is switched on or off. Implementers override one of these;
     * each passes the news on to the next, so whichever one is overridden hears it once.
     */
    public interface LocationCallback {
        default void onGpsStateChanged(boolean enabled) {
            onLocationEnabledChanged(enabled);
        }

        default void onLocationEnabledChanged(boolean enabled) {
            onLocationStatusChanged(enabled);
        }

        default void onLocationStatusChanged(boolean enabled) {
            onLocationCheck(enabled);
        }

        default void onLocationCheck(boolean enabled) {
        }
    }
}
