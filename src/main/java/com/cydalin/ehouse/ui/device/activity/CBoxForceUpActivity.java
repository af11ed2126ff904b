/*
 * Prompts for a firmware upgrade of the CBox and drives it. The device comes from the "device_id"
 * extra, or else from the first CBox that DeviceCenter lists. newVerInfo decides the layout:
 * without it only the force button shows, and with it the version text and the later/upgrade-now
 * pair. Pressing an upgrade button sets upgradeType, switches the UI to a spinning wait state and
 * sends notifyDevUpgrade. Firmware version queries are counted by queryFirmwareVersion, which
 * restores the buttons and posts ForceUpFinishTask at the third. A registered broadcast receiver
 * restarts the version check when the same CBox reports it is online again during an upgrade.
 */
package com.cydalin.ehouse.ui.device.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cydalin.business.center.device.DeviceCenter;
import com.cydalin.business.product.bean.ProductType;
import com.cydalin.business.settings.bean.CBox;
import com.cydalin.business.upgrade.bean.DevNewVerInfo;
import com.cydalin.common.utils.Logger;
import com.cydalin.common.view.CustomTitlebar;
import com.cydalin.core.hal.bean.Device;
import com.cydalin.ehouse.R;

import java.util.List;

/**
 * 中控固件升级提示界面
 *      强制升级：必须要完成升级才能继续使用设备 。
 *      普通升级：可以稍后升级，也可以马上升级。
 */
public class CBoxForceUpActivity extends Activity implements View.OnClickListener {

    private CustomTitlebar titleBar;
    private Button        forceUpButton;//强制升级按钮
    private Button        laterButton;//稍后升级按钮
    private Button        normalUpButton;//马上升级按钮

    private TextView        descText;   //升级信息  -- DevNewVerInfo
    private LinearLayout    detailLayout; //普通升级按钮的容纳layout
    private TextView        versionText;//版本号--DevNewVerInfo

    private RelativeLayout  loadingLayout;//升级等待界面的容纳layout
    private ImageView       upgradeIcon;  //升级等待中的图标

    private Animation       rotateAnimation;// 升级等待动画

    /**
     * Registered in onCreate and unregistered in onDestroy; it is nulled after unregistering so a
     * second unregister call is skipped.
     */
    private CboxStateChangedReceiver stateReceiver;
    private CBox cbox = null;
    DevNewVerInfo newVerInfo = null;
    /**
     * Starts from the "cbox_upisforce" extra, false if absent; both upgrade buttons set it to true
     * before startUpgrade sends it as 1 or 0.
     */
    private boolean isForce = false;
    /**
     * Set to FORCE or NOMARL by the upgrade buttons and to LATER by the later button;
     * queryFirmwareVersion resets it to NONE when it stops, and handleStateBroadcast reacts only
     * to FORCE and NOMARL.
     */
    UpgradeType upgradeType = UpgradeType.NONE;
    /**
     * Handler(Callback) binds to the Looper of the thread that constructs the activity; messages
     * sent to it are handled by ForceUpHandlerCallback.
     */
    Handler handler = new Handler(new ForceUpHandlerCallback(this));


    /**
     * Static nested class holding the activity through an explicit field; the reference lasts as
     * long as the registration, which onDestroy ends.
     */
    public static class CboxStateChangedReceiver extends BroadcastReceiver{
        final CBoxForceUpActivity activity;
        public CboxStateChangedReceiver(CBoxForceUpActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            if(intent == null) return;
            String action = intent.getAction();
            Logger.info("CBoxForceUpActivity","action:"+action);
            if("com.cydalin.com.cbox.upgrade.connected".equals(action)){
                activity.handleStateBroadcast(intent);
            }
        }
    }


    private void parseIntent(){
        Intent intent =this.getIntent();
        if (null == intent) {
            loadCboxFromCenter();
        } else {
            String deviceId = intent.getStringExtra("device_id");
            newVerInfo = (DevNewVerInfo)intent.getSerializableExtra("cbox_newverinfo");
            isForce = intent.getBooleanExtra("cbox_upisforce", false);

            // The device under device_id must be a CBox: the cast is unchecked, and any other
            // device type throws ClassCastException.
            Device device = DeviceCenter.getInstance().getDevice(deviceId);
            if (device == null) {
                loadCboxFromCenter();
            } else {
                this.cbox = (CBox) device;
                Logger.info("CBoxForceUpActivity","device:"+cbox);
            }
        }
    }

