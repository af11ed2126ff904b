/*
 * Manages a device's voice clips: it keeps an in-memory list per device fed by the server, uploads
 * local audio, deletes and renames clips, fetches default ring and alert tone lists, and
 * synthesizes speech into an mp3 file. It is a lazily created singleton, and init must run before
 * the other methods, because init creates the cache, the built-in welcome voice, the storage path
 * and the player helper that playback and duration lookups go through. Every network call is
 * queued asynchronously on a token service over HTTPS. Each outcome reaches the caller as a
 * ResultCallback code, 200 on success or a local, HTTP or server error code otherwise, and a null
 * callback simply gets no report.
 */
package com.cydalin.business.voice.manager;

import android.content.Context;
import android.os.Environment;
import android.os.SystemClock;

import com.cydalin.business.voice.api.VoiceApi;
import com.cydalin.business.voice.bean.VoiceData;
import com.cydalin.business.voice.bean.VoiceDefaults;
import com.cydalin.business.voice.bean.VoiceFileInfo;
import com.cydalin.business.voice.bean.VoiceName;
import com.cydalin.business.voice.bean.VoiceText;
import com.cydalin.business.voice.contract.VoiceFileResolver;
import com.cydalin.business.voice.contract.VoicePlayerListener;
import com.cydalin.common.ResultCallback;
import com.cydalin.common.log.SpLogger;
import com.cydalin.common.util.Base64Util;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import app.net.http.HttpHelper;
import app.net.http.ServiceFactory;
import net.alsanix.converter.GsonConverterFactory;
import app.net.http.model.ErrorBody;
import app.net.http.model.RequestConfig;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 语音管理
 */
public class VoiceManager implements VoiceFileResolver {

    /**
     * Built-in voices; init puts only the welcome voice with id 0 here, and findVoiceName reads
     * element 0 of this list for id 0.
     */
    private List<VoiceData> defaultVoices;
    /**
     * Voice lists per device keyed by devId: fetchDeviceVoices replaces an entry, uploadVoice
     * appends to it, deleteVoice removes from it and renameVoice puts an updated item back. Null
     * until init runs.
     */
    private Map<String, List<VoiceData>> voiceCache;
    /**
     * Player helper that handles play, pause, stop, listeners and duration lookups; init creates
     * it with this manager as its VoiceFileResolver.
     */
    private VoicePlayerHelper localStore;
    /**
     * Static and public, so it is shared by the whole process and overwritten by each init call;
     * getVoiceDir and getVoicePath read it.
     */
    public static String voiceDir;

    /**
     * Holder idiom: INSTANCE is built when getInstance first touches this class, and class
     * initialization guarantees a single construction across threads.
     */
    private static class SingletonHolder {
        private static final VoiceManager INSTANCE = new VoiceManager();
    }

    public static VoiceManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * 初始化
     *
     * @param context
     */
    public void init(Context context) {
        // Each init call replaces the cache and the default list, so any device lists cached
        // before are dropped.
        voiceCache = new HashMap<>();
        //默认内置语音包
        defaultVoices = new ArrayList<>();
        //创建默认“欢迎回家”语音对象
        VoiceData defaultHome = createWelcomeVoice();
        // Placed at index 0, where findVoiceName expects the welcome voice.
        defaultVoices.add(defaultHome);
        //语音本地存储目录
        voiceDir = Environment.getExternalStorageDirectory() + File.separator + context.getPackageName() + File.separator + "voice";
        //语音播放器
        localStore = new VoicePlayerHelper();
        // Passes this manager as the helper's VoiceFileResolver, so the helper can call back into
        // it.
        localStore.init(context, this);
    }

    /**
     * 语音文件夹(绝对路径)
     * @return
     */
    public String getVoiceDir() {
        return voiceDir;
    }

    /**
     * 语音文件保存路径（绝对路径）
     *
     * @param object
     * @return
     */
    public String getVoicePath(VoiceData object) {
        // Joins voiceDir and getFileName, so a voice with id 42 and format "mp3" maps to
        // <voiceDir>/42.mp3.
        return getVoiceDir() + File.separator + getFileName(object);
    }

    /**
     * 默认“欢迎回家”语音对象
     *
     * @return
     */
    private VoiceData createWelcomeVoice() {
        VoiceData defaultHome = new VoiceData();
        defaultHome.setName("欢迎回家");
        // Id 0 is the value findVoiceName answers from this object without consulting the cache.
        defaultHome.setId(0l);
        defaultHome.setTime(2);
        defaultHome.setFormat("mp3");
        return defaultHome;
    }

