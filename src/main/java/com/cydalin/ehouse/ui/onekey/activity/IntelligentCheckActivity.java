/*
 * Shows a read-only summary of an existing linkage scene. The scene is looked up in SceneManager
 * by the "sscene_id" int extra. The summary shows the scene's name and enabled state, the first
 * trigger's device and status, and whether it has commands. The command list itself is rendered by
 * a SceneFragment. initData assigns scene and binds the views, while onCreate attaches the
 * fragment after super.onCreate. showSceneFragment reads the scene field, so it relies on initData
 * having set it by then.
 */
package com.cydalin.ehouse.ui.onekey.activity;

import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cydalin.base.BaseActivity;
import app.base.BasePresenter;
import com.cydalin.business.center.device.DeviceCenter;
import com.cydalin.business.scene.bean.ControlScene;
import com.cydalin.spotmau.scene.bean.IntelligentBean;
import com.cydalin.business.scene.manager.SceneManager;
import com.cydalin.common.util.LoadingDialog;
import com.cydalin.common.view.CustomTitlebar;
import com.cydalin.core.hal.bean.Device;
import com.cydalin.ehouse.R;
import com.cydalin.ehouse.ui.onekey.fragment.SceneFragment;

/**
 * @brief 智能联动详情页面
 */
public class IntelligentCheckActivity extends BaseActivity {

    private CustomTitlebar titleBar;
    ImageView iconView;

    private TextView deviceNameView;
    private TextView sceneNameView;
    private TextView deviceStatusView;
    private TextView emptyHintView;
    private LinearLayout triggerLayout;
    private LinearLayout commandLayout;

    private IntelligentBean trigger;
    ControlScene scene;

    LoadingDialog toaster;

    private SceneFragment sceneFragment;
    Animation fadeAnim;

    /**
     * -1 when the intent lacks the extra; the scene lookup then uses -1.
     */
    private int sceneId;

    @Override
    public int getLayoutId() {
        return R.layout.activity_intelligent_check;
    }

    @Override
    public BasePresenter getPresenter() {
        return null;
    }

    @Override
    public void initData() {
        iconView = (ImageView)findViewById(R.id.intelligent_scene_icon);
        triggerLayout = (LinearLayout)findViewById(R.id.intelligent_trigger_layout);
        commandLayout = (LinearLayout)findViewById(R.id.intelligent_scene_layout);

        deviceNameView = (TextView)findViewById(R.id.intelligent_device_name);
        deviceStatusView = (TextView)findViewById(R.id.intelligent_trigger_status);
        sceneNameView = (TextView)findViewById(R.id.intelligent_scene_name);
        emptyHintView = (TextView)findViewById(R.id.intelligent_scene_empty_hint);

        // The key is "sscene_id", which must match what callers put in the intent.
        sceneId = getIntent().getIntExtra("sscene_id", -1);
        titleBar = (CustomTitlebar)findViewById(R.id.intelligent_check_header);
        scene = SceneManager.getInstance().getScene(sceneId);

        bindSceneInfo();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        loadContent(savedInstanceState);
    }

    /**
     * The saved state is not read; every creation replaces the fragment afresh.
     */
    private void loadContent(Bundle savedInstanceState) {
        showSceneFragment();
    }

    private void bindSceneInfo() {
        toaster = new LoadingDialog(this);
        fadeAnim = AnimationUtils.loadAnimation(this, R.anim.fade);

        // Stays empty when no scene is found, so the name view and title both show a blank.
        String sceneName = "";

        if (null != scene) {
            sceneName = scene.name;
            // get(0) requires the trigger list to hold at least one element. The element itself
            // may be null, which is handled below.
            trigger = (IntelligentBean) scene.getTrigger().get(0);

            // Only enable == 1 shows the enabled icon; any other value shows the disabled one.
            if (scene.enable == 1) {
                iconView.setBackgroundResource(R.drawable.onekey_enable);
            } else {
                iconView.setBackgroundResource(R.drawable.onekey_disable);
            }

            // The toggle listener is attached whenever a scene exists, even if it has no trigger.
            iconView.setOnClickListener(new ToggleEnableListener(this));

            if (null != trigger) {
                triggerLayout.setClickable(true);
                triggerLayout.setOnClickListener(new TriggerClickListener(this));

                Device device = DeviceCenter.getInstance().getDevice(trigger.dev_id);
                if (null != device) {
                    // Falls back to the device id when the name is null; an empty name is still
                    // shown as is.
                    if (null == device.name) {
                        deviceNameView.setText(device.id);
                    } else {
                        deviceNameView.setText(device.name);
                    }

                    // Status text is set only when the trigger's device is found; otherwise the
                    // views keep their layout defaults.
                    deviceStatusView.setText(trigger.getOperationStatus());
                }
            }
        }

        sceneNameView.setText(sceneName);
        // Commands are shown only when a scene exists and its command list is non-empty; in every
        // other case the empty hint is shown.
        if (null != scene && scene.getCmds().size() > 0) {
            emptyHintView.setVisibility(View.GONE);
            commandLayout.setVisibility(View.VISIBLE);
        } else {
            emptyHintView.setVisibility(View.VISIBLE);
            commandLayout.setVisibility(View.GONE);
        }

        titleBar.showBackWithIcons(sceneName,
                -1,
                R.drawable.intelligent_check_setting);
        titleBar.setRightTxtColor(getResources().getColor(R.color.color_4d4d4d));

        // Title bar button taps, including the settings icon, go to CheckTitleCallback.
        titleBar.setButtonOnClickCallback(new CheckTitleCallback(this));

    }

    private void showSceneFragment() {
        // The fragment receives the scene field as it is at this point, and replace swaps out any
        // fragment already in the container.
        sceneFragment = new SceneFragment(scene);
        getFragmentManager()
        .beginTransaction()
        .replace(R.id.intelligent_scene_frag, sceneFragment)
        .commit();
    }

}
