/*
 * Sets up and starts the device layer built on app-wide singletons. attachContext initialises the
 * product manager and GPB client from AppConfig server settings and clears known devices. It then
 * wires CoAP handling, the command queue, dispatcher, GPB and Bluetooth listeners, with one 16-bit
 * SequenceCounter shared by CoAP and the command queue. loadComponent starts what attachContext
 * configured, and notifyReady registers the event routes for protocol versions 1, 3 and 4.
 */
package com.cydalin.spotmau.coredev;

import android.os.Bundle;
import android.os.SystemClock;

import com.cydalin.common.json.JsonRequest2;
import com.cydalin.spotmau.communication.gpb.GpbClient;
import com.cydalin.spotmau.communication.gpb.ServerConfig;
import com.cydalin.spotmau.communication.gpb.api.IGpbClient;
import com.cydalin.spotmau.coredev.api.DeviceEventListener;
import com.cydalin.spotmau.coredev.api.DeviceNode;
import com.cydalin.spotmau.coredev.api.DeviceResolver;
import com.cydalin.spotmau.coredev.bluetooth.BluetoothManager;
import com.cydalin.spotmau.coredev.command.CommandQueue;
import com.cydalin.spotmau.coredev.command.interfaces.CommandSender;
import com.cydalin.spotmau.coredev.command.impl.ResponseDispatcher;
import com.cydalin.spotmau.coredev.command.impl.SequenceCounter;
import com.cydalin.spotmau.coredev.command2.CoreFactory;
import com.cydalin.spotmau.coredev.coap.CoapManager;
import com.cydalin.spotmau.coredev.coap.extend.CoapPath;
import com.cydalin.spotmau.coredev.coap.payload.EventPayload;
import com.cydalin.spotmau.coredev.coap.payload.VersionInfoRes;
import com.cydalin.spotmau.coredev.coap.v4.payload.ReportEtsPayload;
import com.cydalin.spotmau.coredev.provider.api.CloudApi;
import com.cydalin.spotmau.coredev.devicehttp.DeviceHttpService;
import com.cydalin.spotmau.coredev.devmgr.DeviceCenter;
import com.cydalin.spotmau.coredev.firmware.DevUpgradeManager;
import com.cydalin.spotmau.coredev.hal.dispatch.BluetoothTransferControl;
import com.cydalin.spotmau.coredev.hal.dispatch.CommandDispatcher;
import com.cydalin.spotmau.coredev.product2.ProductManager;
import com.cydalin.spotmau.corecomponent.api.ComponentContext;
import com.cydalin.spotmau.main.ActivityTracker;
import com.cydalin.spotmau.main.App;
import com.cydalin.spotmau.main.AppConfig;
import app.service.ServiceLocator;

/**
 * 设备管理模块
 *
 */
public class CoreDevComponent implements DeviceNode {

    /**
     * Uptime in milliseconds when loadComponent last ran, also handed to DeviceCenter.start under
     * "time_stamp".
     */
    private volatile long lastStartTime;
    /**
     * One DeviceHttpService per component, returned by getState each time.
     */
    final CloudApi dataStore = new DeviceHttpService();


    private void registerUpgradeHandlers() {
        // Version 1 routes pass no event type; the same VersionInfoRes instance is shared by all
        // seven upgrade paths.
        notifyEvent(1, "", null, new EventPayload());
        VersionInfoRes versionInfoRes = new VersionInfoRes();
        notifyEvent(1, "event/upgrd_success", null, versionInfoRes);
        notifyEvent(1, "event/upgrd_failed", null, versionInfoRes);
        notifyEvent(1, "event/start_down", null, versionInfoRes);
        notifyEvent(1, "event/down_success", null, versionInfoRes);
        notifyEvent(1, "event/down_failed", null, versionInfoRes);
        notifyEvent(1, "event/firm_valid_failed", null, versionInfoRes);
        notifyEvent(1, "event/start_upgrd", null, versionInfoRes);
    }

    private void registerV3Handlers() {
        // Version 3 filters device events by a query prefix built from "^firm".
        notifyEvent(3, CoapPath.V3_NOTIFY_DEV_EVENT.getPath(), DeviceEventListener.QueryPrefix.addPrefix("^firm"), new VersionInfoRes());
    }

    private void registerV4Handlers() {
        // Two version 4 routes share one event path and differ only by type "fus" or "fuf"; the
        // attribute route has no type and no payload.
        notifyEvent(4, CoapPath.V4_NOTIFY_DEV_EVENT.getPath(), "fus", new ReportEtsPayload());
        notifyEvent(4, CoapPath.V4_NOTIFY_DEV_EVENT.getPath(), "fuf", new ReportEtsPayload());
        notifyEvent(4, CoapPath.V4_NOTIFY_DEV_ATTR.getPath(), null, null);
    }

