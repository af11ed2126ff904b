package app.lib.qrcode.scan.core.decode;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.util.Collection;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.Map;

import app.lib.qrcode.scan.core.camera.CameraManager;

/**
 * Drives a scan on the main thread: asks the camera for preview frames, has a decode thread read
 * them with ZXing, and hands the first result to the host. After a result the scan rests until
 * restartDecode() is called again.
 */
public final class CaptureHandler extends Handler {

    static final int MSG_DECODE = 1;
    static final int MSG_DECODE_SUCCEEDED = 2;
    static final int MSG_DECODE_FAILED = 3;
    static final int MSG_QUIT = 4;

    private enum State {
        PREVIEW, SUCCESS, DONE
    }

    private final CaptureHost host;
    private final HandlerThread decodeThread;
    private final Handler decodeHandler;
    private State state = State.SUCCESS;

    /**
     * @param decodeFormats formats to look for; null means QR codes and the common 1D/2D formats
     * @param baseHints     further ZXing hints, may be null
     * @param characterSet  text encoding of the codes, may be null
     */
    public CaptureHandler(CaptureHost host, Collection<BarcodeFormat> decodeFormats,
                          Map<DecodeHintType, ?> baseHints, String characterSet) {
        super(Looper.getMainLooper());
        this.host = host;

        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        if (baseHints != null) {
            hints.putAll(baseHints);
        }
        if (decodeFormats == null || decodeFormats.isEmpty()) {
            decodeFormats = EnumSet.of(BarcodeFormat.QR_CODE, BarcodeFormat.DATA_MATRIX,
                    BarcodeFormat.CODE_128, BarcodeFormat.CODE_39, BarcodeFormat.EAN_13);
        }
        hints.put(DecodeHintType.POSSIBLE_FORMATS, decodeFormats);
        if (characterSet != null) {
            hints.put(DecodeHintType.CHARACTER_SET, characterSet);
        }
        final MultiFormatReader reader = new MultiFormatReader();
        reader.setHints(hints);

        decodeThread = new HandlerThread("qrcode-decode");
        decodeThread.start();
        decodeHandler = new Handler(decodeThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == MSG_DECODE) {
                    decode(reader, (byte[]) msg.obj, msg.arg1, msg.arg2);
                } else if (msg.what == MSG_QUIT) {
                    Looper looper = Looper.myLooper();
                    if (looper != null) {
                        looper.quit();
                    }
                }
            }
        };
    }

    /**
     * Starts the preview, when it is not running, and looks for a code again.
     */
    public void restartDecode() {
        if (state == State.DONE) {
            return;
        }
        CameraManager cameraManager = host.getCameraManager();
        if (cameraManager == null) {
            return;
        }
        state = State.PREVIEW;
        cameraManager.startPreview();
        cameraManager.requestPreviewFrame(decodeHandler, MSG_DECODE);
        if (host.getViewfinderView() != null) {
            host.getViewfinderView().clearResultBitmap();
        }
    }

    /**
     * Stops the preview and the decode thread; the handler is of no further use.
     */
    public void quit() {
        state = State.DONE;
        CameraManager cameraManager = host.getCameraManager();
        if (cameraManager != null) {
            cameraManager.stopPreview();
        }
        decodeHandler.removeMessages(MSG_DECODE);
        Message.obtain(decodeHandler, MSG_QUIT).sendToTarget();
        try {
            decodeThread.join(500L);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        removeMessages(MSG_DECODE_SUCCEEDED);
        removeMessages(MSG_DECODE_FAILED);
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case MSG_DECODE_SUCCEEDED:
                if (state == State.PREVIEW) {
                    state = State.SUCCESS;
                    host.handleDecode((Result) msg.obj, null);
                }
                break;
            case MSG_DECODE_FAILED:
                // Nothing found in this frame: try the next one.
                if (state == State.PREVIEW) {
                    CameraManager cameraManager = host.getCameraManager();
                    if (cameraManager != null) {
                        cameraManager.requestPreviewFrame(decodeHandler, MSG_DECODE);
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Runs on the decode thread. The landscape frame is turned upright first, since the framing
     * rect is given in portrait screen coordinates.
     */
    private void decode(MultiFormatReader reader, byte[] data, int width, int height) {
        Result result = null;
        CameraManager cameraManager = host.getCameraManager();
        if (cameraManager != null && data != null) {
            byte[] rotated = rotateLuminance(data, width, height);
            PlanarYUVLuminanceSource source = cameraManager.buildLuminanceSource(rotated, height, width);
            try {
                result = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
            } catch (ReaderException e) {
                // no code in this frame
            } finally {
                reader.reset();
            }
        }
        if (result != null) {
            obtainMessage(MSG_DECODE_SUCCEEDED, result).sendToTarget();
        } else {
            obtainMessage(MSG_DECODE_FAILED).sendToTarget();
        }
    }

    /**
     * Turns the Y plane of a width x height frame a quarter clockwise (height x width).
     */
    static byte[] rotateLuminance(byte[] data, int width, int height) {
        byte[] rotated = new byte[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                rotated[x * height + height - y - 1] = data[x + y * width];
            }
        }
        return rotated;
    }
}
