/*
 * Edits what one IPC device does when a linkage scene runs: take a photo, record video for a set
 * time, play the device sound or a custom voice, or enter power-saving mode for a set time.
 * bindViews resolves the device, builds the rows, then checks rows and fills durations from the
 * current scene's instructions for that device. Clicks keep choices apart, and the dialogs and
 * voice-picker result update videoDuration, modeDuration, voiceId and voiceName. The finish button
 * runs saveInstructions, which turns checked rows into Instructions and writes them back into the
 * scene.
 */
package com.cydalin.ui.onekey.execute.device;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;

import app.base.BasePresenter;
import app.component.AppServices;
import com.cydalin.business.voice.bean.VoiceData;
import com.cydalin.business.voice.manager.VoiceManager;
import com.cydalin.common.util.JsonUtils;
import com.cydalin.common.util.ResourceUtils;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.coredev.coap.payload.TimestampReq;
import com.cydalin.spotmau.coredev.coap.v4.payload.TimePayload;
import com.cydalin.spotmau.coredev.devmgr.DeviceCenter;
import com.cydalin.spotmau.coredev.hal.DeviceBase;
import com.cydalin.spotmau.coredev.hal.attr.AttrsRequest;
import com.cydalin.spotmau.dev.ipc.bean.MdbPlayCustomVoiceReq;
import com.cydalin.spotmau.dev.ipc.bean.PowerSavingBean;
import com.cydalin.spotmau.dev.ipc.device.IPCPlayer;
import com.cydalin.spotmau.dev.ipc.device.NativeMdbIpc;
import com.cydalin.spotmau.scene.bean.ControlScene;
import com.cydalin.spotmau.scene.bean.Instruction;
import com.cydalin.ui.AppNavigator;
import com.cydalin.ui.BaseActivity;
import com.cydalin.ui.onekey.execute.DurationPickerDialog;
import com.cydalin.ui.onekey.execute.IntervalPickerDialog;
import com.cydalin.ui.onekey.execute.SceneExecute;
import com.cydalin.ui.view.CustomTitlebar;
import com.cydalin.ui.view.SettingItemView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 描述: 敏豆宝执行动作设置界面
 */
public class SceneMdbExecuteActivity extends BaseActivity implements View.OnClickListener {

    private IPCPlayer device;
    private SettingItemView photoItem;
    private SettingItemView videoItem;
    private SettingItemView videoTimeItem;
    private SettingItemView devVoiceItem;
    private SettingItemView customVoiceItem;
    private SettingItemView voiceSelectItem;
    private SettingItemView modeSavingItem;
    private SettingItemView modeTimeItem;

    /**
     * Seconds. A restored payload or the interval dialog replaces it, and it is sent as the
     * payload time of the video instruction.
     */
    private long videoDuration = 10;  // 录像时长（秒），默认为10秒
    /**
     * Seconds, 3600 by default; the label shows it split into days, hours and minutes.
     */
    private long modeDuration = 60 * 60;  // 节能模式时长 --- 默认为1小时
    /**
     * Stays 0 until a custom-voice instruction is restored or the voice picker returns;
     * saveInstructions passes it into the payload.
     */
    private long voiceId;  // 当前选择的语音 id
    /**
     * Saved in the instruction's extra map under voice_name, so the label can be shown again
     * without looking the voice up.
     */
    private String voiceName;
    private LinearLayout powerSavingLayout;

    /**
     * Null when the data service has no current scene; saveInstructions then finishes without
     * saving.
     */
    private ControlScene controlScene; // 联动场景实例

    @Override
    public int getLayoutId() {
        return R.layout.activity_onekey_addmdbexecute;
    }

    @Override
    public BasePresenter getPresenter() {
        return null;
    }

    @Override
    public void bindViews() {
        // initDevice has already called finish on failure; returning here keeps view setup from
        // using a null device.
        if (!initDevice()) {
            return;
        }
        initContentViews();
        restoreSceneSettings();
    }

