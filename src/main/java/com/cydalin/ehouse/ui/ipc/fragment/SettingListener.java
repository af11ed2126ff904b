/*
 * Maps the command name of each camera acknowledgement to a broadcast action and sends it through
 * P2PListener.send with the result code and the camera's contact id. Commands without an action
 * are only logged.
 */
package com.cydalin.ehouse.ui.ipc.fragment;

import android.content.Intent;

import com.cydalin.common.util.LogUtils;
import com.p2p.core.P2PInterface.ISetting;

/**
 * Answers of the cameras to P2P commands, handed on as the "com.yoosee.ACK_*" broadcasts (extras
 * "result" and "contactId") that the camera screens and the matching register for.
 */
public class SettingListener implements ISetting {
    private static final String TAG = "SettingListener";

    @Override
    public void ACK_vRetCommand(String command, String contactId, int result) {
        String action = ackAction(command);
        LogUtils.d(TAG, "ack " + command + " " + contactId + " -> " + result);
        if (action == null) {
            return;
        }
        Intent intent = new Intent(action);
        intent.putExtra("result", result);
        // A numeric contact id goes as an int extra and anything else as a String, so a receiver
        // must read the type it expects: "12345" gives int 12345, "cam1" gives "cam1". A null id
        // also fails parseInt and goes as a null String.
        try {
            intent.putExtra("contactId", Integer.parseInt(contactId));
        } catch (NumberFormatException e) {
            intent.putExtra("contactId", contactId);
        }
        P2PListener.send(intent);
    }

    /**
     * Returns null for a null or unknown command, which ACK_vRetCommand treats as nothing to send.
     */
    static String ackAction(String command) {
        if (command == null) {
            return null;
        }
        switch (command) {
            case "checkPassword":
                return "com.yoosee.ACK_RET_CHECK_PASSWORD";
            case "getNpcSettings":
                return "com.yoosee.ACK_RET_GET_NPC_SETTINGS";
            case "setRecordType":
                return "com.yoosee.ACK_RET_SET_RECORD_TYPE";
            case "setRemoteRecord":
                return "com.yoosee.ACK_RET_SET_REMOTE_RECORD";
            case "getRecordFiles":
                return "com.yoosee.ACK_RET_GET_PLAYBACK_FILES";
            case "getSdCardCapacity":
                return "com.yoosee.ACK_GET_SD_CARD_CAPACITY";
            case "setInitPassword":
                return "com.yoosee.ACK_RET_SET_INIT_PASSWORD";
            default:
                return null;
        }
    }
}
