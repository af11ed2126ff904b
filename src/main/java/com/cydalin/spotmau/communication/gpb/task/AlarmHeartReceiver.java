/*
 * Keeps the connection alive with alarm-driven heartbeats. Each alarm broadcast posts
 * sendHeartbeat to the library manager. It encodes a heartbeat for the logged-in user and sends it
 * with a 10-second timeout. A 200 reply schedules the next alarm in 60 seconds. Any failure goes
 * to retry, which re-arms the alarm in 6 seconds at most twice before closing the connection.
 */
package com.cydalin.spotmau.communication.gpb.task;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.cydalin.common.log.SpLogger;
import com.cydalin.core.gpb.jni.PbHeartbeat;
import com.cydalin.core.gpb.jni.ProtobufCodec;
import com.cydalin.core.gpb.jni.ProtobufException;
import com.cydalin.spotmau.communication.gpb.GpbLibManager;
import com.cydalin.spotmau.communication.gpb.api.IGpbClient;
import com.cydalin.spotmau.communication.gpb.bean.GpbMessage;
import com.cydalin.spotmau.communication.gpb.bean.LoginInfo;
import com.cydalin.spotmau.communication.gpb.net.config.ChannelOptions;

public class AlarmHeartReceiver extends BroadcastReceiver{

    /**
     * Static because each broadcast may be delivered to a new receiver instance, and the failure
     * count must survive between alarms.
     */
    private static int retryCount = 0;
    @Override
    public void onReceive(Context context, Intent intent) {

        GpbLibManager.getInstance().post(new Runnable() {
            @Override
            public void run() {
                sendHeartbeat();

            }
        });
    }

    /**
     * Three heartbeat failures in a row close the connection. The count goes 0 to 1 and 1 to 2,
     * each time with a retry after 6 s; the third failure finds 2, closes and resets. No further
     * alarm is armed after the close.
     */
    private void retry() {
        if (retryCount < 2) {
            retryCount += 1;
            AlarmHeartScheduler.getInstance().startAlarm(6 * 1000);
        } else {
            SpLogger.logError("gpb#AlarmHeartReceiver", "#Heart# heart fail!!!");
            GpbLibManager.getInstance().closeConnection();
            retryCount = 0;
        }
    }

    private void resetRetry() {
        retryCount = 0;
        //启动下次心跳任务
        AlarmHeartScheduler.getInstance().startAlarm(60 * 1000);
    }

    /**
     * 发送心跳包
     */
    private void sendHeartbeat() {

        GpbMessage gpbMessage = new GpbMessage("ezAppApp.HeartBeat");
        LoginInfo userInfo = GpbLibManager.getInstance().getUser();
        // With no logged-in user there is nothing to send, and that counts as a failure.
        if (userInfo != null) {
            PbHeartbeat heartbeat = new PbHeartbeat();
            heartbeat.session_id = gpbMessage.getSessionId();
            heartbeat.user_id = userInfo.getUserId();
            byte[] data = null;
            try {
                data = ProtobufCodec.encodeProtobuf(heartbeat);
            } catch (ProtobufException e) {
                SpLogger.logDebug("gpb#AlarmHeartReceiver", "#Heart# err=" + e);
                retry();
                return;
            }
            SpLogger.logDebug("gpb#AlarmHeartReceiver", "#Heart# send heartBeat:" + heartbeat.toString());
            gpbMessage.setGpbData(data);
            ChannelOptions.OptionsBuilder builder = new ChannelOptions.OptionsBuilder();
            builder.setTimeout(10 * 1000L);
            ChannelOptions build = builder.build();
            GpbLibManager.getInstance().sendMsgResponse(gpbMessage, build, new IGpbClient.Callback<GpbMessage>() {
                @Override
                public void onResult(GpbMessage gpbMessage1, int code, String errMsg) {
                    SpLogger.logDebug("gpb#AlarmHeartReceiver", "#Heart# receiver heartBeat callback status:" + code);
                    // Any code other than 200, including a timeout, is treated as a failed
                    // heartbeat.
                    if (code != 200) {
                        //失败
                        AlarmHeartReceiver.this.retry();
                    } else {
                        //成功
                        AlarmHeartReceiver.this.resetRetry();
                    }
                }
            });
        } else {
            AlarmHeartReceiver.this.retry();
        }

    }

}
