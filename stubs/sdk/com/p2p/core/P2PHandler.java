/*
 * Stand-in for the door-bell / camera P2P SDK (com.p2p.core, native, not served by any registry).
 * No P2P server or device is reachable through it: p2pConnect fails, calls and playback are
 * rejected through IP2P, every device command is answered with ACK_NET_ERROR through ISetting,
 * and every asked device is reported offline.
 */
package com.p2p.core;

import android.content.Context;
import android.util.Log;

import java.util.Date;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class P2PHandler {
    private static final String TAG = "P2PHandler";
    /** The device could not be reached. */
    public static final int ACK_NET_ERROR = 9998;
    public static final int STATUS_OFFLINE = 0;
    public static final int STATUS_ONLINE = 1;
    public static final String REASON_UNREACHABLE = "P2P service not reachable";

    private static final P2PHandler INSTANCE = new P2PHandler();
    private final ExecutorService callbacks = Executors.newSingleThreadExecutor();
    private P2PInterface.IP2P p2pListener;
    private P2PInterface.ISetting settingListener;
    private int videoMode;

    public static P2PHandler getInstance() {
        return INSTANCE;
    }

    public void p2pInit(Context context, P2PInterface.IP2P p2p, P2PInterface.ISetting setting) {
        this.p2pListener = p2p;
        this.settingListener = setting;
    }

    /** Logs in to the P2P server; none is reachable, so false. */
    public boolean p2pConnect(String account, int code1, int code2) {
        Log.w(TAG, "p2p connect " + account + ": " + REASON_UNREACHABLE);
        return false;
    }

    public void call(String account, String password, boolean isOutCall, int callType, String contactId,
            String ipFlag, String pushMessage) {
        reject(contactId);
    }

    public void playbackConnect(String contactId, String password, String fileName, int index) {
        reject(contactId);
    }

    private void reject(final String contactId) {
        final P2PInterface.IP2P listener = p2pListener;
        if (listener == null) {
            return;
        }
        callbacks.execute(new Runnable() {
            @Override
            public void run() {
                listener.vReject(REASON_UNREACHABLE);
            }
        });
    }

    /** Ends a call; none can be running. */
    public void reject() {
        Log.d(TAG, "reject");
    }

    public void openAudioAndStartPlaying() {
        Log.w(TAG, "no call: nothing to play");
    }

    public void setVideoMode(int mode) {
        this.videoMode = mode;
    }

    public int getVideoMode() {
        return videoMode;
    }

    public void getFriendStatus(final String[] contactIds) {
        final P2PInterface.IP2P listener = p2pListener;
        if (listener == null || contactIds == null) {
            return;
        }
        callbacks.execute(new Runnable() {
            @Override
            public void run() {
                // A new int array holds only zeros, which is STATUS_OFFLINE, so each asked device
                // comes back offline without any server being asked; the real SDK reports the
                // state it gets from its P2P server.
                listener.vRetFriendsStatus(contactIds, new int[contactIds.length]);
            }
        });
    }

    private void unanswered(final String command, final String contactId) {
        final P2PInterface.ISetting listener = settingListener;
        if (listener == null) {
            return;
        }
        callbacks.execute(new Runnable() {
            @Override
            public void run() {
                listener.ACK_vRetCommand(command, contactId, ACK_NET_ERROR);
            }
        });
    }

    public void checkPassword(String contactId, String password) {
        unanswered("checkPassword", contactId);
    }

    public void getNpcSettings(String contactId, String password) {
        unanswered("getNpcSettings", contactId);
    }

    public void setRecordType(String contactId, String password, int type) {
        unanswered("setRecordType", contactId);
    }

    public void setRemoteRecord(String contactId, String password, int value) {
        unanswered("setRemoteRecord", contactId);
    }

    public void getRecordFiles(String contactId, String password, Date start, Date end) {
        unanswered("getRecordFiles", contactId);
    }

    public void setBindAlarmId(String contactId, String password, int count, String[] alarmIds) {
        unanswered("setBindAlarmId", contactId);
    }

    public void setMotion(String contactId, String password, int value) {
        unanswered("setMotion", contactId);
    }

    public void getSdCardCapacity(String contactId, String password, String command) {
        unanswered("getSdCardCapacity", contactId);
    }

    public void setSdFormat(String contactId, String password, int sdId) {
        unanswered("setSdFormat", contactId);
    }

    public void setNetType(String contactId, String password, int type) {
        unanswered("setNetType", contactId);
    }

    public void setInitPassword(String contactId, String password) {
        unanswered("setInitPassword", contactId);
    }
}
