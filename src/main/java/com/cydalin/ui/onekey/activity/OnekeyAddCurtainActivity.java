/*
 * Lets the user set the closing position of one curtain device and stores it as a "/ctrl/closing"
 * instruction in the scene held by SceneConflictManager. onCreate resolves the device from the
 * device_id extra and shows a CurtainFragment for it. The title bar's right button calls
 * saveCloseInstruction, which reads the fragment's close value, and then closes the page. If the
 * device is not a CurtainDevice, the activity finishes at once.
 */
package com.cydalin.ui.onekey.activity;

import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import app.base.BasePresenter;
import com.cydalin.business.center.device.DeviceCenter;
import com.cydalin.business.device.cbox.bean.Instruction;
import com.cydalin.business.device.curtain.CurtainDevice;
import com.cydalin.business.device.curtain.bean.CloseReqPayload;
import com.cydalin.business.scene.bean.ControlScene;
import com.cydalin.business.scene.manager.SceneConflictManager;
import com.cydalin.common.util.ResourceUtils;
import com.cydalin.core.hal.bean.Device;
import com.cydalin.ui.BaseSpotmauActivity;
import com.cydalin.ui.onekey.fragment.CurtainFragment;
import com.cydalin.ui.view.CustomTitlebar;
import com.cydalin.ui.view.TitlebarButton;
import com.cydalin.ui.view.TitlebarClickListener;

import java.util.ArrayList;
import java.util.List;

public class OnekeyAddCurtainActivity extends BaseSpotmauActivity {

    private CustomTitlebar titlebar;
    private CurtainDevice curtainDevice;


    private CurtainFragment curtainFragment;

    @Override
    public void initViews() {
        titlebar = (CustomTitlebar) findViewById(2131362364);
        titlebar.setTitleAndRightText("", ResourceUtils.getString(2131100890));
        titlebar.setButtonOnClickCallback(new TitlebarClickListener() {
            @Override
            public void onTitleButtonClick(TitlebarButton button, View view) {
                if (button == TitlebarButton.LeftimgBtn) {
                    finish();
                } else if (button == TitlebarButton.RighttvBtn) {
                    // Saves before finishing; the page closes even when there is no ControlScene
                    // to save into.
                    saveCloseInstruction();
                    finish();
                }
            }
        });
    }

    @Override
    public BasePresenter createPresenter() {
        return null;
    }

    @Override
    public int getLayoutId() {
        return 2130903108;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initDevice();
    }

    private void initDevice() {
        Intent intent = getIntent();
        if (intent == null) {
            finish();
            return;
        }
        String deviceId = intent.getStringExtra("device_id");

        Device device = DeviceCenter.getInstance().getDevice(deviceId);

        // The instanceof test also covers null, so any device that is not a curtain closes the
        // page before the title or fragment can use curtainDevice.
        if (device == null || !(device instanceof CurtainDevice)) {
            finish();
            return;
        }
        curtainDevice = (CurtainDevice) device;
        initTitle();
        showCurtainFragment();

    }

    private void showCurtainFragment() {
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        // A CurtainFragment already in the container, for example one the FragmentManager
        // restored, is reused so a second copy is not added on top of it.
        if (curtainFragment == null && getFragmentManager().findFragmentById(2131362365) instanceof CurtainFragment) {
            curtainFragment = (CurtainFragment) getFragmentManager().findFragmentById(2131362365);
        }
        if (curtainFragment == null) {
            curtainFragment = new CurtainFragment(curtainDevice.id);
        }
        // An attached fragment is only shown; add is used just for a newly created one.
        if (curtainFragment.isAdded()) {
            ft.show(curtainFragment);
        } else {
            ft.add(2131362365, curtainFragment);
        }
        ft.commit();
    }

    private void initTitle() {
        titlebar.setTitleTxt(curtainDevice.name);
    }

    /**
     * 保存关窗时候的状态
     * 主要是改写结构体的内容 然后调用SceneConflictManager的方法给所有使用的地方添加上
     */
    final void saveCloseInstruction() {
        ControlScene controlScene = SceneConflictManager.getInstance().getControlScene();
        if (controlScene != null) {
            // instructionList is edited in place and then handed back through updateInstructions,
            // so a null result is replaced by an empty list that can be appended to.
            List<Instruction> instructionList = controlScene.getInstructionsBy(curtainDevice.id);
            if (instructionList == null) {
                instructionList = new ArrayList<>();
            }
            boolean openState = false;
            if (!instructionList.isEmpty()) {
                // Only the first "/ctrl/closing" instruction gets the new payload, because the
                // loop stops there.
                for (Instruction instruction : instructionList) {
                    if (instruction != null && "/ctrl/closing".equals(instruction.action )) {
                        CloseReqPayload closeReqPayload = new CloseReqPayload(curtainFragment.getCloseValue());
                        instruction.payload = ((closeReqPayload == null) ? "{}" : closeReqPayload.toJson());
                        openState = true;
                        break;
                    }
                }
            }

            // openState means an existing closing instruction was updated. Otherwise a new one for
            // this device id is appended, so the list holds at least one closing instruction
            // either way.
            if (openState) {
                controlScene.updateInstructions(curtainDevice.id, instructionList);
            } else {
                Instruction instruction = new Instruction();
                CloseReqPayload closeReqPayload = new CloseReqPayload(curtainFragment.getCloseValue());
                instruction.payload = ((closeReqPayload == null) ? "{}" : closeReqPayload.toJson());
                instruction.action = "/ctrl/closing";
                instruction.dev_id = curtainDevice.id;
                instructionList.add(instruction);

                controlScene.updateInstructions(curtainDevice.id, instructionList);
            }
            // The changed ControlScene goes back to SceneConflictManager only after its
            // instruction list has been stored.
            SceneConflictManager.getInstance().updateScene(controlScene);
        }
    }
}
