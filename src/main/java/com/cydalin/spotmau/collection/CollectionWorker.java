/*
 * Runs as a WorkManager job that packs one log file, named in its input data, into a sibling .zip
 * and posts that archive as a multipart form upload. doWork checks App initialization and then
 * calls uploadUsageData. uploadUsageData reads the directory and file name. zipUsageFile opens the
 * archive stream, writeZipEntry copies the file into a single entry, and uploadFile sends the
 * result through Retrofit asynchronously. The zip is deleted once the upload reports any outcome,
 * or at once when compression yields no bytes. The worker returns its result as soon as the
 * request is enqueued, before the server answers.
 */
package com.cydalin.spotmau.collection;

import android.content.Context;
import android.text.TextUtils;

import androidx.work.ListenableWorker;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import app.net.http.HttpHelper;
import app.net.http.ServiceFactory;
import app.net.http.model.ApiResponse;
import app.net.http.model.RequestConfig;

import com.cydalin.common.ResultCallback;
import com.cydalin.common.log.SpLogger;
import com.cydalin.common.util.FileUtils;
import com.cydalin.common.util.IoUtil;
import com.cydalin.spotmau.collection.api.BehaviorUploadApi;
import com.cydalin.spotmau.main.App;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Data提交任务
 */
public class CollectionWorker extends Worker {

    private static final String TAG = "CollectionWorker";
    /**
     * Input data keys. UsageWorkScheduler writes the directory and file name under them, so both
     * sides must use the same strings.
     */
    static final String KEY_FILE_DIR = "ex_spa_u_fdir";
    static final String KEY_FILE_NAME = "ex_spa_u_fno";

    public CollectionWorker(Context context, WorkerParameters workerParams) {
        super(context, workerParams);
    }

    /**
     * Returns failure without reading any input when the App is not initialized. Otherwise it
     * returns success once uploadUsageData returns, which happens before the asynchronous upload
     * completes, so the upload outcome never changes the work result.
     */
    @Override
    public ListenableWorker.Result doWork() {
        // 检查是否初始化完成,未完成的状态下不提交数据
        if (!App.getInstance().isInitialized()) return ListenableWorker.Result.failure();

        uploadUsageData();

        return ListenableWorker.Result.success();
    }

    /**
     * 上传数据
     */
    private void uploadUsageData() {
        SpLogger.logDebug(TAG, "uploadUsageData");
        String fileDir = getInputData().getString(KEY_FILE_DIR);
        String fileName = getInputData().getString(KEY_FILE_NAME);
        // Either value missing leaves nothing to locate, so the method returns without touching
        // the disk.
        if (TextUtils.isEmpty(fileDir) || TextUtils.isEmpty(fileName)) {
            return;
        }

        // The archive sits beside its source, so a file x.log in dir is packed into dir/x.log.zip.
        // FileOutputStream overwrites any existing zip of that name.
        String zipName = fileName + ".zip";
        final File file = new File(fileDir, fileName);
        final File zipFile = new File(fileDir, zipName);
        final long size = zipUsageFile(file, fileName, zipFile);

        SpLogger.logDebug(TAG, "ul size:" + size + " : " + zipFile.length());

        // size is the entry's compressed size, or -1 on any failure. A value of 0 or less means
        // nothing usable was written, so the zip is deleted instead of sent.
        if (size > 0) {
            // The archive's length on disk, not the entry size, is what goes into the signed query
            // parameters.
            uploadFile(zipFile.length(), zipFile.getAbsolutePath(), new ResultCallback<Boolean>() {
                @Override
                public void onResultCallback(int code, Boolean aBoolean) {
                    // The zip is removed for every reported outcome, success or not; the status is
                    // only logged.
                    boolean isDel = com.cydalin.common.util.FileUtils.deleteFile(zipFile);
                    SpLogger.logDebug(TAG, "[spaData] ok size:" + size + ",isDel:" + isDel + ",status:" + code);
                }
            });
        } else {
            FileUtils.deleteFile(zipFile);
        }
    }