    /**
     * 格式化当前时间
     *
     * @return
     */
    private String formatNow() {
        // The +08:00 offset is literal text in the pattern: local clock time is formatted and the
        // fixed suffix is appended, whatever the device's time zone.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss+08:00", Locale.getDefault());
        return sdf.format(new Date());
    }

    /**
     * 释放语音资源
     */
    public void release() {
        // Only stops playback; the cache and default list stay as they are.
        localStore.stop();
    }


    /**
     * 默认的“欢迎回家”语音
     *
     * @return
     */
    public List<VoiceData> getDefaultVoices() {
        // Returns the internal list itself, so a caller's changes to it also change what
        // findVoiceName sees for id 0.
        return defaultVoices;
    }

    /**
     * 设置语音播放监听
     *
     * @param listener
     */
    public void addListener(VoicePlayerListener listener) {
        localStore.addListener(listener);
    }

    /**
     * 移除监听
     *
     * @param listener
     */
    public void removeListener(VoicePlayerListener listener) {
        localStore.removeListener(listener);
    }

    /**
     * 播放（试听）
     *
     * @param voice
     */
    public void listenVoice(VoiceData voice) {
        // Delegates to the helper, so init must have run first, or localStore is still null.
        localStore.play(voice);
    }

    /**
     * 缓存的语音列表
     * @param devId
     * @return
     */
    public List<VoiceData> getCachedVoices(String devId) {
        // Returns the live cached list, or null for a device that has never been fetched or
        // uploaded to.
        return voiceCache.get(devId);
    }

    /**
     * 清除内存中的语音
     */
    public void clearLocalVoices() {
        // Only pauses the player; the cache is not touched.
        localStore.pause();
    }

    /**
     * 语音文件名字
     *
     * @param data
     * @return
     */
    public String getFileName(VoiceData data) {
        // Id, dot and format, e.g. id 7 with format "mp3" gives "7.mp3".
        return data.getId() + "." + data.getFormat();
    }

    /**
     * 获取语音秒数
     *
     * @param path
     * @return
     */
    public int getVoiceCount(String path) {
        // Duration in seconds from the player helper; uploadVoice rejects anything above 60.
        return localStore.getDurationSeconds(path);
    }

    /**
     * 根据语音Id获取语音名字
     *
     * @param devId
     * @param voiceId
     * @return
     */
    private String findVoiceName(String devId, long voiceId) {
        // Id 0 is the built-in welcome voice, answered from defaultVoices without looking at the
        // cache.
        if (voiceId == 0L) {
            return getDefaultVoices().get(0).getName();
        }

        List<VoiceData> dataList = getCachedVoices(devId);
        if (dataList != null) {
            for (VoiceData voiceData : dataList) {
                if (voiceData.getId() == voiceId) {
                    return voiceData.getName();
                }
            }
        }
        // Empty string, not null, when the device has no cache entry or no cached voice has this
        // id.
        return "";
    }

