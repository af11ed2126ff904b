package com.cydalin.spotmau.upgrade.api;

/**
 * 类描述：下载数据回调
 * status：1 下载中，2 下载完成，5 下载失败
 */

public interface DownloadListener {
    /**
     * Status 1 gives a 0–100 percent with a null path, status 2 gives the APK path, and status 5
     * gives -2 with a null path.
     */
    void onProgress(int status, int progress, String apkPath);
}
