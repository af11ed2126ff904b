package app.lib.qrcode.scan.core.camera;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.SurfaceHolder;

import com.google.zxing.PlanarYUVLuminanceSource;

import java.io.IOException;
import java.util.List;

/**
 * Opens the back camera for a portrait scan screen, runs its preview and hands single preview
 * frames to a decode handler. The framing rect is the square in the middle of the screen that
 * the viewfinder draws and the decoder reads.
 * Screens either own an instance or share the one set up by {@link #init(Context)}.
 */
public final class CameraManager {

    private static final int MIN_FRAME_SIDE = 240;
    private static final int MAX_FRAME_SIDE = 900;

    private static CameraManager shared;

    private final Point screenResolution;
    private Point cameraResolution;
    private Camera camera;
    private Rect framingRect;
    private boolean previewing;

    public CameraManager(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        this.screenResolution = new Point(metrics.widthPixels, metrics.heightPixels);
    }

    /**
     * Sets up the shared instance used through {@link #get()}.
     */
    public static void init(Context context) {
        if (shared == null) {
            shared = new CameraManager(context.getApplicationContext());
        }
    }

    public static CameraManager get() {
        return shared;
    }

    /**
     * Opens the camera (once) and shows its preview on the holder's surface.
     *
     * @throws IOException when there is no camera or the surface cannot take the preview
     */
    public synchronized void openDriver(SurfaceHolder holder) throws IOException {
        if (camera == null) {
            camera = Camera.open();
            if (camera == null) {
                throw new IOException("no back camera");
            }
            Camera.Parameters parameters = camera.getParameters();
            Camera.Size size = pickPreviewSize(parameters.getSupportedPreviewSizes());
            if (size != null) {
                parameters.setPreviewSize(size.width, size.height);
                camera.setParameters(parameters);
            }
            Camera.Size used = camera.getParameters().getPreviewSize();
            cameraResolution = used != null ? new Point(used.width, used.height)
                    : new Point(screenResolution.y, screenResolution.x);
            // The screen is portrait, the sensor landscape.
            camera.setDisplayOrientation(90);
        }
        camera.setPreviewDisplay(holder);
    }

    public synchronized void closeDriver() {
        if (camera != null) {
            if (previewing) {
                camera.stopPreview();
                previewing = false;
            }
            camera.release();
            camera = null;
            framingRect = null;
        }
    }

    public synchronized Camera getCamera() {
        return camera;
    }

    public synchronized void startPreview() {
        if (camera != null && !previewing) {
            camera.startPreview();
            previewing = true;
        }
    }

    public synchronized void stopPreview() {
        if (camera != null && previewing) {
            camera.setOneShotPreviewCallback(null);
            camera.stopPreview();
            previewing = false;
        }
    }

    /**
     * Sends the next preview frame to handler as message what: obj is the YUV data, arg1 and
     * arg2 the frame width and height.
     */
    public synchronized void requestPreviewFrame(final Handler handler, final int what) {
        if (camera == null || !previewing) {
            return;
        }
        final Point resolution = cameraResolution;
        camera.setOneShotPreviewCallback(new Camera.PreviewCallback() {
            @Override
            public void onPreviewFrame(byte[] data, Camera cam) {
                if (handler != null) {
                    handler.obtainMessage(what, resolution.x, resolution.y, data).sendToTarget();
                }
            }
        });
    }

    /**
     * The scan square in screen coordinates, centered, 5/8 of the short screen side.
     */
    public synchronized Rect getFramingRect() {
        if (framingRect == null) {
            int shortSide = Math.min(screenResolution.x, screenResolution.y);
            int side = Math.max(MIN_FRAME_SIDE, Math.min(MAX_FRAME_SIDE, shortSide * 5 / 8));
            side = Math.min(side, shortSide);
            int left = (screenResolution.x - side) / 2;
            int top = (screenResolution.y - side) / 2;
            framingRect = new Rect(left, top, left + side, top + side);
        }
        return framingRect;
    }

    /**
     * The part of a portrait (already rotated) frame that lies under the framing rect.
     */
    public PlanarYUVLuminanceSource buildLuminanceSource(byte[] data, int width, int height) {
        Rect frame = getFramingRect();
        // The frame is portrait here: width is the screen's x axis, height its y axis.
        int left = frame.left * width / screenResolution.x;
        int top = frame.top * height / screenResolution.y;
        int cropWidth = Math.min(frame.width() * width / screenResolution.x, width - left);
        int cropHeight = Math.min(frame.height() * height / screenResolution.y, height - top);
        return new PlanarYUVLuminanceSource(data, width, height, left, top, cropWidth, cropHeight, false);
    }

    /**
     * The supported size closest in pixel count to the screen, preferring the screen's aspect.
     */
    private Camera.Size pickPreviewSize(List<Camera.Size> sizes) {
        if (sizes == null || sizes.isEmpty()) {
            return null;
        }
        long screenPixels = (long) screenResolution.x * screenResolution.y;
        Camera.Size best = null;
        long bestDiff = Long.MAX_VALUE;
        for (Camera.Size size : sizes) {
            long diff = Math.abs((long) size.width * size.height - screenPixels);
            if (diff < bestDiff) {
                bestDiff = diff;
                best = size;
            }
        }
        return best;
    }
}
