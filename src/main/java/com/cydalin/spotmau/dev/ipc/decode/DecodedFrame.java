/*
 * Holds one decoded video frame: decodeBitmap fills bitmap and decodeFrame fills the raw AVFrame,
 * each together with the source body.
 */
package com.cydalin.spotmau.dev.ipc.decode;

import android.graphics.Bitmap;

import com.cydalin.core.av.jni.AVFrame;
import com.cydalin.core.p2p.protocol.media.SpVoiceBody;

/**
 * 解码后的视频封装
 */
public class DecodedFrame {
    public Bitmap bitmap;
    public SpVoiceBody source;
    public AVFrame frame;
}
