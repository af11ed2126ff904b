/*
 * Implements AppComponents as a lazily created singleton backed by ComponentRegistry. initialize
 * registers fourteen module instances, each under its interface class as the key. It then attaches
 * a ComponentContext built from the Application and the App singleton. Each getter looks its
 * component up by interface class. If nothing is registered under that key, for example before
 * initialize has run, the getter builds a new instance and returns it without registering it. Such
 * calls therefore get a separate object every time.
 */
package app.component.impl;

import android.app.Application;

import app.component.AppComponents;
import com.cydalin.asr.AsrModule;
import com.cydalin.asr.api.VoiceController;
import com.cydalin.business.BusinessModule;
import com.cydalin.business.component.AdvertComponent;
import com.cydalin.smessage.MessageComponentImpl;
import com.cydalin.smessage.api.MessageComponent;
import com.cydalin.spotmau.corecomponent.api.ComponentContext;
import com.cydalin.spotmau.corecomponent.api.ComponentRegistry;
import com.cydalin.spotmau.coredev.CoreDevComponent;
import com.cydalin.spotmau.coredev.api.DeviceNode;
import com.cydalin.spotmau.dev.DevModule;
import com.cydalin.spotmau.dev.api.DevModuleApi;
import com.cydalin.spotmau.dev.cbox.CBoxModule;
import com.cydalin.spotmau.dev.cbox.api.CBoxApi;
import com.cydalin.spotmau.dev.door.DoorLockModule;
import com.cydalin.spotmau.dev.door.api.DoorlockApi;
import com.cydalin.spotmau.dev.ipc.IpcDeviceRegistrar;
import com.cydalin.spotmau.dev.ipc.listener.IPCService;
import com.cydalin.spotmau.dev.sensor.register.SensorRegistry;
import com.cydalin.spotmau.dev.devicelog.DeviceLogService;
import com.cydalin.spotmau.dev.smartdoor.SmartDoorModule;
import com.cydalin.spotmau.dev.lock.api.LockService;
import com.cydalin.spotmau.family.FamilyComponentImpl;
import com.cydalin.spotmau.family.api.FamilyComponent;
import com.cydalin.spotmau.main.App;
import com.cydalin.spotmau.middle.MiddleComponentImpl;
import com.cydalin.spotmau.middle.api.MiddleComponent;
import com.cydalin.spotmau.upgrade.UpgradeDelegate;
import com.cydalin.spotmau.upgrade.api.UpgradeService;
import com.cydalin.spotmau.user.UserComponentImpl;
import com.cydalin.spotmau.user.api.UserComponent;

/**
 * ******************************************************
 * <p>
 * <p>
 * Description : 内部组件管理
 * ******************************************************
 */
public class AppComponentsImpl implements AppComponents{

    /**
     * The holder class is initialized only on the first call to getInstance, and the JVM's class
     * initialization makes that creation happen once, even across threads.
     */
    private static class InstanceHolder{
        static AppComponentsImpl INSTANCE = new AppComponentsImpl();
    }
    public static AppComponents getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * All registrations happen before attach is called. The app parameter is not read; the context
     * takes App.getInstance() instead.
     */
    @Override
    public void initialize(Application application, App app){

        //添加组件
            ComponentRegistry.addComponent(DeviceNode.class, new CoreDevComponent());
            ComponentRegistry.addComponent(DevModuleApi.class, new DevModule());
            ComponentRegistry.addComponent(IPCService.class, new IpcDeviceRegistrar());
            // Lookups go by the key class only, so the object registered under a key does not need
            // a matching name, as with SensorRegistry stored under DeviceLogService.
            ComponentRegistry.addComponent(DeviceLogService.class, new SensorRegistry());
            ComponentRegistry.addComponent(CBoxApi.class, new CBoxModule());
            ComponentRegistry.addComponent(DoorlockApi.class, new DoorLockModule());
            ComponentRegistry.addComponent(UpgradeService.class, new UpgradeDelegate());
            ComponentRegistry.addComponent(UserComponent.class, new UserComponentImpl());
            ComponentRegistry.addComponent(LockService.class, new SmartDoorModule());
            ComponentRegistry.addComponent(FamilyComponent.class, new FamilyComponentImpl());
            ComponentRegistry.addComponent(AdvertComponent.class, new BusinessModule());
            ComponentRegistry.addComponent(VoiceController.class, new AsrModule());
            ComponentRegistry.addComponent(MessageComponent.class, new MessageComponentImpl()); //消息
            ComponentRegistry.addComponent(MiddleComponent.class, new MiddleComponentImpl());
        //绑定组件
            ComponentContext context = new ComponentContext(application, App.getInstance());
            // Takes the context built just above; components registered after this call are not
            // part of that attach.
            ComponentRegistry.attach(context);
    }

    @Override
    public AdvertComponent getBusinessService() {
            // Returns null when no AdvertComponent is registered. The fallback BusinessModule is
            // not added to the registry, so repeated calls before initialize each get a new
            // object.
            AdvertComponent result = ComponentRegistry.getComponent(AdvertComponent.class);
            if (null == result){
                result = new BusinessModule();
            }
            return result;
    }

    @Override
    public FamilyComponent getFamilyService() {
        // Same lookup-then-fallback as getBusinessService; an unregistered FamilyComponentImpl is
        // built on each miss.
        FamilyComponent result = ComponentRegistry.getComponent(FamilyComponent.class);
        if (null == result) {
            result = new FamilyComponentImpl();
        }
        return result;
    }

    @Override
    public UpgradeService getUpgradeService() {
        // On a miss, a new UpgradeDelegate is returned and not stored.
        UpgradeService result = ComponentRegistry.getComponent(UpgradeService.class);
        if (null == result) {
            result = new UpgradeDelegate();
        }
        return result;
    }

    @Override
    public VoiceController getAsrService() {
        VoiceController result =  ComponentRegistry.getComponent(VoiceController.class);
        if (null == result) {
            result = new AsrModule();
        }
        return result;
    }

    @Override
    public DeviceNode getCoreDevService() {
        // AppServices.getDeviceService calls getState on this result. Before initialize, that call
        // lands on a throwaway CoreDevComponent.
        DeviceNode result =  ComponentRegistry.getComponent(DeviceNode.class);
        if (null == result) {
            result = new CoreDevComponent();
        }
        return result;
    }

    @Override
    public UserComponent getUserService() {
        // Backs all four user aliases in AppComponents and AppServices.getUserManager.
        UserComponent result = ComponentRegistry.getComponent(UserComponent.class);
        if (null == result) {
            result = new UserComponentImpl();
        }
        return result;
    }

    @Override
    public MessageComponent getMessageService() {
        // On a miss, a new MessageComponentImpl is built and not stored, so
        // AppServices.getMessageManager then reads from that unregistered instance.
        MessageComponent result = ComponentRegistry.getComponent(MessageComponent.class);
        if (null == result){
            result = new MessageComponentImpl();
        }
        return result;
    }
}
