/*
 * Connects the IPC module to the component framework. initialize binds IPCService to DeviceNode,
 * loadComponent starts IpcManager's worker, attachContext installs resolvers that build a device
 * object for each category, and notifyReady registers event names and paths with payload objects
 * on the device node. attachContext and notifyReady fetch the DeviceNode from ComponentRegistry,
 * so that component must be registered before they run. Within a category, the resolver picks the
 * concrete class from the category id.
 */
package com.cydalin.spotmau.dev.ipc;

import com.cydalin.spotmau.corecomponent.api.ComponentContext;
import com.cydalin.spotmau.corecomponent.api.ComponentRegistry;
import com.cydalin.spotmau.coredev.api.DeviceNode;
import com.cydalin.spotmau.coredev.api.DeviceResolver;
import com.cydalin.spotmau.coredev.coap.extend.CoapPath;
import com.cydalin.spotmau.coredev.hal.CategoryType;
import com.cydalin.spotmau.coredev.hal.DeviceBase;
import com.cydalin.spotmau.dev.ipc.bean.CaptureInfoRes;
import com.cydalin.spotmau.dev.ipc.bean.StorageInfo;
import com.cydalin.spotmau.dev.ipc.bean.upload.RingCallRequest;
import com.cydalin.spotmau.dev.ipc.bean.upload.UploadRequest;
import com.cydalin.spotmau.dev.ipc.device.DoorbellDevice;
import com.cydalin.spotmau.dev.ipc.device.IPCPlayer;
import com.cydalin.spotmau.dev.ipc.device.IpcSpDeviceV3;
import com.cydalin.spotmau.dev.ipc.device.MdbIpcDevice;
import com.cydalin.spotmau.dev.ipc.device.NativeMdbIpc;
import com.cydalin.spotmau.dev.ipc.listener.IPCService;

public class IpcDeviceRegistrar implements IPCService {

    @Override
    public void initialize() {
        ComponentRegistry.bindComponent(IPCService.class,DeviceNode.class);
    }

    @Override
    public void loadComponent(ComponentContext context) {
        IpcManager.getInstance().init();
    }

    @Override
    public void attachContext(ComponentContext context) {
        DeviceNode node = ((DeviceNode) ComponentRegistry.getComponent(DeviceNode.class));
        //摄影机
        node.bindDevice(CategoryType.IPC.id, new DeviceResolver() {
            @Override
            public DeviceBase resolveDevice(String className, int categoryId) {
                // Category id 2504 gets IpcSpDeviceV3; every other id bound to the IPC category
                // falls back to IPCPlayer.
                if (categoryId == 2504) {
                    return new IpcSpDeviceV3(className, categoryId);
                }
                return new IPCPlayer(className, categoryId);
            }
        });

        node.bindDevice(CategoryType.MDB.id, new DeviceResolver() {
            @Override
            public DeviceBase resolveDevice(String className, int categoryId) {
                // Ids of 2613 and above build NativeMdbIpc and lower ids build MdbIpcDevice; for
                // example, 2613 gives NativeMdbIpc and 2612 gives MdbIpcDevice.
                if (categoryId >= 2613) {
                    return new NativeMdbIpc(className, categoryId);
                }
                return new MdbIpcDevice(className, categoryId);
            }
        });

        //门铃
        node.bindDevice(CategoryType.Doorbell.id, new DeviceResolver() {
            @Override
            public DeviceBase resolveDevice(String className, int categoryId) {
                // Both doorbell categories resolve to the same DoorbellDevice class, whatever the
                // id.
                return new DoorbellDevice(className, categoryId);
            }
        });

        //门铃
        node.bindDevice(CategoryType.DoorbellYW.id, new DeviceResolver() {
            @Override
            public DeviceBase resolveDevice(String className, int categoryId) {
                return new DoorbellDevice(className, categoryId);
            }
        });

        node.bindDevice(CategoryType.MdbYW.id, new DeviceResolver() {
            @Override
            public DeviceBase resolveDevice(String className, int categoryId) {
                // In this category every id gets NativeMdbIpc, with no id threshold as in the MDB
                // resolver.
                return new NativeMdbIpc(className, categoryId);
            }
        });
    }

    @Override
    public void notifyReady() {
        // Motion detection and storage events are registered first, with type 1, a plain event
        // path and no name; the CoAP device events follow.
        DeviceNode node = ((DeviceNode) ComponentRegistry.getComponent(DeviceNode.class));
        //注册提交上来的数据
        registerMotionEvents(node);

        //注册
        registerCoapEvents(node);

    }

    /**
     * 注册Coap通信接口
     *
     * @param node
     */
    private void registerCoapEvents(DeviceNode node) {
        // Both CoAP events share the V3 notify path and type 3. They are told apart by name, and
        // each name is paired with its own request object.
        String coapPath = CoapPath.V3_NOTIFY_DEV_EVENT.getPath();
        node.notifyEvent(3, coapPath, "ring_bell", new RingCallRequest());
        node.notifyEvent(3, coapPath, "upload_cap_imgvideo", new UploadRequest());
    }

    /**
     * 注册移动侦测及存储事件
     *
     * @param node
     */
    private void registerMotionEvents(DeviceNode node) {
        //移动捕抓信息
        node.notifyEvent(1, "event/motion_detect", null, new CaptureInfoRes());
        //存储器空间
        node.notifyEvent(1, "event/store_exp", null, new StorageInfo());
    }
}
