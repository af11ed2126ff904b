/*
 * Wraps java.io and the Context private-file calls so that callers get a boolean or null instead
 * of an exception. An IOException is caught, and most of them are logged through Logger with TAG.
 * Missing parent directories are made before a file is written. Copying and reading share the
 * private copy helper, which moves 8 KB at a time, and readAll builds on it. Many public names are
 * aliases that forward to one method, so changing that method changes all of its aliases.
 */
package com.cydalin.common.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

/**
 * File helpers: paths on external storage, the app's private files, text and bitmaps.
 * Methods that change files return whether they succeeded.
 */
public final class FileUtils {
    /**
     * Tag for the Logger.e messages written when an operation fails.
     */
    private static final String TAG = "FileUtils";

    private FileUtils() {
    }

    public static boolean exists(String path) {
        return path != null && new File(path).exists();
    }

    public static boolean exists(File file) {
        return file != null && file.exists();
    }

    public static boolean isExist(String path) {
        return exists(path);
    }

    public static boolean mkdirs(String path) {
        // isDirectory is checked first because mkdirs returns false for a directory that already
        // exists; a path that exists as a plain file gives false.
        return path != null && (new File(path).isDirectory() || new File(path).mkdirs());
    }

    /**
     * Makes the directory and its parents; true when it exists afterwards.
     */
    public static boolean createDir(String path) {
        return mkdirs(path);
    }

    public static boolean createDirs(File dir) {
        return dir != null && (dir.isDirectory() || dir.mkdirs());
    }

