/*
 * Screen for voice and text queries that takes the speech service from AppServices, listens to its
 * events and switches between four layouts that show or hide the guide, voice controls, volume
 * line, error panel and result fragment. Only one query runs at a time: startSpeech or
 * startTextQuery sets the AtomicBoolean busy, and each result or error handler clears it. Engine
 * events reach onEvent and are routed by type and status to the result, error, volume and
 * continuous-mode handlers. Those handlers add messages to the result fragment and send the reply
 * text back to the engine as context unless the app is in the background. A connectivity receiver
 * and an app-state listener are registered in bindViews and removed on back or destroy.
 */
package com.cydalin.ui.asr.activity;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.base.BasePresenter;
import app.component.AppServices;

import com.cydalin.asr.api.VoiceEventListener;
import com.cydalin.asr.api.VoiceService;
import com.cydalin.asr.result.AsrResponse;
import com.cydalin.asr.model.VoiceResult;
import com.cydalin.common.log.SpLogger;
import com.cydalin.common.util.DateUtils;
import com.cydalin.common.util.JsonUtils;
import com.cydalin.common.util.Md5Util;
import com.cydalin.common.util.NetworkUtils;
import com.cydalin.common.util.ResourceUtils;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.family.storage.FamilyStorage;
import com.cydalin.spotmau.main.ActivityTracker;
import com.cydalin.spotmau.main.AppStateListener;
import com.cydalin.ui.BaseActivity;
import com.cydalin.ui.asr.bean.AsrMessage;
import com.cydalin.ui.asr.fragment.ASRResultFragment;
import com.cydalin.ui.asr.view.VoiceLineView;

import java.util.Date;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicBoolean;

public class ASRMainActivity extends BaseActivity implements View.OnClickListener, VoiceEventListener, AppStateListener {
    private enum Mode {
        guide,
        speak,
        result,
        err
    }

    private ScrollView guideView;
    private ImageView backButton, speakButton, helpButton;

    private LinearLayout errorLayout, voiceControllerLayout;
    private TextView errorMsgView, errorHintView;
    private ASRResultFragment resultFragment;
    private VoiceLineView voiceLine;

    private VoiceService speechEngine;
    private FragmentManager fragmentManager;