    private void queryFirmwareVersion(int queryCounter) {
        // queryCounter counts attempts from 0; at 3 or more the wait ends. The finished UI for the
        // current type returns, ForceUpFinishTask is posted to the handler and upgradeType goes
        // back to NONE. For example, startFirmwareCheck passes 0, and a call carrying 3 stops here
        // without contacting the device.
        if (queryCounter >= 3) {
            if (upgradeType == UpgradeType.FORCE) {
                setForceUpdateUi(true);
            } else if (upgradeType == UpgradeType.NOMARL) {
                setNormalUpdateUi(true);
            }
            handler.post(new ForceUpFinishTask(this));
            upgradeType = UpgradeType.NONE;
            return;
        }

        if (cbox != null) {
            //再一次检查设备是否在线
            if (!cbox.isRemoteConnected()) {

                if (upgradeType == UpgradeType.FORCE) {
                    setForceUpdateUi(true);
                } else if (upgradeType == UpgradeType.NOMARL) {
                    setNormalUpdateUi(true);
                }
                upgradeType = UpgradeType.NONE;

                showToast("中控不在线，请稍后重试");
                return;
            }

            // The current counter goes to FirmwareVersionCallback together with this activity;
            // with cbox null, no query is sent and the wait UI stays.
            cbox.reqFirmwareVer("firmware", new FirmwareVersionCallback(this, queryCounter));
        }
    }

    private void handleStateBroadcast(Intent data){
        String deviceId = data.getStringExtra("device_id");
        Device dev = DeviceCenter.getInstance().getDevice(deviceId);
        // This local variable shadows the field: it holds the CBox named by the broadcast, which
        // is then compared by id with the one this screen shows.
        CBox cbox = null;
        if(dev instanceof CBox){
            cbox = (CBox)dev;
        }
        boolean isOnline = data.getBooleanExtra("cbox_isonline",false);
        Logger.info("CBoxForceUpActivity","parseCboxBroadcaset:"+cbox+" isOnline:"+isOnline);
        if(cbox == null || this.cbox == null) return;
        if(!this.cbox.id.equals(cbox.id)) return;

        // Only an online report during a FORCE or NOMARL upgrade restarts the check from counter
        // 0; pending handler messages with what 0 are discarded first.
        if(isOnline == true && (upgradeType == UpgradeType.FORCE || upgradeType == UpgradeType.NOMARL)){
            handler.removeMessages(0);
            startFirmwareCheck();
        }
    }

    private void showToast(String txt) {
        Toast.makeText(CBoxForceUpActivity.this, txt, Toast.LENGTH_SHORT).show();
    }

    private void setForceUpdateUi(boolean isFinished){
        // Force mode hides the later/upgrade-now layout whatever isFinished is.
        detailLayout .setVisibility(View.GONE);

        if(isFinished){
            //升级结束：显示强制升级按钮，隐藏加载界面
            forceUpButton.setVisibility(View.VISIBLE);
            upgradeIcon.clearAnimation();
            upgradeIcon.setVisibility(View.GONE);
            loadingLayout.setVisibility(View.GONE);

        } else {
            //升级中：隐藏强制升级按钮，显示等待动画
            forceUpButton.setVisibility(View.GONE);
            upgradeIcon.setVisibility(View.VISIBLE);
            upgradeIcon.startAnimation(rotateAnimation);
            loadingLayout.setVisibility(View.VISIBLE);
        }
    }

    private void loadCboxFromCenter() {
        //获取cbox设备引用
        List<Device> rets = DeviceCenter.getInstance().getDevicesByType(ProductType.CBox.id);
        // A null or empty list leaves cbox unchanged, which is null at start; otherwise the first
        // listed device is taken and cast to CBox without a type check.
        if (rets == null || rets.isEmpty()) return;
        cbox = (CBox) rets.get(0);
    }

    final void setNormalUpdateUi(boolean isFinished){
        // Normal mode hides the force button in both states and swaps the detail layout with the
        // loading animation.
        forceUpButton.setVisibility(View.GONE);
        if(isFinished){
            detailLayout .setVisibility(View.VISIBLE);
            upgradeIcon.clearAnimation();
            upgradeIcon.setVisibility(View.GONE);
            loadingLayout.setVisibility(View.GONE);

        } else {

            upgradeIcon.setVisibility(View.VISIBLE);
            upgradeIcon.startAnimation(rotateAnimation);
            loadingLayout.setVisibility(View.VISIBLE);

            detailLayout.setVisibility(View.GONE);
        }
    }

