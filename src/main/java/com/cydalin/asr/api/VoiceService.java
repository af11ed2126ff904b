/*
 * Contract for a voice session. start, stop, reset and release control its lifecycle, while
 * setMode and setContext shape later requests. sendText and sendParams send input that is not
 * audio. Listeners added with addListener receive event callbacks. loadRecords returns nothing and
 * delivers the query history through a ResultCallback instead.
 */
package com.cydalin.asr.api;

import com.cydalin.asr.model.QueryResult;
import com.cydalin.common.ResultCallback;

import java.util.ArrayList;
import java.util.HashMap;

public interface VoiceService {

    /**
     * 启动语音服务
     */
    void start();

    /**
     * 停止语音服务
     */
    void stop();

    /**
     * 重置会话信息
     */
    void reset();

    /**
     * 释放语音服务
     */
    void release();

    /**
     * 设置会话模式
     */
    void setMode(int mode);

    /**
     * 设置上下文内容
     */
    void setContext(String context);

    /**
     * 发送文本请求
     */
    void sendText(String text);

    /**
     * 发送参数信息（非语音）
     *
     * @param params 键值对参数列表
     */
    void sendParams(HashMap<String, Object> params);

    /**
     * 加载查询记录列表
     */
    void loadRecords(int homeId, String context, ResultCallback<ArrayList<QueryResult>> callback);

    /**
     * 添加事件监听器
     */
    void addListener(VoiceEventListener listener);

    /**
     * 移除事件监听器
     */
    void removeListener(VoiceEventListener listener);

}
