/*
 * Models a smart door device on CoAP protocol version 4; the door module's resolver creates one
 * for each device id. It lists its status attribute names, parses real-time status payloads into
 * LockStatus and keeps the firmware version they report. Remote unlock runs as a callback chain.
 * checkUnlockPrivilege asks the DeviceNode state whether this member may unlock remotely.
 * PrivilegeCheckCallback then either has DoorLockManager encrypt a short password or uses the
 * password as given. setUnlockPassword sends the password to the device as the ulk attribute
 * through a confirmable CoAP POST.
 */
package com.cydalin.spotmau.dev.smartdoor;

import android.text.TextUtils;

import com.cydalin.common.ResultCallback;
import com.cydalin.common.json.JsonPayload2;
import com.cydalin.common.log.SpLogger;
import com.cydalin.spotmau.corecomponent.api.ComponentRegistry;
import com.cydalin.spotmau.coredev.api.DeviceNode;
import com.cydalin.spotmau.coredev.cloud.bean.MemberPrivilegeInfo;
import com.cydalin.spotmau.coredev.coap.callback.CoapCommands;
import com.cydalin.spotmau.coredev.coap.extend.CoapPath;
import com.cydalin.spotmau.coredev.coap.v4.CoapApiV4;
import com.cydalin.spotmau.coredev.command.Command;
import com.cydalin.spotmau.coredev.command.Reply;
import com.cydalin.spotmau.coredev.command.interfaces.ReplyListener;
import com.cydalin.core.hal.bean.AdapterType;
import com.cydalin.spotmau.coredev.hal.CategoryType;
import com.cydalin.spotmau.coredev.hal.DeviceBase;
import com.cydalin.spotmau.coredev.hal.attr.Attr;
import com.cydalin.spotmau.dev.lock.model.LockPwdInfo;
import com.cydalin.spotmau.dev.lock.model.LockStatus;
import com.cydalin.spotmau.dev.version.VersionRequest;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class SmartDoorDevice extends DeviceBase {

    public SmartDoorDevice(String deviceId, int adapterType, CategoryType categoryType) {
        super(deviceId, adapterType, categoryType);
    }

    public String getDeviceTag() {
        return "";
    }

    /**
     * Builds a fresh array of the twelve attribute names, in a fixed order, on each call.
     */
    @Override
    public String[] getAllAttrNames() {
        List<String> attrs = new ArrayList<>();
        attrs.add("ls");
        attrs.add("fs");
        attrs.add("sn");
        attrs.add("sst");
        attrs.add("rt");
        attrs.add("elws");
        attrs.add("pvrws");
        attrs.add("st");
        attrs.add("mls");
        attrs.add("pwv");
        attrs.add("ver");
        attrs.add("sgn");

        return attrs.toArray(new String[0]);
    }

    @Override
    public int getCoapVer() {
        return 4;
    }

    @Override
    public CoapCommands getCoapApi() {
        return new CoapApiV4(this);
    }

    @Override
    public boolean isStandalone() {
        return true;
    }

    /**
     * A null payload yields null. The version is stored and saved locally only when the status
     * carries a non-empty ver, so a status without one keeps the previous firmware version.
     */
    @Override
    public JsonPayload2 transformRealTimeStatus(String payload) {
        if (payload == null)
            return null;

        LockStatus status = (LockStatus) new LockStatus().fromJson(payload);
        if (!TextUtils.isEmpty(status.ver)) {
            this.firmwareVerion = status.ver;
            saveLocalData();
        }

        return status;
    }

    /**
     * The Boolean handed to finalCallback is always true, so callers must judge the outcome by
     * code alone; finalCallback must be non-null. timeLimit and authPwd pass unchanged, by
     * position, into the privilege query.
     */
    public void remoteUnlock(boolean remoteUnlock, int timeLimit, int authPwd,  String pwd, final ResultCallback<Boolean> finalCallback) {
        unlockWithPrivilegeCheck(remoteUnlock, timeLimit, authPwd, pwd, new ResultCallback<JsonPayload2>() {
            @Override
            public void onResultCallback(int code, JsonPayload2 result) {
                finalCallback.onResultCallback(code, true);

            }
        });
    }

    private void unlockWithPrivilegeCheck(boolean remoteUnlock, int authMethod, int voltage, String pwd, ResultCallback<JsonPayload2> callback) {
        checkUnlockPrivilege(remoteUnlock, authMethod, voltage, new PrivilegeCheckCallback(this, pwd, callback));
    }

    /**
     * Chooses the next step once the privilege check returns. checkUnlockPrivilege only ever
     * passes a non-null Boolean, so unboxing result cannot hit null.
     */
    private class PrivilegeCheckCallback implements ResultCallback<Boolean> {
        final SmartDoorDevice device;
        final ResultCallback callback;
        final String password;

        PrivilegeCheckCallback(SmartDoorDevice device, String pwd, ResultCallback callback) {
            super();
            this.device = device;
            this.password = pwd;
            this.callback = callback;
        }

        @Override
        public void onResultCallback(int code, Boolean result) {
            // A 200 with true goes on to send the password. A 200 with false means no granting
            // privilege was found. Any other code is forwarded with a null result, and a null
            // callback is tolerated on every path.
            if (code == 200 && result) {
                // passwords of up to 6 characters are first encrypted by the server
                if (password == null || password.length() <= 6) {
                    // A null password also goes to the server: "123456" is encrypted first, while
                    // "1234567" is sent to the lock as is.
                    DoorLockManager.getInstance().fetchEncryptedPassword(null, device.id, password, new EncryptedPasswordCallback(this));
                } else {
                    device.setUnlockPassword(password, 0, callback);
                }
            } else if (code == 200) {
                // remote unlock is not permitted for this member
                if (callback != null) {
                    callback.onResultCallback(4620, null);
                }
            } else {
                if (callback != null) {
                    callback.onResultCallback(code, null);
                }
            }

        }

        /**
         * Continues after server encryption. Code 200 sends the returned text, which may be null,
         * as the unlock password. Any other code, including the -1 that DoorLockManager reports
         * for a rejected request, ends the chain.
         */
        class EncryptedPasswordCallback implements ResultCallback<String> {
            final PrivilegeCheckCallback parent;

            EncryptedPasswordCallback(PrivilegeCheckCallback parent) {
                super();
                this.parent = parent;
            }

            @Override
            public void onResultCallback(int code, String result) {
                if (200 == code) {
                    parent.device.setUnlockPassword(result, 0, parent.callback);
                } else {
                    if (parent.callback != null) {
                        parent.callback.onResultCallback(code, null);
                    }
                }

            }
        }
    }

    /**
     * Fetches member privileges from the DeviceNode component, which must be registered. A non-200
     * code or a null or empty list gives false with that code. Otherwise the first remote_unlock
     * privilege in an entry for this device decides, true only when its value is 1, and entries
     * without privileges are skipped. If nothing matches, the answer is (200, false), for example
     * when the list covers only other devices.
     */
    private void checkUnlockPrivilege(boolean remoteUnlock, int remoteAuthMethod, int remoteFactor, final ResultCallback<Boolean> finalCallback) {
        DeviceNode deviceNode = (DeviceNode) ComponentRegistry.getComponent(DeviceNode.class);
        deviceNode.getState().getMemberPrivileges(remoteUnlock, remoteAuthMethod, remoteFactor, new ResultCallback<ArrayList<MemberPrivilegeInfo>>() {

            @Override
            public void onResultCallback(int code, ArrayList<MemberPrivilegeInfo> result) {
                if (code != 200 || result == null || result.isEmpty()) {
                    finalCallback.onResultCallback(code, false);
                    return;
                }

                for (MemberPrivilegeInfo info : result) {
                    if (SmartDoorDevice.this.id.equals(info.device_id)) {
                        ArrayList<MemberPrivilegeInfo.Privilege> privileges = info.privileges;
                        if (privileges == null || privileges.isEmpty()) {
                            continue;
                        }

                        for (MemberPrivilegeInfo.Privilege privilege : info.privileges) {
                            if ("remote_unlock".equals(privilege.id)) {
                                finalCallback.onResultCallback(code, privilege.value == 1);
                                return;
                            }
                        }
                    }
                }

                finalCallback.onResultCallback(code, false);
            }
        });
    }

    /**
     * Wraps pwd in a LockPwdInfo with no privilege id and sends it as the ulk attribute.
     */
    final void setUnlockPassword(String pwd, int timeLimit, ResultCallback<JsonPayload2> callback) {
        LockPwdInfo p = new LockPwdInfo();
        p.privil_id = null;
        p.encrypt_pwd = pwd;
        final Attr pwdAttr = new Attr("ulk", p);

        sendDevOperationV4(pwdAttr, callback);
    }

    /**
     * Builds the v4 device-operation URI by formatting the attribute name into the CoAP path and
     * wraps the attribute value as the request body. It then sends a confirmable POST that waits
     * up to 30000 ms and delivers its reply on the main thread.
     */
    private void sendDevOperationV4(final Attr attr, final ResultCallback<JsonPayload2> finalCallback) {
        final String url = String.format(Locale.getDefault(),
                CoapPath.V4_REQ_DEV_OPS.getPath(), attr.getAttrName());

        final VersionRequest req = new VersionRequest();
        req.req = attr.getAttrValue();

        Command.CommandBuilder builder = new Command.CommandBuilder();
        builder.withDevice(this);
        builder.withType(Command.Type.CON);
        builder.withAdapterType(AdapterType.Auto);
        builder.withOptionSeq(4);
        builder.withCode(Command.Code.POST);
        builder.withUri(url);
        builder.withPayload(req);
        builder.withReplyTimeout(30000);
        builder.withMainThread(true);

        Command cmd = builder.build();
        // The listener is attached before sendCommand, so it is in place when the command goes
        // out; it passes the reply's errorCode and payload straight through.
        cmd.setListener(new ReplyListener() {
            @Override
            public void onReply(Command cmd, Reply reply) {
                SpLogger.logDebug("SmartDoor", "devOperationCmdForV4 - url = " + url
                        + ",res:" + reply);

                if (finalCallback != null) {
                    finalCallback.onResultCallback(reply.errorCode, reply.payload);
                }
            }
        });

        sendCommand(cmd);
        SpLogger.logDebug("SmartDoor", "devOperationCmdForV4 - send: url == " + url);
    }


}
