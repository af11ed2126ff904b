/*
 * Lets the user edit or add one trigger condition of the scene held by SceneConflictManager.
 * onCreate reads the intent extras in loadTriggerData, builds or clones an IntelligentBean for one
 * device, and shows a fragment chosen by the device category to edit that bean. The title bar's
 * right button runs saveTrigger. It drops security conditions with value 0, then writes the bean
 * back to the shared ControlScene as a new first trigger, a new second trigger or a replacement,
 * depending on addType. An emptied condition finishes instead, reporting a deletion when editing.
 */
package com.cydalin.ui.onekey.activity;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import app.base.BasePresenter;
import com.cydalin.business.center.device.DeviceCenter;
import com.cydalin.spotmau.scene.bean.CndBean;
import com.cydalin.business.scene.bean.ControlScene;
import com.cydalin.spotmau.scene.bean.IntelligentBean;
import com.cydalin.business.scene.manager.SceneConflictManager;
import com.cydalin.common.util.ResourceUtils;
import com.cydalin.core.hal.bean.Device;
import com.cydalin.spotmau.coredev.hal.CategoryType;
import com.cydalin.ui.BaseSpotmauActivity;
import com.cydalin.ui.onekey.fragment.CurtainFragment;
import com.cydalin.ui.onekey.fragment.StateTriggerFragment;
import com.cydalin.ui.onekey.fragment.TemperHumidityTriggerFragment;
import com.cydalin.ui.view.CustomTitlebar;
import com.cydalin.ui.view.TitlebarButton;
import com.cydalin.ui.view.TitlebarClickListener;

public class OneKeyTriggerActivity extends BaseSpotmauActivity {
    private CustomTitlebar titlebar;
    private Fragment contentFragment;
    private int triggerRoot = -1;//触发条件 主索引
    private int triggerChild = -1;//子索引
    private int addType = 0;//0为编辑  1为增加第一触发条件，  2为增加第二触发条件
    private Device device;//当前选中的设备
    private String deviceId;//设备的Id
    private int categoryId;//设备类型
    private String extendName;//扩展类的名称
    private IntelligentBean intelligentBean;//每个conditon  具体一个设备的，可能有多个key 和val

    @Override
    public int getLayoutId() {
        return 2130903117;
    }

    @Override
    public void initViews() {
        titlebar = (CustomTitlebar) findViewById(2131362437);
        titlebar.setButtonOnClickCallback(new TitlebarClickListener() {
            @Override
            public void onTitleButtonClick(TitlebarButton button, View view) {
                switch (button) {
                    case LeftimgBtn:
                        finish();
                        break;
                    case RighttvBtn:
                        saveTrigger();
                        break;
                }
            }
        });

    }

    @Override
    public BasePresenter createPresenter() {
        return null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // loadTriggerData writes to titlebar, so the views must already be bound by initViews when
        // it runs.
        loadTriggerData();
    }

