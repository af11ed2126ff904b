/*
 * Runs the incoming-call screen for a device. It reads the device id, image URL and saved pitch
 * type from the host activity's intent. It plays an alert, animates trailing dots on the hint text
 * and closes the screen after 60 seconds. Answering checks the record-audio permission first. It
 * then opens the device detail screen with the chosen pitch mode, or a warning dialog when the
 * device has no home. The CallHandler carries the delayed work: dot ticks, the timeout, name
 * updates and image retries, and onDestroyView clears it.
 */
package com.cydalin.ui.mdb.settings;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import app.service.ServiceLocator;
import app.base.BaseFragment;
import app.base.BasePresenter;
import app.component.AppServices;

import com.cydalin.business.visitor.cloud.VisitorCloudManager;
import com.cydalin.common.ResultCallback;
import com.cydalin.common.audio.helper.AlertPlayer;
import com.cydalin.common.log.SpLogger;
import com.cydalin.common.view.ToastUtil;
import com.cydalin.common.view.ViewAnimations;
import com.cydalin.core.images.ImageLoader;
import com.cydalin.core.images.options.ImageOptions;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.collection.UsageReporter;
import com.cydalin.spotmau.coredev.devmgr.DeviceCenter;
import com.cydalin.spotmau.coredev.hal.DeviceBase;
import com.cydalin.spotmau.dev.ipc.BaseIPC;
import com.cydalin.spotmau.family.bean.FamilyInfo;
import com.cydalin.spotmau.family.storage.FamilyStorage;
import com.cydalin.ui.BaseActivity;
import com.cydalin.ui.device.activity.DeviceDetailActivity;
import com.cydalin.common.util.ScreenUtils;
import com.cydalin.ui.mdb.activity.MdbCallActivity;
import com.cydalin.ui.message.activity.WarningMessageDialogActivity;

import java.lang.ref.WeakReference;
import java.util.List;

public class MdbCalledFragment extends BaseFragment implements View.OnClickListener,ResultCallback<FamilyInfo> {

    private TextView hintText;
    private View callImageLayout;
    private ImageView headImage;
    private View loadingLayout;
    private ImageView loadingIcon;
    private TextView nameText;

    private Button refuseButton;
    private Button answerButton;

    private RadioGroup pitchGroup;

    private MdbCallActivity activity;
    private String deviceId;
    private String imageUrl;
    /**
     * Pitch mode from 0 to 3. readArguments seeds it from the device, selectPitchTab shows it, the
     * radio listener updates it, and answering passes it on.
     */
    private int pitchType = 0;

    /**
     * The first load and every retry from ImageLoadCallback use these options, so retries also
     * skip the memory cache and the disk cache.
     */
    private ImageOptions imageOptions = new ImageOptions.Builder()
            .placeholder(R.drawable.video_background)
            .skipMemoryCache(true)
            .cacheOnDisk(false)
            .build();

    /**
     * Package-visible so ImageLoadCallback can post retries on it. Message code 1 is the timeout,
     * 2 is a hint tick and 3 is a home name.
     */
    CallHandler handler = new CallHandler(this);

