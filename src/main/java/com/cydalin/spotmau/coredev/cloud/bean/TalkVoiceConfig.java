/*
 * Holds the talk_voice map, which is public and also reachable by getter and setter; the setter
 * stores the caller's map, not a copy.
 */
package com.cydalin.spotmau.coredev.cloud.bean;

import java.util.Map;

/**
 * 呼叫设置
 */

public class TalkVoiceConfig {

    /**
     * 声音设置
     *  talk_voice map<key, value> key：0-属性id，1-铃声id    value：0-铃声等级，1-铃声id
     */
    public Map<String, Integer> talk_voice;

    public Map<String, Integer> getTalk_voice() {
        return talk_voice;
    }

    public void setTalk_voice(Map<String, Integer> talk_voice) {
        this.talk_voice = talk_voice;
    }
}
