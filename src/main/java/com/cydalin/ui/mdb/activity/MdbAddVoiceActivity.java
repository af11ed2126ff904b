/*
 * Screen that offers three ways to add a voice clip to a device: synthesis, recording and picking
 * existing files. bindViews first checks that the passed device id resolves to an MdbIpcDevice,
 * and closes the screen if it does not. Recording either opens the in-app recorder or launches an
 * external recorder app, and any result comes back through onActivityResult to the presenter. File
 * selection needs the ring feature enabled; otherwise a notice dialog with an agreement checkbox
 * must be confirmed first. The presenter reports back through setRingLoading and onRingRefresh.
 */
package com.cydalin.ui.mdb.activity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.provider.MediaStore;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.TextView;

import com.cydalin.common.log.SpLogger;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.collection.UsageReporter;
import com.cydalin.spotmau.coredev.devmgr.DeviceCenter;
import com.cydalin.spotmau.dev.ipc.device.MdbIpcDevice;
import com.cydalin.spotmau.main.App;
import com.cydalin.ui.AppNavigator;
import com.cydalin.ui.BaseMvpActivity;
import com.cydalin.ui.mdb.contract.RingPresenter;
import com.cydalin.ui.mdb.contract.RingView;
import com.cydalin.ui.mdb.presenter.VoiceAddPresenter;
import com.cydalin.ui.view.CustomDialog;
import com.cydalin.ui.voice.activity.VoiceSyntheticActivity;

/**
 * The generic parameter RingView is the presenter type here, while the activity itself implements
 * RingPresenter, which supplies the onRingRefresh, setRingLoading and getContext callbacks.
 */
public class MdbAddVoiceActivity extends BaseMvpActivity<RingView> implements RingPresenter, View.OnClickListener {
    private ImageButton recordButton;
    private ImageButton selectButton;
    private ImageButton finishButton;
    private ImageButton composeButton;
    private String deviceId;
    /**
     * Set when no external recorder activity could be launched. While it is true, onActivityResult
     * drops any result because the in-app recorder has taken over.
     */
    private boolean recorderError = false;
    /**
     * When set, recording goes straight to the in-app recorder screen
     */
    private boolean recorderReady = false;

    @Override
    public void bindViews() {
        // Any id that does not resolve to an MdbIpcDevice ends the screen before the buttons get
        // listeners, so the click handlers never run without a valid device.
        deviceId = getIntent().getStringExtra("device_id");
        if (!(DeviceCenter.getInstance().getDevice(deviceId) instanceof MdbIpcDevice)) {
            showMessage(R.string.global_invalid_device);
            finish();
            return;
        }

        composeButton = (ImageButton) findViewById(R.id.btn_voice_composite);
        recordButton = (ImageButton) findViewById(R.id.btn_voice_record);
        selectButton = (ImageButton) findViewById(R.id.btn_voice_select);
        finishButton = (ImageButton) findViewById(R.id.btn_finsh);

        composeButton.setOnClickListener(this);
        recordButton.setOnClickListener(this);
        selectButton.setOnClickListener(this);
        finishButton.setOnClickListener(this);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_add_voice;
    }

    @Override
    protected RingView createPresenter() {
        return new VoiceAddPresenter(this);
    }

    @Override
    public void onRingRefresh() {
        // Replaces this screen with the voice manager for the same device.
        AppNavigator.openVoiceManager(MdbAddVoiceActivity.this, deviceId);
        finish();
    }

    /**
     * Wall-clock time taken just before a recorder is launched. Results without returned data are
     * handed to the presenter with this time instead.
     */
    private long recordStartTime;
    // 自带录音机回调关键码
    private static final int REQUEST_CODE = 1010;
    //Meizu recorder
    private static final int REQUEST_CODE_MEIZU = 1012;

    @Override
    public void setRingLoading(boolean isLoading) {
        // Mirrors the presenter's loading flag. While it is true, onActivityResult also ignores
        // every result.
        recorderReady = isLoading;
    }

    @Override
    public void onClick(View v) {
        int i = v.getId();
        if (i == R.id.btn_voice_composite) {
            openVoiceSynthesis();

        } else if (i == R.id.btn_voice_record) {
            startRecording();

        } else if (i == R.id.btn_voice_select) {
            // Uploading needs the ring feature on. When it is off, the notice dialog must be
            // confirmed, and confirming leads to openVoiceUpload, which turns the feature on.
            if (presenter.isRingEnabled()) {
                openVoiceUpload();
            } else {
                showNoticeDialog();
            }

        } else if (i == R.id.btn_finsh) {
            finish();

        }
    }

