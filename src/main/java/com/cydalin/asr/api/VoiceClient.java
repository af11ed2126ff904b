package com.cydalin.asr.api;

/**
 * 语音客户端接口
 */
public interface VoiceClient extends VoiceService{

}
