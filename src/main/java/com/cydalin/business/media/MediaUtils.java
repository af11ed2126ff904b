/*
 * Stateless static helpers for media. They launch the system picker for images or videos, resolve
 * a picked Uri to a file path, encode a Bitmap as a Base64 JPEG string, hash the current user's
 * ID, and format the current time with a +08:00 offset. Each method works only on its arguments or
 * on services looked up per call.
 */
package com.cydalin.business.media;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import app.component.AppServices;

import com.cydalin.common.util.Base64Util;
import com.cydalin.common.util.Md5Util;
import com.cydalin.spotmau.user.bean.User;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class MediaUtils {

    /**
     * 启动[图片/视频]选择器
     * Gallery for intent.
     */
    public static void startImagePick(Context context, int reqCode) {
        // The context is cast to Activity, so callers must pass one; the chosen item comes back to
        // that Activity's onActivityResult under reqCode.
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_PICK);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*;video/*");
        ((Activity) context).startActivityForResult(intent, reqCode);
    }

    /**
     * 获取经过 {@link com.cydalin.common.util.Md5Util} ，用户ID的md5Value
     *
     * @return {@code String} 用户ID的md5Value
     */
    public static String getCurrentUserId() {
        // With no signed-in user, or a user_id of zero or less, the empty string is hashed
        // instead, so all such callers get the same value.
        User mUser = AppServices.getComponents().getUserManager().getUser();
        String userId = "";
        if (mUser != null && mUser.user_id > 0) {
            userId = mUser.user_id + "";
        }
        return Md5Util.getMd5OfString(userId);
    }

    /**
     * 从文件地址中获取其Path（绝对路径）
     *
     * @param uri 文件地址
     * @return {@code String} 文件的绝对路径
     */
    public static String getPathFromUri(Context context, Uri uri) {
        // Resolves by scheme. No scheme or file uses the Uri path directly, and content reads the
        // DATA column of the first row. Any other scheme yields null, as does a content query with
        // no cursor, no row or no such column.
        if (uri == null) {
            return null;
        }
        String realPath = null;
        String scheme = uri.getScheme();
        if (scheme == null) {
            realPath = uri.getPath();
        } else if (ContentResolver.SCHEME_FILE.equals(scheme)) {
            realPath = uri.getPath();
        } else if (ContentResolver.SCHEME_CONTENT.equals(scheme)) {
            // query the uri
            Cursor cursor = context.getContentResolver().query(
                    uri, new String[]{MediaStore.Images.ImageColumns.DATA},
                    null, null, null
            );
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    int columnIndex = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
                    if (columnIndex > -1) {
                        realPath = cursor.getString(columnIndex);
                    }
                }
                cursor.close();
            }
        }
        return realPath;
    }

    /**
     * 将 {@link Bitmap} 转换为 {@link String}
     *
     * @param bitmap {@link Bitmap} 的对象
     * @return {@link String} 的值
     */
    public static String bitmapToBase64(Bitmap bitmap) {
        // Returns null for a null bitmap or after an IOException; otherwise returns the JPEG bytes
        // at quality 100, encoded by Base64Util.
        String result = null;
        ByteArrayOutputStream outputStream = null;
        try {
            if (bitmap != null) {
                outputStream = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
                outputStream.flush();
                // Closing a ByteArrayOutputStream keeps its buffer, so toByteArray still returns
                // the written bytes, and the second flush and close in finally have no effect on
                // it.
                outputStream.close();

                byte[] bytes = outputStream.toByteArray();
                //转为Base64字符串
                result = Base64Util.encode(bytes);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (outputStream != null) {
                    outputStream.flush();
                    outputStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * Example: when UTC reads 00:30:00, the clock part comes out as 08:30:00 followed by the
     * literal +08:00. A new formatter is made on each call, so callers never share a
     * SimpleDateFormat.
     */
    public static String currentTimestamp() {
        // "+08:00" is literal text, so the clock fields are formatted in the +08:00 zone to match
        // it.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss+08:00");
        format.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));

        return format.format(new Date(System.currentTimeMillis()));
    }
}
