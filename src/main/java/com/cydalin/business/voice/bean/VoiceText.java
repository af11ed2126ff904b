package com.cydalin.business.voice.bean;

import com.cydalin.common.json.JsonRequest;

/**
 * 类描述 ：文本转语音
 */
public class VoiceText extends JsonRequest {
    // 输入的文本
    public String text;

    // 类型
    public int type;
}
