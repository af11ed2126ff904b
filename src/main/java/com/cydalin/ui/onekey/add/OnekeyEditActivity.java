/*
 * Screen for editing one scene. Its presenter is an OnekeyEditPresenter built from the launch
 * intent, and it drives the screen through the SceneAddView callbacks: showScene, showTimeOptions,
 * showNameEditState and the dialogs. The activity wires up the info, trigger, execute and
 * time-rule views and passes their change events between them. Save sends the enable switch state
 * to the presenter. Leaving through back or the title bar clears the scene being edited in the
 * device data service.
 */
package com.cydalin.ui.onekey.add;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import app.base.BasePresenter;
import app.component.AppServices;
import com.cydalin.common.util.ResourceUtils;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.scene.bean.ControlScene;
import com.cydalin.ui.AppNavigator;
import com.cydalin.ui.BasePresenterActivity;
import com.cydalin.ui.onekey.add.TriggerView.SceneTriggerView;
import com.cydalin.ui.onekey.time.TimeRuleAdapter;
import com.cydalin.ui.view.CustomDialog;
import com.cydalin.ui.view.CustomTitlebar;
import com.cydalin.ui.view.SettingItemView;

public class OnekeyEditActivity extends BasePresenterActivity<SceneAddPresenter> implements SceneAddView, SceneTriggerView.DeleteListener, TimeRuleAdapter.OnSceneChangedListener {

    private CustomTitlebar titlebar;

    private SceneInfoView sceneInfoView;

    private SettingItemView enableItem;

    private SceneExecuteView sceneExecuteView;

    private SceneTriggerView sceneTriggerView;

    private TimeRuleView timeRuleView;

    @Override
    public int getLayoutId() {
        return R.layout.activity_onekey_edit_n;
    }

    private void initTitleBar() {
        titlebar = (CustomTitlebar) findViewById(R.id.tb_onekey_edit_titlebarview);
        titlebar.setButtonOnClickCallback(new CustomTitlebar.ButtonClickCallback() {
            @Override
            public void onButtonClick(CustomTitlebar.ButtonType buttonType, View v) {
                switch (buttonType) {
                    case LeftimgBtn:
                        // Title-bar back goes through hideLoading, which also clears the edited
                        // scene and finishes.
                        hideLoading();
                        break;
                    case RighttvBtn:
                        // The loading shown here is dismissed by dismissLoading in showNameResult,
                        // showToast or hideLoading.
                        showLoading(getString(R.string.onekey_edit_start_save));

                        presenter.setAdvancedMode(enableItem.getSwitchToggleButton().isChecked());
                        break;
                }
            }

        });
    }

    @Override
    public void bindViews() {

        initTitleBar();

        sceneInfoView = (SceneInfoView) findViewById(R.id.layout_scene_info);
        enableItem = (SettingItemView) findViewById(R.id.siv_onekey_edit_enable);
        sceneExecuteView = (SceneExecuteView) findViewById(R.id.layout_scene_execute_view);
        sceneTriggerView = (SceneTriggerView) findViewById(R.id.layout_trigger_view);
        // This activity receives trigger and time-rule changes and forwards them to the other
        // view, keeping both in step with the same scene.
        sceneTriggerView.setOnTriggerDelete(this);
        timeRuleView = (TimeRuleView) findViewById(R.id.layout_scene_time_view);
        timeRuleView.setOnTimeRuleDeleteListener(this);

    }

    @Override
    public BasePresenter getPresenter() {
        return null;
    }

    @Override
    protected boolean isReady() {
        // Created before super.isReady() runs. createPresenter returns this same instance.
        presenter = new OnekeyEditPresenter(getIntent());
        return super.isReady();
    }

    @Override
    protected SceneAddPresenter createPresenter() {
        return presenter;
    }

    @Override
    public void showScene(ControlScene scene, boolean dataChanged) {

        // Every section is rebound from the same scene. The trigger view is told whether triggers
        // are old-style before it updates.
        sceneInfoView.bindScene(scene);

        sceneTriggerView.setOldTrigger(scene.isOldTrigger());
        sceneTriggerView.updateTriggerView(scene);

        sceneExecuteView.setScene(scene);

        timeRuleView.bindScene(scene);

    }

    @Override
    public void showTimeOptions(boolean visible, boolean checked, boolean enable) {

        enableItem.setVisibility(visible ? View.VISIBLE : View.GONE);

        // Disabling also dims the item through its alpha.
        enableItem.setItemEnabledWithAlpha(enable, true);

        enableItem.getSwitchToggleButton().setChecked(checked);
    }

    @Override
    public void onSceneChanged(ControlScene scene) {
        // A time-rule change refreshes the triggers and the time hint.
        sceneTriggerView.updateTriggerView(scene);
        timeRuleView.refreshHint();
    }

