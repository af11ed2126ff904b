/*
 * Lets the user set the closing progress a curtain should reach, and stores it as a close
 * instruction in the current scene. onCreate resolves the curtain from the "device_id" extra
 * through DeviceCenter, titles the screen with its name and shows a CurtainTriggerFragment for it.
 * The titlebar's finish text reads the fragment's close progress, writes it into the scene and
 * then closes the screen, while the back button closes without touching the scene. The curtain,
 * fragment and titlebar fields are shared across these steps, so loadCurtain depends on bindViews
 * having already set the titlebar.
 */
package com.cydalin.ui.onekey.execute.device;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentTransaction;

import com.cydalin.common.util.ResourceUtils;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.coredev.coap.extend.CoapPath;
import com.cydalin.spotmau.coredev.devmgr.DeviceCenter;
import com.cydalin.spotmau.coredev.hal.DeviceBase;
import com.cydalin.spotmau.dev.curtain.Curtain;
import com.cydalin.spotmau.dev.curtain.payload.CurtainClosePayload;
import com.cydalin.spotmau.scene.bean.ControlScene;
import com.cydalin.spotmau.scene.bean.Instruction;
import com.cydalin.ui.BaseActivity;
import com.cydalin.ui.onekey.trigger.device.CurtainTriggerFragment;
import com.cydalin.ui.view.CustomTitlebar;
import app.base.BasePresenter;
import app.component.AppServices;

import java.util.ArrayList;
import java.util.List;

public class OnekeyAddCurtainActivity extends BaseActivity {

    /**
     * Set only by loadCurtain after a successful lookup; the title, the fragment and the save step
     * all read it without checking for null.
     */
    private Curtain curtain;

    /**
     * Kept in a field so that showFragment reuses an existing instance instead of building a
     * second one.
     */
    private CurtainTriggerFragment fragment;

    private CustomTitlebar titlebar;

    /**
     * A missing intent, an unknown id or a device of another type ends the activity. finish does
     * not stop onCreate, so these early returns are what keep updateTitle and showFragment from
     * running with a null curtain.
     */
    private void loadCurtain() {
        Intent intent = getIntent();
        if (null == intent) {
            finish();
            return;
        }
        String devID = intent.getStringExtra("device_id");
        DeviceBase device = DeviceCenter.getInstance().getDevice(devID);
        if (null == device || !(device instanceof Curtain)) { //设备不存在或有类型不匹配，
            finish();
            return;
        }
        curtain = (Curtain) device;
        updateTitle();
        showFragment();
    }

    private void showFragment() {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // After recreation the fragment manager may already hold the fragment in the container, so
        // it is looked up by container id before a new one is built.
        if (null == fragment) {
            fragment = (CurtainTriggerFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_onekey_addcurtain);
        }
        if (null == fragment) {
            fragment = CurtainTriggerFragment.withDeviceId(curtain.id);
        }
        // An already added fragment is only shown, so the container never gets a second copy.
        if (fragment.isAdded()) {
            transaction.show(fragment);
        } else {
            transaction.add(R.id.fragment_onekey_addcurtain, fragment);
        }
        transaction.commit();
    }

    /**
     * Does nothing when there is no current scene. Otherwise the first non-null instruction for
     * this curtain whose action is "/" plus the closing path gets a new payload built from the
     * fragment's close progress, and the curtain's other instructions are left as they are. If
     * none matches, a new close instruction is appended. Either way the list is written back to
     * the scene and the scene is passed to addScene.
     */
    private void saveCurtainScene() {
        ControlScene scene = AppServices.getDeviceDataService().getCurrentScene();
        if (null != scene) {
            List<Instruction> instructions = scene.getInstructionsBy(curtain.id);
            // A curtain with no instructions yet gets a fresh list, so the append path below has
            // something to add to.
            if (null == instructions) {
                instructions = new ArrayList<>();
            }
            boolean hasOpt = false;
            if (!instructions.isEmpty()) {
                for (Instruction instruction : instructions) {
                    if (null != instruction && ("/" + CoapPath.REQ_CTRL_CLOSING.getPath()).equals(instruction.action)) {
                        instruction.payload = new CurtainClosePayload(fragment.getCloseProgress()).toJson();
                        hasOpt = true;
                        // Only the first matching instruction is updated.
                        break;
                    }
                }

            }
            if (hasOpt) {   //找到对应的指令，并进行了修改动作，只执行保存动作
                scene.updateInstructions(curtain.id, instructions);
                AppServices.getDeviceDataService().addScene(scene);
            } else {
                Instruction instruction = new Instruction();
                instruction.payload = new CurtainClosePayload(fragment.getCloseProgress()).toJson();
                instruction.action = "/" + CoapPath.REQ_CTRL_CLOSING.getPath();
                // dev_id ties the instruction to this curtain, so getInstructionsBy finds it again
                // on the next edit.
                instruction.dev_id = curtain.id;
                instructions.add(instruction);
                scene.updateInstructions(curtain.id, instructions);
                AppServices.getDeviceDataService().addScene(scene);
            }
        }
    }

    private void updateTitle() {
        titlebar.setTitleTxt(curtain.name);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loadCurtain();
    }

    @Override
    public void bindViews() {
        titlebar = (CustomTitlebar) findViewById(R.id.tb_addcutrain_titlebar);
        titlebar.showBackTitleAndRightText("", ResourceUtils.getString(R.string.str_gobal_finish));
        titlebar.setButtonOnClickCallback(new CustomTitlebar.ButtonClickCallback() {
            @Override
            public void onButtonClick(CustomTitlebar.ButtonType buttonType, View v) {
                // Back leaves the scene unchanged. The right text saves first, so finish runs only
                // after addScene has been called.
                if (buttonType == CustomTitlebar.ButtonType.LeftimgBtn) {
                    finish();
                } else if (buttonType == CustomTitlebar.ButtonType.RighttvBtn) {
                    saveCurtainScene();
                    finish();
                }
            }
        });
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_oneket_add_curtain;
    }

    @Override
    public BasePresenter getPresenter() {
        return null;
    }
}