    /**
     * Makes an empty file (and its parent directories) unless it exists.
     */
    public static boolean createFile(File file) {
        if (file == null) {
            return false;
        }
        // Any existing path counts as success, a directory included.
        if (file.exists()) {
            return true;
        }
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            // The result of mkdirs is not checked; if the parent is still missing, createNewFile
            // throws IOException and false is returned.
            parent.mkdirs();
        }
        try {
            // createNewFile returns false when the file appeared between the exists check and this
            // call.
            return file.createNewFile();
        } catch (IOException e) {
            Logger.e(TAG, "createFile " + file + ": " + e);
            return false;
        }
    }

    /**
     * Deletes a file, or a directory with all it holds.
     */
    public static boolean delete(File file) {
        // A missing file gives false, so deleting something absent reports failure.
        if (file == null || !file.exists()) {
            return false;
        }
        if (file.isDirectory()) {
            // Children are deleted first because File.delete removes only an empty directory.
            // Their results are ignored; the outcome rests on the final delete. listFiles gives
            // null on an I/O error.
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    delete(child);
                }
            }
        }
        return file.delete();
    }

    public static boolean delete(String path) {
        return path != null && delete(new File(path));
    }

    public static boolean deleteFile(String path) {
        return delete(path);
    }

    public static boolean deleteFile(File file) {
        return delete(file);
    }

    /**
     * Deletes a private file of the app.
     */
    public static boolean delete(Context context, String name) {
        // The name is resolved inside the app's private files directory, not as a path.
        return context.deleteFile(name);
    }

    public static boolean deleteFile(Context context, String name) {
        return delete(context, name);
    }

    public static long getFileSize(String path) {
        // File.length gives 0 for a missing file, so 0 means either empty or absent.
        return path == null ? 0 : new File(path).length();
    }

    public static boolean copyFile(String src, String dst) {
        // Only a regular file may be the source; a missing source or a directory returns false
        // without touching dst.
        if (src == null || dst == null || !new File(src).isFile()) {
            return false;
        }
        File target = new File(dst);
        // Parents of dst are made first, because otherwise FileOutputStream throws
        // FileNotFoundException, an IOException that is caught below.
        if (target.getParentFile() != null) {
            target.getParentFile().mkdirs();
        }
        // try-with-resources closes both streams even when copy throws; an existing dst is
        // truncated and overwritten.
        try (InputStream in = new FileInputStream(src); OutputStream out = new FileOutputStream(target)) {
            copy(in, out);
            return true;
        } catch (IOException e) {
            Logger.e(TAG, "copyFile " + src + " -> " + dst + ": " + e);
            return false;
        }
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        // Reads until read returns -1 at end of stream; n can be smaller than the buffer, so only
        // n bytes are written each time.
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        out.flush();
    }

    /**
     * Holds the whole content in memory at once.
     */
    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        copy(in, out);
        return out.toByteArray();
    }

    /**
     * The text of a file, or null when it cannot be read.
     */
    public static String readText(String path, String charset) {
        if (path == null || !new File(path).isFile()) {
            return null;
        }
        try (InputStream in = new FileInputStream(path)) {
            // charset must name a supported charset; Charset.forName otherwise throws unchecked
            // exceptions that this catch does not handle.
            return new String(readAll(in), Charset.forName(charset));
        } catch (IOException e) {
            Logger.e(TAG, "readText " + path + ": " + e);
            return null;
        }
    }

    public static boolean writeText(String path, String text) {
        // Always writes UTF-8 and replaces any existing content.
        return writeText(new File(path), text, StandardCharsets.UTF_8.name(), false);
    }

    /**
     * append false truncates the file; append true adds to its end.
     */
    private static boolean writeText(File file, String text, String charset, boolean append) {
        if (file.getParentFile() != null) {
            file.getParentFile().mkdirs();
        }
        try (OutputStream out = new FileOutputStream(file, append)) {
            out.write(text.getBytes(Charset.forName(charset)));
            return true;
        } catch (IOException e) {
            Logger.e(TAG, "write " + file + ": " + e);
            return false;
        }
    }

    /**
     * Writes into dir (relative to external storage) / fileName.
     */
    public static boolean writeToSDCardFile(String dir, String fileName, String content, String charset, boolean append) {
        File folder = new File(Environment.getExternalStorageDirectory(), dir);
        return writeText(new File(folder, fileName), content, charset, append);
    }

    /**
     * Like writeToSDCardFile; a file that has reached maxSize bytes is started anew.
     */
    public static boolean appendToFile(String dir, String fileName, String content, String charset, boolean append,
                                       long maxSize) {
        File file = new File(new File(Environment.getExternalStorageDirectory(), dir), fileName);
        // Example with append true and maxSize 1048576: a file of 1048576 bytes or more is opened
        // without append, so afterwards it holds only content; a missing or smaller file is
        // appended to. With append false the file is replaced every time.
        boolean keep = append && (!file.exists() || file.length() < maxSize);
        return writeText(file, content, charset, keep);
    }

    /**
     * Appends a line (and a line break) to a private file of the app.
     */
    public static boolean appendToFile(Context context, String name, String line) {
        // MODE_APPEND adds to the end and creates the file when it is missing.
        try (OutputStream out = context.openFileOutput(name, Context.MODE_APPEND)) {
            out.write((line + "\n").getBytes(StandardCharsets.UTF_8));
            return true;
        } catch (IOException e) {
            Logger.e(TAG, "appendToFile " + name + ": " + e);
            return false;
        }
    }

    /**
     * The text of a private file of the app, or null when there is none.
     */
    public static String read(Context context, String name) {
        // A missing file makes openFileInput throw FileNotFoundException, which gives null here
        // with no log; other read errors give null as well.
        try (InputStream in = context.openFileInput(name)) {
            return new String(readAll(in), StandardCharsets.UTF_8);
        } catch (IOException e) {
            return null;
        }
    }

    public static String readFile(Context context, String name) {
        return read(context, name);
    }

    /**
     * Replaces a private file of the app with the text.
     */
    public static boolean write(Context context, String name, String text) {
        // MODE_PRIVATE truncates an existing file, so the text replaces its whole content.
        try (OutputStream out = context.openFileOutput(name, Context.MODE_PRIVATE)) {
            out.write(text.getBytes(StandardCharsets.UTF_8));
            return true;
        } catch (IOException e) {
            Logger.e(TAG, "write " + name + ": " + e);
            return false;
        }
    }

    public static boolean writeFile(Context context, String name, String text) {
        return write(context, name, text);
    }

    /**
     * Saves the bitmap as JPEG of the given quality at path.
     */
    public static boolean saveBitmap(Bitmap bitmap, int quality, String path) {
        if (bitmap == null || path == null) {
            return false;
        }
        File file = new File(path);
        if (file.getParentFile() != null) {
            file.getParentFile().mkdirs();
        }
        try (OutputStream out = new FileOutputStream(file)) {
            // The result of compress is returned as it is; the file has already been opened, and
            // so created or emptied, before compress runs.
            return bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        } catch (IOException e) {
            Logger.e(TAG, "saveBitmap " + path + ": " + e);
            return false;
        }
    }

    public static boolean saveBitmap(Bitmap bitmap, String path) {
        // 100 is the top of the 0 to 100 quality range that Bitmap.compress takes.
        return saveBitmap(bitmap, 100, path);
    }

    public static boolean saveBitmapToSd(Bitmap bitmap, String path) {
        return saveBitmap(bitmap, 100, path);
    }
}
