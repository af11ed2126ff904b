package com.cydalin.business.device.ipc.interfaces;

import com.cydalin.business.device.ipc.bean.GetEDevResPayload;
import com.cydalin.business.device.ipc.bean.JWDevBindUsrReq;
import com.cydalin.business.device.ipc.bean.JWDevUnBindReq;
import com.cydalin.business.device.ipc.bean.JWOperateLog;
import com.cydalin.business.device.ipc.bean.JWUsrInfoResPayload;
import com.cydalin.common.OnCallback;

/**
 * 云端服务
 */
public interface IIPCCloudService {

    /**
     * 获取某个云端设备信息
     *
     * @param uid
     * @param action
     * @param onCallback
     */
    void getEDevInfo(String uid, int action, String wsid, OnCallback<GetEDevResPayload> onCallback);

    /**
     * 获取jw账号
     *
     * @param uid
     * @param action
     * @param force      isForce 是否是强制获取jw账号，否则根据jw账号有效期来判断是否返回原有账号
     * @param onCallback
     */
    void getJWAccount(String uid, int action, boolean force, OnCallback<JWUsrInfoResPayload> onCallback);


    /**
     * 绑定注册用户服务器
     *
     * @param uid
     * @param user
     * @param onCallback
     */
    void bindUser(String uid, JWDevBindUsrReq user, OnCallback<Boolean> onCallback);

    /**
     * 解绑用户服务器
     *
     * @param uid
     * @param user
     * @param onCallback
     */
    void unBindUser(String uid, JWDevUnBindReq user, OnCallback<Boolean> onCallback);

    /**
     * 上传日志
     * @param uid
     * @param log  日志内容
     * @param onCallback
     */
    void uploadLog(String uid, JWOperateLog log, OnCallback<Boolean> onCallback);
}
