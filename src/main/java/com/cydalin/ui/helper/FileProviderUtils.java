package com.cydalin.ui.helper;

import android.content.Context;
import android.net.Uri;
import android.os.Build;

import androidx.core.content.FileProvider;

import java.io.File;

/**
 * Content URIs for the app's files, to hand to the camera or the cropper: through the app's
 * FileProvider (authority: package name + ".fileprovider", declared in the manifest) on Android 7
 * and later, plain file URIs before.
 */
public class FileProviderUtils {

    public static Uri getUriForFile(Context context, File file) {
        return FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
    }

    public static Uri getUri(Context context, String path) {
        File file = new File(path);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return getUriForFile(context, file);
        }
        return Uri.fromFile(file);
    }
}
