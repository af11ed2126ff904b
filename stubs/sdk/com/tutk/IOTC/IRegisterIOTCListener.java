/*
 * Stand-in for the camera P2P SDK (com.tutk.IOTC, native, not served by any registry). No device
 * is reachable through it: connecting reports a failed session to the listeners, and nothing
 * pretends that a camera answered.
 */
package com.tutk.IOTC;

import android.graphics.Bitmap;

/** What a Camera reports to each registered listener. */
public interface IRegisterIOTCListener {
    void receiveFrameData(Camera camera, int avChannel, Bitmap bmp);

    void receiveFrameDataForMediaCodec(Camera camera, int avChannel, byte[] buf, int length, int frameNo,
            byte[] frameInfo, boolean isIframe, int codecId);

    void receiveFrameInfo(Camera camera, int avChannel, long bitRate, int frameRate, int onlineNum,
            int frameCount, int incompleteFrameCount);

    void receiveSessionInfo(Camera camera, int resultCode);

    void receiveChannelInfo(Camera camera, int avChannel, int resultCode);

    void receiveIOCtrlData(Camera camera, int avChannel, int avIOCtrlMsgType, byte[] data);
}
