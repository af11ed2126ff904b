/*
 * Edits one device trigger of the current control scene. The Intent says whether a new root
 * trigger, a new child trigger or an existing one at a root/child position is being edited, and
 * the IntelligentBean is built new or cloned from the scene. An editing fragment is chosen by the
 * device's category and built from that bean. The title bar's right button saves: security
 * conditions with a zero value are dropped first. If no conditions remain, an edited trigger is
 * reported back to OnekeyEditActivity flagged for deletion; otherwise the bean is added to or
 * replaced in the scene and the scene mode is updated.
 */
package com.cydalin.ui.onekey.trigger.device;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.cydalin.common.util.ResourceUtils;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.coredev.devmgr.DeviceCenter;
import com.cydalin.spotmau.coredev.hal.CategoryType;
import com.cydalin.spotmau.coredev.hal.DeviceBase;
import com.cydalin.spotmau.scene.bean.CndBean;
import com.cydalin.spotmau.scene.bean.ControlScene;
import com.cydalin.spotmau.scene.bean.IntelligentBean;
import com.cydalin.ui.BaseActivity;
import com.cydalin.ui.onekey.add.OnekeyEditActivity;
import com.cydalin.ui.onekey.trigger.device.doorbell.DoorBellTriggerFragment;
import com.cydalin.ui.view.CustomTitlebar;
import app.component.AppServices;
import app.base.BasePresenter;

public class OneKeyTriggerActivity extends BaseActivity {

    /*编辑中的触发器*/
    private IntelligentBean trigger;

    private CustomTitlebar titlebar;

    /**
     * Passed only to the temperature and humidity fragment.
     */
    private String extendName;

    private int triggerRoot = -1;//传递过来的 root 编号

    private int triggerChild = -1;//传递过来的 child 编号

    private int addType = 0;// 1:xinjian-"Root" 2:xinjian-"Child" 0-：修改原来的

    /**
     * Null when the device id is unknown; then the title is blank and no fragment is shown.
     */
    private DeviceBase device;

    private int categoryId;