    /**
     * Returns the compressed size from writeZipEntry, or -1 in these cases: an argument is null or
     * empty, the source file does not exist, or opening the zip throws. The archive is only
     * finished when zos is closed in finally, which happens before uploadUsageData reads its
     * length.
     */
    private long zipUsageFile(File file, String fileName, File zipFile) {
        if (null == file || null == zipFile || TextUtils.isEmpty(fileName)) {
            return -1;
        }

        if (!file.exists()) {
            SpLogger.logWarn(TAG, "ul file missing--" + file.getPath());
            return -1;
        }


        ZipOutputStream zos = null;
        try {
            FileOutputStream fos = new FileOutputStream(zipFile);
            zos = new ZipOutputStream(fos);
            return writeZipEntry(file, fileName, zos);
        } catch (Exception e) {
            return -1;
        } finally {
            IoUtil.close(zos);
        }
    }

    /**
     * 写入到Zip文件
     */
    private long writeZipEntry(File file, String fileName, ZipOutputStream zos) {
        // Streams the file into one entry named fileName in 1024-byte chunks. The compressed size
        // is read after closeEntry because the entry's compressed size is only filled in once the
        // entry is closed. An unreadable source (FileNotFoundException) and any other IOException
        // both return -1.
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(file);
            ZipEntry entry = new ZipEntry(fileName);
            zos.putNextEntry(entry);
            int count;
            byte[] buf = new byte[1024];
            while ((count = fis.read(buf)) != -1) {
                zos.write(buf, 0, count);
                zos.flush();
            }
            zos.closeEntry();
            long size = entry.getCompressedSize();
            SpLogger.logDebug(TAG, "writeZipFile:" + size);
            return size;
        } catch (FileNotFoundException fe) {
            SpLogger.logError(TAG, "创建ZIP文件失败");
            return -1;
        } catch (IOException e) {
            SpLogger.logError(TAG, "写ZIP文件失败");
            return -1;
        } finally {
            IoUtil.close(fis);
        }
    }

    /**
     * Builds a Retrofit service for the collection base URL, with signed query parameters derived
     * from the archive size. It then posts app_id and the file as a multipart form. The callback
     * receives the resulting status and whether it equals 200. When the file no longer exists, no
     * request is made and the callback gets 1009 and false.
     */
    private void uploadFile(long size, String zipFilePath, final ResultCallback<Boolean> callback) {
        BehaviorUploadApi uploadApi = ServiceFactory.createQueryService(BehaviorUploadApi.class,
                new RequestConfig.Builder()
                        .baseUrl(App.getInstance().getConfig().getCollectionBaseUrl())
                        .queryParams(HttpHelper.buildSignedParams("2.0.0", size))
                        .apiVersion("2.0.0")
                        .writeTimeout(30L)
                        .build());
        File zipFile = new File(zipFilePath);
        if (zipFile.exists()) {
            MultipartBody.Builder builder = new MultipartBody.Builder();
            builder.setType(MultipartBody.FORM);
            builder.addFormDataPart("app_id", App.getInstance().getConfig().getAppId());
            builder.addFormDataPart("file", zipFile.getName(), RequestBody.create(MediaType.parse("multipart/octet-stream"), zipFile));
            MultipartBody body = builder.build();
            uploadApi.uploadBehavior(body).enqueue(new Callback<ApiResponse<Void>>() {
                @Override
                public void onResponse(Call<ApiResponse<Void>> call, Response<ApiResponse<Void>> response) {
                    int code;
                    // The status inside the body takes precedence. With no body, the value of
                    // response.code() is used instead. Only 200 counts as success.
                    ApiResponse<Void> body = response.body();
                    if (null != body) {
                        code = body.status;
                    } else {
                        code = response.code();
                    }
                    if (null != callback) {
                        callback.onResultCallback(code, 200 == code);
                    }
                }

                // Transport or conversion failures are mapped to a code by
                // HttpHelper.resolveErrorCode and always reported as false.
                @Override
                public void onFailure(Call<ApiResponse<Void>> call, Throwable t) {
                    if (null != callback) {
                        callback.onResultCallback(HttpHelper.resolveErrorCode(t), false);
                    }
                }
            });
        } else {
            callback.onResultCallback(1009, false);
        }
    }


}
