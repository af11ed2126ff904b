/*
 * Collects usage records on one background HandlerThread, appending each as a JSON line to a
 * private log file and periodically handing that file off for upload. Public report methods check
 * their arguments, pack them into a Bundle and post a message. The handler builds an EventLogBean
 * or ActionLogBean line, and appendLog writes it and increments uploadCount. Rotation happens at
 * 64 lines, or on flush when more than 20 lines wait and the last upload is over 24 hours old.
 * rotateLogFile then renames the log and passes its directory and name to the collector. The count
 * is saved through CollectionSettingsHelper and reloaded by the first message.
 */
package com.cydalin.spotmau.collection;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;

import app.service.ServiceLocator;

import com.cydalin.common.log.SpLogger;
import com.cydalin.common.util.DateUtils;
import com.cydalin.common.util.FileUtils;
import com.cydalin.common.util.StringUtils;
import com.cydalin.spotmau.collection.bean.ActionLogBean;
import com.cydalin.spotmau.collection.bean.EventLogBean;
import com.cydalin.spotmau.main.App;
import com.cydalin.spotmau.util.UserSettings;

import java.io.File;
import java.util.Date;

/**
 * 使用情况统计接口
 * <p/>
 * 上传数据时，将数据写入到固定名称的文件中；当文件写入达到一定条数，重命名文件；
 */

public class UsageReporter {

    private static final String TAG = "Collection";

    /**
     * Message codes. MSG_SPA_INIT is posted once, when the handler is created, so it is handled
     * before any report queued after it.
     */
    private static final int MSG_SPA_INIT = 0;
    private static final int MSG_KV = 1;
    private static final int MSG_EVENT = 2;
    private static final int MSG_FLUSH = 3;

    /**
     * Bundle keys that carry report fields from the calling thread to the handler thread; they are
     * only read inside this class.
     */
    private static final String KEY_US_TYPE = "ex_us_type";
    private static final String KEY_US_KV_K = "ex_us_kv_k";
    private static final String KEY_US_KV_V = "ex_us_kv_v";
    private static final String KEY_US_CATEGORY = "ex_us_cat";
    private static final String KEY_US_EVT_AC = "ex_us_evt_ac";
    private static final String KEY_US_EVT_LA = "ex_us_evt_lb";
    private static final String KEY_US_EVT_VA = "ex_us_evt_v";
    private static final String KEY_US_DID = "ex_us_did";

    private static final String URI_KV = "kv";
    private static final String URI_EVENT = "event";

    /**
     * FILE_NAME receives appends. Rotation deletes any existing FILE_NAME_UPLOAD and renames the
     * live log to that name.
     */
    private static final String FILE_NAME = "spa_uData.log";
    private static final String FILE_NAME_UPLOAD = "spa_uData_ul.log";

    //已写入日志文件的条数
    private static int uploadCount;
    /**
     * Created lazily by initHandler and never replaced. All file and counter work runs on its
     * looper, which serializes appends, rotation and flush checks against each other.
     */
    private static Handler handler;

    /**
     * Only posts a check; whether the log is actually rotated is decided later on the handler
     * thread by shouldFlush.
     */
    public static void flush() {
        initHandler();
        handler.sendEmptyMessage(MSG_FLUSH);
    }

