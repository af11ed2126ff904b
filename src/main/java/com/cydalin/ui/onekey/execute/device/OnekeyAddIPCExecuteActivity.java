/*
 * Edits which actions a scene runs for one camera device: take a picture, record video, sound an
 * alert, or switch the camera on or off. The selection lives only in the visibility of the check
 * icons, where VISIBLE means chosen. loadInstructions sets the icons from the scene's stored
 * instructions, onClick toggles them, and updateEnabledStates greys out conflicting rows, because
 * picture, video and alert exclude on and off. The video length comes back from
 * OnekeyIPCRecordTimeActivity through onActivityResult, and setRecordTime keeps it at 10 or more.
 * The finish button turns the visible icons into instructions, choosing V3 actions for
 * IpcSpDeviceV3, replaces this device's instructions in the scene and saves the scene.
 */
package com.cydalin.ui.onekey.execute.device;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cydalin.common.util.JsonUtils;
import com.cydalin.common.util.ResourceUtils;
import com.cydalin.common.view.ToastUtil;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.coredev.coap.payload.TimestampReq;
import com.cydalin.spotmau.coredev.devmgr.DeviceCenter;
import com.cydalin.spotmau.coredev.hal.DeviceBase;
import com.cydalin.spotmau.dev.ipc.device.IPCPlayer;
import com.cydalin.spotmau.dev.ipc.device.IpcSpDeviceV3;
import com.cydalin.spotmau.scene.bean.ControlScene;
import com.cydalin.spotmau.scene.bean.Instruction;
import com.cydalin.ui.BaseActivity;
import com.cydalin.ui.onekey.execute.SceneExecute;
import com.cydalin.ui.scene.SceneUiUtils;
import com.cydalin.ui.view.CustomTitlebar;
import app.base.BasePresenter;
import app.component.AppServices;

import java.util.ArrayList;
import java.util.List;

public class OnekeyAddIPCExecuteActivity extends BaseActivity implements View.OnClickListener {

    private CustomTitlebar titlebar;

    private LinearLayout capImgLayout;
    private LinearLayout capVideoLayout;
    private LinearLayout recordLayout;
    private LinearLayout openLayout;
    private LinearLayout closeLayout;
    private LinearLayout alertLayout;

    private ImageView capImgIcon;
    private ImageView capVideoIcon;
    private ImageView openIcon;
    private ImageView closeIcon;
    private ImageView alertIcon;

    private TextView capImgText;
    private TextView capVideoText;
    private TextView openText;
    private TextView closeText;
    private TextView alertText;
    private TextView recordText;
    private TextView timeText;

    /**
     * Resolved from the "device_id" extra; it stays null when loadDevice finds no matching
     * IPCPlayer.
     */
    private IPCPlayer device;
    /**
     * Stays 0 until setRecordTime runs. After that it is never below 10, because setRecordTime
     * clamps every value it stores.
     */
    private long recordTime;
    /**
     * The scene being edited, read from the device data service in loadInstructions and written
     * back in saveInstructions.
     */
    private ControlScene scene;