    /**
     * 根据从上一页面传入的内容，加载对应的数据
     */
    private void loadTriggerData() {
        Intent intent = getIntent();
        triggerRoot = getIntent().getIntExtra("trigger_root", -1);
        triggerChild = getIntent().getIntExtra("trigger_child", -1);
        addType = getIntent().getIntExtra("trigger_add_type", 0);
        extendName = getIntent().getStringExtra("extend_name");

        // When adding, the condition starts empty for the device from the device_id extra. When
        // editing, the trigger at triggerRoot/triggerChild is cloned, so changes reach the scene
        // only through saveTrigger.
        if (addType != 0) {
            deviceId = intent.getStringExtra("device_id");
            device = DeviceCenter.getInstance().getDevice(deviceId);
            categoryId = device.category.id;
            intelligentBean = new IntelligentBean(deviceId);
        } else {
            ControlScene controlScene = SceneConflictManager.getInstance().getControlScene();
            IntelligentBean temp = controlScene.getTrigger(triggerRoot, triggerChild);
            // If the clone or lookup fails before device is set, the failure is only printed,
            // device stays null, and the else branch below shows an empty title with no fragment.
            try {
                intelligentBean = temp.clone();
                deviceId = intelligentBean.dev_id;
                device = DeviceCenter.getInstance().getDevice(deviceId);
                categoryId = device.category.id;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (device != null) {
            titlebar.setTitleAndRightText(device.name, ResourceUtils.getString(2131100890));
            showControlFragment(categoryId);
        } else {
            titlebar.setTitleAndRightText("", ResourceUtils.getString(2131100890));
        }
    }

    /**
     * 显示条件的设置Fragment
     */
    private void showControlFragment(int controlId) {
        // A category without its own editor gets only a toast and no fragment, so saveTrigger then
        // saves whatever the bean held when it was loaded.
        switch (CategoryType.valueOf(controlId)) {
            case Switcher:
            case Outlet:
            case SensorDoorContact:
            case DoorLock:
            case SensorInfrared:
            case IPC:
            case Doorbell:
            case LedLight:
                contentFragment = new StateTriggerFragment(intelligentBean);
                break;
            case SensorTemperHumidity:
                contentFragment = new TemperHumidityTriggerFragment(intelligentBean, extendName);
                break;
            case Curtain://窗帘详细页面
                contentFragment = new CurtainFragment(intelligentBean);
                break;
            default:
                Toast.makeText(this, 2131100887, Toast.LENGTH_SHORT).show();
                return;
        }
        // replace swaps out any fragment already in the container, so each call leaves exactly one
        // editor showing.
        getFragmentManager().beginTransaction().replace(2131362438, contentFragment).commit();
    }

    /**
     * 选择好条件以后保存
     * 保存主要是调用ControlScene的setTrigger方法
     */
    final void saveTrigger() {
        // intelligentBean is null only if loading failed, and nothing is saved then.
        if (intelligentBean == null) {
            finish();
            return;
        }
        // Runs before the empty check, so a security condition with value 0 never reaches the scene.
        if (intelligentBean.getCndList() != null) {
            removeSecurityConditions();
        }
        if (intelligentBean.getCndList() == null || intelligentBean.getCndList().isEmpty()) {

            // Only in edit mode does an emptied condition mean the stored trigger should go, so
            // the caller gets isDel=true; in add mode nothing was stored yet.
            if (addType == 0) {
                Intent intent = new Intent(this, OnekeyEditActivity.class);
                intent.putExtra("isDel", true);
                setResult(RESULT_OK, intent);
            }
            finish();
            return;

        }

        // addType 1 inserts at triggerRoot, 2 inserts at triggerRoot/triggerChild, and any other
        // value, normally 0, overwrites the trigger that loadTriggerData cloned.
        if (addType == 1) {
            SceneConflictManager.getInstance().getControlScene().addFirstTrigger(triggerRoot, intelligentBean);
        } else if (addType == 2) {
            SceneConflictManager.getInstance().getControlScene().addSecondTrigger(triggerRoot, triggerChild, intelligentBean);
        } else {
            SceneConflictManager.getInstance().getControlScene().setTrigger(triggerRoot, triggerChild, intelligentBean);
        }
        finish();
    }

    /**
     * 如果是布防依然保留
     */
    private void removeSecurityConditions() {
        // Walking from the end means removing index i never shifts an entry that has not been
        // visited yet.
        for (int i = intelligentBean.getCndList().size() - 1; i >= 0; i--) {
            CndBean cndBean = intelligentBean.getCndList().get(i);
            if (cndBean.key.equals("security")) {
                // val is parsed through its string form, so 0, 0.0 and "0" all give 0 and are
                // removed, while 1 or 1.0 give 1 and stay; a fraction such as 0.5 truncates to 0
                // and is removed too.
                int value = Double.valueOf(String.valueOf(cndBean.val)).intValue();
                if (value == 0) {
                    intelligentBean.getCndList().remove(i);
                }
            }
        }
    }

}
