/*
 * Runs queued upload jobs on a background worker, routing each intent by its action. An error-log
 * intent uploads the error log, a normal-log intent starts a throttled batch upload of the normal
 * logs, and any other intent sends one fault report built from a serialized FaultInfo. Normal logs
 * in the external log directory are packed into size-capped ZIP archives, and each packed source
 * is deleted. Every archive, old or new, is then handed to uploadZip in turn, and an archive is
 * deleted only after its upload succeeds. The error log is copied aside, sent as a Base64 string
 * through FeedbackManager, and renamed to a backup on status 200. Work that finishes
 * asynchronously releases its intent through finishIntent, so onHandleIntent calls it only for
 * skipped or failed work.
 */
package com.cydalin.business.collection;

import android.app.IntentService;
import android.content.Intent;
import android.os.Environment;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import com.cydalin.business.collection.bean.CollectionReq;
import com.cydalin.business.feedback.utils.FeedbackUtils;
import com.cydalin.business.feedback.FeedbackManager;
import com.cydalin.business.feedback.model.FeedbackReplyInfo;
import com.cydalin.spotmau.main.App;
import com.cydalin.common.OnResultCallback;
import com.cydalin.common.util.BitmapSaver;
import com.cydalin.common.util.FileUtils;
import com.cydalin.common.util.Logger;
import com.cydalin.core.command.bean.ResPayload;
import com.cydalin.core.net.NetRequest;
import com.cydalin.core.net.UrlParams;
import com.cydalin.core.net.callback.ResultCallback;
import com.cydalin.main.AppManager;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class CollectionService extends IntentService {

    /**
     * Elapsed-realtime stamp of the last accepted normal-log batch, where -1 means none has been
     * accepted yet. Because it is static, every instance of the service in the process shares it,
     * so the throttle holds even when the service is recreated between intents.
     */
    private static long lastNormalUploadTime = -1;

    /**
     * Counts how many uploads in the current normal-log batch have reported back, successfully or
     * not. It is reset to zero before each batch and compared with the batch size to decide when
     * to finish the intent.
     */
    AtomicInteger pendingCount = new AtomicInteger();

    public CollectionService() {
        super("CollectionService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Set when the intent is dropped or its handler throws, and only then does the finally
        // block finish the intent. Otherwise the upload methods finish it themselves, possibly
        // later from a network callback.
        boolean ignore = false;
        try {
            if ("com.cydalin.business.collection.ERROR_LOG_FILE".equals(intent.getAction())) {
                Logger.info("Collection", "Collection service send err!");
                uploadErrorLog(intent);
            } else if ("com.cydalin.business.collection.NORMAL_LOG_FILE".equals(intent.getAction())) {
                long l = SystemClock.elapsedRealtime();
                Logger.info("Collection", "Collection service send normal===" + l + " vs " + lastNormalUploadTime);
                // A batch is skipped when less than the upload interval minus 480 seconds has
                // passed since the last accepted one. With an interval of 3600 seconds the limit
                // is 3,600,000 ms. A request 3,000,000 ms after the last gives 3,480,000, which is
                // below the limit, so it is skipped; one after 3,200,000 ms gives 3,680,000 and
                // runs.
                if (lastNormalUploadTime >= 0 && (l - lastNormalUploadTime + 480000 < 1000L * Logger.getUploadInterval())) {
                    ignore = true;
                } else {
                    // The stamp is taken before the upload starts, so a batch that later fails
                    // still counts toward the throttle.
                    lastNormalUploadTime = l;
                    uploadNormalLogs(intent);
                }
            } else {
                Logger.info("Collection", "Collection service send data!");
                uploadData(intent);
            }
        } catch (Exception e) {
            e.printStackTrace();
            ignore = true;
        } finally {
            if (ignore) {
                finishIntent(intent);
            }
        }

    }

    /**
     * 将日志文件压缩成ZIP文件
     *
     * @param srcFile   源文件
     * @param entryName Entry名称
     * @param output    输出流
     * @return 压缩后的大小
     */
    private long zipLogFile(File srcFile, String entryName, ZipOutputStream output) {
        DataInputStream input = null;
        long zipSize = -1;
        try {
            FileInputStream fis = new FileInputStream(srcFile);
            input = new DataInputStream(new BufferedInputStream(fis));
            ZipEntry entry = new ZipEntry(entryName);
            output.putNextEntry(entry);

            int readLen = 0;
            int length = -1;
            byte[] buffer = new byte[1024];
            // Bytes are read straight from fis, and the wrapping stream is kept only so the
            // finally block closes the file through it.
            while ((readLen = fis.read(buffer)) != -1) {
                length = readLen;
                output.write(buffer, 0, length);
                output.flush();
            }

            output.closeEntry();
            // Read after closeEntry, once the stream has filled in the compressed size. On any I/O
            // failure the method returns -1 instead, which callers treat as not packed.
            zipSize = entry.getCompressedSize();
        } catch (FileNotFoundException e) {
            Logger.error("Collection", "创建ZIP文件失败");
            return zipSize;
        } catch (IOException e) {
            Logger.error("Collection", "创建ZIP文件失败");
            return zipSize;
        } finally {
            if (input != null) {
                try {
                    input.close();
                } catch (IOException e) {
                    Logger.error("Collection", "创建ZIP文件失败");
                }
            }
        }
        Logger.info("Collection", "writeZipFile:"+zipSize);
        return zipSize;
    }

    /**
     * 将日志文件转成ZIP包
     *
     * @param root    日志目录
     * @param zipHome ZIP包所在目录
     */
    private LogFile createZipOfNormalLog(String root, String zipHome) {
        LogFile zipFile = null;
        File directory = new File(root);
        if (directory.exists() && directory.isDirectory()) {
            File[] files = directory.listFiles();
            // listFiles may return null or an empty array, and both become an empty list, so
            // nothing is packed and the method returns null.
            List<File> fileList = files != null && files.length > 0 ? Arrays.asList(files) : new ArrayList<File>(0);
            // The sort runs before packing, so the comparator decides which files get into this
            // archive before the size cap is reached.
            Collections.sort(fileList, new FileAgeComparator(this, true));
            long zipSize = 0;
            ZipOutputStream output = null;
            String zipPath = "";
            try {
                String uploadedLogs = Logger.getUploadedLogs();
                for (int i = 0; i < fileList.size(); i++) {
                    File file = fileList.get(i);
                    String name = file.getName();
                    // Only .log files whose names do not start with error are packed, which keeps
                    // error.log and error_backup.log out. A name is skipped when it appears
                    // anywhere in the uploaded-log string, because the test is a substring match.
                    if (name.endsWith(".log") && !name.startsWith("error")) {
                        if (uploadedLogs != null && uploadedLogs.contains(name)) {
                            continue;
                        }
                        // 压缩包大小上限：50MB 减去 Logger.getMaxUploadSize() 的 20%
                        if (zipSize >= 50 * 1024 * 1024 - Logger.getMaxUploadSize() * 0.2) {
                            // The cap is checked before each file, so the last file added can push
                            // the archive past it. With a 10 MB maximum upload size, the cap is
                            // 52,428,800 minus 2,097,152, which is 50,331,648 bytes.
                            break;
                        }
                        // The stream opens lazily at the first qualifying file, and the archive
                        // takes that file's name; for example, app1.log gives app1.log.zip in
                        // zipHome. Once zipPath is set, a first file that fails to pack does not
                        // cause a second stream to open.
                        if (zipSize == 0 && TextUtils.isEmpty(zipPath)) {
                            zipPath = zipHome + File.separator + name + ".zip";
                            output = new ZipOutputStream(new FileOutputStream(zipPath));
                        }
                        long length = zipLogFile(file, name, output);
                        if (length > 0) {
                            zipSize += length;
                            // Each source is deleted once its entry is written, so the next call
                            // from uploadNormalLogs sees only the files that did not fit.
                            file.delete();
                        }
                    }
                }
                // zipSize is the sum of compressed entry sizes, not the final file length. A total
                // of zero leaves zipFile null.
                if (zipSize > 0) {
                    zipFile = new LogFile(this, zipSize, zipPath);
                }
            } catch (Exception e) {
                Logger.error("Collection", "createZipOfNormalLog:"+Log.getStackTraceString(e));
            } finally {
                if (output != null) {
                    try {
                        output.close();
                    } catch (IOException e) {
                        Logger.error("Collection", "createZipOfNormalLog2:"+Log.getStackTraceString(e));
                    }
                }
            }
        }
        Logger.info("Collection", "normal log zip:" + zipFile);
        return zipFile;
    }


    /**
     * Adds each query key only when its value is non-empty; ca is always added because its literal
     * is never empty. The string from UrlParams.toQuery is appended directly to the base URL.
     */
    private String buildStatUrl(FaultInfo info) {
        String url = "http://stat.collection.example/fault.gif";
        Map<String, String> params = new HashMap<String, String>();
        if (!TextUtils.isEmpty(info.appId)) {
            params.put("aid", info.appId);
        }
        if (!TextUtils.isEmpty("adr-app")) {
            params.put("ca", "adr-app");
        }
        if (!TextUtils.isEmpty(info.code)) {
            params.put("co", info.code);
        }
        if (!TextUtils.isEmpty(info.deviceId)) {
            params.put("did", info.deviceId);
        }
        if (!TextUtils.isEmpty(info.fault)) {
            params.put("fa", info.fault);
        }
        if (!TextUtils.isEmpty(info.userId)) {
            params.put("uid", info.userId);
        }
        String urlParams = UrlParams.toQuery(params);
        if (!TextUtils.isEmpty(urlParams)) {
            url = url + urlParams;
        }
        return url;
    }

    /**
     * Wraps every .zip already in the directory as a LogFile with its on-disk length. This
     * includes archives kept after a failed upload, and error.zip too if present, since it shares
     * the directory. A null root or missing directory yields an empty list.
     */
    private List<LogFile> listZipFiles(String root) {
        List<LogFile> list = null;
        if (root == null) {
            list = new ArrayList<LogFile>(0);
        } else {
            File errorDirectory = new File(root);
            if (!errorDirectory.exists() || !errorDirectory.isDirectory()) {
                list = new ArrayList<LogFile>(0);
            } else {
                list = new ArrayList<LogFile>();
                for (File file : errorDirectory.listFiles()) {
                    String name = file.getName();
                    if (name.endsWith(".zip")) {
                        list.add(new LogFile(this, file.length(), file.getAbsolutePath()));
                    }
                }
            }
        }
        return list;
    }

    private void uploadNormalLogs(final Intent intent) {
        Logger.info("Collection", "start up normal-----");
        try {
            String logHome = getLogDirectory();
            LogFile zipFile = null;
            List<LogFile> uploadList = new ArrayList<LogFile>();
            //加载现有压缩文件
            uploadList.addAll(listZipFiles(logHome));
            //压缩待提交的日志文件
            int i = 0;
            // Each pass packs the next run of unuploaded logs into a new archive and deletes the
            // sources. The loop ends when nothing is left to pack or after 200 archives.
            while (true) {
                zipFile = createZipOfNormalLog(logHome, logHome);
                if (zipFile == null || zipFile.size <= 0) {
                    break;
                }
                if (i >= 200) {//最大限制
                    break;
                }
                // The sum of compressed sizes is replaced by the real file length, which includes
                // the ZIP headers, and that length is what goes out with the upload.
                long zipSize = BitmapSaver.getFileSize(zipFile.path);
                Logger.debug("Collection", "s=====ize:" + zipSize);
                i++;
                zipFile.size = zipSize;
                uploadList.add(zipFile);
            }

            final int size = uploadList.size();
            if (size == 0) {
                Logger.info("Collection", "No logs to upload!");
                finishIntent(intent);
                return;
            }
            // Reset before any upload starts, and every callback increments it once. A callback
            // that sees it reach the list size finishes the intent.
            pendingCount.set(0);
            for (final LogFile logFile : uploadList) {
                uploadZip(logFile, new ResultCallback<Boolean>() {

                    @Override
                    public void onSuccess(Boolean data) {
                        onUploaded(data);
                    }

                    @Override
                    public void onError(int error, Exception ex) {
                        // A failed archive stays on disk, so listZipFiles picks it up in the next
                        // batch.
                        pendingCount.incrementAndGet();
                        if (pendingCount.get() >= size) {
                            finishIntent(intent);
                        }
                    }

                    void onUploaded(Boolean data) {
                        pendingCount.incrementAndGet();
                        // Only a successful upload deletes the archive.
                        BitmapSaver.deleteFile(logFile.path);
                        if (pendingCount.get() >= size) {
                            finishIntent(intent);
                        }
                    }
                });
            }
        } catch (Exception e) {
            Logger.error("Collection", Log.getStackTraceString(e));
            finishIntent(intent);
        }
    }

    /**
     * Sends one archive's path along with the configured app id and a size parameter derived from
     * logFile.size. The result arrives through listener.
     */
    private void uploadZip(LogFile logFile, ResultCallback<Boolean> listener) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("app_id", App.getInstance().getConfig().getAppId());
        NetRequest.uploadFile("00000000000", UrlParams.toSizeParam(logFile.size), params, logFile.path, listener);
    }

    public static boolean hasErrorLog() {
        return !TextUtils.isEmpty(getErrorLogPath());
    }

    /**
     * Returns the length in bytes of error.log, or 0 when it does not exist.
     */
    public static long getErrorLogSize() {
        String path = getErrorLogPath();
        if (TextUtils.isEmpty(path)) {
            return 0;
        }
        return new File(path).length();
    }

    /**
     * Deletes any earlier error.zip, puts a plain copy of the raw error log at that path, and
     * returns the path. The copy is what gets encoded and later deleted, so error.log itself stays
     * untouched until a successful upload renames it.
     */
    private String zipErrorLog(String rawPath) {
        String targetPath = getErrorZipPath();
        File zipFile = new File(targetPath);
        if (zipFile.exists()) {
            zipFile.delete();
        }
        FileUtils.copyFile(rawPath, targetPath);
        return targetPath;
    }

    /**
     * When there is no error log, or the copy encodes to an empty string, the intent is finished
     * at once. Otherwise it is finished in the FeedbackManager callback whatever the return code,
     * and only code 200 backs up the log and removes the copy.
     */
    private void uploadErrorLog(final Intent intent) {
        final String errorLogPath = getErrorLogPath();
        Logger.info("Collection", "getCrashLogFilePath=" + errorLogPath);
        if (TextUtils.isEmpty(errorLogPath)) {
            finishIntent(intent);
            Logger.info("Collection", "uploadCrashLogFile:no error log file!!");
        } else {
            final String zippedPath = zipErrorLog(errorLogPath);
            String base64 = FeedbackUtils.decodeZip2Base64(zippedPath);
            if (TextUtils.isEmpty(base64)) {
                Logger.info("Collection", "uploadCrashLogFile:empty base64 content");
                finishIntent(intent);
            } else {
                Logger.info("Collection", "uploadCrashLogFile content!");
                FeedbackManager.getInstance().sendLog("log", base64, new OnResultCallback() {

                    @Override
                    public void onResultCallback(int returnCode, Object object) {
                        FeedbackReplyInfo info = (FeedbackReplyInfo) object;
                        Logger.info("Collection", "uploadCrashLogFile:status=" + returnCode);
                        if (returnCode == 200) {
                            onLogUploaded(errorLogPath, zippedPath);
                        }
                        finishIntent(intent);
                    }

                });
            }
        }
    }

    /**
     * Runs after a 200 reply. Renaming error.log to error_backup.log makes getErrorLogPath return
     * null, so hasErrorLog reports false and the same log is not sent again; then the copy is
     * deleted.
     */
    final void onLogUploaded(String errorLogPath, String zippedPath) {
        backupErrorLog();
        deleteZipFile(zippedPath);
    }

    /**
     * Returns null instead of the path when error.log is missing, and callers test the result with
     * TextUtils.isEmpty.
     */
    public static String getErrorLogPath() {
        String logHome = getLogDirectory() + File.separator + "error.log";
        return !new File(logHome).exists() ? null : logHome;
    }

    /**
     * The collection extra must be a FaultInfo, otherwise the intent is finished immediately. The
     * fault fields go into the URL and only the log text goes into the body, with a null log sent
     * as an empty string. The intent is finished on both success and error.
     */
    private void uploadData(final Intent intent) {
        Serializable serializable = intent.getSerializableExtra("collection");
        if (serializable != null && serializable instanceof FaultInfo) {
            FaultInfo info = (FaultInfo) serializable;
            String url = buildStatUrl(info);
            CollectionReq content = new CollectionReq();
            content.log = TextUtils.isEmpty(info.log) ? "" : info.log;
            NetRequest.post("Collection", 1, url, content, new ResultCallback<ResPayload>() {
                @Override
                public void onSuccess(ResPayload data) {
                    onSent(data);
                }

                @Override
                public void onError(int error, Exception ex) {
                    finishIntent(intent);
                    Logger.info("Collection", "upload failure ");
                }

                void onSent(ResPayload data) {
                    finishIntent(intent);
                    Logger.info("Collection", "upload success ");
                }
            });

        } else {
            finishIntent(intent);
        }
    }

    private void deleteZipFile(String path) {
        File file = new File(path);
        if (file != null) {
            file.delete();
        }
    }

    private void backupErrorLog() {
        String log = getErrorLogPath();
        if (!TextUtils.isEmpty(log)) {
            File logFile = new File(log);
            if (logFile.exists()) {
                Logger.info("Collection", "backupLog:rename");
                // change current log to old log
                logFile.renameTo(new File(getErrorBackupPath()));
            }
        }
    }

    /**
     * Passes the intent to CollectionReceiver.completeWakefulIntent. Since onHandleIntent returns
     * before any network callback fires, every path has to reach this call once its own work is
     * done.
     */
    final void finishIntent(final Intent intent) {
        CollectionReceiver.completeWakefulIntent(intent);
    }

    private String getErrorBackupPath() {
        return getLogDirectory() + File.separator + "error_backup.log";
    }

    /**
     * Builds the log directory on external storage under the app's directory name. error.log,
     * error_backup.log, error.zip and the normal-log archives all live here.
     */
    private static String getLogDirectory() {
        String app = AppManager.getInstance().getAppDirName();
        return Environment.getExternalStorageDirectory() + File.separator + app + File.separator + "log";
    }

    private String getErrorZipPath() {
        return getLogDirectory() + File.separator + "error.zip";
    }

}
