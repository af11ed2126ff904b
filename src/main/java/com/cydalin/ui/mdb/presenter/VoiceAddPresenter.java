/*
 * Adds a custom voice file for a peripheral. The audio arrives either as a picker result
 * (onIntentResult) or as the newest recording in a recorder folder (onAudioReady). Its MediaStore
 * row is checked for type, duration and size, the file is moved into StoragePaths.DIR_PATH under a
 * name made unique against the saved voice list, and it is then uploaded through VoiceManager.
 * handleCursor is the shared step: selector is true for a picked file and false for a recording,
 * which decides the naming and whether rejected files are deleted. The ring switch methods read
 * and write one boolean app setting.
 */
package com.cydalin.ui.mdb.presenter;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.cydalin.business.voice.bean.VoiceData;
import com.cydalin.business.voice.manager.VoiceManager;
import com.cydalin.common.ResultCallback;
import com.cydalin.common.log.SpLogger;
import com.cydalin.common.util.FileUtils;
import com.cydalin.common.util.ResourceUtils;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.cache2.AppSettingProvider;
import com.cydalin.spotmau.settings.interfaces.IAppSettingManager;
import com.cydalin.ui.BasePresenter;
import com.cydalin.ui.mdb.contract.RingPresenter;
import com.cydalin.ui.mdb.contract.RingView;
import com.cydalin.ui.mdb.storage.StoragePaths;

import java.io.File;
import java.util.List;

public class VoiceAddPresenter extends BasePresenter<RingPresenter> implements RingView {

    /**
     * Reassigned from getView() at each entry point and in the upload callback; handleCursor and
     * uploadVoice read it.
     */
    private RingPresenter view;

    public VoiceAddPresenter(RingPresenter view) {
        super(view);
    }

    @Override
    public void start() {

    }

    private boolean isAllowShowDialog() {
        // Key "is_allow_showDialog" in the app module, false when unset; setAllowShowDialog writes
        // the same key.
        return AppSettingProvider.getSettings().getBoolean(0, IAppSettingManager.ModuleType.APP, "is_allow_showDialog", false);
    }

    @Override
    public boolean isRingEnabled() {
        return isAllowShowDialog();
    }

    @Override
    public void setRingOn(boolean on) {
        setAllowShowDialog(on);
    }

    @Override
    public void onIntentResult(Intent data, final String peripherySN) {

        if (!isViewAttached()) {

            return;
        }

        view = getView();

        // 得到文件的uri
        Uri uri = data.getData();

        // Asks for the path, duration, size and IS_MUSIC columns of the picked item, the four that
        // handleCursor reads.
        Cursor cursor = view.getContext().getContentResolver().query(uri, new String[]{MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.DURATION, MediaStore.Audio.Media.SIZE, MediaStore.Audio.Media.IS_MUSIC}, null, null, null);

        try {

            // handleCursor closes the cursor whether or not it has a row. The catch closes it only
            // on an exception.
            handleCursor(cursor, peripherySN, true);

        } catch (Exception e) {

            SpLogger.logError("MdbAddVoiceActivity", Log.getStackTraceString(e));
            view.showMessage(R.string.mdb_voice_music_sys_err);

            if (cursor != null) {
                cursor.close();
            }
        }
    }

