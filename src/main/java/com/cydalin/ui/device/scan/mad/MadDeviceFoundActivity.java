/*
 * Shows the result screen for a device that has just been found, identified by the "deviceId"
 * extra that createIntent writes and bindViews reads back from DeviceCenter. bindViews runs once
 * to set up the title, rows, icon and buttons, and closes the page if no device matches the id.
 * For MdbIpcDevice devices it also fetches cloud flags into the device config. onResume registers
 * for device updates and fills the name, room, type and serial rows, and onPause unregisters.
 * While the page is visible, each onDeviceUpdated call refills the rows.
 */
package com.cydalin.ui.device.scan.mad;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cydalin.common.ResultCallback;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.zone.bean.ZoneGroup;
import com.cydalin.spotmau.coredev.command2.CoreFactory;
import com.cydalin.spotmau.coredev.devmgr.DeviceCenter;
import com.cydalin.spotmau.coredev.devmgr.interfaces.IDeviceSourceOperation;
import com.cydalin.spotmau.coredev.hal.CategoryType;
import com.cydalin.spotmau.coredev.hal.DeviceBase;
import com.cydalin.spotmau.coredev.product2.ProductManager;
import com.cydalin.spotmau.dev.ipc.device.IpcSpDeviceV3;
import com.cydalin.spotmau.dev.ipc.device.MdbIpcDevice;
import com.cydalin.ui.AppNavigator;
import com.cydalin.ui.BaseActivity;
import com.cydalin.ui.entrance.activity.MainActivity;
import com.cydalin.ui.room.util.RoomUtils;
import com.cydalin.ui.view.CustomTitlebar;
import com.cydalin.ui.view.SettingItemView;

import java.util.Map;

import app.base.BasePresenter;
import app.component.AppServices;

public class MadDeviceFoundActivity extends BaseActivity implements View.OnClickListener, IDeviceSourceOperation.DeviceAddedListener {

    private CustomTitlebar titlebar;
    protected SettingItemView nameItem;
    protected SettingItemView snItem;
    protected SettingItemView typeItem;
    protected SettingItemView positionItem;
    /**
     * Set once in bindViews from the intent's device id; every other method assumes it is non-null
     * once bindViews has passed its null check.
     */
    private DeviceBase device;

    private ImageView deviceIcon;

    /**
     * Starts from the device_add_tsdoorbell_n icon, and any category not matched below keeps it.
     * For example, a SmartDoor device returns device_add_door_n, while Doorbell and DoorbellYW
     * share the doorbell icon.
     */
    private int getDeviceIconRes() {
        int iconResource = R.drawable.device_add_tsdoorbell_n;
        switch (device.category) {
            case IPC:
                iconResource = R.drawable.device_add_ipcamera_n;
                break;
            case SmartDoor:
                iconResource = R.drawable.device_add_door_n;
                break;
            case Doorbell:
            case DoorbellYW:
                iconResource = R.drawable.device_add_doorbell_n;
                break;
        }
        return iconResource;
    }

    /**
     * Finishing after the start removes this page from the back stack, so back from the main
     * screen does not return here.
     */
    private void openMainActivity() {
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }

    private void openDeviceSettings() {
        AppNavigator.openMdbAddSuccessGuide(this, device.id);
    }

    /**
     * Launches the launcher activity of a fixed external package as a new task. If that activity
     * cannot be resolved, startActivity throws before finish, so the page stays open and only
     * shows submsg_wx_no_found.
     */
    private void openWechat() {
        try {
            Intent intent = new Intent(Intent.ACTION_MAIN);
            ComponentName cmp = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.LauncherUI");
            intent.addCategory(Intent.CATEGORY_LAUNCHER);

            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setComponent(cmp);
            startActivity(intent);
            finish();
        } catch (ActivityNotFoundException ae) {
            showMessage(R.string.submsg_wx_no_found);
        }
    }


    /**
     * The null guard matters because onResume still runs after bindViews has finished the page for
     * an unknown id. In that case the row views were never bound either. The serial number arrives
     * asynchronously.
     */
    private void refreshInfo() {
        if (device == null) return;
        nameItem.getContentTextView().setText(device.name);
        ZoneGroup zoneGroup = AppServices.getFamilyDeviceService()
                .getZoneByName(device.id);
        positionItem.getContentTextView().setText(RoomUtils.getGroupDisplayName(zoneGroup));
        String typeName = device.getTypeName();
        if (!TextUtils.isEmpty(typeName)) {
            typeItem.getContentTextView().setText(typeName);
        } else {
            typeItem.getContentTextView().setText(R.string.str_global_empty_txt);
        }
        device.reqDeviceSn(new ResultCallback<String>() {
            @Override
            public void onResultCallback(int requestCode, String strSn) {
                // An empty result or the literal "SN_ERR" leaves whatever the serial row already
                // shows.
                if (!TextUtils.isEmpty(strSn) && !"SN_ERR".equals(strSn)) {
                    snItem.getContentTextView().setText(strSn);
                }
            }
        });
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_continue:
                finish();
                break;
            // The name and room screens edit the device elsewhere; onResume calls refreshInfo on
            // return, so their changes show up here.
            case R.id.siv_setting_name:
                AppNavigator.openModifyDeviceName(this, device);
                break;
            case R.id.siv_setting_position:
                AppNavigator.openRoomSettings(this, device.id);
                break;
            case R.id.tv_mdb_add_suc_later:
                openMainActivity();
                break;
            case R.id.btn_mdb_add_suc_setting:
                openDeviceSettings();
                break;
            case R.id.btn_wechat:
                openWechat();
                break;
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_mad_mdb_found;
    }