    /**
     * Set by startSpeech and startTextQuery and cleared by onTextResult, handleResult,
     * handleEngineError and handleEngineResult. While it is set, further queries and the help
     * button are refused with a toast.
     */
    private AtomicBoolean busy = new AtomicBoolean(false);
    /**
     * Set through setContinuous on status 1200 and 1202. onEvent also resets it directly on error
     * and result events, which skips setContinuous's layout changes.
     */
    private boolean continuous = false;
    private NetworkReceiver networkReceiver;
    /**
     * Maintained by the app-state callbacks; while true, replies are not passed to the engine as
     * context.
     */
    private boolean inBackground = false;
    /**
     * Latest level from status 1201, read by the volume loop; zeroed whenever a mode is set.
     */
    private int volume;
    /**
     * Polling loop for the volume line. Message 101 pushes the current volume to voiceLine only
     * when it is above 20, then reschedules itself 10 ms later. Speak mode starts the loop, and
     * every other mode removes all messages to stop it.
     */
    private Handler volumeHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg == null) {
                return false;
            }
            switch (msg.what) {
                case 101:
                    if (volume > 20) {
                        voiceLine.setVolume(volume);
                    }
                    volumeHandler.sendEmptyMessageDelayed(101, 10);
                    break;
            }
            return true;
        }
    });

    private void sendQuery(String query) {
        // The flag passed to the fragment is the inverse of continuous.
        resultFragment.appendHumanText(query, !continuous);
    }

    private String getCurrentTime() {
        return DateUtils.formatDate(new Date());
    }

    /**
     * startSpeech switches to speak mode, which hides the guide and shows the fragment; the lines
     * after it make the guide visible again and hide the fragment. The result is the guide with
     * the volume line while the voice controls stay hidden. The return value is ignored, so the
     * guide and back button appear even when busy refused the start.
     */
    private void showListening() {
        startSpeech();
        guideView.setVisibility(View.VISIBLE);

        if (!resultFragment.isHidden()) {
            FragmentTransaction l = fragmentManager.beginTransaction();
            l.hide(resultFragment);
            l.commit();
        }
        backButton.setVisibility(View.VISIBLE);
    }

    private void initFragment() {
        fragmentManager = getSupportFragmentManager();
        // The result fragment is declared in the layout and is hidden until a mode shows it.
        resultFragment = (ASRResultFragment) fragmentManager.findFragmentById(R.id.fm_asr_main_dialog);

        FragmentTransaction l = fragmentManager.beginTransaction();
        l.hide(resultFragment);
        l.commit();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_asr_main;
    }

    private void findViews() {
        guideView = findViewById(R.id.ll_asr_main_guide);
        backButton = findViewById(R.id.iv_asr_main_back);
        backButton.setOnClickListener(this);
        errorLayout = findViewById(R.id.ll_asr_main_err);
        errorMsgView = findViewById(R.id.tv_asr_main_err_msg);
        errorHintView = findViewById(R.id.tv_asr_main_err_hint);
        voiceLine = findViewById(R.id.voice_asr_main);
        voiceControllerLayout = findViewById(R.id.ll_asr_main_voice_controller);
        ImageView closeButton = findViewById(R.id.iv_asr_main_close);
        helpButton = findViewById(R.id.iv_asr_main_help);
        speakButton = findViewById(R.id.iv_asr_main_speak);

        speakButton.setOnClickListener(this);
        helpButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);
    }

    private void checkPermissionAndStart() {
        // Below Android M the permission is granted at install, so listening starts directly.
        // Otherwise it is requested with code 102, and onRequestPermissionsResult continues the
        // flow.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int recordAudioPermission = activity.checkSelfPermission(Manifest.permission.RECORD_AUDIO);
            if (recordAudioPermission != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(
                        new String[]{Manifest.permission.RECORD_AUDIO},
                        102);
            } else {
                showListening();
            }
        } else {
            showListening();
        }
    }

    public boolean isBusy() {
        return busy.get();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 102:
                // An empty result array, as from an interrupted request, is treated as denied.
                if (grantResults.length < 1 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    showToast(R.string.asr_no_permission);
                } else {
                    showListening();
                }

                break;
        }
    }

    /**
     * Registered in bindViews and unregistered in onBackPressed or onDestroy.
     */
    private void registerNetworkReceiver() {
        networkReceiver = new NetworkReceiver();

        IntentFilter netFilter = new IntentFilter();
        netFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        activity.registerReceiver(networkReceiver, netFilter);
    }

    /**
     * On a connected and available Wi-Fi or mobile network while idle, returns to the guide and
     * re-enables the speak button that handleEngineError(1102) disables. Any loss of connection or
     * availability shows the 1102 error. A connection of another type changes nothing.
     */
    public class NetworkReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
                Parcelable parcelableExtra = intent.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);
                if (null != parcelableExtra) {
                    NetworkInfo networkInfo = (NetworkInfo) parcelableExtra;
                    NetworkInfo.State state = networkInfo.getState();
                    boolean isConnected = state == NetworkInfo.State.CONNECTED;
                    SpLogger.logDebug("IFLYEngine", "state == " + state + ", isAvailable == " + networkInfo.isAvailable());
                    if (isConnected && networkInfo.isAvailable()) {
                        if ((networkInfo.getType() == ConnectivityManager.TYPE_WIFI
                                || networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) && !busy.get()) {
                            setMode(Mode.guide);
                            speakButton.setEnabled(true);
                        }
                    } else {
                        handleEngineError(1102);
                    }
                }
            }
        }
    }

    private void unregisterNetworkReceiver() {
        // The null check makes the second call do nothing, since both onBackPressed and onDestroy
        // call this.
        if (networkReceiver != null) {
            activity.unregisterReceiver(networkReceiver);
            networkReceiver = null;
        }
    }

    @Override
    public BasePresenter getPresenter() {
        return null;
    }

    @Override
    public void bindViews() {
        // The family id is handed to the engine and the listener is added before any view is
        // looked up.
        speechEngine = AppServices.getComponents().getAsrComponent().getService();
        speechEngine.setMode(FamilyStorage.getFamilyId());
        speechEngine.addListener(this);

        findViews();
        initFragment();
        // Views and the fragment must exist before this call, because it may start listening at
        // once and change their visibility. The explicit availability check below shows the
        // network error when the screen opens offline.
        checkPermissionAndStart();
        registerNetworkReceiver();
        if (!NetworkUtils.isNetworkAvailable(this)) {
            handleEngineError(1102);
        }
        ActivityTracker.getInstance().addListener(this);
    }

    /**
     * Refuses with a toast while busy; otherwise enters speak mode, marks busy, starts the engine
     * and shows the fragment's temporary text. Returns whether recognition started.
     */
    private boolean startSpeech() {
        if (busy.get()) {
            showToast(R.string.asr_main_bout);
            return false;
        }
        setMode(Mode.speak);

        busy.set(true);
        speechEngine.start();
        resultFragment.showTempText();
        return true;
    }

    /**
     * Rejects empty content and refuses while busy. param must not be null: an auth_id entry, the
     * MD5 of the family id as text, is added to the caller's map and sent before the text itself.
     */
    public boolean startTextQuery(String content, HashMap<String, Object> param) {
        if (busy.get()) {
            showToast(R.string.asr_main_bout);
            return false;
        }
        if (TextUtils.isEmpty(content)) {
            showToast(R.string.asr_main_text_empty);
            return false;
        }
        busy.set(true);
        resultFragment.onHumanSpeech(content);
        param.put("auth_id", Md5Util.getStringMd5("" + FamilyStorage.getFamilyId()));
        speechEngine.sendParams(param);
        speechEngine.sendText(content);
        return true;
    }

    /**
     * Does nothing when the value is unchanged. Leaving continuous mode shows the results and
     * hides the fragment's back button. Entering it acts only while the guide is visible: it hides
     * the guide and back button and shows the fragment.
     */
    public void setContinuous(boolean continuous) {
        if (this.continuous == continuous) {
            return;
        }
        this.continuous = continuous;
        if (!continuous) {
            setMode(Mode.result);
            resultFragment.setBackButtonVisible(false);
        } else {
            if (guideView.getVisibility() == View.VISIBLE) {
                guideView.setVisibility(View.GONE);
                if (resultFragment.isHidden()) {
                    FragmentTransaction l = fragmentManager.beginTransaction();
                    l.show(resultFragment);
                    l.commit();
                }
                backButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Every mode sets the guide, voice controls, volume line, error panel and fragment visibility,
     * so the layout depends only on the last mode set.
     */
    private void setMode(Mode mode) {
        switch (mode) {
            case guide:
                guideView.setVisibility(View.VISIBLE);
                voiceControllerLayout.setVisibility(View.VISIBLE);
                voiceLine.setVisibility(View.GONE);
                errorLayout.setVisibility(View.GONE);
                if (!resultFragment.isHidden()) {
                    FragmentTransaction l = fragmentManager.beginTransaction();
                    l.hide(resultFragment);
                    l.commit();
                }
                break;
            case speak:
                guideView.setVisibility(View.GONE);
                voiceControllerLayout.setVisibility(View.GONE);
                voiceLine.setVisibility(View.VISIBLE);
                errorLayout.setVisibility(View.GONE);
                if (resultFragment.isHidden()) {
                    FragmentTransaction l = fragmentManager.beginTransaction();
                    l.show(resultFragment);
                    l.commit();
                }
                volume = 0;
                volumeHandler.sendEmptyMessage(101);
                break;
            case result:
                guideView.setVisibility(View.GONE);
                voiceControllerLayout.setVisibility(View.VISIBLE);
                voiceLine.setVisibility(View.GONE);
                errorLayout.setVisibility(View.GONE);
                if (resultFragment.isHidden()) {
                    FragmentTransaction l = fragmentManager.beginTransaction();
                    l.show(resultFragment);
                    l.commit();
                }
                break;
            case err:
                guideView.setVisibility(View.GONE);
                voiceControllerLayout.setVisibility(View.VISIBLE);
                voiceLine.setVisibility(View.GONE);
                errorLayout.setVisibility(View.VISIBLE);
                if (!resultFragment.isHidden()) {
                    FragmentTransaction l = fragmentManager.beginTransaction();
                    l.hide(resultFragment);
                    l.commit();
                }
                break;
        }

        // Leaving speak mode stops the volume line and the polling loop that the speak branch
        // starts.
        if (mode != Mode.speak) {
            volume = 0;
            voiceLine.stop();
            volumeHandler.removeCallbacksAndMessages(null);
        }
        // Help is disabled only in guide mode. The back button is hidden for every mode, and only
        // showListening shows it again afterwards.
        helpButton.setEnabled(mode != Mode.guide);
        backButton.setVisibility(View.GONE);
    }

    /**
     * Called for status 1301 with notifyEngine false, so that text is shown without being passed
     * back as engine context.
     */
    private void onTextResult(String text, boolean notifyEngine) {
        setMode(Mode.result);
        if (notifyEngine && !inBackground) {
            speechEngine.setContext(text);
        }

        AsrMessage message = new AsrMessage();
        message.tts = text;
        message.speaker_type = 1;
        message.ctime = getCurrentTime();
        resultFragment.addResult(message);
        busy.set(false);
    }

    private void showError(String msg, String hint) {
        errorMsgView.setText(msg);
        errorHintView.setText(hint);
        setMode(Mode.err);
    }

    @Override
    public void onEvent(int type, int status, Object event) {
        switch (type) {
            // engine error
            case 0:
                // Clearing the flag directly avoids setContinuous's layout switch; the handler
                // then sets its own mode.
                continuous = false;
                handleEngineError(status);
                break;
            // engine result
            case 1:
                continuous = false;
                handleEngineResult(status, event);
                break;
            // voice state and volume
            case 3:
                // Within type 3, status 1200 enters and 1202 leaves continuous mode, and 1201
                // carries the volume as an Integer.
                if (status == 1200) {
                    setContinuous(true);
                } else if (status == 1202) {
                    setContinuous(false);
                } else if (status == 1201) {
                    setVolume((int) event);
                }
                break;
            // recognized query and answers
            case 4:
                VoiceResult voiceResult;
                switch (status) {
                    case 1300:
                        sendQuery((String) event);
                        break;
                    case 1301:
                        onTextResult((String) event, false);
                        break;
                    case 1303:
                        voiceResult = (VoiceResult) event;
                        handleResult(voiceResult);
                        break;
                }
                break;
        }
    }

    private void setVolume(int volume) {
        this.volume = volume;
    }

    /**
     * Uses the current time when the result has no ctime and the unknown-speech text when it has
     * no text. Only results of type "action" copy url, devices and scenes into the message.
     */
    private void handleResult(VoiceResult result) {
        setMode(Mode.result);
        AsrMessage message = new AsrMessage();
        message.speaker_type = 1;
        message.ctime = result.ctime;
        if (TextUtils.isEmpty(message.ctime)) {
            message.ctime = getCurrentTime();
        }
        if (!TextUtils.isEmpty(result.text)) {
            message.tts = result.text;
        } else {
            message.tts = ResourceUtils.getString(R.string.asr_suc_unknown_speak);
        }

        if ("action".equals(result.type)) {
            message.action = result.url;
            message.sameDevList = result.devices;
            message.sameSceneList = result.scenes;
        }
        if (!inBackground) {
            speechEngine.setContext(message.tts);
        }
        resultFragment.addResult(message);
        busy.set(false);
    }

    /**
     * Each status chooses an error message and hint, except 1107, which is handed to
     * handleEngineResult with the unknown-speech text and shown as a normal reply. Only 1102
     * disables the speak button, and the network receiver re-enables it on reconnect. Every path
     * ends with busy cleared.
     */
    private void handleEngineError(int status) {
        SpLogger.logError("IFLYEngine", "disposerEngineErr == " + status);
        String errMsg, errHint;
        switch (status) {
            case 1102:
                errMsg = ResourceUtils.getString(R.string.asr_err_network);
                errHint = ResourceUtils.getString(R.string.asr_err_network_hint);
                speakButton.setEnabled(false);
                break;
            case 1103:
                errMsg = ResourceUtils.getString(R.string.asr_err_record);
                errHint = ResourceUtils.getString(R.string.asr_err_record_hint);
                break;
            case 1107:
                handleEngineResult(1107, ResourceUtils.getString(R.string.asr_suc_unknown_speak));
                return;
            case 1104:
                errMsg = ResourceUtils.getString(R.string.asr_err_time_out);
                errHint = ResourceUtils.getString(R.string.asr_err_time_out_hint);
                break;
            case 1106:
                errMsg = ResourceUtils.getString(R.string.asr_err_volume_small);
                errHint = ResourceUtils.getString(R.string.asr_err_volume_small_hint);
                break;
            default:
                errMsg = ResourceUtils.getString(R.string.asr_err_other);
                errHint = ResourceUtils.getString(R.string.asr_err_other_hint);
                break;
        }
        showError(errMsg, errHint);
        resultFragment.refreshList();
        busy.set(false);
    }

    /**
     * Reached from onEvent type 1 and from handleEngineError for 1107, which passes a String. In
     * both cases the reply is added to the result list and busy is cleared.
     */
    private void handleEngineResult(int status, Object result) {
        setMode(Mode.result);
        AsrMessage message = new AsrMessage();
        message.speaker_type = 1;
        // 100 carries a full response, anything else a plain text
        if (status != 100) {
            message.tts = (String) result;
            message.ctime = getCurrentTime();
        } else {
            AsrResponse response = (AsrResponse) result;
            message.action = response.result.url;
            message.data = response.result.data;
            message.sameDevList = response.result.devices;
            message.sameSceneList = response.result.scenes;
            // The response's context JSON is parsed into a HashMap stored on the message.
            message.context = JsonUtils.fromJson2(response.context, HashMap.class);
            message.ctime = response.result.ctime;
            message.tts = response.result.text;
            if (TextUtils.isEmpty(message.ctime)) {
                message.ctime = getCurrentTime();
            }
        }
        if (!inBackground) {
            speechEngine.setContext(message.tts);
        }
        resultFragment.addResult(message);

        busy.set(false);
    }

    /**
     * Detaches from the engine, the volume loop, network broadcasts and app-state tracking before
     * finishing. Unlike onDestroy, it also resets the engine.
     */
    @Override
    public void onBackPressed() {
        volumeHandler.removeCallbacksAndMessages(null);
        speechEngine.removeListener(this);
        speechEngine.reset();
        unregisterNetworkReceiver();
        ActivityTracker.getInstance().removeListener(this);
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        volumeHandler.removeCallbacksAndMessages(null);
        // speechEngine is only assigned in bindViews, hence the null check.
        if (speechEngine != null) {
            speechEngine.removeListener(this);
        }
        unregisterNetworkReceiver();
        ActivityTracker.getInstance().removeListener(this);
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_asr_main_speak:
                startSpeech();
                break;
            case R.id.iv_asr_main_help:
                if (!busy.get()) {
                    setMode(Mode.guide);
                } else {
                    showToast(R.string.asr_main_bout);
                }
                break;
            // Close and back share onBackPressed so both go through the same tear-down.
            case R.id.iv_asr_main_close:
            case R.id.iv_asr_main_back:
                onBackPressed();
                break;
        }
    }

    @Override
    public void onAppBecomingForeground(Activity activity) {
        SpLogger.logDebug("IFLYEngine", "app foreground");
        inBackground = false;
    }

    @Override
    public void onAppBecomingBackground(Activity activity) {
        SpLogger.logDebug("IFLYEngine", "app background");
        inBackground = true;
        // Going to the background stops and releases the engine; inBackground then keeps later
        // replies from being set as engine context.
        speechEngine.stop();
        speechEngine.release();
    }

    @Override
    public void onAppBecomingActive(Activity activity) {

    }

    @Override
    public void onAppBecomingInactive(Activity activity) {

    }
}