    /**
     * Checks the file locally, then sends it base64-encoded together with its name, format and
     * duration. A missing file reports 1009, and a file over 10 MB or over 60 seconds reports
     * 1001, without any request being made. On a 200 with a body, the returned voice takes the
     * local values and status 0 and is appended to the device's cached list.
     */
    public void uploadVoice(final String devId, final String name, final String format, String fullPath, final ResultCallback<VoiceData> callback) {
        File file = new File(fullPath);
        if (!file.exists()) {
            //文件不存在
            if (callback != null) {
                callback.onResultCallback(1009, null);
            }
            return;
        }

        // 10 * 1024 * 1024 = 10,485,760 bytes; a file of exactly that size passes, and one byte
        // more is rejected.
        if (file.length() > 10 * 1024 * 1024) {
            //文件最大10M
            if (callback != null) {
                callback.onResultCallback(1001, null);
            }
            return;
        }

        // Duration is measured before the file is read: exactly 60 seconds passes, while 61 gets
        // the same 1001 code as the size limit.
        final int duration = getVoiceCount(fullPath);
        if (duration > 60) {
            //文件时间最大60秒
            if (callback != null) {
                callback.onResultCallback(1001, null);
            }
            return;
        }

        byte[] data = readFileBytes(file);
        final VoiceFileInfo voiceFileInfo = new VoiceFileInfo();
        voiceFileInfo.audio = Base64Util.encode(data);
        voiceFileInfo.format = format;
        voiceFileInfo.time = duration;
        voiceFileInfo.name = name;

        // A new token service with HTTPS is built for each call; the request is queued and its
        // outcome arrives in one of the two callbacks below.
        ServiceFactory.createTokenService(VoiceApi.class, new RequestConfig.Builder()
                .https(true).build()).uploadDeviceVoice(devId, voiceFileInfo).enqueue(new Callback<VoiceData>() {
            @Override
            public void onFailure(Call<VoiceData> call, Throwable t) {
                if(callback != null) {
                    // resolveErrorCode turns the transport failure into the code the caller
                    // receives.
                    callback.onResultCallback(HttpHelper.resolveErrorCode(t), null);
                }
            }

            @Override
            public void onResponse(Call<VoiceData> call, Response<VoiceData> response) {
                // With no callback, even a successful upload is not added to the cache, because
                // this return comes before the cache update.
                if (callback == null) {
                    return;
                }
                if (200 == response.code()) {
                    VoiceData voiceData = response.body();
                    if (voiceData != null) {
                        // Overwrites the reply with the values sent, so the cached entry carries
                        // the local name, format and duration.
                        voiceData.setFormat(format);
                        voiceData.setTime(duration);
                        voiceData.setName(name);
                        voiceData.setStatus(0);
                        // Creates the device's list when it is missing, so an upload made before
                        // any fetch is still cached; a later fetchDeviceVoices replaces the whole
                        // list.
                        List<VoiceData> dataList = voiceCache.get(devId);
                        if (dataList == null) {
                            dataList = new ArrayList<>();
                            voiceCache.put(devId, dataList);
                        }
                        dataList.add(voiceData);
                    }
                    // Reports 200 even when the body is null; the caller then gets null and the
                    // cache is unchanged.
                    callback.onResultCallback(200, voiceData);
                } else {
                    int errCode = response.code();
                    try {
                        // Prefers the errorCode from the server's error body over the HTTP status;
                        // if the body can't be read or parsed, the HTTP status is reported.
                        ErrorBody errorBody = HttpHelper.parseErrorBody(response.errorBody().string());
                        if (errorBody != null) {
                            errCode = errorBody.errorCode;
                        }
                    } catch (IOException e) {
                        SpLogger.logError("VoiceManager", e.toString());
                    }
                    callback.onResultCallback(errCode, null);
                }
            }
        });
    }

