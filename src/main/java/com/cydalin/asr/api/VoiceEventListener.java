package com.cydalin.asr.api;

/**
 * Added through VoiceService.addListener; message is untyped and must be cast by the receiver.
 */
public interface VoiceEventListener {

    /**
     * 事件回调
     * @param type 事件类型
     * @param status 事件状态
     * @param message 消息
     */
    void onEvent(int type, int status, Object message);

}
