/*
 * Writes a bitmap as a PNG file, creating missing parent folders first, and passes file deletion
 * and size on to FileUtils.
 */
package com.cydalin.common.util;

import android.graphics.Bitmap;

/**
 * Saves bitmaps as PNG files; also deletes and measures files.
 */
public final class BitmapSaver {

    private BitmapSaver() {
    }

    public static boolean save(Bitmap bitmap, String path) {
        if (bitmap == null || path == null) {
            return false;
        }
        java.io.File file = new java.io.File(path);
        // A bare file name has no parent, so no folder is created for it.
        if (file.getParentFile() != null) {
            file.getParentFile().mkdirs();
        }
        // try-with-resources closes the stream even when compress fails. An IOException, such as a
        // missing folder, is logged and gives false.
        try (java.io.OutputStream out = new java.io.FileOutputStream(file)) {
            // PNG is lossless, so the quality value 100 has no effect.
            return bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (java.io.IOException e) {
            Logger.e("BitmapSaver", "save " + path + ": " + e);
            return false;
        }
    }

    public static boolean deleteFile(String path) {
        return FileUtils.delete(path);
    }

    public static long getFileSize(String path) {
        return FileUtils.getFileSize(path);
    }
}