    /**
     * Stays null when the category has no matching fragment.
     */
    private Fragment triggerFragment;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This uses titlebar, which initViews assigns, so titlebar must already be set when this
        // runs.
        loadTriggerData();
    }


    @Override
    public void initViews() {
        titlebar = (CustomTitlebar) findViewById(R.id.tb_onekey_trigger);
        titlebar.setButtonOnClickCallback(new CustomTitlebar.ButtonClickCallback() {
            @Override
            public void onButtonClick(CustomTitlebar.ButtonType type, View view) {
                switch (type) {
                    case LeftimgBtn:
                        finish();
                        break;
                    case RighttvBtn:
                        // A trigger that failed to load has nothing to save.
                        if (trigger == null) {
                            finish();
                            break;
                        }
                        confirmTrigger();
                        break;
                    default:
                        break;
                }
            }
        });
    }

    @Override
    public BasePresenter getPresenter() {
        return null;
    }

    @Override
    public void bindViews() {
        // The views are looked up in initViews.
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_onekey_trigger;
    }

    private void loadTriggerData() {
        Intent intent = getIntent();
        // The defaults are -1, -1 and 0, so a missing add type means an existing trigger is being
        // edited.
        triggerRoot = getIntent().getIntExtra("trigger_root", -1);
        triggerChild = getIntent().getIntExtra("trigger_child", -1);
        addType = getIntent().getIntExtra("trigger_add_type", 0);
        extendName = getIntent().getStringExtra("extend_name");
        if (addType != 0) {//新建的触发器
            String deviceId = intent.getStringExtra("device_id");
            // A new trigger starts as an empty bean holding only the device id; the category comes
            // from the device registry.
            device = DeviceCenter.getInstance().getDevice(deviceId);
            categoryId = device.category.id;
            trigger = new IntelligentBean(deviceId);
        } else {//修改以前的触发器
            ControlScene userManager = AppServices.getDeviceDataService().getCurrentScene();
            IntelligentBean oldBean = userManager.getTrigger(triggerRoot, triggerChild);
            try {
                // Edits go to the clone, and setTrigger writes it back on save. Any exception,
                // such as no stored trigger or an unknown device, is only logged and leaves
                // trigger or device null.
                trigger = oldBean.clone();
                String deviceId = trigger.dev_id;
                device = DeviceCenter.getInstance().getDevice(deviceId);
                categoryId = device.category.id;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (null != device) {
            titlebar.setTitleAndRightText(device.name, ResourceUtils.getString(R.string.str_gobal_finish));
            showTriggerFragment(categoryId);
        } else {
            titlebar.setTitleAndRightText("", ResourceUtils.getString(R.string.str_gobal_finish));
        }
    }

    /**
     * 去除安防为关闭的
     */
    private void removeDisabledSecurity() {
        // Walks backwards so that removing index i does not shift entries that are still to be
        // checked.
        for (int i = trigger.getCndList().size() - 1; i >= 0; i--) {
            CndBean cndBean = trigger.getCndList().get(i);
            if (cndBean.key.equals("security")) {
                // Passing the value through String.valueOf and then Double.valueOf accepts both
                // numbers and numeric strings. The int cast truncates, so "0.0" and 0.4 both give
                // 0 and are removed, while 1 stays.
                double val = Double.valueOf(String.valueOf(cndBean.val));
                if ((int) val == 0) {
                    trigger.getCndList().remove(i);
                }
            }
        }
    }

    private void confirmTrigger() {
        if (trigger.getCndList() != null) {
            removeDisabledSecurity();
        }
        if (trigger.getCndList() == null || trigger.getCndList().isEmpty()) {// 没有添加任何触发器
            // Only an edited trigger is reported back, with its root, its child and isDel true. A
            // new trigger with no conditions just closes without a result.
            if (addType == 0){
                Intent result = new Intent(this, OnekeyEditActivity.class);
                result.putExtra("trigger_root", triggerRoot);
                result.putExtra("trigger_child", triggerChild);
                result.putExtra("isDel", true);
                setResult(RESULT_OK, result);
            }
            finish();
        } else {
            // Disabled security entries were stripped before the emptiness check, so a trigger
            // holding only those is treated as empty.
            saveTriggerToScene();
        }
    }

    /**
     * 保存到缓存
     */
    private void saveTriggerToScene() {
        ControlScene userManager = AppServices.getDeviceDataService().getCurrentScene();
        if (userManager != null) {
            // WITH when the scene's isAndAssociate is true, OR otherwise, so a saved trigger
            // follows the scene's current setting.
            trigger.asso = userManager.isAndAssociate() ? IntelligentBean.WITH : IntelligentBean.OR;
            // addType 1 adds a root trigger at triggerRoot. 2 adds a child at triggerChild under
            // triggerRoot. Any other value overwrites the trigger at root/child.
            switch (addType) {
                case 1: //新建Root
                    userManager.addFirstTrigger(triggerRoot, trigger);

                    break;

                case 2: //新建Child
                    userManager.addSecondTrigger(triggerRoot, triggerChild, trigger);

                    break;

                default: //修改以前
                    userManager.setTrigger(triggerRoot, triggerChild, trigger);

                    break;
            }
            userManager.updateSceneMode();
        }
        // Closes even when there is no current scene, and in that case nothing is saved.
        finish();
    }

    private void showTriggerFragment(int category) {
        // The int id is mapped to a CategoryType, and several categories share a fragment. For
        // example, switches, outlets, door contacts, infrared sensors, cameras, lights and smart
        // doors all use TriggerListFragment.
        switch (CategoryType.valueOf(category)) {//根据设备类型显示相应的触发器页面
            case Switcher://开关
            case Outlet://插座
            case SensorDoorContact: //门磁
            case SensorInfrared://人体传感器
            case IPC: //摄像机
            case LedLight://灯
            case SmartDoor:
                triggerFragment = TriggerListFragment.newInstance(trigger);
                break;

            case Doorbell:
            case DoorbellYW:
                triggerFragment = DoorBellTriggerFragment.newInstance(trigger);
                break;

            case DoorLock:
            case DoorLockYW:
                triggerFragment = AddLockTriggerFragment.newInstance(trigger);
                break;

            case MDB:
                triggerFragment = AddMdbTriggerFragment.newInstance(trigger);
                break;

            case SensorTemperHumidity://温湿度
                triggerFragment = TemperatureHumidityFragment.newInstance(trigger, extendName);
                break;

            case Curtain: //窗帘杆
                triggerFragment = CurtainTriggerFragment.withBean(trigger);
                break;

            case GasSensor:
            case WaterSensor:
            case SmokeSensor:
                triggerFragment = OneKeySensorFragment.newInstance(trigger);
                break;
             default:
                 // An unsupported category shows an error toast and returns before the
                 // transaction, so the container stays empty.
                 Toast.makeText(this, R.string.str_global_apperr, Toast.LENGTH_SHORT).show();
                 return;
        }

        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.ll_contain_trigger, triggerFragment);
        fragmentTransaction.commit();  //提交事务
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards results delivered to this activity to the trigger fragment.
        triggerFragment.onActivityResult(requestCode, resultCode, data);
    }
}
