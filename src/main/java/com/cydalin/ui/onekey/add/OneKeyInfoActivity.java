/*
 * Edits either the name (scene_type 1) or the description (scene_type 2) of the scene held by the
 * device data service, chosen by an intent extra. bindViews reads the extra and the scene, then
 * sets the title bar and fills the input with the limit, hint and existing text for that type.
 * Save writes the text straight into the shared scene object and closes.
 */
package com.cydalin.ui.onekey.add;

import android.content.Intent;
import android.view.View;

import app.base.BasePresenter;
import app.component.AppServices;
import com.cydalin.common.util.NetworkUtils;
import com.cydalin.common.util.ResourceUtils;
import com.cydalin.common.util.StringUtils;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.scene.bean.ControlScene;
import com.cydalin.ui.BaseActivity;
import com.cydalin.ui.usr.adapter.CustomUserEditText;
import com.cydalin.ui.view.CustomTitlebar;

public class OneKeyInfoActivity extends BaseActivity {

    private CustomTitlebar titlebar;
    private CustomUserEditText editText;
    /**
     * Stays -1 when the extra is missing. fillInput then leaves the input as laid out, and saving
     * just closes.
     */
    private int sceneType = -1;
    private ControlScene scene;

    @Override
    public BasePresenter getPresenter() {
        return null;
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_onekey_info;
    }

    private void initData() {
        Intent intent = getIntent();
        if (intent != null) {
            sceneType = intent.getIntExtra("scene_type", -1);
            // Loaded only when an intent exists, so scene can stay null, which fillInput checks
            // for.
            scene = AppServices.getDeviceDataService().getCurrentScene();
        }
    }

    /**
     * Without network, nothing is saved and a message is shown through showMessage. An empty
     * name is refused for type 1, while an empty description is accepted for type 2. Any other
     * type just closes.
     */
    private void saveName(String name) {
        if (!NetworkUtils.isNetworkAvailable(this)) {
            showMessage(R.string.network_error);
            return;
        } else if (1 == sceneType && StringUtils.isEmpty(name)) {
            showMessage(R.string.onekey_name_info);
            return;
        } else if (1 == sceneType) {
            scene.name = name;
        } else if (2 == sceneType) {
            // An empty description is stored as-is, clearing the previous one.
            scene.desc = name;
        }
        finish();
    }

    private void fillInput() {
        // Nothing is filled without a known type or a scene.
        if (-1 == sceneType) {
            return;
        }
        if (null == scene) {
            return;
        }
        switch (sceneType) {
            case 1: {
                titlebar.setTitleTxt(ResourceUtils
                        .getString(R.string.onekey_edit_scene_name_title));
                // Name input allows 20 characters, and an existing name is prefilled only if
                // non-empty.
                editText.setMaxLength(20);
                editText.setHintMsg(ResourceUtils.getString(
                        R.string.onekey_edit_scene_name_title));
                if (scene.name != null && !scene.name.isEmpty()) {
                    editText.setTextMsg(scene.name);
                }
                break;
            }
            case 2: {
                titlebar.setTitleTxt(ResourceUtils
                        .getString(R.string.onekey_edit_scene_desc_title));
                // Description input allows 50 characters and uses its own hint text.
                editText.setMaxLength(50);
                editText.setHintMsg(ResourceUtils.getString(
                        R.string.onekey_edit_scene_desc_hint2));
                if (scene.desc != null && !scene.desc.isEmpty()) {
                    editText.setTextMsg(scene.desc);
                }
            }
        }
    }

    @Override
    public void bindViews() {
        initData();
        titlebar = (CustomTitlebar) findViewById(R.id.tb_onekeyinfo_titlebar);
        // The title starts as the name title; fillInput replaces it for type 2.
        titlebar.showBackTitleAndRightText(ResourceUtils
                        .getString(R.string.onekey_edit_scene_name_title),
                ResourceUtils.getString(R.string.str_gobal_save));
        titlebar.setButtonOnClickCallback(new CustomTitlebar.ButtonClickCallback() {
            @Override
            public void onButtonClick(CustomTitlebar.ButtonType buttonType, View view) {
                switch (buttonType) {
                    case LeftimgBtn:
                        finish();
                        break;
                    case RighttvBtn:
                        saveName(editText.getText());
                        break;
                }
            }
        });
        editText = (CustomUserEditText) findViewById(R.id.et_onekeyinfo_name);
        // Runs after editText is found, since it writes to both the title bar and the input.
        fillInput();
    }

}
