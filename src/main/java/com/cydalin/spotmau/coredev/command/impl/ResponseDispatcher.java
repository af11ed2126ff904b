/*
 * Delivers each reply to its command's callback on the thread the command asks for. Before that,
 * it drops commands that are no longer queued or are cancelled, and turns expired ones into
 * onExpired calls. Error codes in live replies cause device side effects on the queue's executor:
 * a key refresh, or marking the remote channel disconnected. Sensors whose key expired are kept in
 * a list, and the next CoAP result from a DeviceBatchApi device has onResult query each of them
 * again and empty the list.
 */
package com.cydalin.spotmau.coredev.command.impl;

import android.os.Handler;

import com.cydalin.common.log.SpLogger;
import com.cydalin.spotmau.coredev.api.DeviceBatchApi;
import com.cydalin.spotmau.coredev.command.Command;
import com.cydalin.spotmau.coredev.command.Reply;
import com.cydalin.spotmau.coredev.command.interfaces.ReplyDispatcher;
import com.cydalin.spotmau.coredev.coap.CoapManager;
import com.cydalin.spotmau.coredev.coap.callback.CoapListener;
import com.cydalin.spotmau.coredev.devmgr.DeviceCenter;
import com.cydalin.spotmau.coredev.hal.CategoryType;
import com.cydalin.spotmau.coredev.hal.DeviceAdapter;
import com.cydalin.spotmau.coredev.hal.DeviceBase;
import com.cydalin.spotmau.coredev.hal.DeviceConnectState;

import java.util.ArrayList;

/**
 * 按一定顺序，传递reply给handler进行处理。
 */
public class ResponseDispatcher implements ReplyDispatcher, CoapListener.ResultHandler {

    /**
     * Used to post callbacks of commands that must run on the main thread.
     */
    private Handler handler;

    // 用于跟踪过期的设备
    private ArrayList<String> expiredSensorIds;


    /**
     * Registers with the CoAP manager on construction, so onResult receives results as soon as the
     * dispatcher exists.
     */
    public ResponseDispatcher(Handler handler) {

        this.handler = handler;

        expiredSensorIds = new ArrayList<>();

        CoapManager.getInstance().addListener(this);
    }

    /**
     * 处理错误响应码。
     * @param reply
     */
    private void handleResponseCode(Command command, Reply reply) {
        // If the device is no longer in the device center, no error handling runs.
        String devId = command.getDeviceId();
        DeviceBase device = DeviceCenter.getInstance().getDevice(devId);
        if (null == device) {
            SpLogger.logWarn("DispatchResponse", "should not been seen!");
            return;
        }

        // 403 refreshes the key only for CoAP version 4 devices; 413 refreshes it for any version;
        // 604 marks only the remote channel as disconnected. Any other code, success included,
        // does nothing.
        switch (reply.errorCode) {
            case 403: { // key过期
                if (device.getCoapVer() == 4) {
                    SpLogger.logDebug("DispatchResponse", "id#"+devId+" key res expired!");

                    // 记录传感器，之后在onResult中重新查询其状态
                    if (device.category.parentType() == CategoryType.Sensor) {
                        // The list allows duplicates, so a sensor hit by several 403 replies
                        // before the next result is queried once for each entry.
                        expiredSensorIds.add(devId);
                    }
                    CoapManager.getInstance().refreshKey(device);
                }

            }
                break;
            case 413: {
                SpLogger.logDebug("DispatchResponse", "id#"+devId+" key res expired!");
                CoapManager.getInstance().refreshKey(device);
            }
                break;
            case 604: {    // remote，设备失联
                // A 604 reply is ignored when the device has no remote channel.
                DeviceAdapter adapter = device.getRemoteChannel();
                if (adapter != null) {
                    // 仅修改connected状态
                    adapter.setConnectState(DeviceConnectState.Disconnected);
                }
            }
        }
    }

    @Override
    public void dispatch(final Command command, final Reply reply) {

        // A null command or reply is dropped without finishing anything.
        if (command == null || reply == null) {
            return;
        }

        SpLogger.logDebug("DispatchResponse", "dispatch command--"+command);

        // A command whose message id is gone from its queue gets nothing, not even finish.
        if (!command.getQueue().contains(command.getMessageId())) {

            return;
        }

        // 已取消，直接结束
        if (command.isCancelled()) {

            SpLogger.logDebug("DispatchResponse", "canceled command--"+command);
            command.finish();

            return;
        }

        // 超时
        if (command.isExpired()) {

            SpLogger.logDebug("DispatchResponse", "expired command--"+command);

            // An expired command gets onExpired instead of deliverReply, and the reply is thrown
            // away even if it succeeded.
            runCallback(command, null, true);

            return;
        }

        // 错误响应码
        command.getQueue().getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                // Runs for every reply that reaches this point, successful or not;
                // handleResponseCode decides from the code.
                handleResponseCode(command, reply);
            }
        });

        // Only commands that are still queued, not cancelled and not expired reach deliverReply.
        runCallback(command, reply, false);

    }

    /**
     * Both branches do the same steps, callback then finish, on the same thread; only the thread
     * differs: the main looper through the handler, or the queue's executor.
     */
    private void runCallback(final Command command, final Reply reply, final boolean expired) {
        if (command.isOnMainThread()) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (expired) {
                        command.onExpired();
                    } else {
                        command.deliverReply(reply);
                    }

                    command.finish();
                }
            });
        } else {
            command.getQueue().getExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    if (expired) {
                        command.onExpired();
                    } else {
                        command.deliverReply(reply);
                    }

                    command.finish();
                }
            });
        }
    }


    // CoapListener.ResultHandler
    @Override
    public void onMessage(String devId) {
        // 不予处理
    }

    @Override
    public void onResult(DeviceBase dev, String messageBody) {
        // 收到结果后，重新查询已记录传感器的实时状态。
        if (!expiredSensorIds.isEmpty() && (dev instanceof DeviceBatchApi)) {
            // Only a result from a DeviceBatchApi device triggers this. Every recorded sensor still
            // in the device center is queried, and then the list is emptied.
            for (String devId : expiredSensorIds) {
                // Looked up again because the sensor may have left the device center since it was
                // recorded.
                DeviceBase sensor = DeviceCenter.getInstance().getDevice(devId);
                if (sensor != null) {
                    sensor.queryRealTimeStatus(null);
                }
            }

            expiredSensorIds.clear();
        }
    }

    /**
     * Errors are ignored, so the recorded sensors stay listed until the next onResult from a
     * DeviceBatchApi device.
     */
    @Override
    public void onError(DeviceBase dev, int errCode, String messageBody) {
        // 不予处理
    }
}