    private boolean initDevice() {
        // The device id arrives under the intent key device_id; a device that is not an IPCPlayer
        // closes the screen with a message.
        String deviceId = getIntent().getStringExtra("device_id");
        DeviceBase device = DeviceCenter.getInstance().getDevice(deviceId);
        if (device instanceof IPCPlayer) {
            this.device = (IPCPlayer) device;
            return true;
        } else {
            showMessage(ResourceUtils.getString(R.string.global_invalid_device));
            finish();
            return false;
        }
    }

    private void initContentViews() {
        CustomTitlebar titlebar = (CustomTitlebar) findViewById(R.id.tb_addipcexecute_titlebar);
        titlebar.showBackTitleAndRightText(device.name, ResourceUtils.getString(R.string.str_gobal_finish));
        titlebar.setButtonOnClickCallback(new CustomTitlebar.ButtonClickCallback() {
            @Override
            public void onButtonClick(CustomTitlebar.ButtonType buttonType, View view) {
                if (buttonType == CustomTitlebar.ButtonType.LeftimgBtn) {
                    finish();
                } else if (buttonType == CustomTitlebar.ButtonType.RighttvBtn) {
                    saveInstructions();
                }
            }
        });

        photoItem = (SettingItemView) findViewById(R.id.siv_mdb_execute_photo);
        videoItem = (SettingItemView) findViewById(R.id.siv_mdb_execute_video);

        videoTimeItem = (SettingItemView) findViewById(R.id.siv_mdb_execute_video_time);

        devVoiceItem = (SettingItemView) findViewById(R.id.siv_mdb_execute_dev_voice);
        customVoiceItem = (SettingItemView) findViewById(R.id.siv_mdb_execute_custom_voice);

        voiceSelectItem = (SettingItemView) findViewById(R.id.siv_mdb_execute_voice_select);

        modeSavingItem = (SettingItemView) findViewById(R.id.siv_mdb_execute_mode);
        modeTimeItem = (SettingItemView) findViewById(R.id.siv_mdb_execute_mode_time);
        powerSavingLayout = (LinearLayout) findViewById(R.id.ll_power_saving_mode);

        // NativeMdbIpc 设备隐藏节能模式和语音选项
        if (device instanceof NativeMdbIpc) {
            powerSavingLayout.setVisibility(View.GONE);
            findViewById(R.id.ll_mdb_execute_voice).setVisibility(View.GONE);
        }

        // All eight rows share onClick, which dispatches on the view id.
        photoItem.setOnClickListener(this);
        videoItem.setOnClickListener(this);
        videoTimeItem.setOnClickListener(this);
        devVoiceItem.setOnClickListener(this);
        customVoiceItem.setOnClickListener(this);
        voiceSelectItem.setOnClickListener(this);
        modeSavingItem.setOnClickListener(this);
        modeTimeItem.setOnClickListener(this);

        // Each sub-setting starts disabled. restoreSceneSettings enables it only when a loaded
        // instruction checks its parent item.
        videoTimeItem.setItemEnabled(false);
        voiceSelectItem.setItemEnabled(false);
        modeTimeItem.setItemEnabled(false);
    }

