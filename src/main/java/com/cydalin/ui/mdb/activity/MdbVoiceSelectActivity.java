/*
 * Lists audio files from the device's external storage so the user can pick some and upload them
 * one by one to the device whose id comes in the intent. initData checks the device, wires the
 * adapter and starts scanLocalMusic. scanLocalMusic queries MediaStore on a worker thread through
 * scanMusicDirectory, then posts the list back to the UI thread through the handler. The upload
 * button calls startUpload, which checks the batch and starts a chain in which each uploadNext
 * callback removes the finished item and calls uploadNext again until selectedMusic is empty. When
 * the chain ends this way, the screen opens the voice manager and closes.
 */
package com.cydalin.ui.mdb.activity;

import android.database.Cursor;
import android.media.MediaScannerConnection;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.cydalin.business.voice.bean.VoiceData;
import com.cydalin.business.voice.manager.VoiceManager;
import com.cydalin.common.ResultCallback;
import com.cydalin.common.log.SpLogger;
import com.cydalin.common.util.ResourceUtils;
import com.cydalin.common.view.ToastUtil;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.coredev.devmgr.DeviceCenter;
import com.cydalin.spotmau.dev.ipc.device.MdbIpcDevice;
import com.cydalin.ui.AppNavigator;
import com.cydalin.ui.BaseActivity;
import com.cydalin.common.util.LoadingDialog;
import com.cydalin.ui.mdb.adapter.MusicListAdapter;
import com.cydalin.ui.mdb.util.DeviceCheckUtils;
import com.cydalin.ui.view.CustomTitlebar;

import app.base.BasePresenter;