    private void registerHalListeners() {
        DeviceCenter center = DeviceCenter.getInstance();
        // Each CommandDispatcher setter gets a DeviceCenter listener in the pairing written here,
        // e.g. setMsgListener receives getCoapStateListener.
        CommandDispatcher.getInstance().setNotifyListener(center.getCoapDataListener());
        CommandDispatcher.getInstance().setOnlineListener(center.getCoapListener());
        CommandDispatcher.getInstance().setMsgListener(center.getCoapStateListener());
        CommandDispatcher.getInstance().setStateListener(center.getCoapNotifyListener());
    }

    private void registerStatusListener() {
        BluetoothManager.getInstance().setDataListener(BluetoothTransferControl.getInstance());
    }

    private void registerGpbListeners() {
        final IGpbClient gpbClient = GpbClient.getInstance();
        gpbClient.setDataListener(CommandDispatcher.getInstance());
        gpbClient.setDataListener(BluetoothTransferControl.getInstance());
        // The cast needs DeviceCenter's singleton to implement IGpbClient.ErrorListener, else a
        // ClassCastException is thrown here.
        gpbClient.setErrorListener((IGpbClient.ErrorListener) DeviceCenter.getInstance());
    }

    @Override
    public void attachContext(ComponentContext context) {
        ProductManager.Companion.getInstance().init(context.application);

        AppConfig config = App.getInstance().getConfig();
        // Server settings go into ServerConfig before the GPB client init call that follows.
        ServerConfig.getInstance().setAccount(config.getTalk1Host());
        ServerConfig.getInstance().setHost(config.getTalk2Host());
        ServerConfig.getInstance().setPort(config.getServerPort());
        ServiceLocator.getGpbClient().init(context.application);


        // Device list is emptied on every attach.
        DeviceCenter.getInstance().clearDevices();

        ActivityTracker.getInstance().addListener(DeviceCenter.getInstance());
        // Passed to both CoAP and command setup so their sequence numbers come from one 16-bit
        // counter.
        SequenceCounter counter = SequenceCounter.create16Bit();
        registerCoapHandlers(counter);
        registerCommandHandlers(counter);
        registerHalListeners();
        registerGpbListeners();
        registerStatusListener();
    }

    @Override
    public void loadComponent(ComponentContext context) {
        // Stored before the bundle is built so the field and the bundle carry the same value.
        this.lastStartTime = SystemClock.uptimeMillis();

        Bundle bundle = new Bundle();
        bundle.putLong("time_stamp", lastStartTime);
        DeviceCenter.getInstance().start(bundle);

        // Starts the queue that registerCommandHandlers set up during attachContext.
        CommandQueue.getInstance().start();

        DevUpgradeManager.getInstance().register();
    }

    @Override
    public CloudApi getState() {
        return dataStore;
    }

    /**
     * Left empty; setup happens in attachContext and start-up in loadComponent.
     */
    @Override
    public void initialize() {

    }

    private void registerCommandHandlers(SequenceCounter counter) {
        ResponseDispatcher commandDispatcher =
                new ResponseDispatcher(CoreFactory.getMainHandler());
        // Configures the CommandQueue singleton with a fresh queue, a dispatcher bound to the main
        // handler, and the shared counter.
        CommandQueue.getInstance().setup(new com.cydalin.spotmau.coredev.command.impl.CommandQueue(), commandDispatcher, counter);
    }

    @Override
    public void notifyReady() {
        // Registers the version 1, 3 and 4 event routes, each through notifyEvent.
        registerUpgradeHandlers();
        registerV3Handlers();
        registerV4Handlers();
    }

    private void registerCoapHandlers(SequenceCounter counter) {
        CoapManager coapMgr = CoapManager.getInstance();
        // CoapManager and DeviceCenter are linked both ways: CoapManager takes DeviceCenter's
        // commander as a listener, and DeviceCenter takes CoapManager as an operation listener.
        coapMgr.init(counter);
        coapMgr.setExecutor(App.getInstance().getExecutor());
        coapMgr.addListener(DeviceCenter.getInstance().getCoapCommander());
        DeviceCenter.getInstance().addOperationListener(coapMgr);
    }

    @Override
    public void bindDevice(int deviceType, DeviceResolver creator) {
        // Delegates the creator for deviceType to ProductManager.
        ProductManager.Companion.getInstance().bindDeviceCreator(deviceType, creator);
    }

    @Override
    public void notifyEvent(int tver, String uri, String eventType, JsonRequest2 dataFactory) {
        // Every route registration in this class ends here, forwarded unchanged to CoapManager.
        CoapManager.getInstance().notifyEvent(tver, uri, eventType, dataFactory);
    }
}