    private void restoreSceneSettings() {
        // 默认显示第一个默认语音
        final List<VoiceData> voices = VoiceManager.getInstance().getDefaultVoices();
        // Only the label is set here; voiceId and voiceName keep their values until a restored
        // instruction or the picker changes them.
        if (null != voices && !voices.isEmpty()) {
            voiceSelectItem.getContentTextView().setText(voices.get(0).getName());
        }

        // 处理联动场景的数据
        controlScene = AppServices.getDeviceDataService().getCurrentScene();
        if (null == controlScene) {
            return;
        }
        // 获取联动的配置
        List<Instruction> instructions = controlScene.getInstructionsBy(device.id);
        for (Instruction instruction : instructions) {
            if (SceneExecute.IpcExecute.CAPT_IMG_V3.action.equals(instruction.action) ||
                    SceneExecute.IpcExecute.CAPT_IMG_V4.action.equals(instruction.action)) {
                // 拍照
                photoItem.setCheck(true);

            } else if (instruction.action.equals(SceneExecute.IpcExecute.CAPT_VIDEO_V3.action)) {
                // 拍视频
                videoItem.setCheck(true);
                videoTimeItem.setItemEnabled(true);

                // V3 video payloads carry seconds in TimestampReq.time and V4 payloads in
                // TimePayload.t; if parsing gives null, the 10 s default stays.
                TimestampReq req = JsonUtils.fromJson2(instruction.payload, TimestampReq.class);
                if (null != req) {
                    videoDuration = req.time;
                }
            } else if (SceneExecute.IpcExecute.CAPT_VIDEO_V4.action.equals(instruction.action)) {
                // 拍视频
                videoItem.setCheck(true);
                videoTimeItem.setItemEnabled(true);

                TimePayload req = JsonUtils.fromJson2(instruction.payload, TimePayload.class);
                if (null != req) {
                    videoDuration = req.t;
                }
            } else if (SceneExecute.IpcExecute.CAPT_VOICE_V3.action.equals(instruction.action)
                    || SceneExecute.IpcExecute.CAPT_VOICE_V4.action.equals(instruction.action)) {
                // 设备声音
                devVoiceItem.setCheck(true);

            } else if (SceneExecute.IpcExecute.CUSTOM_VOICE_V3.action.equals(instruction.action) ||
                    SceneExecute.IpcExecute.CUSTOM_VOICE_V4.action.equals(instruction.action)) {
                // 播放自定义语音
                customVoiceItem.setCheck(true);
                voiceSelectItem.setItemEnabled(true);

                // The voice id comes from the payload, while the display name comes from the extra
                // map that saveInstructions fills.
                MdbPlayCustomVoiceReq req = JsonUtils.fromJson2(instruction.payload, MdbPlayCustomVoiceReq.class);
                if (null != req) {
                    voiceId = req.id;
                }

                Map<String, String> extra = instruction.extra;
                if (extra != null) {
                    String getName = extra.get("voice_name");
                    if (!TextUtils.isEmpty(getName)) {
                        voiceName = getName;
                        voiceSelectItem.getContentTextView().setText(getName);
                    }
                }
            } else if (SceneExecute.IpcExecute.MODE_SAVING_V3.action.equals(instruction.action)) {
                // 节能模式
                modeSavingItem.setCheck(true);
                modeTimeItem.setItemEnabled(true);

                AttrsRequest req = JsonUtils.fromJson2(instruction.payload, AttrsRequest.class);
                if (null != req) {
                    // Reads the first attribute's value as a PowerSavingBean and takes its time in
                    // seconds.
                    PowerSavingBean getMode = req.attrs.get(0).getTypeAttrValue(PowerSavingBean.class);
                    if (null != getMode) {
                        modeDuration = getMode.time;
                    }
                }
            }
        }

        // 展示配置时间
        videoTimeItem.getContentTextView().setText(ResourceUtils.getFormatString(R.string.onekey_execute_mdb_video_long,
                videoDuration / 60, videoDuration % 60));
        // Splits seconds into days, hours and minutes: 90000 s gives 1 day, 1 hour and 0 minutes,
        // and leftover seconds are not shown.
        modeTimeItem.getContentTextView().setText(ResourceUtils.getFormatString(R.string.onekey_execute_mdb_mode_long, (int) (modeDuration / (24 * 3600)),
                (int) ((modeDuration % (24 * 3600)) / 3600), (modeDuration % 3600) / 60));
    }

    /**
     * 显示节能模式选择框
     */
    private void showModeDialog() {
        // The dialog works in whole seconds. The callback reformats the label the same way
        // restoreSceneSettings does.
        DurationPickerDialog dialog = DurationPickerDialog.newInstance(modeDuration);
        dialog.setListener(new DurationPickerDialog.OnDurationSelectedListener() {
            @Override
            public void onDurationSelected(long seconds) {
                // Stores the full seconds value, so saving uses it even though the label drops any
                // seconds below a minute.
                modeDuration = seconds;
                modeTimeItem.getContentTextView().setText(ResourceUtils.getFormatString(R.string.onekey_execute_mdb_mode_long,
                        (int) (seconds / (24 * 3600)),
                        (int) ((seconds % (24 * 3600)) / 3600), (int) ((seconds % 3600) / 60)));
            }
        });
        dialog.show(getSupportFragmentManager(), "SceneMdbExecuteActivity");
    }

