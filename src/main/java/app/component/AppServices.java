/*
 * Static shortcuts that reach through the AppComponentsImpl singleton to the manager objects held
 * inside each component. Each call resolves the component again through getComponents, and nothing
 * is cached here. Results therefore follow whatever the component registry holds at the moment of
 * the call. The methods after the getters are extra names that only delegate.
 */
package app.component;

import com.cydalin.smessage.api.MessageManager;
import com.cydalin.spotmau.coredev.provider.api.CloudApi;
import com.cydalin.spotmau.family.api.FamilyService;
import com.cydalin.spotmau.scene.control.SceneController;
import com.cydalin.spotmau.user.UserApi;
import com.cydalin.spotmau.zone.manager.ZoneManager;

import app.component.impl.AppComponentsImpl;

/**
 * 使用原则：
 * 1、定义全局的类或者接口
 * 2、具体实现由对应的模块提供
 */
public class AppServices {

    public static CloudApi getDeviceService(){
        // Returns the CloudApi that the core-device component exposes through getState.
        return getComponents().getCoreDevService().getState();
    }

    /**
     * 获取家庭账户管理
     */
    public static FamilyService getFamilyManager(){
        return getComponents().getFamilyService().getFamilyService();
    }


    /**
     * 获取家庭设备管理
     */
    public static ZoneManager getFamilyDeviceService(){
        // Two hops: from the family component to its FamilyService, then from there to the
        // ZoneManager through getAccountManager.
        return getFamilyManager().getAccountManager();
    }

    /**
     * 获取消息管理
     */
    public static MessageManager getMessageManager(){
        return getComponents().getMessageService().getMessageManager();
    }

    /**
     * Every static getter in this class goes through this, and it always returns the same
     * singleton.
     */
    public static AppComponents getComponents(){
        return AppComponentsImpl.getInstance();
    }

    /**
     * 获取家庭数据
     * */
    public static SceneController getDeviceDataService() {
        // The SceneController also comes from the FamilyService, through getDeviceManager.
        return getFamilyManager().getDeviceManager();
    }
    public static UserApi getUserManager(){
        return getComponents().getUserService().getUserManager();
    }

    /*
     * Other names callers use for the getters above.
     */

    public static SceneController getSceneManager() {
        return getDeviceDataService();
    }

    public static SceneController sceneManager() {
        return getDeviceDataService();
    }

    public static SceneController getSceneService() {
        return getDeviceDataService();
    }

    public static ZoneManager zoneManager() {
        return getFamilyDeviceService();
    }

    public static UserApi userManager() {
        return getUserManager();
    }

}
