/*
 * Declares the app-wide access point for the feature components. initialize wires them up, and
 * seven abstract getters return one component each. Every default method is an alias that forwards
 * to one of those getters and adds no behaviour of its own. An implementation therefore has to
 * supply only the eight abstract methods.
 */
package app.component;

import android.app.Application;

import com.cydalin.asr.api.VoiceController;
import com.cydalin.business.component.AdvertComponent;
import com.cydalin.smessage.api.MessageComponent;
import com.cydalin.spotmau.coredev.api.DeviceNode;
import com.cydalin.spotmau.family.api.FamilyComponent;
import com.cydalin.spotmau.main.App;
import com.cydalin.spotmau.upgrade.api.UpgradeService;
import com.cydalin.spotmau.user.api.UserComponent;

/**
 * ******************************************************
 *
 *
 * Description : 内部组件管理对外暴露方法
 * ******************************************************
 */
public interface AppComponents {
    /**
     * In the shown implementation, the getters return registered instances only after this has
     * run; before that, each call builds a fresh object.
     */
    void initialize(Application application, App app);

    /**
     * 获取广告组件提供的功能
     */
    AdvertComponent getBusinessService();

    FamilyComponent getFamilyService();

    UpgradeService getUpgradeService();

    VoiceController getAsrService();

    DeviceNode getCoreDevService();

    UserComponent getUserService();

    MessageComponent getMessageService();

    /*
     * Other names callers use for the getters above.
     */

    default UserComponent getUserManager() {
        // Aliases call the getter instead of holding their own reference, so an override of
        // getUserService is seen through all four user aliases.
        return getUserService();
    }

    default UserComponent getUserComponent() {
        return getUserService();
    }

    default UserComponent getUserModule() {
        return getUserService();
    }

    default UserComponent getUserState() {
        return getUserService();
    }

    /**
     * The business component, which also holds the cloud store.
     */
    default AdvertComponent getBusiness() {
        return getBusinessService();
    }

    default AdvertComponent getBusinessModule() {
        return getBusinessService();
    }

    default AdvertComponent getServiceComponent() {
        return getBusinessService();
    }

    default AdvertComponent getCloudServices() {
        return getBusinessService();
    }

    /**
     * Forwards to getBusinessService, so it returns the same object as getBusiness, not the one
     * from getFamilyService.
     */
    default AdvertComponent getFamilyManager() {
        return getBusinessService();
    }

    default UpgradeService getUpgradeApi() {
        return getUpgradeService();
    }

    default UpgradeService getUpgradeInfo() {
        return getUpgradeService();
    }

    default UpgradeService getVersionManager() {
        return getUpgradeService();
    }

    /**
     * Forwards to getUpgradeService, so it returns the same object as getUpgradeApi, not the one
     * from getMessageService.
     */
    default UpgradeService getMessageManager() {
        return getUpgradeService();
    }

    default VoiceController getAsrComponent() {
        return getAsrService();
    }
}