    /**
     * 显示拍视频时间选择框
     */
    private void showVideoTimeDialog() {
        // The cast applies to videoDuration before the division, so 125 s opens the dialog at 2
        // minutes and 5 seconds.
        IntervalPickerDialog dialog = IntervalPickerDialog.newInstance((int) videoDuration / 60, (int) videoDuration % 60);
        dialog.setListener(new IntervalPickerDialog.OnIntervalSelectedListener() {
            @Override
            public void onIntervalSelected(int minutes, int seconds) {
                // Recombines into seconds; for example, 2 minutes 5 seconds becomes 125.
                videoDuration = minutes * 60 + seconds;
                videoTimeItem.getContentTextView().setText(ResourceUtils.getFormatString(R.string.onekey_execute_mdb_video_long, minutes, seconds));
            }
        });

        dialog.show(getSupportFragmentManager(), "SceneMdbExecuteActivity");
    }

    /**
     * 保存联动场景的指令
     */
    private void saveInstructions() {
        List<Instruction> instructions = new ArrayList<>();

        // Each conflicting pair shows a message and returns before anything is built, leaving the
        // screen open and the scene untouched.
        if (photoItem.getCheck() && videoItem.getCheck()) {
            // 两种保存方式只能二选一
            showMessage(R.string.onekey_execute_mdb_save_err);
            return;
        }

        if (devVoiceItem.getCheck() && customVoiceItem.getCheck()) {
            // 两种声音播报方式只能二选一
            showMessage(R.string.onekey_execute_mdb_voice_err);
            return;
        }

        // 拍照
        if (photoItem.getCheck()) {
            // NativeMdbIpc devices get the V4 form of each action and other devices the V3 form;
            // the photo payload is built from a time of 0.
            if (device instanceof NativeMdbIpc) {
                instructions.add(createInstruction(0, SceneExecute.IpcExecute.CAPT_IMG_V4));
            } else {
                instructions.add(createInstruction(0, SceneExecute.IpcExecute.CAPT_IMG_V3));
            }
        }

        // 拍视频
        if (videoItem.getCheck()) {
            if (device instanceof NativeMdbIpc) {
                instructions.add(createInstruction(videoDuration, SceneExecute.IpcExecute.CAPT_VIDEO_V4));
            } else {
                instructions.add(createInstruction(videoDuration, SceneExecute.IpcExecute.CAPT_VIDEO_V3));
            }
        }

        // 设备声音
        if (devVoiceItem.getCheck()) {
            if (device instanceof NativeMdbIpc) {
                instructions.add(createInstruction(0, SceneExecute.IpcExecute.CAPT_VOICE_V4));
            } else {
                instructions.add(createInstruction(5, SceneExecute.IpcExecute.CAPT_VOICE_V3));
            }

        }

        // 播放自定义音频
        if (customVoiceItem.getCheck()) {
            SceneExecute.IpcExecute execute = SceneExecute.IpcExecute.CUSTOM_VOICE_V3;
            if (device instanceof NativeMdbIpc) {
                execute = SceneExecute.IpcExecute.CUSTOM_VOICE_V4;
            }
            // voiceId is passed where the other actions pass a time, so getPayload receives the
            // voice id.
            Instruction instruction = createInstruction(voiceId, execute);
            instruction.extra = new HashMap<>();
            // Without a name, the prompt text is stored instead, and restoreSceneSettings will
            // later show that text as the label.
            if (TextUtils.isEmpty(voiceName)) {
                voiceName = ResourceUtils.getString(R.string.onekey_execute_mdb_voice_custom_alert_select);
            }
            instruction.extra.put("voice_name", voiceName);

            instructions.add(instruction);
        }

        // 节能模式
        if (modeSavingItem.getCheck()) {
            // Power saving always uses the V3 action, NativeMdbIpc devices included.
            instructions.add(createInstruction(modeDuration, SceneExecute.IpcExecute.MODE_SAVING_V3));
        }

        // With no current scene, the built list is dropped and the screen just closes.
        if (null == controlScene) {
            finish();
            return;
        }

        // A non-empty list replaces this device's instructions. An empty one removes them, so
        // unchecking every row takes the device out of the scene's actions.
        if (!instructions.isEmpty()) {
            controlScene.updateInstructions(device.id, instructions);
        } else {
            controlScene.removeInstructionsBy(device.id);
        }

        // 保存场景
        AppServices.getDeviceDataService().addScene(controlScene);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 1011 is the request code onClick uses to open the voice picker;
        // SceneSelectCustomVoiceActivity answers with select_id and select_name.
        if (requestCode == 1011 && resultCode == RESULT_OK && null != data) {
            voiceId = data.getLongExtra("select_id", 0);
            voiceName = data.getStringExtra("select_name");
            voiceSelectItem.getContentTextView().setText(voiceName);
        }
    }