    /**
     * Guards showLoading, so retries that call showImage again do not restart the loading
     * animation while it is already shown.
     */
    private boolean loadingShown = false;
    /**
     * Binds the views and fills them from deviceId, imageUrl and pitchType, so readArguments must
     * run first. The name comes from local storage when the device has a home. Otherwise it comes
     * from an asynchronous lookup that onResultCallback answers.
     */
    private void initViews(View content) {
        nameText = (TextView) content.findViewById(R.id.tv_cateye_home_name);
        hintText = (TextView) content.findViewById(R.id.tv_cateye_answer_hint_spot);
        callImageLayout = content.findViewById(R.id.rl_call_img);
        headImage = (ImageView) content.findViewById(R.id.iv_cateye_call_head_portrait);
        loadingLayout = content.findViewById(R.id.layout_loading);
        loadingIcon = (ImageView) loadingLayout.findViewById(R.id.imv_loading_icon);

        refuseButton = (Button) content.findViewById(R.id.iv_cateye_call_refuse);
        answerButton = (Button) content.findViewById(R.id.iv_cateye_call_answer);
        refuseButton.setOnClickListener(this);
        answerButton.setOnClickListener(this);

        callImageLayout.getLayoutParams().height = getPanelHeight();

        pitchGroup = (RadioGroup) content.findViewById(R.id.rg_pitch_type);
        // The saved tab is checked before the listener is attached, so this initial check does not
        // run the listener.
        selectPitchTab(pitchType);
        pitchGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                // Tab ids map to modes out of order: tab_1 is 0, tab_3 is 1, tab_2 is 2 and tab_4
                // is 3. selectPitchTab uses the same mapping in reverse.
                int mode = 0;
                switch (i) {
                    case R.id.btn_voice_tab_2:
                        mode = 2;
                        break;
                    case R.id.btn_voice_tab_4:
                        mode = 3;
                        break;
                    case R.id.btn_voice_tab_3:
                        mode = 1;
                        break;
                    default:
                        mode = 0;
                        break;
                }
                pitchType = mode;
            }
        });

        if(AppServices.getFamilyManager().hasHome(deviceId)){
            String name = FamilyStorage.getFamilyName();
            if(!TextUtils.isEmpty(name)){
                // Names longer than 10 characters are cut to the first 10 plus "...", so a
                // 12-character name shows as 13 characters.
                if (name.length() > 10) {

                    nameText.setText(name.substring(0,10) + "...");
                }else {

                    nameText.setText(name);
                }
            }
        }else {
            AppServices.getFamilyManager().getHomeInfoByDevice("get_Family_by_dev",deviceId,this);
        }

        if(!TextUtils.isEmpty(imageUrl)){
            // The stored URL is first exchanged for a signed one. Only a 200 result starts the
            // load; any other code shows nothing and schedules no retry.
            VisitorCloudManager.getSignUrl(imageUrl, new ResultCallback<String>() {
                @Override
                public void onResultCallback(int i, String url) {

                    if (200 == i) {

                        showImage(url);

                    }
                }
            });
        }
    }

    /**
     * Integer math truncates: a screen 1080 pixels wide gives 1080 * 9 / 16 = 607.
     */
    private int getPanelHeight() {
        int width = ScreenUtils.getScreenWidth();
        int height = width * 9 / 16;
        return height;
    }

    /**
     * Reads extras from the host activity's intent, so onAttach must already have set activity.
     * The pitch type is read only when the device is a BaseIPC, keyed by the current user id as a
     * string; otherwise it stays 0.
     */
    private void readArguments() {
        Intent intent = activity.getIntent();
        if(intent != null) {

            deviceId = intent.getStringExtra("deviceId");
            imageUrl = intent.getStringExtra("imgCloudUrl");

            DeviceBase device = DeviceCenter.getInstance().getDevice(deviceId);
            if(device instanceof BaseIPC){
                pitchType = ((BaseIPC) device).getPitchType("" + AppServices.getUserManager().getUserId());
            }

        }
    }



    private void startHintAnim() {
        SpLogger.logDebug("MdbCalledFragment", "initHintAnim ...");
        // The first tick fires after 10 ms. Each tick in CallHandler then schedules the next one
        // 300 ms later until message 2 is removed.
        handler.sendEmptyMessageDelayed(2, 10);


    }

    private void showLoading() {
        if (!loadingShown) {

            loadingLayout.setVisibility(View.VISIBLE);
            ViewAnimations.playAnimation(loadingIcon, R.anim.anim_loading);
            loadingShown = true;
        }
    }

    /**
     * ImageLoadCallback calls this on success. Unlike showLoading, it runs unconditionally.
     */
    final void hideLoading() {
        loadingLayout.setVisibility(View.GONE);
        loadingIcon.clearAnimation();
        loadingShown = false;
    }

    /**
     * When the device has a home, closes this screen and opens the device detail screen with the
     * pitch mode. Otherwise this screen stays open and a warning dialog starts, carrying the mode
     * as talk_voice.
     */
    private void handleTalkMode(int mode){
        if(AppServices.getFamilyManager().hasHome(deviceId)){
            activity.finish();
            activity.startActivity(DeviceDetailActivity.newIntent(activity, deviceId, mode));

        }else {
            Intent intent = new Intent(activity, WarningMessageDialogActivity.class);
            intent.putExtra("deviceId", deviceId);
            intent.putExtra("key_msg_title", activity.getResources().getString(R.string.common_dialog_title));
            intent.putExtra("key_msg_text", activity.getResources().getString(R.string.dialog_call_hint));
            intent.putExtra("eventState", 0);
            intent.putExtra("left_btn_name", activity.getResources().getString(R.string.btn_cancle));
            intent.putExtra("right_btn_name", activity.getResources().getString(R.string.btn_ok));
            intent.putExtra("talk_voice", mode);
            startActivity(intent);
        }


        // Stopping the alert and removing messages 1 and 2 keeps the 60-second timeout from
        // finishing the activity later and stops the dots.
        AlertPlayer.getInstance(activity).stopAlert();
        handler.removeMessages(1);
        handler.removeMessages(2);
    }
    /**
     * The inverse of the radio listener's mapping. An unknown type falls to the default case and
     * checks tab_1, the same as 0.
     */
    private void selectPitchTab(int type) {
        switch (type) {
            case 1:
                pitchGroup.check(R.id.btn_voice_tab_3);
                break;
            case 2:
                pitchGroup.check(R.id.btn_voice_tab_2);
                break;
            case 3:
                pitchGroup.check(R.id.btn_voice_tab_4);
                break;
            default:
            case 0:
                pitchGroup.check(R.id.btn_voice_tab_1);
                break;
        }
    }

    /**
     * On Android 6.0 and above without RECORD_AUDIO, asks through the host activity and goes on to
     * handleTalkMode only if permission is granted. Below 6.0, or when permission is already
     * granted, it goes on directly.
     */
    private void requestAudioPermission(final int mode) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                && ContextCompat.checkSelfPermission(activity, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) { //没权限

            activity.requestPermission(1, new String[]{Manifest.permission.RECORD_AUDIO},
                    new BaseActivity.PermissionCallback() {
                        @Override
                        public void onPermissionDenied(int reqCode) {
                            ToastUtil.showShort(getActivity(), R.string.ipc_tip_record_audio_permission);
                        }

                        @Override
                        public void onPermissionGranted(int reqCode) {
                            handleTalkMode(mode);
                        }
                    });

        } else {
            handleTalkMode(mode);
        }
        // The answered event is reported at once, before any permission result, and it is reported
        // even when permission is later denied.
        UsageReporter.reportAppBehavior("m-ring", "m-ring-received", "m-ring-yes",1,deviceId);

    }

    public void setHintText(String text) {
        hintText.setText(text);
    }

    public void setNameText(String text) {
        nameText.setText(text);
    }
    /**
     * ImageRetryTask also calls this. Each call starts a new load with a fresh ImageLoadCallback
     * bound to the same URL.
     */
    public void showImage(String url) {
        SpLogger.logDebug("MdbCalledFragment", "showImg: imageUrl=" + url);

        showLoading();
        ImageLoader.loadImage(this, url, headImage, imageOptions, new ImageLoadCallback(this, url));
    }
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        AlertPlayer.getInstance(activity).stopAlert();
        // Clearing all messages also drops pending image retries, the timeout and the dot ticks,
        // all of which would otherwise run after the views are gone.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public BasePresenter getPresenter() {
        return null;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_cateye_call_answer:{  // 接听
                // Answers with the pitch mode currently selected in the radio group.
                requestAudioPermission(pitchType);
                break;
            }

            case R.id.iv_cateye_call_refuse:{
                // Runs the same cleanup as handleTalkMode before closing, so the timeout cannot
                // fire afterwards.
                AlertPlayer.getInstance(activity).stopAlert();
                handler.removeMessages(1);
                handler.removeMessages(2);
                activity.finish();

                UsageReporter.reportAppBehavior("m-ring", "m-ring-received", "m-ring-no",1,deviceId);
            }

        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Both onAttach overloads set activity. The cast throws ClassCastException if the host is
        // not an MdbCallActivity.
        activity = (MdbCallActivity) getActivity();
        SpLogger.logDebug("MdbCalledFragment", "onAttach: context...");
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = (MdbCallActivity) getActivity();
        SpLogger.logDebug("MdbCalledFragment", "onAttach: activity... ");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_cateye_call, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Order matters: readArguments sets deviceId, imageUrl and pitchType, which initViews
        // uses.
        readArguments();

        initViews(view);


        AlertPlayer.getInstance(activity).stopAlert();
        AlertPlayer.getInstance(activity).startAlert(true);

        startHintAnim();
        // After 60 seconds, message 1 ends the call screen if nobody has answered or refused.
        handler.sendEmptyMessageDelayed(1, 60 * 1000);
    }

    @Override
    public void onResultCallback(int i, FamilyInfo familyInfo) {
        if(null != familyInfo){
            List<FamilyInfo>familyInfos = AppServices.getFamilyManager().getCachedHomes();
            for (FamilyInfo familyInfo1:familyInfos) {

                if(familyInfo.id == familyInfo1.id){
                    Message message = handler.obtainMessage();
                    message.what = 3;
                    message.obj = familyInfo1.name;
                    handler.sendMessage(message);
                }

            }

        }
    }

    /**
     * Holds the fragment weakly, so queued delayed messages, including the 60-second timeout, do
     * not keep it reachable. Once the fragment is collected, messages are ignored.
     */
    static class CallHandler extends Handler {
        /**
         * Counts dot ticks. tickCount % 4 picks 0 to 3 dots, so ticks 0 to 4 show "", ".", "..",
         * "..." and then "" again.
         */
        private int tickCount = 0;
        private WeakReference<MdbCalledFragment> activityRef;

        public CallHandler(MdbCalledFragment a) {
            activityRef = new WeakReference<>(a);
        }

        @Override
        public void handleMessage(Message msg) {
            MdbCalledFragment a = activityRef.get();
            if (null == a) {
                return;
            }
            switch (msg.what) {
                case 1:{
                    SpLogger.logDebug("MdbCalledFragment", "handleMessage: finish ...");
                    AlertPlayer.getInstance(a.getActivity()).stopAlert();
                    removeMessages(2);
                    // The activity is finished only while the GpbClient reports a connection.
                    // Otherwise the screen stays open with the alert stopped and the dots frozen.
                    if (ServiceLocator.getGpbClient().isConnected()) {
                        a.getActivity().finish();
                    }
                    break;
                }
                case 2:{

                    switch (tickCount % 4) {
                        case 0:
                            a.setHintText("");
                            break;

                        case 1:
                            a.setHintText(".");
                            break;

                        case 2:
                            a.setHintText("..");
                            break;

                        case 3:
                            a.setHintText("...");
                            break;
                    }

                    tickCount++;
                    sendEmptyMessageDelayed(2, 300);

                    break;
                }
                case 3:
                    String familyName = (String) msg.obj;
                    if(!TextUtils.isEmpty(familyName)){

                        a.setNameText(familyName);
                    }
                    break;
            }

        }
    }

}
