/*
 * Screen for the motion detection settings of one IPCPlayer. It offers three sensitivity rows and
 * five mutually exclusive action rows: none, picture, and 5, 10 or 15 recording. bindViews
 * resolves the device from the "device_id" extra, finishes when none is found, wires the rows and
 * draws their check state. A click builds a list of Attr, shows a loading dialog and sends the
 * list with device.reqSetAttrs; attrCallback closes the dialog and reports the outcome. The checks
 * are not changed on click. They are redrawn from the device getters whenever DeviceCenter reports
 * named attributes for this device, through the listener registered in onCreate and removed in
 * onDestroy.
 */
package com.cydalin.ui.ipc.setting;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import app.base.BasePresenter;

import com.cydalin.common.ResultCallback;
import com.cydalin.common.view.ToastUtil;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.collection.UsageReporter;
import com.cydalin.spotmau.coredev.devmgr.DeviceCenter;
import com.cydalin.spotmau.coredev.devmgr.interfaces.DeviceMonitor;
import com.cydalin.spotmau.coredev.devmgr.interfaces.MonitorHost;
import com.cydalin.spotmau.coredev.hal.DeviceBase;
import com.cydalin.spotmau.coredev.hal.attr.Attr;
import com.cydalin.spotmau.dev.ipc.device.IPCPlayer;
import com.cydalin.ui.BaseActivity;
import com.cydalin.ui.view.CustomTitlebar;
import com.cydalin.ui.view.SettingItemView;

import java.util.ArrayList;
import java.util.List;

public class DetectionSensitivitySelectActivity extends BaseActivity implements View.OnClickListener, MonitorHost.NamedAttributeListener {

    private CustomTitlebar titleBar;

    /**
     * Set only by loadDevice. It stays null when the id is empty, unknown or not an IPCPlayer, and
     * bindViews then finishes.
     */
    private IPCPlayer device;

    /**
     * Exactly one of these three rows is checked at a time, chosen by updateSensitivityItems.
     */
    private SettingItemView sensitivityLow;
    private SettingItemView sensitivityMiddle;
    private SettingItemView sensitivityHigh;

    /**
     * Checked by updateActionItems. The picture row and one recording row can both appear checked
     * when the device reports both.
     */
    private SettingItemView actionNone;
    private SettingItemView actionPicture;
    private SettingItemView actionRecord5;
    private SettingItemView actionRecord10;
    private SettingItemView actionRecord15;


    /**
     * Runs after every reqSetAttrs. It calls dismissLoading whether or not the request
     * succeeded, then shows a toast for the outcome.
     */
    private ResultCallback<Boolean> attrCallback = new ResultCallback<Boolean>() {
        @Override
        public void onResultCallback(int errorCode, Boolean result) {
            dismissLoading();
            // errorCode is not read; only the Boolean result chooses between the success and
            // failure toasts.
            if (result) {
                ToastUtil.showShort(DetectionSensitivitySelectActivity.this, R.string.zone_setting_suc);
            } else {
                ToastUtil.showShort(DetectionSensitivitySelectActivity.this, R.string.ipc_setting_fail);
            }


        }
    };

    //情景抓拍状态，0-关闭，1-抓拍
    private int getPictureDetectMode() {
        // A missing attribute counts as 0, so the picture row is then never treated as already
        // set.
        Integer integer = this.device.getAttrIntValue("motion_detect_pic");
        return integer == null ? 0 : integer;
    }

