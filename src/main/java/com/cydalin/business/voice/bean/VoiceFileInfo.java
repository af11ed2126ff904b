package com.cydalin.business.voice.bean;

import com.cydalin.common.json.JsonRequest;

/**
 * 类描述 ：对话音频文件信息
 */
public class VoiceFileInfo extends JsonRequest {
    // 音频文件名
    public String name;

    // 音频
    public String audio;

    // 音频时长
    public int time;

    // 音频文件格式
    public String format;
}