    @Override
    public BasePresenter getPresenter() {
        return null;
    }

    @Override
    protected void onPause() {
        // Unregistering here pairs with the registration in onResume, so onDeviceUpdated only
        // touches views while the page is in the foreground.
        DeviceCenter.getInstance().removeDeviceAddListener(this);
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        DeviceCenter.getInstance().addDeviceAddListener(this);
        // Refreshing on every resume also picks up edits made on screens opened from this page.
        refreshInfo();
    }

    @Override
    public void bindViews() {
        // The key must match the one written by createIntent; a missing or unknown id leaves
        // device null and the page closes at once.
        String deviceId = getIntent().getStringExtra("deviceId");
        device = DeviceCenter.getInstance().getDevice(deviceId);
        if (device == null) {
            finish();
            return;
        }
        titlebar = (CustomTitlebar) findViewById(R.id.ct_title);

        // The title falls back to add_dev_found_mdb_title when the product manager has no name for
        // the category.
        String typeName = ProductManager.Companion.getInstance().getCategoryName(device.category.id);
        if (TextUtils.isEmpty(typeName)) {
            typeName = getString(R.string.add_dev_found_mdb_title);
        }
        titlebar.showTitleOnly(typeName);

        titlebar.setButtonOnClickCallback(new CustomTitlebar.ButtonClickCallback() {
            @Override
            public void onButtonClick(CustomTitlebar.ButtonType buttonType, View callbackView) {
                switch (buttonType) {
                    case LeftimgBtn:
                        finish();
                        break;
                    // This opens the main screen without finishing this page.
                    case RighttvBtn:
                        Intent intent = new Intent(MadDeviceFoundActivity.this, MainActivity.class);
                        startActivity(intent);
                        break;
                }
            }
        });
        nameItem = (SettingItemView) findViewById(R.id.siv_setting_name);
        snItem = (SettingItemView) findViewById(R.id.siv_setting_sn);
        typeItem = (SettingItemView) findViewById(R.id.siv_setting_type);
        positionItem = (SettingItemView) findViewById(R.id.siv_setting_position);
        // The type row is hidden for IPC devices except IpcSpDeviceV3 ones.
        if(CategoryType.IPC.equals(device.category)&&!(device instanceof IpcSpDeviceV3)) {
            typeItem.setVisibility(View.GONE);
        }

        nameItem.setClickable(true);
        nameItem.setItemArrow(true);
        positionItem.setClickable(true);
        positionItem.setItemArrow(true);

        findViewById(R.id.btn_continue).setOnClickListener(this);
        findViewById(R.id.btn_wechat).setOnClickListener(this);
        findViewById(R.id.btn_mdb_add_suc_setting).setOnClickListener(this);
        TextView tv_mdb_add_suc_later = (TextView) findViewById(R.id.tv_mdb_add_suc_later);
        nameItem.setOnClickListener(this);
        positionItem.setOnClickListener(this);
        tv_mdb_add_suc_later.setOnClickListener(this);

        // Wraps the existing label text so the whole string is underlined, from index 0 to its
        // length.
        SpannableString sp = new SpannableString(tv_mdb_add_suc_later.getText());
        sp.setSpan(new UnderlineSpan(), 0, sp.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tv_mdb_add_suc_later.setText(sp);

        deviceIcon = (ImageView) findViewById(R.id.imv_device_icon);
        deviceIcon.setImageResource(getDeviceIconRes());

        // Exactly one of the two layouts is visible: the MDB layout for MdbIpcDevice devices and
        // the IPC layout for everything else.
        findViewById(R.id.ll_found_mdb).setVisibility(device instanceof MdbIpcDevice ? View.VISIBLE : View.GONE);
        findViewById(R.id.ll_found_ipc).setVisibility(!(device instanceof MdbIpcDevice) ? View.VISIBLE : View.GONE);

        if (device instanceof MdbIpcDevice) {
            // The firmware version request passes no callback, so its result is not handled on
            // this page.
            device.reqFirmwareVer("firmware", null);
            {
                CoreFactory.getCloudApi().getDeviceFlags(device.id, new ResultCallback<Map<String, Integer>>() {
                    @Override
                    public void onResultCallback(int code, Map<String, Integer> map) {
                        // The flags replace the device's pitchConfig and are saved locally only on
                        // a 200 code with a non-empty map. Any other response leaves the stored
                        // config unchanged.
                        if (code == 200) {
                            if (map != null && map.size() > 0) {
                                ((MdbIpcDevice) device).config.pitchConfig = map;
                                device.saveLocalData();
                            }
                        }
                    }
                });
            }
        }
    }

    /**
     * Builds the only intent shape bindViews understands: the device id under the "deviceId" key.
     */
    public static Intent createIntent(Context context, String deviceId) {
        Intent intent = new Intent(context, MadDeviceFoundActivity.class);
        intent.putExtra("deviceId", deviceId);
        return intent;
    }

    @Override
    public void onDeviceUpdated(DeviceBase dev) {
        refreshInfo();
    }
}
