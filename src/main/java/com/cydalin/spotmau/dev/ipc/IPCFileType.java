/*
 * Maps integer file-type codes to enum constants, each tagged with a broad media category.
 * valueOf(int) scans every constant in turn and falls back to UNKNOWN, and getFileTypes builds a
 * fixed subset of the codes.
 */
package com.cydalin.spotmau.dev.ipc;

public enum IPCFileType {
    UNKNOWN(-1, MediaType.UNKNOWN),
    LocalCaptureImage(-2, MediaType.LocalImage),
    NormalVideo(1, MediaType.Video),
    AlarmVideo(2, MediaType.Video),
    AlarmImage(3, MediaType.Image),
    CaptureImage(4, MediaType.Image),
    CaptureVideo(5, MediaType.Video),
    SceneCaptureImage(6, MediaType.Image),
    SceneCaptureVideo(7, MediaType.Video),
    RingVideo(8, MediaType.Video),
    RingImage(9, MediaType.Image),
    PirImage(10, MediaType.Image),
    PirVideo(11, MediaType.Video);
    public final int code;
    public final MediaType type;

    IPCFileType(int code, MediaType type) {
        this.code = code;
        this.type = type;
    }

    /**
     * Builds a new array on each call holding the seven codes 1 through 7, so the ring and PIR
     * types (8 to 11) and the negative codes are left out.
     */
    public static int[] getFileTypes() { return new int[]{NormalVideo.code, AlarmVideo.code, AlarmImage.code, CaptureImage.code, CaptureVideo.code, SceneCaptureImage.code, SceneCaptureVideo.code}; }

    @Override
    public String toString() { return new StringBuffer("IPCFileType{").append("code=").append(code).append(", type=").append(type).append('}').toString(); }

    /**
     * Linear search over values(); for example 9 yields RingImage, while 42 matches nothing and
     * yields UNKNOWN.
     */
    public static IPCFileType valueOf(int code) {
        for (IPCFileType t : values())
            if (t.code == code) return t;
        return UNKNOWN;
    }

    public enum MediaType {UNKNOWN, Video, Image, LocalImage}
}