    private void initViews() {

        titleBar = (CustomTitlebar) findViewById(R.id.cbox_forceupdate_titleBar);
        titleBar.showTitleOnly("检测到新版本");

        descText = (TextView) findViewById(R.id.cbox_forceupdate_desc);
        versionText = (TextView) findViewById(R.id.cbox_forceupdate_version);

        forceUpButton = (Button) findViewById(R.id.cbox_forceupdate_force_btn);
        detailLayout = (LinearLayout) findViewById(R.id.cbox_forceupdate_detail_layout);
        laterButton = (Button) findViewById(R.id.cbox_forceupdate_later);
        normalUpButton = (Button) findViewById(R.id.cbox_forceupdate_normal_btn);

        laterButton.setOnClickListener(this);
        normalUpButton.setOnClickListener(this);
        forceUpButton.setOnClickListener(this);

        loadingLayout = (RelativeLayout) findViewById(R.id.cbox_forceupdate_icon_layout);
        upgradeIcon = (ImageView) findViewById(R.id.cbox_forceupdate_icon);

        // Must be loaded before any set*UpdateUi(false) call, since those calls start this
        // animation.
        rotateAnimation = AnimationUtils.loadAnimation(this, R.anim.ota_transport);

        // Runs after parseIntent in onCreate because it reads newVerInfo.
        updateUpgradeInfo();
    }

    private void updateUpgradeInfo() {
        // Without version info the screen falls back to the mandatory-upgrade text and the force
        // button; with it, the new version, its description and the notes are shown with the
        // later/upgrade-now buttons.
        if (newVerInfo == null) {
            descText.setText("检测到中控有重要升级，需要在升级后才能继续使用。\n升级需要1~2分钟。");
            versionText.setText("");

            forceUpButton.setVisibility(View.VISIBLE);
            detailLayout.setVisibility(View.GONE);
        } else {
            versionText.setText("最新版本:"+this.newVerInfo.new_version);
            descText.setText("更新：" +" \n" +
                    "  " + this.newVerInfo.description + "\n" +
                    "注意事项：" + "\n" +
                    "  稍后升级：中控会在凌晨自动检测升级 。"+"\n" +
                    "  马上升级：中控会马上升级，升级时间需要1~2分钟");

            forceUpButton.setVisibility(View.GONE);
            detailLayout.setVisibility(View.VISIBLE);
        }
    }

    private void startUpgrade(){
        // With no CBox found, nothing happens here, the UI included.
        if (cbox != null) {
            if (upgradeType == UpgradeType.FORCE) {
                this.setForceUpdateUi(false);
            } else if (upgradeType == UpgradeType.NOMARL) {
                this.setNormalUpdateUi(false);
            }

            // notifyDevUpgrade gets 1 when isForce is set and 0 otherwise; its outcome goes to
            // NotifyUpgradeCallback.
            cbox.notifyDevUpgrade("firmware", isForce ? 1 : 0
                    , new NotifyUpgradeCallback(this));
        }
    }

    /*
      开始查询固件版本
     */
    final void startFirmwareCheck() {
        this.queryFirmwareVersion(0);
    }

    private void registerStateReceiver(){
        stateReceiver = new CboxStateChangedReceiver(this);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.cydalin.com.cbox.upgrade.connected");
        registerReceiver(stateReceiver, intentFilter);
    }

    private void unregisterStateReceiver(){
        if(stateReceiver != null){
            unregisterReceiver(stateReceiver);
            stateReceiver = null;
        }
    }

    @Override
    public void onClick(View v) {
        // Each upgrade button records its upgradeType before startUpgrade, which picks the UI from
        // it; the later button records LATER and closes the screen.
        switch (v.getId()) {
            case R.id.cbox_forceupdate_force_btn:
                upgradeType = UpgradeType.FORCE;
                this.isForce = true;
                startUpgrade();
                break;

            case R.id.cbox_forceupdate_normal_btn:
                upgradeType = UpgradeType.NOMARL;
                this.isForce = true;
                startUpgrade();

                break;

            case R.id.cbox_forceupdate_later:
                upgradeType = UpgradeType.LATER;
                finish();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cbox_forceupdate);

        // The receiver is registered first, then the device and version info are read, and then
        // the views are built; initViews needs the newVerInfo that parseIntent sets.
        this.registerStateReceiver();
        this.parseIntent();
        this.initViews();
    }

    @Override
    protected void onDestroy() {
        this.unregisterStateReceiver();
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Swallowing the back key means it cannot dismiss the prompt; the later button calls
        // finish() instead.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