    @Override
    public void onTriggerChanged(ControlScene scene) {
        // A trigger change rebinds the time rules, which depend on the scene's triggers.
        timeRuleView.bindScene(scene);
    }

    @Override
    public void showDescription(final String id, String description) {

        CustomDialog dialog = new CustomDialog(this);
        dialog.setMessage(description);
        String text1 = ResourceUtils.getString(R.string.onekey_edit_not_open);
        String text2 = ResourceUtils.getString(R.string.onekey_edit_open);
        dialog.setButtonTexts(text1, text2);
        dialog.setDialogCallback(new CustomDialog.DialogCallback() {
            @Override
            public void DialogsCallBack(CustomDialog.ButtonType buttonType, CustomDialog dialog) {
                // The right button opens face recognition for the id and then falls through to the
                // left-button case. Either way the dialog is closed and hideLoading clears the
                // scene and finishes.
                switch (buttonType) {
                    case rightButton:
                        AppNavigator.openFaceRecognition(OnekeyEditActivity.this, id);
                    case leftButton:
                        dialog.cancel();
                        hideLoading();
                        break;
                }
            }
        });
        dialog.setCancelable(false);
        dialog.show();
    }

    @Override
    public void showNameResult(boolean success, String toast) {
        if (success) {
            // Loading is dismissed only on success. A failure leaves it showing while the toast
            // appears.
            dismissLoading();
        }
        if (!TextUtils.isEmpty(toast)) {
            showMessage(toast);
        }
    }

    @Override
    public void showNameEditState(String name, boolean edit) {
        if (TextUtils.isEmpty(name)) {
            name = ResourceUtils.getString(R.string.onekey_edit_default_name);
        }
        // The save button shows only in edit mode; otherwise the title bar has back and title
        // alone.
        if (edit) {
            titlebar.showBackTitleAndRightText(name, ResourceUtils.getString(R.string.str_gobal_save));
        } else {
            titlebar.showBackAndTitle(name);
        }
    }

    @Override
    public void showToast(String text) {
        dismissLoading();
        CustomDialog dialog = new CustomDialog(this);
        dialog.setMessage(text);
        // The empty left text with the single-button layout leaves just an OK button, which closes
        // the dialog.
        dialog.setButtonTexts("", ResourceUtils.getString(R.string.common_ok));
        dialog.useSingleButtonLayout();
        dialog.setCancelable(false);
        dialog.setDialogCallback(new CustomDialog.DialogCallback() {
            @Override
            public void DialogsCallBack(CustomDialog.ButtonType buttonType, CustomDialog dialog) {
                dialog.cancel();
            }
        });
        dialog.show();
    }

    @Override
    public void showLoading() {
        CustomDialog dialog = new CustomDialog(this);
        dialog.setMessage(ResourceUtils.getString(R.string.onekey_edit_request_face_empty));
        String text1 = ResourceUtils.getString(R.string.onekey_edit_request_face_empty_cancel);
        String text2 = ResourceUtils.getString(R.string.onekey_edit_request_face_empty_sure);
        dialog.setButtonTexts(text1, text2);
        dialog.setDialogCallback(new CustomDialog.DialogCallback() {
            @Override
            public void DialogsCallBack(CustomDialog.ButtonType buttonType, CustomDialog dialog) {
                switch (buttonType) {
                    case rightButton:
                        AppNavigator.openFaceManager((Context) OnekeyEditActivity.this);
                    case leftButton:
                        dialog.cancel();
                        presenter.loadScenes();
                        break;
                }
            }
        });
        dialog.setCancelable(false);
        dialog.show();
    }

    @Override
    public void hideLoading() {
        // Any caller of hideLoading leaves the screen, because it clears the edited scene and
        // finishes.
        dismissLoading();
        // clear editing scene data
        AppServices.getDeviceDataService().clearCurrentScene();
        finish();
    }

    @Override
    public void onSceneDelete(ControlScene scene) {
        timeRuleView.bindScene(scene);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            // Request 1001 with isDel true removes the trigger at the root and child indices.
            // Either index is -1 when its extra is absent.
            if (requestCode == 1001 && data != null) {
                if (data.getBooleanExtra("isDel", false)) {
                    int root = data.getIntExtra("trigger_root", -1);
                    int child = data.getIntExtra("trigger_child", -1);
                    sceneTriggerView.onTriggerRemoved(root, child);
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        dismissLoading();
        // clear editing scene data
        AppServices.getDeviceDataService().clearCurrentScene();
        // The scene is cleared before the default back handling closes the activity.
        super.onBackPressed();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // saveScene runs on every onStart, including each return from a screen opened from here.
        presenter.saveScene();
    }

    @Override
    public Context getContext() {
        return this;
    }
}