    /**
     * Decides which rows are enabled from the icons alone. If picture, video or alert is selected,
     * on and off are disabled, and the time row is enabled only while video is selected. If on or
     * off is selected, picture, video, time and alert are disabled. If nothing is selected, every
     * row except the time row is enabled. For example, choosing video alone enables the time row
     * and disables on and off.
     */
    private void updateEnabledStates() {
        // 判断是否选中
        if (capImgIcon.getVisibility() == View.VISIBLE
                || capVideoIcon.getVisibility() == View.VISIBLE
                || alertIcon.getVisibility() == View.VISIBLE) {
            // 已选中，相互排斥
            openLayout.setEnabled(false);
            closeLayout.setEnabled(false);
            openText.setEnabled(false);
            closeText.setEnabled(false);
            // 判断录像是否选中
            if (capVideoIcon.getVisibility() == View.VISIBLE) {
                // 录像
                recordLayout.setEnabled(true);
                recordText.setEnabled(true);
                timeText.setEnabled(true);
            } else {
                recordLayout.setEnabled(false);
                recordText.setEnabled(false);
                timeText.setEnabled(false);
            }
        } else if (openIcon.getVisibility() == View.VISIBLE
                || closeIcon.getVisibility() == View.VISIBLE) {
            // 已选中，相互排斥
            capImgLayout.setEnabled(false);
            capVideoLayout.setEnabled(false);
            recordLayout.setEnabled(false);
            alertLayout.setEnabled(false);
            timeText.setEnabled(false);
            recordText.setEnabled(false);
            alertText.setEnabled(false);
            capImgText.setEnabled(false);
            capVideoText.setEnabled(false);
        } else {
            // 都没有选中
            openLayout.setEnabled(true);
            openText.setEnabled(true);
            closeLayout.setEnabled(true);
            closeText.setEnabled(true);
            capImgLayout.setEnabled(true);
            capImgText.setEnabled(true);
            capVideoLayout.setEnabled(true);
            capVideoText.setEnabled(true);
            // 录像不可用
            recordLayout.setEnabled(false);
            timeText.setEnabled(false);
            recordText.setEnabled(false);
            alertLayout.setEnabled(true);
            alertText.setEnabled(true);
        }
    }

    private void loadInstructions() {
        // Both requests are sent with null callbacks, so this method goes on without waiting for
        // their answers.
        device.queryRealTimeStatusPayloadNow(null);
        device.reqGetAttrs(new String[] { "sd_total_cap" }, null);
        scene = AppServices.getDeviceDataService().getCurrentScene();
        // Each stored instruction is mapped back to an action, with both the V3 and the older
        // variant accepted, and the matching icon is made visible. An instruction that matches no
        // case is skipped.
        List<Instruction> instructionList = scene.getInstructionsBy(device.id);
        for (Instruction instruction : instructionList) {
            SceneExecute.IpcExecute ipcExecute = SceneExecute.IpcExecute
                    .getIpcExecute(instruction.action, instruction.payload);
            if (SceneExecute.IpcExecute.CAPT_IMG_V3 == ipcExecute
                    || SceneExecute.IpcExecute.CAPT_IMG == ipcExecute) {
                capImgIcon.setVisibility(View.VISIBLE);
            } else if (SceneExecute.IpcExecute.CAPT_VIDEO_V3 == ipcExecute
                    || SceneExecute.IpcExecute.CAPT_VIDEO == ipcExecute) {
                capVideoIcon.setVisibility(View.VISIBLE);
                // The video payload carries the length; if it does not parse, recordTime keeps its
                // current value.
                TimestampReq timestampReq = JsonUtils
                        .fromJson2(instruction.payload, TimestampReq.class);
                if (timestampReq != null) {
                    setRecordTime(timestampReq.time);
                }
            } else if (SceneExecute.IpcExecute.Alert_V3 == ipcExecute
                    || SceneExecute.IpcExecute.Alert == ipcExecute) {
                alertIcon.setVisibility(View.VISIBLE);
            } else if (SceneExecute.IpcExecute.OPEN_V3 == ipcExecute
                    || SceneExecute.IpcExecute.OPEN == ipcExecute) {
                openIcon.setVisibility(View.VISIBLE);
            } else if (SceneExecute.IpcExecute.CLOSE_V3 == ipcExecute
                    || SceneExecute.IpcExecute.CLOSE == ipcExecute) {
                closeIcon.setVisibility(View.VISIBLE);
            }
        }
        // recordTime is still 0 here only when no video instruction supplied a length, because
        // setRecordTime never stores less than 10.
        if (recordTime <= 0) {
            setRecordTime(10); // 默认最短录像时间
        }
        // Runs last so that the enabled states match the icons restored above.
        updateEnabledStates();
    }

