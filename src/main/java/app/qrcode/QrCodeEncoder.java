/*
 * Turns text into a bitmap through ZXing's QRCodeWriter. The private encode gets a bit matrix
 * sized to the requested pixels and copies it pixel by pixel into an ARGB bitmap. The public
 * encode uses error correction level M. encodeWithLogo uses level H and then paints the logo over
 * the centre of the finished bitmap.
 */
package app.qrcode;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.util.EnumMap;
import java.util.Map;

/**
 * Draws text as a black-on-white QR code bitmap (ZXing). Each call gives null when the text
 * cannot be encoded.
 */
public class QrCodeEncoder {

    /**
     * The logo covers at most this share of each side, which error correction level H still
     * reads through.
     */
    private static final int LOGO_SHARE = 5;

    public static Bitmap encode(String content, int width, int height) {
        return encode(content, width, height, ErrorCorrectionLevel.M);
    }

    /**
     * Like encode, with logo scaled into the middle of the code.
     */
    public static Bitmap encodeWithLogo(String content, Bitmap logo, int width, int height) {
        Bitmap code = encode(content, width, height, ErrorCorrectionLevel.H);
        if (code == null || logo == null) {
            return code;
        }
        // With LOGO_SHARE 5, a 500 x 400 code gets a 100 x 80 logo at left 200, top 160;
        // drawBitmap stretches the logo to that rect whatever its own aspect.
        int logoWidth = width / LOGO_SHARE;
        int logoHeight = height / LOGO_SHARE;
        int left = (width - logoWidth) / 2;
        int top = (height - logoHeight) / 2;
        Canvas canvas = new Canvas(code);
        canvas.drawBitmap(logo, null, new Rect(left, top, left + logoWidth, top + logoHeight), null);
        return code;
    }

    private static Bitmap encode(String content, int width, int height, ErrorCorrectionLevel level) {
        // Empty text or a non-positive size gives null before ZXing is called.
        if (content == null || content.isEmpty() || width <= 0 || height <= 0) {
            return null;
        }
        Map<EncodeHintType, Object> hints = new EnumMap<>(EncodeHintType.class);
        hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
        hints.put(EncodeHintType.ERROR_CORRECTION, level);
        // A margin of one module keeps the blank border around the code thin.
        hints.put(EncodeHintType.MARGIN, 1);
        BitMatrix matrix;
        try {
            matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, width, height, hints);
        } catch (WriterException | IllegalArgumentException e) {
            return null;
        }
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // matrix.get takes column then row, while the pixel array is row-major, so the
                // index is y * width + x.
                pixels[y * width + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return bitmap;
    }
}
