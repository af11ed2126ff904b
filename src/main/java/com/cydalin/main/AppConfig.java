/*
 * Decides once whether the app runs in test mode: init sets the flag to whether a file named
 * spotTestMode.cfg exists at the root of external storage, and isTestMode reports that result.
 */
package com.cydalin.main;

import android.os.Environment;

import com.cydalin.common.util.FileUtils;

import java.io.File;

/**
 * 软件配置字段
 */
public class AppConfig {
    private boolean isTestMode = false;

    public void init() { 
        boolean havePre = FileUtils.isExist(Environment.getExternalStorageDirectory().getPath() + File.separator + "spotTestMode.cfg");
        isTestMode = havePre;
    }

    public boolean isTestMode() {
        return isTestMode;
    }
    
}
