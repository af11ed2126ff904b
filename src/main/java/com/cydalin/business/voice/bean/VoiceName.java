package com.cydalin.business.voice.bean;

import com.cydalin.common.json.JsonRequest;

/**
 * 类描述 ：铃声名称
 */
public class VoiceName extends JsonRequest {
    // 铃声名称
    public String name;
}