    /**
     * 初始化使用统计器
     */
    private static synchronized void initHandler() {
        // The method is synchronized so that concurrent first reports create a single thread and
        // handler. Later calls return here immediately.
        if (handler != null) return;

        final HandlerThread thread = new HandlerThread("spa_cla_u");
        thread.start();

        // Each message first reads the app id and the settings value used as user id. KV and event
        // records are dropped silently when either is empty, but init and flush run regardless.
        handler = new Handler(thread.getLooper(), new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {

                SpLogger.logDebug(TAG, "-[spaData]-- count:" + uploadCount);
                String appId = App.getInstance().getConfig().getAppId();
                String userId = UserSettings.getSettingsValue();
                switch (msg.what) {
                    case MSG_SPA_INIT:
                        // Restores the line count saved earlier by appendLog or a flush, so the
                        // thresholds include lines logged before this handler existed.
                        uploadCount = CollectionSettingsHelper.getUsageCount();
                        break;
                    case MSG_KV: {
                        if (StringUtils.isEmpty(userId) || TextUtils.isEmpty(appId))
                            //未登录或未获取到App信息
                            return true;

                        String line = buildKvLine(msg, appId, userId);
                        appendLog(line);
                    }
                    break;
                    case MSG_EVENT: {
                        if (StringUtils.isEmpty(userId) || TextUtils.isEmpty(appId))
                            //未登录或未获取到App信息
                            return true;

                        String line = buildEventLine(msg, appId, userId);
                        appendLog(line);
                    }
                    break;
                    case MSG_FLUSH: {
                        Date lastTime = CollectionSettingsHelper.getLastUploadTime();
                        // With a last upload 30 hours ago and 25 lines, the log rotates now. With
                        // a last upload 2 hours ago and 60 lines, it does not, and those lines
                        // wait for the 64-line cap in appendLog.
                        boolean shouldUpload = shouldFlush(lastTime, uploadCount);
                        if (shouldUpload) {
                            rotateLogFile(App.getInstance().getAppContext());
                            uploadCount = 0;
                            // Restarts the window, so the next flush-driven rotation again needs
                            // 24 hours to pass and more than 20 new lines.
                            CollectionSettingsHelper.setLastUploadTime(new Date());
                            CollectionSettingsHelper.setUsageCount(uploadCount);

                        }
                    }
                    break;
                }
                return true;
            }
        });
        handler.sendEmptyMessage(MSG_SPA_INIT);
    }

    /**
     * Builds one kv JSON line. An absent key, value or type becomes an empty string, so a value
     * that reportKeyValue left out serializes as empty.
     */
    private static String buildKvLine(Message msg, String appId, String userId) {
        Bundle bundle = msg.getData();
        String key = bundle.getString(KEY_US_KV_K, "");
        String value = bundle.getString(KEY_US_KV_V, "");
        String type = bundle.getString(KEY_US_TYPE, "");

        EventLogBean bean = new EventLogBean();
        bean.uri = URI_KV;
        bean.type = type;
        bean.ctime = DateUtils.now();
        bean.app_id = appId;
        bean.user_id = userId;
        bean.key = key;
        bean.value = value;
        return bean.toJson() + "\n";
    }

    /**
     * Category and action are read without defaults, but reportEvent has already rejected null for
     * both. device_id stays null when no did was passed.
     */
    private static String buildEventLine(Message msg, String appId, String userId) {
        Bundle bundle = msg.getData();
        String cat = bundle.getString(KEY_US_CATEGORY);
        String action = bundle.getString(KEY_US_EVT_AC);
        String label = bundle.getString(KEY_US_EVT_LA, "");
        int value = bundle.getInt(KEY_US_EVT_VA, 0);
        String type = bundle.getString(KEY_US_TYPE, "");

        ActionLogBean bean = new ActionLogBean();
        bean.uri = URI_EVENT;
        bean.type = type;
        bean.ctime = DateUtils.now();
        bean.app_id = appId;
        bean.user_id = userId;
        bean.device_id = bundle.getString(KEY_US_DID);
        bean.category = cat;
        bean.action = action;
        bean.label = label;
        bean.value = value;
        return bean.toJson() + "\n";
    }

    /**
     * 需要执行刷新操作
     *
     * @param lastTime    最后上传的时间
     * @param uploadCount 当前上传的条数
     * @return true 需要刷新
     */
    private static boolean shouldFlush(Date lastTime, int uploadCount) {
        // With no recorded upload time, only the count matters: strictly more than 20 lines, so 21
        // triggers a flush and 20 does not.
        if (lastTime == null) {
            //超过20条
            return uploadCount > 20;
        }
        // A delta of zero or less, as from a clock set back or a stored time in the future, counts
        // as outside the 24-hour window and falls through to the count test.
        long delta = new Date().getTime() - lastTime.getTime();
        if (delta > 0 && delta <= 1000 * 60 * 60 * 24) {
            //24小时以内不再上报
            return false;
        }

        //超过20条
        return uploadCount > 20;
    }

    /**
     * A null category, action or label throws. type and did may be null, and an empty did is left
     * out of the bundle.
     */
    public static void reportEvent(String type, String category, String action, String label, int value, String did) {
        if (category == null || action == null || label == null) {
            throw new NullPointerException("category, action and label cannot be null!");
        }
        initHandler();

        Message msg = Message.obtain();
        msg.what = MSG_EVENT;

        Bundle data = new Bundle();
        data.putString(KEY_US_CATEGORY, category);
        data.putString(KEY_US_TYPE, type);
        data.putString(KEY_US_EVT_AC, action);
        data.putString(KEY_US_EVT_LA, label);
        if (did != null && !did.isEmpty()) {
            data.putString(KEY_US_DID, did);
        }
        data.putInt(KEY_US_EVT_VA, value);
        msg.setData(data);
        handler.sendMessage(msg);
    }

    /**
     * Runs only on the handler thread. A failed append leaves the count unchanged. The 64th
     * successful line forces rotation whatever the time: a count of 63 plus one line rotates and
     * resets the count to 0. The count is saved after every line.
     */
    private static void appendLog(String line) {
        Context context = App.getInstance().getAppContext();
        boolean isSuccess = FileUtils.appendToFile(context, FILE_NAME, line);
        if (!isSuccess) return;

        uploadCount++;
        if (uploadCount >= 64) {
            rotateLogFile(context);
            uploadCount = 0;
            CollectionSettingsHelper.setLastUploadTime(new Date());
        }
        CollectionSettingsHelper.setUsageCount(uploadCount);
    }

    /**
     * Only a successful rename notifies the collector, passing the files directory first and the
     * upload file name second. When the live log does not exist, the rename fails and nothing is
     * scheduled.
     */
    private static void rotateLogFile(Context context) {
        FileUtils.deleteFile(context, FILE_NAME_UPLOAD);
        File file = context.getFileStreamPath(FILE_NAME);
        File newFile = new File(context.getFilesDir(), FILE_NAME_UPLOAD);
        boolean isSuccess = file.renameTo(newFile);
        SpLogger.logDebug(TAG, String.format("[spaData] start =%s", isSuccess));
        if (isSuccess) {
            String fileDir = context.getFilesDir().getAbsolutePath();
            ServiceLocator.getCollector().onKeyValue(fileDir, FILE_NAME_UPLOAD);
        }
    }

    /**
     * 上报系统信息事件
     *
     * @param key   键
     * @param value 值
     */
    public static void reportSystemKeyValue(String key, String value) {
        reportKeyValue("system", key, value);
    }

    /**
     * 上报Key-Value事件
     */
    public static void reportKeyValue(String type, String key, String value) {
        // A null type or key throws, while an empty one is dropped quietly. An empty value is
        // simply omitted and later written as an empty string.
        if (type == null || key == null) {
            throw new NullPointerException("type and key cannot be null!");
        }

        if (TextUtils.isEmpty(key) || TextUtils.isEmpty(type)) return;

        initHandler();

        Message msg = Message.obtain();
        msg.what = MSG_KV;

        Bundle data = new Bundle();
        data.putString(KEY_US_TYPE, type);
        data.putString(KEY_US_KV_K, key);
        if (!TextUtils.isEmpty(value)) {
            data.putString(KEY_US_KV_V, value);
        }
        msg.setData(data);
        handler.sendMessage(msg);
    }

    /**
     * 上报用户行为数据
     *
     * @param category 事件类别
     * @param action   事件操作
     * @param label    事件标签
     * @param value    事件值
     * @param did      设备Id
     */
    public static void reportAppBehavior(String category, String action, String label, int value, String did) {
        // Logs every field, the device id included, before delegating with the fixed type
        // app_behavior.
        SpLogger.logDebug(TAG, "upload usage event ca:" + category
                + "###ac:" + action + "###la:" + label + "###va:" + value + "###devId:" + did);
        reportEvent("app_behavior", category, action, label, value, did);
    }


}
