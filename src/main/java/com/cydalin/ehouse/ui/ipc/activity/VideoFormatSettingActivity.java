/*
 * Shows which of three video quality levels is stored for one camera and marks it with a check
 * icon. onCreate resolves the device from the "device_id" Intent extra through DeviceCenter, shows
 * a toast and finishes when there is no matching IPCTutk, and then reads the device's setting data
 * to pick the row. initData binds the title bar, the three icons and the three clickable rows,
 * whose listeners receive this activity. The device and its settings object are shared by every
 * method, and saveQualityLevel changes that same settings object before calling saveLocalData on
 * the device.
 */
package com.cydalin.ehouse.ui.ipc.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.cydalin.base.BaseActivity;
import app.base.BasePresenter;
import com.cydalin.business.center.device.DeviceCenter;
import com.cydalin.business.device.ipc.bean.IPCSettingData;
import com.cydalin.business.device.ipc.bean.IPCTutk;
import com.cydalin.business.device.ipc.bean.IPCTutk.QualityLevel;
import com.cydalin.common.util.ResourceUtils;
import com.cydalin.common.view.CustomTitlebar;
import com.cydalin.core.hal.bean.Device;

public class VideoFormatSettingActivity extends BaseActivity {

    private CustomTitlebar titlebar;

    private ImageView lowQualityIcon;
    private ImageView middleQualityIcon;
    private ImageView maxQualityIcon;

    private RelativeLayout lowQualityRow;
    private RelativeLayout middleQualityRow;
    private RelativeLayout maxQualityRow;

    /**
     * Stays null when the extra is absent or empty, the id is unknown, or the device is not an
     * IPCTutk; updateQualityView then does nothing.
     */
    private IPCTutk device;

    /**
     * Set by updateQualityView to the object loadSettings returns, which is device.settingData
     * itself, so saveQualityLevel edits the device's own settings in place.
     */
    private IPCSettingData settings;

    /**
     * 从 Intent 中取得设备，取不到则提示并退出
     */
    private void resolveDevice() {
        Intent intent = getIntent();
        if (intent != null) {
            String deviceId = intent.getStringExtra("device_id");

            if (!TextUtils.isEmpty(deviceId)) {
                Device obj = DeviceCenter.getInstance().getDevice(deviceId);

                if (obj instanceof IPCTutk)
                    device = (IPCTutk) obj;
            }
        }

        // finish() does not end onCreate, so updateQualityView still runs afterwards and relies on
        // its own null check.
        if (device == null) {
            Toast.makeText(this, 2131165809, Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    private void updateQualityView() {
        if (device != null) {
            settings = loadSettings();

            // Any code other than LOW or MAX, including MIDDLE and unknown values, selects the
            // middle row.
            if (settings.qualityLevel == QualityLevel.AVIOCTRL_QUALITY_LOW.code)
                showLowQuality();
            else if (settings.qualityLevel == QualityLevel.AVIOCTRL_QUALITY_MAX.code)
                showMaxQuality();
            else
                showMiddleQuality();
        }

    }

    /**
     * Each show method sets the check image on one icon and passes 0 to the other two, which
     * clears their image.
     */
    final void showLowQuality() {
        lowQualityIcon.setImageResource(2130838255);
        middleQualityIcon.setImageResource(0);
        maxQualityIcon.setImageResource(0);
    }

    private IPCSettingData loadSettings() {
        // Local data is read only when the device has no setting data in memory yet.
        if(device.settingData == null)
            device.readLocalData();
        return device.settingData;
    }

    private void saveQualityLevel(int qualityLevel) {
        // Requires updateQualityView to have run with a device first, because settings is assigned
        // only there.
        settings.qualityLevel  = qualityLevel;
        device.saveLocalData();
    }

    final void showMiddleQuality() {
        lowQualityIcon.setImageResource(0);
        middleQualityIcon.setImageResource(2130838255);
        maxQualityIcon.setImageResource(0);

    }

    final void showMaxQuality() {
        lowQualityIcon.setImageResource(0);
        middleQualityIcon.setImageResource(0);
        maxQualityIcon.setImageResource(2130838255);
    }

    @Override
    public int getLayoutId() {
        return 2130903138;
    }

    @Override
    public BasePresenter getPresenter() {
        return null;
    }

    @Override
    public void initData() {

        titlebar = (CustomTitlebar) findViewById(2131362532);
        titlebar.setTitleText(ResourceUtils.getString(2131165805));
        titlebar.setButtonOnClickCallback(new TitlebarBackClickListener(this));

        lowQualityIcon = (ImageView) findViewById(2131362535);
        middleQualityIcon = (ImageView) findViewById(2131362538);
        maxQualityIcon = (ImageView) findViewById(2131362541);

        //低质量
        lowQualityRow = (RelativeLayout) findViewById(2131362533);
        lowQualityRow.setOnClickListener(new LowQualityClickListener(this));
        //中等质量
        middleQualityRow = (RelativeLayout) findViewById(2131362536);
        middleQualityRow.setOnClickListener(new MiddleQualityClickListener(this));
        //高质量
        maxQualityRow = (RelativeLayout) findViewById(2131362539);
        maxQualityRow.setOnClickListener(new MaxQualityClickListener(this));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // The device must be resolved before the view update reads its settings, and the icon
        // views must already be bound.
        resolveDevice();
        updateQualityView();
    }

}
