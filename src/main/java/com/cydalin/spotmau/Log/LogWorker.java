/*
 * A WorkManager job that packs the log directory into zip files and uploads each one as a
 * multipart request. doWork throttles runs, then uploadNormalLogs queues the zips left on disk
 * plus new ones from createNormalLogZip, which moves log files into a zip and deletes them. Each
 * zip goes through uploadFile and is deleted once the server accepts it. Uploads finish after
 * doWork returns, and reportUploadResult broadcasts the final outcome. Failed zips stay on disk
 * for a later run.
 */
package com.cydalin.spotmau.Log;

import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.cydalin.common.ResultCallback;
import com.cydalin.common.log.FileLogger;
import com.cydalin.common.log.SpLogger;
import com.cydalin.common.util.FileUtils;
import com.cydalin.common.util.IoUtil;
import com.cydalin.spotmau.Log.api.LogApi;
import com.cydalin.spotmau.Log.model.FileNameComparator;
import com.cydalin.spotmau.Log.model.LogFileInfo;
import com.cydalin.spotmau.main.App;
import com.cydalin.spotmau.util.UserSettings;

import app.net.http.HttpHelper;
import app.net.http.ServiceFactory;
import app.net.http.model.ApiResponse;
import app.net.http.model.RequestConfig;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class LogWorker extends Worker {

    /**
     * Is static so the throttle spans runs, since WorkManager makes a new Worker for each run; -1
     * means no run yet.
     */
    private static long lastUploadTime = -1;
    /**
     * Counts finished uploads, successful or not; the run's outcome is reported when the count
     * reaches the queue size.
     */
    private AtomicInteger uploadedCount = new AtomicInteger();

    public LogWorker(Context context, WorkerParameters workerParameters) {
        super(context, workerParameters);
    }

    /**
     * error.log's text is copied here before error.log is zipped; files whose names start with
     * error_backup are never zipped.
     */
    private String getErrorBackupPath() {
        return getLogDir() + File.separator + "error_backup.log";
    }

    private static String getLogDir() {
        return SpLogger.getConfig().getLogDir();
    }

    /**
     * Returns failure only when the app is not initialized; upload errors still return success,
     * because they are reported by broadcast.
     */
    @Override
    public Result doWork() {
        SpLogger.logDebug("LogWorker", "start uploading log：" + Thread.currentThread().getName());
        if (App.getInstance().isInitialized()) {
            try {
                // A run at 11500 ms after one at 10000 ms is 1500 ms apart, under 3000, so it
                // reports (false, -1) without uploading.
                long curTime = SystemClock.elapsedRealtime();
                SpLogger.logDebug("LogWorker", "Coll srv send normal===" + (curTime - lastUploadTime));

                // Ignore runs started less than 3 seconds after the previous one
                if (lastUploadTime < 0 || curTime - lastUploadTime >= 3 * 1000) {
                    lastUploadTime = curTime;
                    uploadNormalLogs();
                } else {
                    reportUploadResult(false, -1);
                }
            } catch (Exception e) {
                SpLogger.logDebug("LogWorker", "onHandleIntent err ==> ");
                reportUploadResult(false, -1);
            }
            return Result.success();
        }
        return Result.failure();
    }

    private void uploadNormalLogs() {
        SpLogger.logDebug("LogWorker", "start up normal-----");
        try {
            String dir = getLogDir();
            // Zips already in the directory, such as earlier failures, are queued first.
            List<LogFileInfo> queue = listZipFiles(dir);
            queue = new ArrayList<>(queue);

            int index = 0;
            // Each createNormalLogZip call takes up to about 50 MB of logs, so the loop builds
            // zips until none is made or 50 are queued. A zip built when 50 are already queued
            // stays on disk for the next run.
            while (true) {
                LogFileInfo zip = createNormalLogZip(dir, dir);
                if (zip != null && zip.size > 0 && index < 50) {
                    // Replaces the summed compressed entry sizes with the zip's size on disk,
                    // because uploadFile signs the request with it.
                    long size = FileUtils.getFileSize(zip.name);
                    index++;
                    zip.size = size;
                    queue.add(zip);
                } else {
                    break;
                }
            }
            final int total = queue.size();
            if (total == 0) {
                SpLogger.logDebug("LogWorker", "No need log!");
                reportUploadResult(true, -1);
                return;
            }
            uploadedCount.set(0);
            // Holds the status of the latest failure; null means every finished upload succeeded.
            final AtomicReference<Integer> failedStatus = new AtomicReference<>();

            // All uploads start at once, and whichever callback brings uploadedCount to total
            // sends the one final report. With three zips where the second fails with 500 and a
            // success finishes last, the report is (false, 500).
            for (final LogFileInfo zip : queue) {
                uploadFile(zip, new ResultCallback<Boolean>() {
                    @Override
                    public void onResultCallback(int status, Boolean ok) {
                        if (ok) {
                            SpLogger.logDebug("LogWorker", "uploadFile success ==>" + zip.name);
                            uploadedCount.incrementAndGet();
                            // Only accepted zips are deleted.
                            FileUtils.deleteFile(zip.name);
                            if (uploadedCount.get() >= total) {
                                if (failedStatus.get() == null) {
                                    SpLogger.getConfig().setUploadEnabled(false);
                                    reportUploadResult(true, -1);
                                } else {
                                    reportUploadResult(false, failedStatus.get());
                                }
                            }
                        } else {
                            SpLogger.logDebug("LogWorker", "uploadFile err ==>" + zip.name);
                            failedStatus.set(status);
                            uploadedCount.incrementAndGet();
                            if (uploadedCount.get() >= total) {
                                reportUploadResult(false, status);
                            }
                        }
                    }
                });
            }
        } catch (Exception e) {
            SpLogger.logError("LogWorker", Log.getStackTraceString(e));
            reportUploadResult(false, -1);
        }
    }

    /**
     * Signs the query with API version 2.0.0 and the zip size, sets a write timeout of 30, and
     * posts the app id, user id and file as a form. A missing file reports 1009 straight to the
     * callback.
     */
    private void uploadFile(LogFileInfo info, ResultCallback<Boolean> callback) {
        LogApi logApi = ServiceFactory.createQueryService(LogApi.class,
                new RequestConfig.Builder().baseUrl(App.getInstance().getConfig().getUploadServer())
                        .queryParams(HttpHelper.buildSignedParams("2.0.0", info.size))
                        .apiVersion("2.0.0").
                        writeTimeout(30).build());

        File file = new File(info.name);
        if (file.exists()) {
            MultipartBody.Builder builder = new MultipartBody.Builder();
            builder.setType(MultipartBody.FORM);
            builder.addFormDataPart("app_id", App.getInstance().getConfig().getAppId());
            builder.addFormDataPart("user_id", UserSettings.getSettingsValue());
            builder.addFormDataPart("file", file.getName(), RequestBody.create(MediaType.parse("multipart/octet-stream"), file));

            Call<ApiResponse<Void>> call = logApi.uploadAppLog(builder.build());
            call.enqueue(new Callback<ApiResponse<Void>>() {
                @Override
                public void onResponse(Call<ApiResponse<Void>> call, Response<ApiResponse<Void>> response) {
                    // Uses the body's status first, then the HTTP code; only 200 is success.
                    int status = 0;
                    ApiResponse<Void> resp = response.body();
                    if (resp != null) {
                        status = resp.status;
                    } else {
                        status = response.code();
                    }
                    if (callback != null) {
                        callback.onResultCallback(status, 200 == status);
                    }
                }

                @Override
                public void onFailure(Call<ApiResponse<Void>> call, Throwable error) {
                    if (callback != null) {
                        callback.onResultCallback(HttpHelper.resolveErrorCode(error), false);
                    }
                }
            });
        } else {
            callback.onResultCallback(1009, false);
        }
    }

    /**
     * Moves log files into one new zip and returns its compressed size and path. Returns null when
     * the directory is missing, when nothing was added, or on an exception. Zipped files are
     * deleted, so repeated calls work through the directory batch by batch.
     */
    private LogFileInfo createNormalLogZip(String dirPath, String zipFileParent) {
        ZipOutputStream zipOut = null;
        File logDir = new File(dirPath);
        if (logDir.exists() && logDir.isDirectory()) {
            File[] files = logDir.listFiles();
            List<File> fileList = new ArrayList<>();
            if (files != null && files.length > 0) {
                fileList = Arrays.asList(files);
            }
            Collections.sort(fileList, new FileNameComparator(true));
            try {
                String excludeName = null;
                if (FileLogger.getInstance().getCurrentFile() != null) {
                    excludeName = FileLogger.getInstance().getCurrentFile().getAbsolutePath();
                }
                String zipPath = "";
                long totalSize = 0;
                for (int i = 0; i < fileList.size(); i++) {
                    File file = fileList.get(i);
                    String fileName = file.getName();
                    // Only .log files and a file named exactly p2p_sdk are candidates.
                    if ((!fileName.endsWith(".log") && !fileName.equals("p2p_sdk")) || fileName.startsWith("error_backup")) {
                        continue;
                    }
                    if (fileName.equalsIgnoreCase("error.log")) {
                        String errLog = FileUtils.readText(file.getAbsolutePath(), "utf-8");
                        File errorFile = new File(getErrorBackupPath());
                        // The backup is deleted once it reaches the configured maximum file size,
                        // before error.log's text is written.
                        if (errorFile.exists() && errorFile.length() >= SpLogger.getConfig().getMaxFileSize()) {
                            errorFile.delete();
                        }
                        FileUtils.writeText(getErrorBackupPath(), errLog);
                    }
                    // Skip the file being written and small p2p logs unless everything is uploaded; stop at 50 MB
                    if ((excludeName != null && excludeName.contains(fileName) && !SpLogger.getConfig().isUploadAll()) ||
                            ("p2p_sdk".equals(fileName) && file.length() < 2097152 && !SpLogger.getConfig().isUploadAll())
                            || (totalSize >= 50 * 1024 * 1024)) {
                        // The 50 MB cap is checked before adding, so the last file can push a zip
                        // past it; skipped files wait for a later call.
                        continue;
                    }

                    // The zip is named after the first file that passes the filters: app.log gives
                    // app.log.zip, or app.log.1.zip, app.log.2.zip and so on if that name is
                    // taken.
                    if (totalSize == 0 && TextUtils.isEmpty(zipPath)) {
                        zipPath = zipFileParent + File.separator + fileName + ".zip";
                        for (int n = 1; new File(zipPath).exists(); n++) {
                            zipPath = zipFileParent + File.separator + fileName + "." + n + ".zip";
                        }
                        FileOutputStream fos = new FileOutputStream(zipPath);
                        zipOut = new ZipOutputStream(fos);
                    }
                    if (zipOut != null) {
                        long size = writeZipEntry(file, fileName, zipOut);
                        // A file whose entry failed is neither counted nor deleted.
                        if (size <= 0) {
                            continue;
                        }
                        totalSize += size;
                        file.delete();
                    }
                }
                // finally closes the stream before this value reaches the caller, writing the
                // zip's central directory so the file is complete when its size is read.
                LogFileInfo info = totalSize > 0 ? new LogFileInfo(totalSize, zipPath) : null;
                return info;
            } catch (Exception e) {
                SpLogger.logError("LogWorker", "createZipOfNormalLog:" + Log.getStackTraceString(e));
                return null;
            } finally {
                if (zipOut != null) {
                    try {
                        zipOut.close();
                    } catch (IOException e) {
                        SpLogger.logError("LogWorker", "createZipOfNormalLog2:" + Log.getStackTraceString(e));
                    }
                }
            }
        } else {
            return null;
        }
    }

    /**
     * Copies the file in 1024-byte chunks and returns the entry's compressed size, which is set by
     * closeEntry; returns -1 when opening or writing fails.
     */
    private long writeZipEntry(File file, String zipName, ZipOutputStream zipOut) {
        ZipEntry entry = null;
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(file);
            entry = new ZipEntry(zipName);
            zipOut.putNextEntry(entry);
            byte[] bytes = new byte[1024];
            int len = 0;
            while ((len = fis.read(bytes)) != -1) {
                zipOut.write(bytes, 0, len);
                zipOut.flush();
            }
            zipOut.closeEntry();
            return entry.getCompressedSize();
        } catch (FileNotFoundException e) {
            SpLogger.logError("LogWorker", "创建ZIP文件失败");
        } catch (IOException e1) {
            SpLogger.logError("LogWorker", "写ZIP文件失败");
        } finally {
            IoUtil.closeQuietly(fis);
        }
        return -1;
    }

    /**
     * Returns every .zip with its length and absolute path. Returns an empty list when dir is
     * null, absent, not a directory or unreadable.
     */
    private List<LogFileInfo> listZipFiles(String dir) {
        if (dir == null) {
            return new ArrayList<>(0);
        }
        File logDir = new File(dir);
        if (!logDir.exists() || !logDir.isDirectory()) {
            return new ArrayList<>(0);
        }
        ArrayList<LogFileInfo> result = new ArrayList<LogFileInfo>();
        File[] files = logDir.listFiles();
        if (files == null) {
            return new ArrayList<>(0);
        }
        for (File file : files) {
            if (file.getName().endsWith(".zip")) {
                result.add(new LogFileInfo(file.length(), file.getAbsolutePath()));
            }
        }
        return result;
    }

    /**
     * Sends the upload flag, and adds err_code only on failure; err_code is -1 when no server
     * status exists.
     */
    private void reportUploadResult(boolean ok, int status) {
        SpLogger.logDebug("LogWorker", "complete task:" + ok + "-" + status);
        Intent intent = new Intent("com.cydalin.spotmau.Log.Service.LOG_UPLOAD_SU");
        intent.putExtra("upload", ok);
        if (!ok) {
            intent.putExtra("err_code", status);
        }
        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
    }
}
