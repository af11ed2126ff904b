package com.cydalin.ui.mdb;

/**
 * Door bell video quality. The ordinal is the value sent to the device, in the order of
 * R.array.mdb_video_mode_status.
 */
public enum VideoQualityLevel {
    SUPER,
    HEIGHT,
    STANDARD
}
