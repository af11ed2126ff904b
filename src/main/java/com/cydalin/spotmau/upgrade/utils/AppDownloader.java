/*
 * Downloads an upgrade APK into an "apkUpdate" folder, one file per package and version, and
 * resumes from the bytes already on disk. start hashes any existing file with MD5 and compares it
 * with check_sum, reporting status 2 at once on a match; otherwise it requests "bytes=N-" from the
 * entry's path, and writeResponse writes the streamed body at offset N, reports progress and
 * checks MD5 again at the end. Listener statuses are 1 for progress, 2 for done with the path, and
 * 5 for failure with progress -2. downloadedLength is shared by start, the observer callbacks and
 * writeResponse.
 */
package com.cydalin.spotmau.upgrade.utils;

import android.content.Context;
import android.util.Log;

import app.net.http.HttpHelper;
import app.net.http.RxSchedulers;
import app.net.http.ServiceFactory;
import app.net.http.model.RequestConfig;

import com.cydalin.common.log.SpLogger;
import com.cydalin.common.util.FileMd5Utils;
import com.cydalin.common.util.FileUtils;
import com.cydalin.spotmau.upgrade.api.DownloadListener;
import com.cydalin.spotmau.upgrade.api.RangeDownloadApi;
import com.cydalin.spotmau.upgrade.bean.VersionInfo;

import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import okhttp3.ResponseBody;

public class AppDownloader {

    VersionInfo.VersionEntry upgradeInfo;
    Context context;
    String saveDir;
    /**
     * Volatile because cancel can run on a thread other than the io thread that reads this flag
     * before each chunk.
     */
    private volatile boolean cancelled = false;
    /**
     * Set from the range request until the download ends, fails or is cancelled.
     */
    private volatile boolean running = false;
    /**
     * Bytes already in the file: the Range start, the seek offset, and the count that grows with
     * every written chunk.
     */
    private long downloadedLength = 0;

    DownloadListener listener;
    public AppDownloader(Context context, VersionInfo.VersionEntry upgradeInfo, String saveDir) {
        // Holding the application context keeps the caller's Activity from being referenced by a
        // long download.
        this.context = context.getApplicationContext();
        this.upgradeInfo = upgradeInfo;
        this.saveDir = saveDir + "/" + "apkUpdate";
    }

    private String getApkFileName() {
        // A package "com.x" with version "2.1" gives "com.x_2.1.apk", so bytes of another version
        // are never resumed into this file.
        return context.getPackageName() + "_" + upgradeInfo.version + ".apk";
    }

    public String getApkPath() {
        return saveDir + File.separator + getApkFileName();
    }

    public boolean isRunning() {
        return running;
    }

    /**
     * Only sets flags: the write loop sees cancelled before its next read and stops, and no
     * listener call follows.
     */
    public void cancel() {
        cancelled = true;
        running = false;
        SpLogger.logDebug("AppDownloader", "cancelDownLoad...");
    }

    public void start(DownloadListener callback) {
        // Cleared so a start after cancel writes again.
        cancelled = false;
        this.listener = callback;
        String apkPath = getApkPath();
        // Reset before the file check, so with no file on disk the request starts at byte 0.
        downloadedLength = 0;
        if (FileUtils.exists(apkPath)) { // 文件已经存在。
            String fileMd5 = FileMd5Utils.fileMd5(apkPath);
            if (fileMd5.equalsIgnoreCase(upgradeInfo.check_sum)) {
                if (callback != null)
                    callback.onProgress(2, 100, apkPath);
                return;
            }
            File f = new File(apkPath);
            // A partial file sets the resume point: 5000000 of 20000000 bytes saved leads to
            // "bytes=5000000-".
            downloadedLength = f.length();
            // A file as long as or longer than the expected size that failed the check cannot be a
            // valid prefix, so it is removed and the download restarts at 0.
            if (downloadedLength >= upgradeInfo.file_size) { // 文件长度错误。
                SpLogger.logError("AppDownloader", "apk lenght err ");
                FileUtils.delete(apkPath);
                downloadedLength = 0;
            }
        }

        running = true;
        RangeDownloadApi api = ServiceFactory.createService(RangeDownloadApi.class,
                new RequestConfig.Builder().https(true).rxjava().build());
        // An open-ended range asks for everything from the offset to the end; @Url takes
        // upgradeInfo.path as the full address.
        Observable<ResponseBody> rob = api.downloadRange("bytes=" + downloadedLength + "-", upgradeInfo.path);

        // observeOn(io) runs writeResponse's blocking reads and file writes on an io thread.
        RxSchedulers.applySchedulers(rob).observeOn(Schedulers.io()).subscribe(new Observer<ResponseBody>() {
            @Override
            public void onComplete() {
                SpLogger.logDebug("AppDownloader", "onComplete finish");
            }

            @Override
            public void onError(Throwable throwable) {
                // A request failure before any body arrives is reported as status 5 with progress
                // -2.
                SpLogger.logDebug("AppDownloader", "onError == " + HttpHelper.resolveErrorCode(throwable) + "," + Log.getStackTraceString(throwable));
                running = false;
                DownloadListener listener = AppDownloader.this.listener;
                if (listener != null) {
                    listener.onProgress(5, -2, null);
                }
            }

            @Override
            public void onNext(ResponseBody responseBody) {
                SpLogger.logDebug("AppDownloader", "onNext");
                writeResponse(responseBody);
            }

            @Override
            public void onSubscribe(Disposable disposable) {
                SpLogger.logDebug("AppDownloader", "start downLoand");
                DownloadListener listener = AppDownloader.this.listener;
                // The first report shows the bytes already saved: 5000000 * 100 / 20000000 gives
                // 25.
                if (listener != null)
                    listener.onProgress(1, (int) (downloadedLength * 100 / upgradeInfo.file_size), null);
            }
        });
    }

