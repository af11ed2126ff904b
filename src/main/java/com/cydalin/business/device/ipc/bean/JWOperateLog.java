/*
 * An operation-log payload for the cloud that records the device, jiwei_id, user, action, error
 * code and optional payload text. YooseeIPC.uploadLookingLog builds one with an empty action and
 * the error code "200", and sends it through its IPC cloud service.
 */
package com.cydalin.business.device.ipc.bean;

import com.cydalin.core.command.bean.ReqPayload;
import com.cydalin.core.command.bean.ResPayload;

/**
 * 操作日志推送到服务器数据包
 *
 */
public class JWOperateLog extends ReqPayload {

    public String device_id;
    public int jiwei_id;
    public int user_id;
    public String action;
    public String err_code;
    public String payload;

    public JWOperateLog() {
        super();
    }

    /**
     * The five-argument form passes everything to the full constructor with payload set to null.
     */
    public JWOperateLog(String device_id, int jiwei_id, int user_id, String action, String err_code) {
        this(device_id, jiwei_id, user_id, action, err_code, null);
    }

    public JWOperateLog(String device_id, int jiwei_id, int user_id, String action, String err_code, String payload) {
        super();
        this.device_id = device_id;
        this.jiwei_id = jiwei_id;
        this.user_id = user_id;
        this.action = action;
        this.err_code = err_code;
        this.payload = payload;
    }

    public String toString() {
        return "JWOperateLog [device_id=" + device_id + ", jiwei_id="
                + jiwei_id + ", user_id=" + user_id + ", action=" + action
                + ", err_code=" + err_code + ", payload=" + payload + "]";
    }

    @Override
    public ResPayload newResPayload() {
        return new ResPayload();
    }

    /**
     * Returns 0 regardless of field values.
     */
    @Override
    public int valid() {
        return 0;
    }

}
