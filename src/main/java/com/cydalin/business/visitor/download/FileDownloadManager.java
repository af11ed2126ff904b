/*
 * Keeps a single, eagerly created manager that caches downloaded visitor files in the app's
 * external "visitor" directory. startDownload maps a URL to a local file name, answers at once if
 * that path is already recorded, and otherwise runs a FileDownloadTask on a cached thread pool.
 * When a download completes in full, the task reports back through recordDownloaded. ensureLoaded
 * scans the directory once, keeps the known paths oldest-first, and deletes the oldest files
 * beyond 100.
 */
package com.cydalin.business.visitor.download;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.cydalin.common.ResultCallback;
import com.cydalin.common.log.SpLogger;
import com.cydalin.spotmau.main.App;

import java.io.File;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class FileDownloadManager {

    /**
     * Built when the class loads, so App must already hold its context at that point.
     */
    private static FileDownloadManager instance = new FileDownloadManager();
    private ExecutorService executor;
    /**
     * Absolute paths of files known to be on disk. Index 0 is treated as the oldest, and the
     * synchronized methods guard it.
     */
    private List<String> downloadedFiles = new LinkedList<>();
    private Context context;
    /**
     * Set before the scan, so a missing directory is not scanned again on later calls.
     */
    private boolean initialized = false;

    public FileDownloadManager() {
        executor = Executors.newCachedThreadPool();
        context = App.getInstance().getAppContext();
    }

    private String getCacheDirPath() {
        return context.getExternalFilesDir("visitor").getAbsolutePath();
    }

    public static FileDownloadManager getInstance() {
        return instance;
    }

    private void sortFilesByModifiedTime() {
        Collections.sort(downloadedFiles, new Comparator<String>() {
            @Override
            public int compare(String path1, String path2) {
                File f1 = new File(path1);
                File f2 = new File(path2);

                // When both files exist they are ordered by ascending last-modified time, which
                // puts the oldest at index 0 for trimCache.
                if (f1.exists() && f2.exists()) {
                    return Long.valueOf(f1.lastModified()).compareTo(Long.valueOf(f2.lastModified()));
                }
                return -1;
            }
        });
    }

    /**
     * An empty URL is answered with 1001 and an empty path. A recorded file is answered with 200
     * at once; otherwise the callback runs later on a pool thread.
     */
    public void startDownload(String url, ResultCallback<String> callback) {
        if (TextUtils.isEmpty(url)) {
            if (callback != null)
                callback.onResultCallback(1001, "");
            return;
        }

        ensureLoaded();

        String localPath;

        // Any exception while building the path, such as getExternalFilesDir returning null, is
        // reported as 1001.
        try {
            localPath = getLocalPath(url);
        } catch (Exception e) {
            SpLogger.logError("FileDownload", "get local path error");
            if (callback != null)
                callback.onResultCallback(1001, "");
            return;
        }

        if (isDownloaded(localPath)) {
            SpLogger.logDebug("FileDownload", "already download : " + localPath);
            if (callback != null)
                callback.onResultCallback(200, localPath);
        } else {
            SpLogger.logDebug("FileDownload", "start download = " + localPath);
            FileDownloadTask task = new FileDownloadTask(url, localPath, callback);
            executor.execute(task);
        }
    }

    /**
     * Checks only the in-memory list, not whether the file is still present on disk.
     */
    public synchronized boolean isDownloaded(String path) {
        for (String f : downloadedFiles) {
            if (path.equals(f)) {
                return true;
            }
        }
        return false;
    }

    public String getFileNameFromUrl(String url) {
        Uri uri = Uri.parse(url);
        String path = uri.getQueryParameter("access_path");
        if (path == null)
            path = uri.getPath();

        if (path == null)
            return "none";
        return path.substring(path.lastIndexOf('/') + 1);
    }

    public String getLocalPath(String url) {
        return getCacheDirPath() + File.separator + getFileNameFromUrl(url);
    }

    private synchronized void ensureLoaded() {
        if (initialized) {
            return;
        }

        initialized = true;
        File dir = context.getExternalFilesDir("visitor");

        if (dir == null) {
            return;
        }

        if (!dir.exists()) {
            dir.mkdir();
        }
        if (dir.exists() && dir.isDirectory()) {
            File[] files = dir.listFiles();
            for (File f : files) {
                if (f.isFile()) {
                    downloadedFiles.add(f.getAbsolutePath());
                }
            }
            sortFilesByModifiedTime();
        }
        trimCache();
    }

    /**
     * Called by FileDownloadTask after a complete download. New paths go to the end, the newest
     * position.
     */
    public synchronized void recordDownloaded(String localPath) {
        ensureLoaded();
        if (!downloadedFiles.contains(localPath)) {
            downloadedFiles.add(localPath);
        }
    }

    // 超过 100 个文件时从最旧的开始删除
    private void trimCache() {
        // Removes one oldest file per call and recurses until 100 remain; for example, 103 files
        // leads to three deletions.
        if (downloadedFiles.size() > 100) {
            String oldestPath = downloadedFiles.get(0);
            File file = new File(oldestPath);
            file.delete();
            downloadedFiles.remove(0);
            SpLogger.logDebug("FileDownload", "download file full delete :" + oldestPath);
            trimCache();
        }
    }
}