    public int getVideoRecordLength(){

        // Returns 0 when the attribute is missing. onClick compares the value with 5, 10 and 15 to
        // skip requests for the length already in use.
        Integer integer = this.device.getAttrIntValue("motion_detect_video");
        return integer == null ? 0 : integer;
    }
    public boolean isSdCardMissing(){
        // An SD total size of zero or less counts as no SD card. The picture and record actions
        // require one.
        return device.getSdTotalSize() <= 0;
    }
    //加载设备
    private void loadDevice() {
        Intent intent = getIntent();
        String devId = intent.getStringExtra("device_id");
        if (TextUtils.isEmpty(devId)) {
            return;
        }
        // Only a device that DeviceCenter already knows and that is an IPCPlayer is kept.
        DeviceBase dev = DeviceCenter.getInstance().getDevice(devId);
        if (dev != null) {
            if (dev instanceof IPCPlayer) {
                device = (IPCPlayer)dev;
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Pairs with the removal in onDestroy, so DeviceCenter stops calling onNamedAttributes
        // once the activity is gone.
        DeviceCenter.getInstance().addOnRealtimeStateListener(this);
    }

    @Override
    protected void onDestroy() {
        DeviceCenter.getInstance().removeOnRealtimeStateListener(this);

        super.onDestroy();

    }

    @Override
    public void onNamedAttributes(final DeviceMonitor devMonitor, final String code, final List<String> keys) {
        // Only pushes whose device id matches this screen's device are handled. code and keys are
        // ignored, so any attribute change redraws both row groups.
        if (devMonitor != null && devMonitor.device != null && devMonitor.device.id != null
                && devMonitor.device.id.equals(device.id)) {
            refreshItems();
        }
    }

    @Override
    public void onClick(final View view) {

        List<Attr> attributes = new ArrayList<>();
        switch (view.getId()) {
            case R.id.siv_sens_low:
                // The sensitivity values 2, 5 and 8 are the ones updateSensitivityItems reads
                // back. These cases send at once and return, so they change only
                // "motion_detect_sens" and never touch the action attributes.
                attributes.add(new Attr("motion_detect_sens", 2));
                reportSensitivityClick(0);
                showLoading(getString(R.string.ipc_record_setting_progress_msg));
                device.reqSetAttrs(attributes, attrCallback);
                return;
            case R.id.siv_sens_middle:
                attributes.add(new Attr("motion_detect_sens", 5));
                reportSensitivityClick(1);
                showLoading(getString(R.string.ipc_record_setting_progress_msg));
                device.reqSetAttrs(attributes, attrCallback);
                return;
            case R.id.siv_sens_high:
                attributes.add(new Attr("motion_detect_sens", 8));
                reportSensitivityClick(2);
                showLoading(getString(R.string.ipc_record_setting_progress_msg));
                device.reqSetAttrs(attributes, attrCallback);
                return;
            // No SD check and no duplicate check here, so choosing none always sends a request. It
            // leaves "motion_detect" at 1 and clears picture and video, which updateActionItems
            // shows as none.
            case R.id.siv_act_none:
                attributes.add(new Attr("motion_detect", 1));
                attributes.add(new Attr("motion_detect_pic", 0));
                attributes.add(new Attr("motion_detect_video", 0));
                break;
            case R.id.siv_act_picture:
                // The SD check runs before the duplicate check. Without a card the toast appears
                // even when picture mode is already active.
                if (isSdCardMissing()){
                    ToastUtil.showShort(this,"该功能需要安装SD卡");
                    return;
                }
                //单次抓拍不做重复设置
                if (getPictureDetectMode() == 1)
                {
                    // Already in picture mode, so the method returns without a loading dialog or a
                    // request.
                    return;
                }
                attributes.add(new Attr("motion_detect", 1));
                attributes.add(new Attr("motion_detect_pic", 1));
                attributes.add(new Attr("motion_detect_video", 0));
                break;
            case R.id.siv_act_reocred5:
                if (isSdCardMissing()){
                    ToastUtil.showShort(this,"该功能需要安装SD卡");
                    return;
                }
                //重复设置不处理
                if (getVideoRecordLength() == 5)
                {
                    return;
                }
                // Each recording choice also sends picture 0, so the screen never sends picture
                // and recording on together.
                attributes.add(new Attr("motion_detect", 1));
                attributes.add(new Attr("motion_detect_video", 5));
                attributes.add(new Attr("motion_detect_pic", 0));
                break;
            case R.id.siv_act_reocred10:
                if (isSdCardMissing()){
                    ToastUtil.showShort(this,"该功能需要安装SD卡");
                    return;
                }
                if (getVideoRecordLength() == 10)
                {
                    return;
                }
                attributes.add(new Attr("motion_detect", 1));
                attributes.add(new Attr("motion_detect_video", 10));
                attributes.add(new Attr("motion_detect_pic", 0));
                break;
            case R.id.siv_act_reocred15:
                if (isSdCardMissing()){
                    ToastUtil.showShort(this,"该功能需要安装SD卡");
                    return;
                }
                if (getVideoRecordLength() == 15)
                {
                    return;
                }
                attributes.add(new Attr("motion_detect", 1));
                attributes.add(new Attr("motion_detect_video", 15));
                attributes.add(new Attr("motion_detect_pic", 0));
                break;
            // Any other view id sends the list as it stands, which is still empty at this point.
            default:
                showLoading(getString(R.string.ipc_record_setting_progress_msg));
                device.reqSetAttrs(attributes, attrCallback);
                return;
        }
        // The progress message is shown before the request. attrCallback closes it when the request
        // completes.
        showLoading(getString(R.string.ipc_record_setting_progress_msg));
        device.reqSetAttrs(attributes, attrCallback);
    }

    /**
     * The three getters are read as motionDetect, motionDetectPic and motionDetectVideo. For
     * example, values 1, 0, 10 check only the 10 row. Values 1, 0, 20 pass the none test but match
     * no row, so nothing is checked.
     */
    private void updateActionItems() {
        int motionDetect = device.getContrast();
        int motionDetectPic = device.getFrameRate();
        int motionDetectVideo = device.getSaturation();
        if (motionDetect == 0 || (motionDetectPic == 0 && motionDetectVideo == 0)) {
            //none
            actionNone.setCheck(true);
            actionPicture.setCheck(false);
            actionRecord5.setCheck(false);
            actionRecord10.setCheck(false);
            actionRecord15.setCheck(false);

        } else {

            actionNone.setCheck(false);
            // Picture and video are tested separately. Values 1, 1, 5 check both the picture row
            // and the 5 row.
            if (motionDetectPic == 1) {
                actionPicture.setCheck(true);
            } else {
                actionPicture.setCheck(false);
            }
            if (motionDetectVideo == 5) {
                actionRecord5.setCheck(true);
            } else {
                actionRecord5.setCheck(false);
            }
            if (motionDetectVideo == 10) {
                actionRecord10.setCheck(true);
            } else {
                actionRecord10.setCheck(false);
            }
            if (motionDetectVideo == 15) {
                actionRecord15.setCheck(true);
            } else {
                actionRecord15.setCheck(false);
            }
        }
    }

    private void updateSensitivityItems() {
        // Anything other than 2 or 5 checks High, including 8, 0 and unknown values. With a value
        // of 3, for example, the High row is checked.
        int sensitivity = device.getBrightness();
        if (sensitivity == 2) {
            sensitivityLow.setCheck(true);
            sensitivityMiddle.setCheck(false);
            sensitivityHigh.setCheck(false);
        } else if (sensitivity == 5) {
            sensitivityLow.setCheck(false);
            sensitivityMiddle.setCheck(true);
            sensitivityHigh.setCheck(false);
        } else {
            sensitivityLow.setCheck(false);
            sensitivityMiddle.setCheck(false);
            sensitivityHigh.setCheck(true);
        }
    }

    /**
     * Used for the first draw in bindViews and again for each matching attribute push.
     */
    private void refreshItems() {
        updateSensitivityItems();
        updateActionItems();
    }

    @Override
    public void bindViews() {

        // The device must be resolved before any view work, because refreshItems at the end reads
        // from it. Returning after finish skips all view setup for a missing device.
        loadDevice();
        if (device == null) {
            finish();
            return;
        }

        titleBar = (CustomTitlebar) findViewById(R.id.tb_settings_titlebar);
        titleBar.showBackAndTitle(getString(R.string.ipc_setting_detection_pir));
        // Every title bar button, whatever its type, closes the screen.
        titleBar.setButtonOnClickCallback(new CustomTitlebar.ButtonClickCallback() {
            @Override
            public void onButtonClick(final CustomTitlebar.ButtonType buttonType, final View customView) {
                finish();
            }
        });

        sensitivityLow = (SettingItemView) findViewById(R.id.siv_sens_low);
        sensitivityMiddle = (SettingItemView) findViewById(R.id.siv_sens_middle);
        sensitivityHigh = (SettingItemView) findViewById(R.id.siv_sens_high);

        sensitivityLow.setOnClickListener(this);
        sensitivityMiddle.setOnClickListener(this);
        sensitivityHigh.setOnClickListener(this);


        actionNone = (SettingItemView) findViewById(R.id.siv_act_none);
        actionPicture = (SettingItemView) findViewById(R.id.siv_act_picture);
        actionRecord5 = (SettingItemView) findViewById(R.id.siv_act_reocred5);
        actionRecord10 = (SettingItemView) findViewById(R.id.siv_act_reocred10);
        actionRecord15 = (SettingItemView) findViewById(R.id.siv_act_reocred15);

        actionNone.setOnClickListener(this);
        actionPicture.setOnClickListener(this);
        actionRecord5.setOnClickListener(this);
        actionRecord10.setOnClickListener(this);
        actionRecord15.setOnClickListener(this);

        refreshItems();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_detection_sensitivity_select;
    }

    @Override
    public BasePresenter getPresenter() {
        return null;
    }

    private void reportSensitivityClick(int position) {
        // The initial value is the one kept for position 2 and any other index. Positions 0 and 1
        // replace it.
        String actionValue = "shebei-shezhi-sxj-lingmingao";
        switch (position) {
            case 0:
                actionValue = "shebei-shezhi-sxj-lingmindi";
                break;
            case 1:
                actionValue = "shebei-shezhi-sxj-lingminzhong";
                break;
            default:
                break;
        }
        // Reported before the request is sent, so a click is counted even when the setting later
        // fails.
        UsageReporter.reportAppBehavior("shebei-shezhi", "shebei-shezhi-sxj", actionValue, 1, device.id);
    }
}
