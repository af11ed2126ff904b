package com.cydalin.asr.api;

import com.cydalin.spotmau.corecomponent.api.ServiceComponent;

/**
 * 语音模块
 */
public interface VoiceController extends ServiceComponent {

    /**
     * 获取Voice服务对象
     */
    VoiceService getService();

}
