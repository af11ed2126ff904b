/*
 * Edits either the name or the description of the current scene, chosen by the "scene_type" extra:
 * 1 for the name, 2 for the description. readIntent sets editType and scene first. showInputField
 * then reveals the matching EditText, and initData attaches the text watcher and clear button only
 * if a field was shown. saveInput checks the network, requires a non-empty name, writes the text
 * straight onto the current scene object and finishes.
 */
package com.cydalin.ehouse.ui.onekey.activity;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.cydalin.base.BaseActivity;
import app.base.BasePresenter;
import com.cydalin.business.scene.bean.ControlScene;
import com.cydalin.business.scene.manager.SceneManager;
import com.cydalin.common.util.LoadingDialog;
import com.cydalin.common.util.NetworkUtils;
import com.cydalin.common.util.StringUtils;
import com.cydalin.common.view.CustomTitlebar;
import com.cydalin.ehouse.R;

public class OneKeyInfoActivity extends BaseActivity {

    private CustomTitlebar titleBar;
    private TextView labelView;

    EditText inputEdit;
    ImageView clearButton;
    private LoadingDialog toaster;

    private ControlScene scene;

    /**
     * -1 when the extra is missing; values other than 1 and 2 show no input field.
     */
    private int editType = -1;


    @Override
    public int getLayoutId() {
        return R.layout.activity_onekey_rename;
    }

    @Override
    public BasePresenter getPresenter() {
        return null;
    }

    @Override
    public void initData() {
        // Must run first, since showInputField needs editType and scene.
        readIntent();

        toaster = new LoadingDialog(this);
        titleBar = (CustomTitlebar)findViewById(R.id.onekey_rename_header);

        titleBar.showBackAndRightText("联动名称", "保存");
        titleBar.setButtonOnClickCallback(new InfoTitleCallback(this));
        // Taps on the save button go to InfoTitleCallback.
        titleBar.setRightTxtColor(getResources().getColor(R.color.appcolor));

        clearButton = (ImageView)findViewById(R.id.renane_clear);
        labelView = (TextView)findViewById(R.id.onekey_rename_label);
        // Leaves inputEdit null for an unknown type or a missing scene, which skips the listener
        // setup below.
        showInputField();

        if (null != inputEdit) {
            inputEdit.addTextChangedListener(new InputWatcher(this));
            clearButton.setOnClickListener(new ClearClickListener(this));
        }
    }

    final void saveInput(String newText) {

        // Without a network connection nothing is written, even though the edit only touches the
        // scene object.
        if (!NetworkUtils.isNetworkAvailable(OneKeyInfoActivity.this)) {
            toaster.showToast("网络未连接，请检查网络设置");
        } else if (1 == editType && StringUtils.isEmpty(newText)) {
            toaster.showToast("请输入联动名称");
        } else {
            // Any other edit type changes nothing and just finishes.
            if (1 == editType) {
                scene.name = newText;
            } else if (2 == editType) {
                scene.desc = newText;
            }

            // Nothing is persisted here; the change lives on the shared current-scene object.
            finish();
        }
    }

    private void readIntent() {
        Intent intent = getIntent();

        if (null != intent) {
            editType = intent.getIntExtra("scene_type", -1);
            scene = SceneManager.getInstance().getCurrentScene();
        }
    }

    /**
     * 显示输入栏
     */
    private void showInputField() {
        // Also covers readIntent finding no intent, which leaves editType at -1.
        if (-1 == editType || null == scene) {
            return;
        }

        switch (editType) {
        case 1:{
            inputEdit = (EditText)findViewById(R.id.rename_input);
            inputEdit.setVisibility(View.VISIBLE);

            titleBar.setBackTxt("联动名称");
            labelView.setText("联动名称:");
            inputEdit.setHint("联动名称");

            // Prefills the existing name, places the cursor after it and shows the clear button
            // only when there is text.
            if (null != scene.name && !scene.name.isEmpty()) {
                inputEdit.setText(scene.name);
                clearButton.setVisibility(View.VISIBLE);
                inputEdit.setSelection(scene.name.length());
            } else {
                clearButton.setVisibility(View.GONE);
            }
        }break;
        case 2:{
            inputEdit = (EditText)findViewById(R.id.rename_declare_input);
            inputEdit.setVisibility(View.VISIBLE);

            titleBar.setBackTxt("联动描述");
            labelView.setText("联动描述:");
            inputEdit.setHint("联动描述(可选)");

            // Same prefill rule as for the name, applied to the description field.
            if (null != scene.desc && !scene.desc.isEmpty()) {
                inputEdit.setText(scene.desc);
                clearButton.setVisibility(View.VISIBLE);
                inputEdit.setSelection(scene.desc.length());
            } else {
                clearButton.setVisibility(View.GONE);
            }
        }break;

        default:
            break;
        }
    }
}