    @Override
    public void onClick(View v) {
        // Checking photo or video unchecks the other one and power saving. Checking either voice
        // option unchecks the other voice option and power saving. Checking power saving unchecks
        // all four. Each sub-row (video time, voice select, mode time) is enabled while its parent
        // is checked.
        switch (v.getId()) {
            case R.id.siv_mdb_execute_photo:
                if (photoItem.getCheck()) {
                    photoItem.setCheck(false);
                } else {
                    photoItem.setCheck(true);
                    videoItem.setCheck(false);
                    modeSavingItem.setCheck(false);

                    videoTimeItem.setItemEnabled(false);
                    modeTimeItem.setItemEnabled(false);
                }
                break;
            case R.id.siv_mdb_execute_video:
                if (videoItem.getCheck()) {
                    videoItem.setCheck(false);
                    videoTimeItem.setItemEnabled(false);
                } else {
                    videoItem.setCheck(true);
                    photoItem.setCheck(false);
                    modeSavingItem.setCheck(false);

                    videoTimeItem.setItemEnabled(true);
                    modeTimeItem.setItemEnabled(false);
                }
                break;
            case R.id.siv_mdb_execute_video_time:
                showVideoTimeDialog();
                break;
            case R.id.siv_mdb_execute_dev_voice:
                if (devVoiceItem.getCheck()) {
                    devVoiceItem.setCheck(false);
                } else {
                    devVoiceItem.setCheck(true);
                    customVoiceItem.setCheck(false);

                    modeSavingItem.setCheck(false);
                    voiceSelectItem.setItemEnabled(false);
                    modeTimeItem.setItemEnabled(false);
                }
                break;
            case R.id.siv_mdb_execute_custom_voice:
                if (customVoiceItem.getCheck()) {
                    customVoiceItem.setCheck(false);
                    voiceSelectItem.setItemEnabled(false);
                } else {
                    customVoiceItem.setCheck(true);
                    devVoiceItem.setCheck(false);

                    modeSavingItem.setCheck(false);
                    voiceSelectItem.setItemEnabled(true);
                    modeTimeItem.setItemEnabled(false);
                }
                break;
            case R.id.siv_mdb_execute_voice_select:
                // Passes the current voiceId so the picker can mark it; the choice comes back
                // through onActivityResult.
                AppNavigator.openSceneCustomVoice(this, device.id, voiceId, 1011);
                break;
            case R.id.siv_mdb_execute_mode:
                if (modeSavingItem.getCheck()) {
                    modeSavingItem.setCheck(false);
                    modeTimeItem.setItemEnabled(false);
                } else {
                    modeSavingItem.setCheck(true);
                    photoItem.setCheck(false);
                    videoItem.setCheck(false);

                    devVoiceItem.setCheck(false);
                    customVoiceItem.setCheck(false);
                    modeTimeItem.setItemEnabled(true);
                    videoTimeItem.setItemEnabled(false);
                    voiceSelectItem.setItemEnabled(false);
                }
                break;
            case R.id.siv_mdb_execute_mode_time:
                showModeDialog();
                break;
            default:
                break;
        }
    }

    /**
     * 生成联动指令
     */
    private Instruction createInstruction(long time, SceneExecute.IpcExecute execute) {
        // Every instruction gets this device's id and the action of the given execute value, and
        // that value builds the payload from time.
        Instruction instruction = new Instruction();
        instruction.dev_id = device.id;
        instruction.action = execute.action;
        instruction.payload = execute.getPayload(time);
        instruction.type = 2;

        return instruction;
    }
}
