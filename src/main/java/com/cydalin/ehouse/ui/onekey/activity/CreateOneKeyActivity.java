/*
 * Lets the user name a new one-key control scene and choose its icon, then registers the scene
 * with SceneManager and opens OnekeyEditActivity. The icon choice makes a round trip through
 * OneKeyIconSelectActivity: the current name goes out as the "icon_name" extra, and
 * onActivityResult reads that key back and redraws the preview. selectedIcon is shared by initData
 * (its default), the picker request, the result handler and scene creation.
 */
package com.cydalin.ehouse.ui.onekey.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.cydalin.base.BaseActivity;
import app.base.BasePresenter;
import com.cydalin.business.scene.bean.ControlScene;
import com.cydalin.business.scene.manager.SceneManager;
import com.cydalin.business.scene.util.SceneHelper;
import com.cydalin.common.util.LoadingDialog;
import com.cydalin.common.util.ResourceUtils;
import com.cydalin.common.util.StringUtils;
import com.cydalin.common.view.CustomTitlebar;
import com.cydalin.ehouse.R;

import java.util.List;

public class CreateOneKeyActivity extends BaseActivity implements OnClickListener {

    private LinearLayout iconLayout;
    private LinearLayout operationLayout;
    private ImageView iconView;
    private EditText nameInput;
    private Button confirmButton;
    private CustomTitlebar titleBar;

    private LoadingDialog toaster = null;

    /**
     * Icon names from SceneHelper; the first entry is the default choice.
     */
    private List<String> iconNames;
    /**
     * Icon name stored with the new scene; it changes only when the picker returns RESULT_OK.
     */
    private String selectedIcon;


    @Override
    public int getLayoutId() {
        return R.layout.activity_create_onekey;
    }

    @Override
    public BasePresenter getPresenter() {
        return null;
    }

    @Override
    public void initData() {
        toaster = new LoadingDialog(this);
        iconNames = SceneHelper.getIconNames();
        // get(0) needs a non-empty list, otherwise it throws IndexOutOfBoundsException before any
        // view is bound.
        selectedIcon = iconNames.get(0);

        nameInput = (EditText)findViewById(R.id.create_onekey_name);
        confirmButton = (Button)findViewById(R.id.create_onekey_confirm);
        iconView = (ImageView)findViewById(R.id.create_onekey_icon);
        iconLayout = (LinearLayout)findViewById(R.id.create_onekey_icon_layout);
        operationLayout = (LinearLayout)findViewById(R.id.create_onekey_operation_layout);

        // The layout and the icon view both open the picker, because they map to the same case in
        // onClick.
        iconLayout.setOnClickListener(this);
        iconView.setOnClickListener(this);

        titleBar = (CustomTitlebar)findViewById(R.id.create_onekey_title);
        titleBar.showBackOnly("添加新一键操控");
        titleBar.setButtonOnClickCallback(new CreateOneKeyTitleCallback(this));

        confirmButton.setOnClickListener(this);
        operationLayout.setOnClickListener(this);
    }

    @Override
    public void initView() {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or data-less result leaves the previous selection and preview unchanged.
        if (Activity.RESULT_OK == resultCode && data != null) {
            // getStringExtra returns null when the picker sent no "icon_name", and that null would
            // then be stored as the selection.
            this.selectedIcon = data.getStringExtra("icon_name");
            iconView.setBackgroundResource(SceneHelper.getIconResId(selectedIcon));
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        // A tap on the operation area only dismisses the keyboard.
        case R.id.create_onekey_operation_layout:{
            InputMethodManager inputManager =
                    (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
        }break;
        case R.id.create_onekey_icon_layout:
        case R.id.create_onekey_icon:{
            Intent intent = new Intent(this, OneKeyIconSelectActivity.class);
            intent.putExtra("icon_name", selectedIcon);
            // Request code 1. onActivityResult does not compare request codes, so any RESULT_OK
            // result with data updates the icon.
            startActivityForResult(intent, 1);
        }break;
        case R.id.create_onekey_confirm: {
            String sceneName = nameInput.getText().toString().trim();
            if (StringUtils.isEmpty(sceneName)) {
                toaster.showToast(ResourceUtils.getString(R.string.onekey_name_empty));
            } else {
                // The loading dialog is shown before the scene is added, and the activity finishes
                // right after.
                toaster.showLoading("正在创建联动!");
                // The three-argument constructor stores selectedIcon, which is either the default
                // first name or the picker's result.
                ControlScene scene = new ControlScene(SceneHelper.generateId(), sceneName, selectedIcon);
                SceneManager.getInstance().addScene(scene);

                Intent intent = new Intent(this, OnekeyEditActivity.class);
                startActivity(intent);
                finish();
            }
        }break;

        default:
            break;
        }
    }
}