    /**
     * Reads the whole file into memory through a 1 KB buffer, with the output pre-sized to the
     * file length; any IOException prints a stack trace and yields null.
     */
    private byte[] readFileBytes(File file) {
        byte[] bytes = null;
        try {
            FileInputStream in = new FileInputStream(file);
            ByteArrayOutputStream out = new ByteArrayOutputStream((int) file.length());
            byte[] buffer = new byte[1024];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            in.close();
            out.close();
            bytes = out.toByteArray();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bytes;
    }

    /**
     * Creates the directory tree and the file when absent, then overwrites the file with data
     * through a buffered stream. Any exception is rethrown after the finally block closes both
     * streams.
     */
    private void writeFile(byte[] data, String dir, String name) throws Exception {
        FileOutputStream out = null;
        BufferedOutputStream bos = null;
        try {
            File fdir = new File(dir);
            if (!fdir.exists()) {
                fdir.mkdirs();
            }
            File f = new File(dir + File.separator + name);
            if (!f.exists()) {
                f.createNewFile();
            }
            out = new FileOutputStream(f);
            bos = new BufferedOutputStream(out);
            bos.write(data);
        } catch (Exception ex) {
            throw ex;
        } finally {
            if (bos != null) {
                try {
                    bos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * On 200, replaces the device's cached list with the server's list and passes it on. Non-200
     * responses report the HTTP status only, not the error body's code.
     */
    public void fetchDeviceVoices(final String devId, final ResultCallback<List<VoiceData>> callback) {
        ServiceFactory.createTokenService(VoiceApi.class, new RequestConfig.Builder()
                .https(true).build()).getDeviceVoices(devId).enqueue(new Callback<List<VoiceData>>() {
            @Override
            public void onResponse(Call<List<VoiceData>> call, Response<List<VoiceData>> response) {
                if (200 == response.code()) {
                    // Removing first means a 200 with a null body leaves the device with no cache
                    // entry, rather than an outdated list.
                    voiceCache.remove(devId);
                    List<VoiceData> result = response.body();
                    if (result != null) {
                        voiceCache.put(devId, result);
                    }
                    if (callback != null) {
                        callback.onResultCallback(200, result);
                    }
                } else {
                    if (callback != null) {
                        callback.onResultCallback(response.code(), null);
                    }
                }
            }

            @Override
            public void onFailure(Call<List<VoiceData>> call, Throwable t) {
                int errCode = HttpHelper.resolveErrorCode(t);
                if (callback != null) {
                    callback.onResultCallback(errCode, null);
                }
            }
        });
    }

    /**
     * On 200, removes the voice from the device's cached list and deletes its local file; other
     * statuses report the HTTP code with false.
     */
    public void deleteVoice(final String devId, final VoiceData voiceData, final ResultCallback<Boolean> callback) {
        ServiceFactory.createTokenService(VoiceApi.class, new RequestConfig.Builder()
                .https(true).build()).deleteDeviceVoice(devId, voiceData.getId()).enqueue(new Callback<Void>() {
            @Override
            public void onResponse(Call<Void> call, Response<Void> response) {
                if (200 == response.code()) {
                    List<VoiceData> dataList = voiceCache.get(devId);
                    if (dataList != null) {
                        // List.remove matches by VoiceData.equals, so the cache changes only if
                        // the passed object equals a cached element.
                        dataList.remove(voiceData);
                    }
                    //删除原文件
                    File file = new File(VoiceManager.this.getVoicePath(voiceData));
                    // The local copy is addressed by getVoicePath, and the delete result is not
                    // checked. The callback reports success from the server status alone.
                    file.delete();
                    if (callback != null) {
                        callback.onResultCallback(200, true);
                    }
                } else {
                    if (callback != null) {
                        callback.onResultCallback(response.code(), false);
                    }
                }
            }

            @Override
            public void onFailure(Call<Void> call, Throwable t) {
                if (callback != null) {
                    callback.onResultCallback(HttpHelper.resolveErrorCode(t), false);
                }
            }
        });
    }

    /**
     * 修改语音文件名字
     *
     * @param devId
     * @param newName
     * @param voiceData
     * @param callback
     */
    public void renameVoice(final String devId, final String newName, final VoiceData voiceData, final ResultCallback<Boolean> callback) {

        // Only the new name is sent to the server; the local file, the passed object and the cache
        // are updated only after a 200.
        VoiceName voice = new VoiceName();
        voice.name = newName;
        ServiceFactory.createTokenService(VoiceApi.class, new RequestConfig.Builder()
                .https(true).build()).updateDeviceVoice(devId, voiceData.getId(), voice).enqueue(new Callback<Void>() {
            @Override
            public void onResponse(Call<Void> call, Response<Void> response) {
                if (200 == response.code()) {
                    //重命名原文件
                    File file = new File(VoiceManager.this.getVoiceDir() + File.separator + voiceData.getName() + "." + voiceData.getFormat());
                    // The file is looked up as <voiceDir>/<old name>.<format> and moved to
                    // <voiceDir>/<new name>.<format>; a missing file is skipped, and the renameTo
                    // result is not checked.
                    if (file.exists()) {
                        file.renameTo(new File(VoiceManager.this.getVoiceDir() + File.separator + newName + "." + voiceData.getFormat()));
                    }
                    // Changes the caller's object, so a cached element that is this same instance
                    // already has the new name.
                    voiceData.setName(newName);

                    List<VoiceData> dataList = voiceCache.get(devId);
                    if (dataList != null) {
                        // indexOf uses equals; removing and re-adding at the same index swaps the
                        // updated object in and keeps the list order, while a -1 skips the swap.
                        int idx = dataList.indexOf(voiceData);
                        if (idx >= 0 && idx < dataList.size()) {
                            dataList.remove(idx);
                            dataList.add(idx, voiceData);
                        }
                    }
                    if (callback != null) {
                        callback.onResultCallback(200, true);
                    }
                } else {
                    if (callback != null) {
                        callback.onResultCallback(response.code(), false);
                    }
                }
            }

            @Override
            public void onFailure(Call<Void> call, Throwable t) {
                if (callback != null) {
                    callback.onResultCallback(HttpHelper.resolveErrorCode(t), false);
                }
            }
        });
    }


    /**
     * 获取默认响铃
     */
    public void fetchDefaultRingTones(final String devId, final ResultCallback<List<VoiceData>> callback) {
        fetchDefaultTones(devId, "default_ring_tones", callback);
    }

    /**
     * 获取默认告警音
     *
     * @param devId
     */
    public void fetchAlertTones(final String devId, final ResultCallback<List<VoiceData>> callback) {
        fetchDefaultTones(devId, "default_alert_tones", callback);
    }

    /**
     * Sends type as the params query, then picks the ring list when type is "default_ring_tones"
     * and the alert list for any other value. A 200 with no body reports 200 with a null list, and
     * nothing here is cached.
     */
    private void fetchDefaultTones(final String devId, final String type, final ResultCallback<List<VoiceData>> callback) {
        ServiceFactory.createTokenService(VoiceApi.class, new RequestConfig.Builder()
                .https(true).build()).getDeviceSettings(devId, type).enqueue(new Callback<VoiceDefaults>() {
            @Override
            public void onResponse(Call<VoiceDefaults> call, Response<VoiceDefaults> response) {
                if (200 == response.code()) {
                    VoiceDefaults voiceDefaults = response.body();
                    List<VoiceData> dataList = null;
                    if (voiceDefaults != null) {
                        if ("default_ring_tones".equals(type)) {
                            dataList = voiceDefaults.getDefaultRingTones();
                        } else {
                            dataList = voiceDefaults.getDefaultAlertTones();
                        }
                    }
                    if (callback != null) {
                        callback.onResultCallback(200, dataList);
                    }
                } else {
                    if (callback != null) {
                        callback.onResultCallback(response.code(), null);
                    }
                }
            }

            @Override
            public void onFailure(Call<VoiceDefaults> call, Throwable t) {
                int errCode = HttpHelper.resolveErrorCode(t);
                if (callback != null) {
                    callback.onResultCallback(errCode, null);
                }
            }
        });
    }

    /**
     * 响铃名字，负数为内置铃声
     */
    public String getRingToneName(String devId, long msgType) {
        // Casts the id to int for the switch: -1 to -3 are built-in tone names, and any other
        // value, including 0 for the welcome voice, goes to findVoiceName with the full long id.
        switch ((int) msgType) {
            case -1:
                return "multiring";
            case -2:
                return "dingdong";
            case -3:
                return "dingdang";
            default:
                return findVoiceName(devId, msgType);
        }
    }

    /**
     * 告警音名字，负数为内置告警音
     */
    public String getAlertToneName(String devId, long msgType) {
        // Same scheme as getRingToneName with the alert names, e.g. -2 returns "girl" and 5 looks
        // up cached voice 5.
        switch ((int) msgType) {
            case -1:
                return "turmpet";
            case -2:
                return "girl";
            case -3:
                return "dog";
            default:
                return findVoiceName(devId, msgType);
        }
    }

    /**
     * Sends text and type for synthesis, writes the returned bytes into dir and reports a
     * VoiceData describing that file. The new voice is not added to the cache and has no name set.
     */
    public void generateTts(String text, int type, final String dir, final ResultCallback<VoiceData> callback) {
        VoiceText voiceText = new VoiceText();
        voiceText.text = text;
        voiceText.type = type;
        // Sets GsonConverterFactory on the request config, the only call in this class that does
        // so.
        ServiceFactory.createTokenService(VoiceApi.class, new RequestConfig.Builder()
                .https(true).converterFactory(GsonConverterFactory.create()).build())
                .synthesizeTts(voiceText).enqueue(new Callback<byte[]>() {
            @Override
            public void onResponse(Call<byte[]> call, Response<byte[]> response) {
                if (200 == response.code()) {
                    try {
                        // Milliseconds since boot serve as both file name and id, e.g. 123456
                        // gives "123456.mp3" and id 123456; this clock restarts from zero after a
                        // reboot.
                        long time = SystemClock.elapsedRealtime();
                        String fileName = time + ".mp3";
                        byte[] bytes = response.body();
                        writeFile(bytes, dir, fileName);

                        VoiceData data = new VoiceData();
                        data.setId(time);
                        // Duration is read back from the file just written, through the player
                        // helper.
                        data.setTime(getVoiceCount(dir + File.separator + fileName));
                        data.setCtime(formatNow());
                        data.setFormat("mp3");
                        if (callback != null) {
                            callback.onResultCallback(200, data);
                        }
                    } catch (Exception e) {
                        // Any failure while writing or describing the file reports -1, which is
                        // kept apart from HTTP and server codes; a null body also ends here,
                        // because writing null data throws.
                        if (callback != null) {
                            callback.onResultCallback(-1, null);
                        }
                    }
                } else {
                    if (callback != null) {
                        callback.onResultCallback(response.code(), null);
                    }
                }
            }

            @Override
            public void onFailure(Call<byte[]> call, Throwable t) {
                int errCode = HttpHelper.resolveErrorCode(t);
                if (callback != null) {
                    callback.onResultCallback(errCode, null);
                }
            }
        });
    }
}
