/*
 * Callback that receives a FaceInfo result together with an integer error code.
 */
package com.cydalin.ui.facerecog.callback;

import com.cydalin.business.facerecog.bean.FaceInfo;

public interface FaceRecogCallback {

    void onFaceRecogResult(FaceInfo aiInfo, int errorCode);
}
