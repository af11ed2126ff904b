package com.cydalin.main;

import android.os.Environment;

import java.io.File;

/**
 * Folders the app writes to. rootDir is the app's folder on external storage, without a trailing
 * separator; callers append sub paths that start with "/".
 */
public class AppPaths {

    public static final String rootDir = Environment.getExternalStorageDirectory().getPath()
            + File.separator + AppManager.getInstance().getAppDirName();
}