    private void loadDevice() {
        Intent intent = getIntent();
        String devID = intent.getStringExtra("device_id");
        DeviceBase base = DeviceCenter.getInstance().getDevice(devID);
        // An unknown id or a device that is not an IPCPlayer leaves device null, shows a message
        // and ends the activity.
        if (base != null && base instanceof IPCPlayer) {
            device = (IPCPlayer) base;
            titlebar.setTitleTxt(device.name);
        } else {
            showMessage(ResourceUtils.getString(R.string.global_invalid_device));
            finish();
        }
    }

    private void openRecordTimePicker() {
        Intent intent = new Intent(this, OnekeyIPCRecordTimeActivity.class);
        intent.putExtra("time", recordTime);
        // onActivityResult matches this same request code. The current length is sent along so the
        // picker can highlight it.
        startActivityForResult(intent, 0x03E9);
    }

    /**
     * Builds the list fresh from the icons in the order picture, video, on, off, alert, and uses
     * the V3 action for each when the device is an IpcSpDeviceV3. A non-empty list replaces every
     * stored instruction for this device. An empty list removes them, so clearing all icons drops
     * the device from the scene. The scene is then saved and the screen closed.
     */
    private void saveInstructions() {
        List<Instruction> instructionList = new ArrayList<>();
        if (capImgIcon.getVisibility() == View.VISIBLE) {
            // 拍照
            Instruction instruction = createInstruction(0,
                    device instanceof IpcSpDeviceV3 ? SceneExecute.IpcExecute.CAPT_IMG_V3
                            : SceneExecute.IpcExecute.CAPT_IMG);
            instructionList.add(instruction);
        }
        if (capVideoIcon.getVisibility() == View.VISIBLE) {
            // Returns before anything is written, so a missing length leaves both the scene and
            // the screen as they are.
            if (recordTime <= 0) {
                showMessage("请设置录像时长");
                return;
            }
            // 录像
            Instruction instruction = createInstruction(recordTime,
                    device instanceof IpcSpDeviceV3 ? SceneExecute.IpcExecute.CAPT_VIDEO_V3
                            : SceneExecute.IpcExecute.CAPT_VIDEO);
            instructionList.add(instruction);
        }
        if (openIcon.getVisibility() == View.VISIBLE) {
            // 打开摄像头
            Instruction instruction = createInstruction(0,
                    device instanceof IpcSpDeviceV3 ? SceneExecute.IpcExecute.OPEN_V3
                            : SceneExecute.IpcExecute.OPEN);
            instructionList.add(instruction);
        }
        if (closeIcon.getVisibility() == View.VISIBLE) {
            // 关闭摄像头
            Instruction instruction = createInstruction(0,
                    device instanceof IpcSpDeviceV3 ? SceneExecute.IpcExecute.CLOSE_V3
                            : SceneExecute.IpcExecute.CLOSE);
            instructionList.add(instruction);
        }
        if (alertIcon.getVisibility() == View.VISIBLE) {
            // 打开声光报警
            Instruction instruction = createInstruction(0,
                    device instanceof IpcSpDeviceV3 ? SceneExecute.IpcExecute.Alert_V3
                            : SceneExecute.IpcExecute.Alert);
            instructionList.add(instruction);
        }
        if (!instructionList.isEmpty()) {
            scene.updateInstructions(device.id, instructionList);
        } else {
            scene.removeInstructionsBy(device.id);
        }
        AppServices.getDeviceDataService().addScene(scene);
        finish();
    }

    /**
     * Callers pass time 0 for every action except video. The action string and the payload both
     * come from the IpcExecute value, and type is set to 2 for every instruction built here.
     */
    private Instruction createInstruction(long time, SceneExecute.IpcExecute ipcExecute) {
        Instruction instruction = new Instruction();
        instruction.dev_id = device.id;
        instruction.action = ipcExecute.action;
        instruction.payload = ipcExecute.getPayload(time);
        instruction.type = 2;
        return instruction;
    }

