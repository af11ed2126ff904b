package com.cydalin.core.av;

import android.graphics.Bitmap;

/**
 * A decoded picture and the presentation time (ms) it is shown at.
 */
class VideoFrame {
    final long pts;
    final Bitmap bitmap;

    VideoFrame(long pts, Bitmap bitmap) {
        this.pts = pts;
        this.bitmap = bitmap;
    }
}
