/*
 * Holds the default alert-tone and default ring-tone lists of VoiceData and returns each list as
 * stored through its getter.
 */
package com.cydalin.business.voice.bean;

import java.util.List;

/**
 * 类描述 ：默认铃声
 */
public class VoiceDefaults {
    // 默认闹铃铃声
    private List<VoiceData> default_alert_tones;

    // 默认铃声
    private List<VoiceData> default_ring_tones;


    public List<VoiceData> getDefaultAlertTones() {
        return default_alert_tones;
    }

    public List<VoiceData> getDefaultRingTones() {
        return default_ring_tones;
    }

}
