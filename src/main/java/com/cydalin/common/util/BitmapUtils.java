package com.cydalin.common.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Picture helpers of the older screens; the work is done by ImageUtils.
 */
public final class BitmapUtils {

    private BitmapUtils() {
    }

    public static void pickImage(Activity activity, int requestCode) {
        ImageUtils.pickImage(activity, requestCode);
    }

    public static void takePhoto(Activity activity, int requestCode, Uri output) {
        ImageUtils.captureImage(activity, requestCode, output);
    }

    /**
     * Crops source to outputX x outputY pixels in the frame ratio aspectX : aspectY, written to
     * output.
     */
    public static void crop(Activity activity, Uri source, int outputX, int outputY, Uri output,
                            int aspectX, int aspectY, int requestCode) {
        ImageUtils.cropImageWithAspect(activity, source, outputX, outputY, output, aspectX, aspectY, requestCode);
    }

    public static Bitmap decodeUri(Context context, Uri uri, int limit) {
        return ImageUtils.loadBitmap(context, uri, limit);
    }

    /**
     * The picture file at path, or null when there is none.
     */
    public static Bitmap loadBitmap(Context context, String path) {
        if (path == null || !FileUtils.exists(path)) {
            return null;
        }
        return ImageUtils.decodeBitmapFile(context, path);
    }

    public static Bitmap toRoundBitmap(Bitmap src) {
        return ImageUtils.toCircleAvatar(src);
    }

    public static Bitmap toRound(Bitmap src) {
        return ImageUtils.toCircleAvatar(src);
    }

    /**
     * A round avatar made from the bitmap; the bitmap given is recycled.
     */
    public static Bitmap toAvatarBitmap(Bitmap src) {
        Bitmap round = ImageUtils.toCircleAvatar(src);
        if (src != null && round != src) {
            src.recycle();
        }
        return round;
    }

    /**
     * Writes the bitmap to path in the given format (quality 100); true when written.
     */
    public static boolean saveBitmap(Bitmap bitmap, Bitmap.CompressFormat format, String path) {
        if (bitmap == null || path == null) {
            return false;
        }
        File file = new File(path);
        if (file.getParentFile() != null) {
            file.getParentFile().mkdirs();
        }
        try (OutputStream out = new FileOutputStream(file)) {
            return bitmap.compress(format, 100, out);
        } catch (IOException e) {
            Logger.e("BitmapUtils", "saveBitmap " + path + ": " + e);
            return false;
        }
    }
}
