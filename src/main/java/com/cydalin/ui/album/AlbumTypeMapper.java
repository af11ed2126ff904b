/*
 * Maps each IPC file type to the string resource id used as its album label; a switch on a null
 * type throws a NullPointerException.
 */
package com.cydalin.ui.album;

import com.cydalin.spotmau.core.R;
import com.cydalin.spotmau.dev.ipc.IPCFileType;

public class AlbumTypeMapper {

    /**
     * Returns -1 for any type without a case below, so callers must check for -1 before resolving
     * the id as a string.
     */
    public static int getAlbumTypeNameRes(IPCFileType type) {
        switch (type) {
            // LocalCaptureImage and CaptureImage both resolve to album_type_capture_image, so
            // these two types show the same label.
            case LocalCaptureImage:
                return R.string.album_type_capture_image;
            case NormalVideo:
                return R.string.album_type_normal_video;
            case AlarmVideo:
                return R.string.album_type_alarm_video;
            case AlarmImage:
                return R.string.album_type_alarm_image;
            case CaptureImage:
                return R.string.album_type_capture_image;
            case CaptureVideo:
                return R.string.album_type_capture_video;
            case SceneCaptureImage:
                return R.string.album_type_scenecapture_image;
            case SceneCaptureVideo:
                return R.string.album_type_scenecapture_video;
            case RingVideo:
                return R.string.album_type_ring_video;
            case RingImage:
                return R.string.album_type_ring_image;
            case PirVideo:
                return R.string.album_type_pir_video;
            case PirImage:
                return R.string.album_type_pir_image;
            // -1 marks a type that has no label.
            default:
                return -1;
        }
    }
}