    /**
     * Raises any value below 10 to 10 before storing and displaying it. For example, -1 from a
     * missing result extra becomes 10, 5 becomes 10, and 30 stays 30.
     */
    private void setRecordTime(long time) {
        recordTime = (time < 10 ? 10 : time);
        timeText.setText(SceneUiUtils.formatDuration(recordTime));
    }

    /**
     * Shows a toast and returns false at the first failed check. isCap picks the image or video
     * wording. Every device must be remotely connected. Non-V3 devices also need info and
     * getSdTotalSize() > 0, while V3 devices need hasSdCard().
     */
    private boolean checkDeviceReady(boolean isCap) {
        // Checked first, so an offline device always gets the offline message, whatever its SD
        // state.
        if (!device.isRemoteConnected()) {
            ToastUtil.showShort(this, ResourceUtils.getString(R.string.device_offline));
            return false;
        }
        // For non-V3 devices the info check comes before the SD size check, so a device without
        // info gets the picture or video error instead of the SD message.
        if (!(device instanceof IpcSpDeviceV3) && device.info == null) {
            ToastUtil.showShort(this, ResourceUtils.getString(isCap ? R.string.scene_ipc_cap_error:R.string.scene_ipc_video_error));
            return false;
        }
        if ((!(device instanceof IpcSpDeviceV3)) && device.getSdTotalSize() <= 0) {
            ToastUtil.showShort(this, ResourceUtils.getString(isCap ? R.string.scene_ipc_cap_sd:R.string.scene_ipc_video_sd));
            return false;
        }
        if ((device instanceof IpcSpDeviceV3) && !device.hasSdCard()) {
            ToastUtil.showShort(this, ResourceUtils.getString(isCap ? R.string.scene_ipc_cap_sd:R.string.scene_ipc_video_sd));
            return false;
        }
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loadDevice();
        // loadDevice finishes the activity when the device is invalid
        if (device != null) {
            loadInstructions();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // A result without the extra yields -1, which setRecordTime raises to 10. A result that is
        // not RESULT_OK leaves recordTime untouched.
        if (resultCode == RESULT_OK && 0x03E9 == requestCode && intent != null) {
            setRecordTime(intent.getLongExtra("time", -1));
        }
    }

    @Override
    public void bindViews() {
        titlebar = (CustomTitlebar) findViewById(R.id.tb_addipcexecute_titlebar);
        titlebar.showBackTitleAndRightText("", ResourceUtils.getString(R.string.str_gobal_finish));
        titlebar.setButtonOnClickCallback(new CustomTitlebar.ButtonClickCallback() {
            @Override
            public void onButtonClick(CustomTitlebar.ButtonType buttonType, View v) {
                // Back discards every change. Finish saves through saveInstructions, which closes
                // the screen itself unless the video length check fails.
                if (buttonType == CustomTitlebar.ButtonType.LeftimgBtn) {
                    finish();
                } else if (buttonType == CustomTitlebar.ButtonType.RighttvBtn) {
                    saveInstructions();
                }
            }
        });

        capImgLayout = (LinearLayout) findViewById(R.id.ll_addipcexecute_capimg);
        capImgIcon = (ImageView) findViewById(R.id.iv_addipcexecute_capimg);
        capVideoLayout = (LinearLayout) findViewById(R.id.ll_addipcexecute_capvideo);
        capVideoIcon = (ImageView) findViewById(R.id.iv_addipcexecute_capvideo);
        recordLayout = (LinearLayout) findViewById(R.id.ll_addipcexecute_record);
        openLayout = (LinearLayout) findViewById(R.id.ll_addipcexecute_open);
        openIcon = (ImageView) findViewById(R.id.iv_addipcexecute_open);
        closeLayout = (LinearLayout) findViewById(R.id.ll_addipcexecute_close);
        closeIcon = (ImageView) findViewById(R.id.iv_addipcexecute_close);
        alertLayout = (LinearLayout) findViewById(R.id.ll_addipcexecute_alert);
        alertIcon = (ImageView) findViewById(R.id.iv_addipcexecute_alert);

        capImgText = (TextView) findViewById(R.id.tv_addipcexecute_capimg);
        capVideoText = (TextView) findViewById(R.id.tv_addipcexecute_capvideo);
        recordText = (TextView) findViewById(R.id.tv_addipcexecute_record);
        openText = (TextView) findViewById(R.id.tv_addipcexecute_open);
        closeText = (TextView) findViewById(R.id.tv_addipcexecute_close);
        alertText = (TextView) findViewById(R.id.tv_addipcexecute_alert);
        timeText = (TextView) findViewById(R.id.tv_addipcexecute_time);

        // Only these six rows get click listeners, so every selection change arrives through
        // onClick.
        alertLayout.setOnClickListener(this);
        openLayout.setOnClickListener(this);
        capImgLayout.setOnClickListener(this);
        capVideoLayout.setOnClickListener(this);
        recordLayout.setOnClickListener(this);
        closeLayout.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        // Paths that change nothing return early and skip updateEnabledStates. Paths that break,
        // including a failed readiness check, fall through to it.
        switch (v.getId()) {
        case R.id.ll_addipcexecute_capimg: {
            // 图像
            if (openIcon.getVisibility() == View.VISIBLE || closeIcon.getVisibility() == View.VISIBLE) {
                return;
            }
            // Passing true makes any error toast use the picture wording.
            if (!checkDeviceReady(true)) {
                break;
            }
            capImgIcon.setVisibility(capImgIcon.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
            break;
        }
        case R.id.ll_addipcexecute_capvideo: {
            if (openIcon.getVisibility() == View.VISIBLE || closeIcon.getVisibility() == View.VISIBLE) {
                return;
            }
            if (!checkDeviceReady(false)) {
                break;
            }
            capVideoIcon.setVisibility(capVideoIcon.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
            break;
        }
        case R.id.ll_addipcexecute_record: {
            // The time row opens the picker only while video is selected, and its readiness check
            // uses the video wording.
            if (capVideoIcon.getVisibility() != View.VISIBLE) {
                showMessage("请先选择录像才能设置录像时长");
                return;
            }
            if (!checkDeviceReady(false)) {
                break;
            }
            openRecordTimePicker();
            break;
        }
        case R.id.ll_addipcexecute_open: {
            if (capVideoIcon.getVisibility() == View.VISIBLE || capImgIcon.getVisibility() == View.VISIBLE
                    || alertIcon.getVisibility() == View.VISIBLE) {
                return;
            }
            // On and off exclude each other: choosing one hides the other, and choosing it again
            // clears it. Neither row runs a readiness check.
            if (openIcon.getVisibility() == View.VISIBLE) {
                openIcon.setVisibility(View.GONE);
            } else {
                openIcon.setVisibility(View.VISIBLE);
                closeIcon.setVisibility(View.GONE);
            }
            break;
        }
        case R.id.ll_addipcexecute_close: {
            if (capVideoIcon.getVisibility() == View.VISIBLE || capImgIcon.getVisibility() == View.VISIBLE
                    || alertIcon.getVisibility() == View.VISIBLE) {
                return;
            }
            if (closeIcon.getVisibility() == View.VISIBLE) {
                closeIcon.setVisibility(View.GONE);
            } else {
                closeIcon.setVisibility(View.VISIBLE);
                openIcon.setVisibility(View.GONE);
            }
            break;
        }
        case R.id.ll_addipcexecute_alert: {
            if (openIcon.getVisibility() == View.VISIBLE || closeIcon.getVisibility() == View.VISIBLE) {
                return;
            }
            // Alert toggles without a readiness check, unlike picture and video.
            alertIcon.setVisibility(alertIcon.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
            break;
        }
        default:
            break;
        }
        updateEnabledStates();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_onekey_addipcexecute;
    }

    @Override
    public BasePresenter getPresenter() {
        return null;
    }
}