    public void showNoticeDialog() {
        final CustomDialog dialog = new CustomDialog(this);
        View view = LayoutInflater.from(this).inflate(R.layout.mdb_add_voice_notice, null);
        // The confirm button stays disabled until this box is ticked, through the listener set
        // below.
        CheckBox checkbox = (CheckBox) view.findViewById(androidx.appcompat.R.id.checkbox);
        TextView agreeTv = (TextView) view.findViewById(R.id.agree_tv);
        SpannableString spanStr = new SpannableString(agreeTv.getText());
        // Makes the first nine characters of the agreement text a link to the agreement page. The
        // text must therefore be at least nine characters long, or setSpan throws.
        spanStr.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                openAgreement();
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setUnderlineText(true);
            }
        }, 0, 9, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // A highlight color of 0 is transparent, so tapping the link leaves no colored background.
        agreeTv.setHighlightColor(0);
        agreeTv.setText(spanStr, TextView.BufferType.SPANNABLE);
        // LinkMovementMethod is what lets the ClickableSpan receive taps at all.
        agreeTv.setMovementMethod(LinkMovementMethod.getInstance());

        checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    dialog.enableRightButton();
                } else {
                    dialog.disableRightButton();
                }
            }
        });

        dialog.setContentView(view);
        dialog.setTitle(R.string.common_dialog_notice);
        dialog.setButtonTextRes(R.string.common_cancel, R.string.common_ok);
        // Starts disabled because the checkbox starts unticked.
        dialog.disableRightButton();
        dialog.setDialogCallback(new CustomDialog.DialogCallback() {
            @Override
            public void DialogsCallBack(CustomDialog.ButtonType buttonType, CustomDialog dialog) {
                switch (buttonType) {
                    // The right button opens the upload screen and then falls through to the
                    // left-button case, so either button ends by cancelling the dialog.
                    case rightButton:
                        openVoiceUpload();
                    case leftButton:
                        dialog.cancel();
                        break;
                }
            }
        });
        dialog.show();
    }

    private void openAgreement() {
        String url = App.getInstance().getConfig().getAgreementUrl();
        AppNavigator.openUrlInApp(this,url);
    }

    private void openVoiceSynthesis() {
        UsageReporter.reportAppBehavior("shebei-shezhi", "shebei-shezhi-my", "shebei-shezhi-my-yuyinhecheng",1,deviceId);
        startActivity(VoiceSyntheticActivity.createIntent(this, deviceId));
    }

    private void openVoiceUpload() {
        UsageReporter.reportAppBehavior("shebei-shezhi", "shebei-shezhi-my", "shebei-shezhi-my-yuyinshangchuan",1,deviceId);
        // Turns the ring feature on before navigating away. This screen then closes.
        presenter.setRingOn(true);
        AppNavigator.openMdbVoiceSelect(this, deviceId);
        finish();
    }

    private void startRecording() {
        UsageReporter.reportAppBehavior("shebei-shezhi", "shebei-shezhi-my", "shebei-shezhi-my-yuyinluzhi",1,deviceId);
        // Cleared on each attempt so that an earlier launch failure does not suppress this
        // attempt's result.
        recorderError = false;
        recordStartTime = System.currentTimeMillis();
        if (recorderReady) {
            openRecordVoice();
            return;
        }

        try {
            // The match is case-sensitive. Only brands containing exactly "Meizu" get the explicit
            // recorder component; all others use the generic record-sound intent.
            if (Build.BRAND.contains("Meizu")) {
                startMeizuRecorder();
            } else {
                startSystemRecorder();
            }
        } catch (ActivityNotFoundException e) {
            SpLogger.logError("MdbAddVoiceActivity", Log.getStackTraceString(e));
            recorderError = true;
            openRecordVoice();
        }
    }

    private void startSystemRecorder() {
        Intent recorder = new Intent(MediaStore.Audio.Media.RECORD_SOUND_ACTION);
        recorder.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivityForResult(recorder, REQUEST_CODE);
    }

    private void startMeizuRecorder() {
        Intent intent = new Intent();
        ComponentName cn = new ComponentName(
                "com.android.soundrecorder", "com.android.soundrecorder.MzRecorderActivity");
        intent.setComponent(cn);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivityForResult(intent, REQUEST_CODE_MEIZU);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        SpLogger.logDebug("MdbAddVoiceActivity", "requestCode == " + requestCode + ", resultCode == " + resultCode + ", mIsErr == " + recorderError);

        // Results are dropped whenever the in-app recorder was used instead of an external one.
        if(recorderError || recorderReady) {
            return;
        }

        switch (requestCode) {
            case REQUEST_CODE:
                // The system recorder may return the recording in the intent. On cancel or missing
                // data, the presenter gets the start time instead.
                if(resultCode == Activity.RESULT_OK && data != null) {
                    presenter.onIntentResult(data, deviceId);
                } else {
                    presenter.onAudioReady(recordStartTime, deviceId);
                }
                break;
            case REQUEST_CODE_MEIZU:
                // The Meizu recorder's result code and data are never read; only the start time is
                // passed on.
                presenter.onAudioReady(recordStartTime, deviceId);
                break;
        }
    }

    private void openRecordVoice() {
        Intent intent = new Intent(this, MdbRecordVoiceActivity.class);
        intent.putExtra("device_id", deviceId);
        startActivity(intent);
        // Finishing here means the in-app recorder replaces this screen in the back stack.
        finish();
    }

    @Override
    public Context getContext() {
        return this;
    }
}
