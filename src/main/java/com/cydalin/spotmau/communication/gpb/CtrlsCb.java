/*
 * Process-wide concurrent map from a command id to the RequestState of its pending request, so a
 * reply can be matched to the callback, channel and sent message recorded when the request was
 * issued. Both put overloads wrap their arguments in a RequestState and replace any earlier entry
 * for the same id, returning the replaced entry or null.
 */
package com.cydalin.spotmau.communication.gpb;

import com.cydalin.spotmau.communication.gpb.api.IGpbClient;
import com.cydalin.spotmau.communication.gpb.bean.GpbMessage;
import com.cydalin.spotmau.communication.gpb.task.RequestState;
import com.cydalin.spotmau.communication.gpb.net.config.ChannelOptions;

import java.util.concurrent.ConcurrentHashMap;

/**
 * Object parameters are: 命令id，回调函数，信道，请求的消息
 */
public class CtrlsCb extends ConcurrentHashMap<String, RequestState> {
    private static Object lock = new Object();

    private static CtrlsCb instance = null;

    /**
     * 获取单例
     * @return instance
     */
    public static CtrlsCb getInstance() {
        // Lazy creation under a static lock, so concurrent first calls still produce a single
        // shared map.
        synchronized (lock) {
            if (instance == null) {
                instance = new CtrlsCb();
            }
            return instance;
        }
    }

    private static final long serialVersionUID = 1;

    /**
     * 清除缓存
     */
    @Override
    public void clear() {
        super.clear();
    }

    /**
     * 设置缓存
     * @param api 命令id
     * @param listener 返回消息的回调函数
     * @param top 信道
     * @param gpbSent 请求的消息
     */
    public RequestState put(String api, IGpbClient.Callback<GpbMessage> listener, ChannelOptions top, GpbMessage gpbSent) {

        return put(api, new RequestState(top, gpbSent, listener));
    }

    /**
     * 存储命令状态
     * @param api 命令id
     * @param listener 返回消息的回调函数
     */
    public RequestState put(String api, IGpbClient.Callback<GpbMessage> listener) {

        // This shorter form records only the callback, with no channel and no request message.
        return put(api, new RequestState(listener));

    }

    @Override
    public RequestState remove(Object api) {

        return super.remove(api);
    }
}
