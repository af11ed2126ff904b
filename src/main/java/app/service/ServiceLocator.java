/*
 * Static access point for shared services: each getter returns an interface backed by a concrete
 * singleton or provider, so callers never reference the implementations directly. The settings
 * getter chooses the encrypted or the plain settings store from its flag, while the other getters
 * take no arguments.
 */
package app.service;

import com.cydalin.spotmau.Log.LogManagerImpl;
import com.cydalin.spotmau.Log.api.LogCallback;
import com.cydalin.spotmau.cache2.AppSettingProvider;
import com.cydalin.spotmau.collection.KeyValueListener;
import com.cydalin.spotmau.collection.UsageWorkScheduler;
import com.cydalin.spotmau.communication.gpb.GpbClient;
import com.cydalin.spotmau.communication.gpb.api.IGpbClient;
import com.cydalin.spotmau.settings.interfaces.IAppSettingManager;

public class ServiceLocator {

    public static IAppSettingManager getSettingManager(boolean encrypt) {
        IAppSettingManager settingManager = encrypt ?
                AppSettingProvider.getEncryptedSettings() :
                AppSettingProvider.getSettings();
        return settingManager;
    }

    public static IGpbClient getGpbClient() {
        return GpbClient.getInstance();
    }

    public static KeyValueListener getCollector() {
        return UsageWorkScheduler.getInstance();
    }

    public static LogCallback getLogger() {
        return LogManagerImpl.getInstance();
    }
}