    /**
     * 写入文件
     */
    public void writeResponse(ResponseBody responseBody) {
        InputStream is = null;
        RandomAccessFile randomAccessFile = null;
        try {
            byte[] buf = new byte[8192];
            int len = 0;
            // OkHttp gives -1 when the length is unknown, which selects file_size below.
            long contentLength = responseBody.contentLength();
            // The body holds only the remaining range, so the total adds the bytes already saved;
            // 15000000 + 5000000 = 20000000. Without a known length, the expected file size is used.
            long allSize = contentLength >= 0 ? contentLength + downloadedLength : upgradeInfo.file_size;
            int progress = 0;
            int lastRec = 0;
            is = responseBody.byteStream();
            // Creates the folder on first use so the file can be created inside it.
            if (!FileUtils.exists(saveDir)) {
                FileUtils.mkdirs(saveDir);
            }
            String path = saveDir + File.separator + getApkFileName();
            File apkFile = new File(path);
            if (!apkFile.exists()) {
                apkFile.createNewFile();
            }
            // Mode "rwd" writes content synchronously, so the length on disk matches the bytes
            // written when a later start resumes from it.
            randomAccessFile = new RandomAccessFile(apkFile, "rwd");
            // Writing begins after the kept prefix; a new empty file seeks to 0.
            randomAccessFile.seek(downloadedLength);
            SpLogger.logDebug("AppDownloader", "allSize == " + allSize);
            while (!cancelled && (len = is.read(buf)) != -1) {
                randomAccessFile.write(buf, 0, len);
                downloadedLength += len;
                // After 10000000 of 20000000 bytes, progress is 50.
                progress = (int) (downloadedLength * 100 / allSize);
                SpLogger.logDebug("AppDownloader", "progress=" + progress + ", mDownLenght=" + downloadedLength + ", len=" + len);
                // Progress never drops, so every chunk is reported once it passes 0, repeated
                // values included.
                if (progress > 0 && progress >= lastRec) { // 每次进度都要报告。
                    synchronized (AppDownloader.this) {
                        if (listener != null) {
                            SpLogger.logDebug("AppDownloader", "DOWN_GRESS:" + progress);
                            listener.onProgress(1, progress, null);
                        }
                    }
                }
                lastRec = progress;
            }
            // Cleared once the stream ends or the loop stops for cancel.
            running = false;
            if (!cancelled && listener != null) {
                // Closed before hashing so the hash sees the complete file, and nulled so finally
                // does not close it twice.
                randomAccessFile.close();
                randomAccessFile = null;
                String fileMd5 = FileMd5Utils.fileMd5(path);
                if (fileMd5 != null && fileMd5.equalsIgnoreCase(upgradeInfo.check_sum)) {
                    SpLogger.logDebug("AppDownloader", "DOWN_FINISH:" + progress);
                    listener.onProgress(2, progress, getApkPath());
                } else { // 文件校验失败。
                    SpLogger.logError("AppDownloader", "apk md5 err ");
                    // A file that fails the check is deleted and the offset reset, so the next
                    // start downloads from 0.
                    FileUtils.delete(path);
                    downloadedLength = 0;
                    listener.onProgress(5, -2, null);
                }
            }
        } catch (Exception e) {
            // On a read or write error the partial file stays, so the next start resumes from its
            // length.
            SpLogger.logDebug("AppDownloader", "down catch! " + Log.getStackTraceString(e));
            running = false;
            if (listener != null)
                listener.onProgress(5, -2, null);
        } finally {
            try {
                if (randomAccessFile != null) {
                    randomAccessFile.close();
                }
                if (is != null) {
                    is.close();
                }
            } catch (Exception e) {
                // An error while closing also reports status 5.
                SpLogger.logDebug("AppDownloader", "finally catch! " + Log.getStackTraceString(e));
                if (listener != null)
                    listener.onProgress(5, -2, null);
            }
        }

    }
}
