package com.cydalin.spotmau.communication.gpb.api;

import android.content.Context;

import com.cydalin.spotmau.communication.gpb.bean.LoginInfo;
import com.cydalin.spotmau.communication.gpb.bean.StatusEvent;
import com.cydalin.spotmau.communication.gpb.bean.UserInfo;
import com.cydalin.spotmau.communication.gpb.bean.status.DeviceStatus;

import java.util.ArrayList;
import java.util.List;

/**
 * @ Description : <Gpb客户端，用于连接远程服务器>
 */
public interface IGpbClient {

    /**
     * Failures surface two ways: sendRaw, sendMessage and send throw, while login and queryUsers
     * report through Callback, where errorCode 0 means success and errRresult carries the error
     * data.
     */
    public void init(Context context);

    /**
     * 设置异常回调
     *
     * @param listener 异常回调
     */
    public void setErrorListener(ErrorListener listener);

    /**
     * 设置消息接收回调（需要的消息可添加相应的监听回调）
     * @param listener 监听回调
     */
    public void setMessageListener(MessageListener listener);

    /**
     * 设置通用的数据透传监听
     *
     * @param listener 接收消息回调
     */
    public void setDataListener(DataListener listener);

    /**
     * 设置设备上下线的监听
     *
     * @param listener 监听回调
     */
    public void setEventListener(DeviceEventListener listener);

    /**
     * 移除消息监听回调
     *
     * @param listener 监听回调
     */
    public void removeMessageListener(MessageListener listener);

    /**
     * 启动GpbClient
     */
    public void start();

    /**
     * 下发透传数据
     *
     * @param devId   目标设备Id
     * @param encrypt 是否加密
     * @param content 数据内容
     */
    public void sendRaw(String devId, boolean encrypt, byte[] content) throws Exception;

    /**
     * APP向其他端发送数据
     *
     * @param targetId   接收者用户ID
     * @param targetType 端类型 {@link EndPointType}
     * @param fromId     发送者用户ID
     * @param fromType   端类型 {@link EndPointType}
     * @param encrypt    数据安全传输
     * @param data       发送的消息体数据
     * @throws Exception 异常
     */
    public void sendMessage(String targetId, EndPointType targetType, String fromId, EndPointType fromType, boolean encrypt,
                            byte[] data) throws Exception;

    /**
     * 登录服务器
     *
     * @param deviceId   账号id
     * @param password   账号密码
     * @param autologPwd 自动登录密码
     * @param interval   心跳时间间隔
     * @param callback   登录结果回调
     */
    public void login(String deviceId, String password, String autologPwd, int interval, Callback<UserInfo> callback);

    /**
     * 发送消息给服务器
     * <p>
     * <b>说明:此方法为高级用法，会直接将消息内容发给服务器</b>
     *
     * @param message 消息内容
     */
    public void send(byte[] message) throws Exception;

    /**
     * 查询指定用户下所有相关设备信息
     *
     * @param userIdList 用户id列表
     * @param callback 回调
     */
    public void queryUsers(List<String> userIdList, Callback<List<DeviceStatus>> callback);

    /**
     * 透传网络是否可用
     *
     * @return 可用true，不可用false
     */
    public boolean isConnected();

    /**
     * 服务器是否登录成功
     *
     * @return 登录成功true
     */
    public boolean isLoggedIn();

    /**
     * 接收异常
     */
    public interface ErrorListener {

        /**
         * 异常回调
         * @param msg 异常信息
         * @param code 异常码
         */
        public void onError(String msg, int code);
    }

    /**
     * 接收消息
     */
    public interface MessageListener {
        /**
         * 接收消息回调
         * @param content 回调内容
         */
        public void onMessage(StatusEvent content);
    }

    /**
     * 设备上下线事件
     */
    public interface DeviceEventListener {
        /**
         * 事件回调
         *
         * @param userid 用户id
         * @param deviceid 设备id
         * @param SUBTYPE_LEAVING 事件子类型
         */
        public void onDevice(String userid, String deviceid, String SUBTYPE_LEAVING);

        /**
         * Batch counterpart to onDevice. The list, changeType and isfull arrive as raw values, and
         * this interface gives no meaning to the changeType codes.
         */
        public void onDeviceList(ArrayList<String> dlist, int changeType, boolean isfull);
    }

    /**
     * 接收数据
     */
    public interface DataListener {
        /**
         * 接收数据回调
         * @param data 数据体
         * @param from 源地址
         */
        public void onData(byte[] data, String from);
    }

    /**
     * 接口Callback
     *
     * @param <T> 结果类型
     */
    public interface Callback<T> {
        /**
         * 结果回调
         * @param result 回调对象
         * @param errorCode 回调异常 0 为成功，其他值为异常
         * @param errRresult 回调异常数据
         */
        public void onResult(T result, int errorCode, String errRresult);
    }

    /**
     * 获取登录信息
     *
     * @return 登录信息
     */
    public LoginInfo getLoginInfo();
}
