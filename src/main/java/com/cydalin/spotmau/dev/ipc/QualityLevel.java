package com.cydalin.spotmau.dev.ipc;

/**
 * Video quality of a camera stream; code is what IpcSetting.qualityLevel stores.
 */
public enum QualityLevel {
    QualityAuto(0),
    QualityHigh(1),
    QualityMiddle(2),
    QualityLow(3);

    public final int code;

    QualityLevel(int code) {
        this.code = code;
    }

    /**
     * Unknown codes give QualityMiddle, the default of IpcSetting.
     */
    public static QualityLevel valueOf(int code) {
        for (QualityLevel level : values()) {
            if (level.code == code) {
                return level;
            }
        }
        return QualityMiddle;
    }
}
