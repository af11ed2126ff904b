package app.lib.qrcode.scan.core.decode;

import android.app.Activity;
import android.graphics.Bitmap;

import com.google.zxing.Result;
import com.cydalin.google.zxing.qrcode.view.ViewfinderView;

import app.lib.qrcode.scan.core.camera.CameraManager;

/**
 * The scan screen a {@link CaptureHandler} works for: it owns the camera and the viewfinder and
 * gets the decoded result.
 */
public interface CaptureHost {
    Activity getActivity();

    ViewfinderView getViewfinderView();

    CaptureHandler getHandler();

    CameraManager getCameraManager();

    void handleDecode(Result result, Bitmap barcode);
}