    private String getRecorderDirName() {

        // Build.BRAND.contains is case-sensitive, so each branch matches only the spelling given;
        // a brand that matches none gets null.
        if (Build.BRAND.contains("Meizu")) {

            return "Recorder";

        } else if (Build.BRAND.contains("OPPO")) {

            return "Recordings";

        } else if (Build.BRAND.contains("vivo")) {

            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.M) {

                return "录音";//Recorder
            }

            return "Record";

        } else if (Build.BRAND.contains("xiaomi")) {

            return "MIUI" + File.separator + "sound_recorder";

        } else if (Build.BRAND.contains("huawei")) {

            return "Sounds";

        } else {

            return null;
        }
    }

    @Override
    public void onAudioReady(long value, String peripherySN) {

        if (!isViewAttached()) {

            return;
        }

        view = getView();

        // A null directory name is concatenated as the text "null"; listFiles returns null for a
        // path that is not a directory, which ends in the no-audio log.
        File directory = new File(Environment.getExternalStorageDirectory() + File.separator + getRecorderDirName());

        File[] files = directory.listFiles();

        File file = null;

        if (files != null && files.length > 0) {

            for (File temp : files) {

                SpLogger.logDebug("MdbAddVoiceActivity", "audio == " + temp.getName());

                // value is compared with lastModified in milliseconds, and the newest file at or
                // after it wins: files at 1000, 5000 and 3000 with value 2000 pick the one at
                // 5000.
                if (temp.lastModified() >= value) {

                    if (file == null || file.lastModified() < temp.lastModified()) {

                        file = temp;
                    }
                }
            }
        }

        if (file == null) {

            SpLogger.logDebug("MdbAddVoiceActivity", "no audio");

        } else {

            // Looks up the chosen file's MediaStore row by exact path; a file with no row there
            // gives an empty cursor and handleCursor shows nothing.
            Cursor cursor = view.getContext().getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, new String[]{MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.DURATION, MediaStore.Audio.Media.SIZE, MediaStore.Audio.Media.IS_MUSIC}, MediaStore.Audio.Media.DATA + "=? ", new String[]{file.getAbsolutePath()}, null);

            try {

                handleCursor(cursor, peripherySN, false);

            } catch (Exception e) {

                SpLogger.logError("MdbAddVoiceActivity", Log.getStackTraceString(e));
                view.showMessage(R.string.mdb_voice_music_sys_err);
                // The recording is deleted when handling fails; the picker path keeps the user's
                // file in its catch.
                FileUtils.delete(file);

                if (cursor != null) {
                    cursor.close();
                }
            }
        }
    }

    private String buildUniqueName(String value) {
        String json = getSavedVoiceJson();

        int localSame = 0;
        if (!TextUtils.isEmpty(json)) {

            Gson gson = new Gson();

            TypeToken<List<VoiceData>> typeToken = new TypeToken<List<VoiceData>>() {
            };

            List<VoiceData> list = gson.fromJson(json, typeToken.getType());

            for (VoiceData temp : list) {

                String title = temp.getName();

                // Counts saved names that contain value anywhere, not only exact copies: with
                // "Voice", "Voice(1)" and "Other" saved, "Voice" counts 2 and becomes "Voice(2)".
                if (!TextUtils.isEmpty(title) && title.contains(value)) {

                    localSame++;
                }
            }
        }

        // 编号从0开始，不加编号
        if (localSame > 0) {

            value = value + "(" + localSame + ")";
        }
        return value;
    }

    private void handleCursor(Cursor cursor, final String peripherySN, boolean selector) {

        // With a null cursor or no row, nothing is shown; a cursor with no row is closed.
        if ((cursor != null) && cursor.moveToFirst()) {

            String path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA));

            int time = cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DURATION));

            long size = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.SIZE));

            String musicType = cursor.getString(cursor
                    .getColumnIndexOrThrow(MediaStore.Audio.Media.IS_MUSIC));

            // Closed right after the four columns are read, before the checks, so each early
            // return below leaves it closed; if a column lookup throws, the caller's catch closes
            // it.
            cursor.close();

            SpLogger.logDebug("MdbAddVoiceActivity", "uri path == " + path);

            // An empty IS_MUSIC string is rejected, while null passes. Each rejection below
            // deletes the source file at path only for a recording, not one chosen through the picker.
            if (musicType != null && musicType.equals("")) {

                view.showMessage(R.string.mdb_not_support_voice_file);
                // Only this rejection also calls setRingLoading(true).
                view.setRingLoading(true);
                if (!selector) {
                    FileUtils.delete(path);
                }
                return;
            }

            // 时长不能超过60秒
            if (time >= 60 * 1000) {

                // Duration is in milliseconds: 59999 passes and 60000 is rejected.
                view.showMessage(R.string.mdb_voice_to_long);

                if (!selector) {
                    FileUtils.delete(path);
                }
                return;
            }

            // 大小不能超过10M
            if (size >= 10 * 1024 * 1024) {

                // Size is in bytes against 10485760, so a file of exactly 10 MiB is rejected.
                view.showMessage(R.string.mdb_voice_to_big);

                if (!selector) {
                    FileUtils.delete(path);
                }
                return;
            }

            File file = new File(path);
            String temp;

            // A picked file is named from the mdb_record_voice string and a recording from its own
            // file name; both go through buildUniqueName.
            if (selector) {

                temp = buildUniqueName(ResourceUtils.getString(R.string.mdb_record_voice));

            } else {
                // A name with no dot makes lastIndexOf return -1 and substring throw; the caller's
                // catch then logs the error and shows the system error message.
                String title = file.getName().substring(0, file.getName().lastIndexOf("."));
                temp = buildUniqueName(title);
            }

            // 复制/剪切到指定路径
            file = moveToVoiceDir(file, temp);
            if (file == null) {
                view.showMessage(R.string.mdb_voice_music_sys_err);
                return;
            }

            // The upload uses the unique title as the name, not the file name.
            uploadVoice(file, temp, peripherySN);
        } else if (cursor != null) {
            cursor.close();
        }
    }

    private File moveToVoiceDir(File file, String title) {

        // Creates the voice directory if needed; the target always gets the .mp3 extension,
        // whatever the source format.
        FileUtils.createDir(StoragePaths.DIR_PATH);

        // 复制的目标文件
        File file2 = new File(StoragePaths.DIR_PATH + title + ".mp3");

        // if has file,delete it
        if (file2.exists()) {
            // An existing file with the same title is removed so renameTo can take its place.
            SpLogger.logError("MdbAddVoiceActivity", "has file ,delete");
            file2.delete();
        }

        // 剪切的源文件
        if (!file.renameTo(file2)) {
            // renameTo moves rather than copies, so on success the source is gone, a picked file
            // included; it can return false, for example across file systems, and the null return
            // makes handleCursor show the error.
            SpLogger.logError("MdbAddVoiceActivity", "rename failed");
            return null;
        }
        file = file2;
        return file;
    }

    private void uploadVoice(final File file, final String nextPath, String peripherySN) {

        if (!isViewAttached()) {

            return;
        }

        view = getView();

        // 弹出正在上传界面
        view.showLoading(ResourceUtils.getString(R.string.mdb_add_voice_uploading));

        // 上传文件
        VoiceManager.getInstance().uploadVoice(peripherySN, nextPath, "mp3", file.getAbsolutePath(), new ResultCallback<VoiceData>() {

            @Override
            public void onResultCallback(int status, VoiceData entity) {

                if (!isViewAttached()) {

                    return;
                }

                view = getView();
                // The loading dialog closes whatever the status.
                view.dismissLoading();

                if (status == 200) {

                    // On success the moved file in the voice directory is deleted; on failure it
                    // stays there.
                    FileUtils.delete(file);
                    view.showMessage(R.string.mdb_voice_music_success);
                    view.onRingRefresh();
                } else {

                    view.showMessage(R.string.mdb_voice_music_error);
                    SpLogger.logDebug("MdbAddVoiceActivity", "reqUploadingAudio err code == " + status);
                }
            }
        });
    }

    private static String getSavedVoiceJson() {
        // The saved voice list as JSON under key "voice_data"; buildUniqueName parses it as a list
        // of VoiceData.
        return AppSettingProvider.getSettings().getString(0, IAppSettingManager.ModuleType.APP, "voice_data");
    }

    private void setAllowShowDialog(boolean value) {
        AppSettingProvider.getSettings().putBoolean(0, IAppSettingManager.ModuleType.APP, "is_allow_showDialog", value);
    }
}