import java.io.File;
import java.lang.ref.WeakReference;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class MdbVoiceSelectActivity extends BaseActivity implements View.OnClickListener{

    private final String TAG = "MdbVoiceSelectActivity";

    /**
     * Filled by scanMusicDirectory on the worker thread and handed to the adapter; clear() at the
     * start of each scan keeps a rescan from adding entries twice.
     */
    private ArrayList<MusicData> musicData  = new ArrayList<MusicData>();
    private MusicListAdapter musicAdapter;

    private ListView musicListView;
    private LinearLayout errorLayout;
    private LinearLayout musicListLayout;
    private Button uploadButton;
    private LoadingDialog loadingDialog;
    private VoiceManager voiceManager;
    private CustomTitlebar titlebar;
    private String deviceId;
    /**
     * Built during field initialisation, so its no-argument Handler constructor binds it to the
     * looper of the thread creating the activity; scanLocalMusic relies on this to run its UI
     * update there.
     */
    private MessageHandler handler = new MessageHandler(this);//异步更新

    private static class MessageHandler extends Handler {

	/**
	 * Weak so a queued message does not keep a finished activity alive.
	 */
	private final WeakReference<MdbVoiceSelectActivity> activityRef;

	public MessageHandler(MdbVoiceSelectActivity activity) {
		activityRef = new WeakReference<MdbVoiceSelectActivity>(activity);
	}

	@Override
	public void handleMessage(android.os.Message msg) {
		System.out.println(msg);
		MdbVoiceSelectActivity activity = activityRef.get();
		if (activity == null){
			return;
		}
	}
    }
    /**
     * Uses musicListView, uploadButton and loadingDialog, so bindViews must already have assigned
     * them. An id that does not resolve to an MdbIpcDevice, including a missing one (instanceof is
     * false for null), closes the screen before any scan starts.
     */
    private void initData() {
        deviceId = getIntent().getStringExtra("device_id");
        if( !(DeviceCenter.getInstance().getDevice(deviceId) instanceof MdbIpcDevice) )
        {
            finish();
            return;
        }
        voiceManager = VoiceManager.getInstance();
        musicAdapter = new MusicListAdapter(this, musicData);
        musicListView.setAdapter(musicAdapter);
        musicAdapter.setSelectionListener(new MusicListAdapter.SelectionChangeListener() {
            @Override
            public void onSelectionChanged(ArrayList<MusicData> selectedItems) {
                // The upload button is enabled exactly when at least one row is selected.
                if (selectedItems.size() > 0) {
                    uploadButton.setEnabled(true);
                } else {
                    uploadButton.setEnabled(false);
                }
            }
        });
        // The loading dialog stays up until the background scan in scanLocalMusic posts its result
        // back.
        loadingDialog.showLoading(getString(R.string.mdb_add_voice_wait));
        scanLocalMusic();
        // Runs after scanLocalMusic has been started and passes no callback, so the current
        // listing uses whatever MediaStore already holds rather than the result of this rescan.
        MediaScannerConnection.scanFile(getApplicationContext(), new String[]{Environment.getExternalStorageDirectory().getAbsolutePath()}, null, null);
    }

    /** 连续上传 */
    private void uploadNext() {
        if(selectedMusic.isEmpty()){
            loadingDialog.dismissLoading();
            return;
        }
        final VoiceData voice = selectedMusic.get(0);
        if (!DeviceCheckUtils.isSupportedAudioFormat(DeviceCheckUtils.getFileExtension(voice.getUrl()))) {
            ToastUtil.showShort(this, R.string.mdb_not_support_voice_file);
            loadingDialog.dismissLoading();
            return;
        }
        voiceManager.uploadVoice(deviceId, voice.getName(), voice.getFormat(),voice.getUrl(),new ResultCallback<VoiceData>() {
            @Override
            public void onResultCallback(int errorCode, VoiceData reason) {
                // Shows a toast for every result, success or failure, before moving on.
                showUploadResult(errorCode, voice.getName());
                if (!selectedMusic.isEmpty()) {
                    selectedMusic.remove(0);
                    // Recursion continues only while items remain; when the last item finishes,
                    // control falls through to dismiss, navigate and finish.
                    if(selectedMusic.size()>0){
                        uploadNext();
                        return;
                    }
                }
                loadingDialog.dismissLoading();
                AppNavigator.openVoiceManager(MdbVoiceSelectActivity.this, deviceId);
                MdbVoiceSelectActivity.this.finish();
            }
        });
    }

    public void scanLocalMusic() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Runs off the UI thread.
                musicData.clear();
                scanMusicDirectory(Environment.getExternalStorageDirectory()+ File.separator );
                handler.post(new Runnable() {//需要在主线程中执行UI线程的更新
                    @Override
                    public void run() {
                        // The adapter is given the same list object the scan filled.
                        musicAdapter.setMusicList(musicData);
                        loadingDialog.dismissLoading();
                        // With no files left after filtering, the list is hidden, the error layout
                        // is shown and the upload button is hidden.
                        if (musicData.size() == 0) {
                            musicListLayout.setVisibility(View.GONE);
                            errorLayout.setVisibility(View.VISIBLE);
                            ToastUtil.showLong(MdbVoiceSelectActivity.this, getString(R.string.mdb_voice_music_none));
                            uploadButton.setVisibility(View.INVISIBLE);
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * The LIKE pattern is the path prefix plus "%", so for "/storage/emulated/0/" a row such as
     * "/storage/emulated/0/Music/a.mp3" matches; rows come sorted by TITLE_KEY. Any exception is
     * only logged, and musicData keeps whatever rows were added before it.
     */
    public void scanMusicDirectory(String dirPath) {
        Cursor cursor = null;
        try {
            cursor = getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null,
                    MediaStore.Audio.Media.DATA + " like ?", new String[]{dirPath + "%"}, MediaStore.Audio.Media.TITLE_KEY);
            if (cursor != null) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    String artist = cursor .getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.IS_MUSIC));
                    // Keeps a row when the IS_MUSIC column value is null or any non-empty string.
                    if (artist == null || !artist.equals("")) {
                        MusicData music = new MusicData();
                        String url = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA));
                        music.setUrl(url);
                        //去掉文件格式.mp3 /aa.mp3
                        String fileName = url.substring(url.lastIndexOf("/")+1);
                        // Drops the folder part and the last extension only:
                        // "/sdcard/Music/aa.b.mp3" gives fileName "aa.b.mp3" and name "aa.b"; a
                        // file with no dot keeps its full name.
                        music.setName(fileName.lastIndexOf(".") >= 0 ? fileName.substring(0, fileName.lastIndexOf(".")) : fileName);
                        // MediaStore DURATION is in milliseconds, which is the unit startUpload
                        // compares against 60000.
                        music.setTime(cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DURATION)));
                        music.setFileSize(cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.SIZE)));
                        music.setFormat(DeviceCheckUtils.getFileExtension(url));
                        musicData.add(music);
                    }
                    cursor.moveToNext();
                }
                //去除这个手机已有的
                String json = DeviceCheckUtils.loadVoiceDataJson();
                if(!TextUtils.isEmpty(json)){
                    Gson gson = new Gson();
                    Type type = new TypeToken<List<VoiceData>>() {}.getType();
                    List<VoiceData> voiceDatas =  gson.fromJson(json,type);
                    for(VoiceData voiceData : voiceDatas){
                        String name = voiceData.getName();
                        String id   = voiceData.getId().toString();
                        for(int i=0;i<musicData.size();i++){
                            if(name.equals(musicData.get(i).getName()) || id.equals(musicData.get(i).getName())){
                                musicData.remove(i);
                                // Steps back after removal so the element that shifted into slot i
                                // is also checked.
                                i--;
                            }
                        }
                    }
                }
            }
        }catch (Exception e){
            SpLogger.logDebug(TAG,e.getMessage());
        }finally {
            if(cursor != null){
                cursor.close();
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_upload_voice) {
            startUpload(musicAdapter.getSelectedItems());
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initData();
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
        // Drops any posted scan result not yet run, so it does not touch the views after destroy.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void bindViews() {
        titlebar = (CustomTitlebar) findViewById(R.id.tb_voice_manager);
        titlebar.showBackAndTitle(getString(R.string.music_content));
        titlebar.setButtonOnClickCallback(new CustomTitlebar.ButtonClickCallback() {
            @Override
            public void onButtonClick(CustomTitlebar.ButtonType btn_type, View tagView) {
                switch (btn_type)
                {
                    case LeftimgBtn:
                        MdbVoiceSelectActivity.this.finish();
                        break;
                    default:
                        break;
                }
            }
        });
        musicListView = (ListView) findViewById(R.id.music_list);
        uploadButton = (Button) findViewById(R.id.btn_upload_voice);
        uploadButton.setOnClickListener(this);
        loadingDialog=new LoadingDialog(this);
        errorLayout = (LinearLayout) findViewById(R.id.error_layout);
        musicListLayout = (LinearLayout) findViewById(R.id.music_list_layout);
    }

    /**
     * err_msg1 starts from the formatted per-file error text and gets the reason for the known
     * codes 1009, 6000 and 6001 appended; any code without its own case gets the shorter
     * name-plus-failed text.
     */
    private void showUploadResult(int errorCode, String name) {
        String err_msg = name + getResources().getString(R.string.settings_log_upload_failed);
        String err_msg1 = ResourceUtils.formatString(R.string.mdb_upload_file_error_txt, name);
        switch (errorCode) {
            case 200:
                SpLogger.logDebug(TAG, getString(R.string.settings_log_upload_success));
                ToastUtil.showShort(this, getString(R.string.settings_log_upload_success));
                break;
            case 1009:
                err_msg1 += getString(R.string.mdb_record_voice_file_not_found);
                ToastUtil.showLong(this, err_msg1);
                break;
            case 6000:
                err_msg1 += getString(R.string.voice_synthetic_save_fail_limit);
                ToastUtil.showLong(this, err_msg1);
                break;
            case 6001:
                err_msg1 += getString(R.string.service_file_exists);
                ToastUtil.showLong(this, err_msg1);
                break;
            case 1001:
                err_msg1 += "2131757292";
                ToastUtil.showShort(this, err_msg1);
                break;
            default:
                ToastUtil.showLong(this,err_msg);
                break;
        }
    }

    private ArrayList<MusicData> selectedMusic = new ArrayList<>();

    /**
     * Validates the whole batch before sending anything: one file of 60000 ms or longer, or of
     * 10*1024*1024 = 10485760 bytes or more, cancels the entire upload. For example, 59999 ms
     * passes and 60000 ms is rejected.
     */
    private void startUpload(ArrayList<MusicData> selectedItems) {
        if (selectedItems == null) {
            return;
        }
        if(selectedItems.size() == 0){
            return;
        }
        // Copies the selection so that the removals in uploadNext do not change the adapter's own
        // list.
        selectedMusic.clear();
        selectedMusic.addAll(selectedItems);
        for(MusicData data:selectedMusic){
            if(data.getTime()>=60000){
                ToastUtil.showShort(this,R.string.mdb_voice_to_long);
                return;
            }
            if(data.getFileSize()>=10*1024*1024)
            {
                ToastUtil.showShort(this,R.string.mdb_voice_to_big);
                return;
            }
        }
        loadingDialog.showLoading(getString(R.string.mdb_add_voice_uploading));
        uploadNext();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_select_voice;
    }

    @Override
    public BasePresenter getPresenter() {
        return null;
    }


    /**
     * Inner class that adds the file size in bytes, set from MediaStore SIZE, to VoiceData.
     */
    public class MusicData extends VoiceData {
        Long fileSize;

        public Long getFileSize() {
            return fileSize;
        }

        public void setFileSize(Long fileSize) {
            this.fileSize = fileSize;
        }
    }
}
