/*
 * Collects a name for a new linkage scene and, once a non-blank name is entered, registers a fresh
 * ControlScene with the SceneManager singleton and moves on to IntelligentEditActivity.
 * BaseActivity setup runs through getLayoutId and initData. initData wires the title bar callback
 * and the confirm button, and onClick then handles the confirm tap.
 */
package com.cydalin.ehouse.ui.onekey.activity;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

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

/**
 * @brief 创建新智能联动界面
 */
public class CreateIntelligentActivity extends BaseActivity implements OnClickListener {

    private EditText nameInput;
    private Button confirmButton;
    private CustomTitlebar titleBar;

    /**
     * Used here only for toasts; it is created in initData, so onClick depends on initData having
     * run first.
     */
    private LoadingDialog toaster = null;

    @Override
    public int getLayoutId() {
        return R.layout.activity_create_intelligent;
    }

    @Override
    public BasePresenter getPresenter() {
        return null;
    }

    @Override
    public void initData() {
        toaster = new LoadingDialog(this);
        nameInput = (EditText)findViewById(R.id.create_intelligent_name);
        confirmButton = (Button)findViewById(R.id.create_intelligent_confirm);

        titleBar = (CustomTitlebar)findViewById(R.id.create_intelligent_title);
        titleBar.showBackOnly("添加新智能联动");
        // Title bar button taps go to CreateIntelligentTitleCallback rather than to this
        // activity's onClick.
        titleBar.setButtonOnClickCallback(new CreateIntelligentTitleCallback(this));

        confirmButton.setOnClickListener(this);
    }

    @Override
    public void initView() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        // Hides the soft keyboard using the clicked view's window token.
        case R.id.title_back_container:{
            InputMethodManager inputManager =
                    (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
        }break;
        case R.id.create_intelligent_confirm: {
            // Trimming makes a name of only spaces count as empty, e.g. "  " becomes "" and shows
            // the empty-name toast instead of creating a scene.
            String sceneName = nameInput.getText().toString().trim();
            if (StringUtils.isEmpty(sceneName)) {
                toaster.showToast(ResourceUtils.getString(R.string.onekey_name_empty));
            } else {
                // The two-argument constructor creates the scene without an icon, unlike the
                // one-key flow, which also passes an icon name.
                ControlScene scene = new ControlScene(SceneHelper.generateId(), sceneName);
                SceneManager.getInstance().addScene(scene);
                Intent intent = new Intent(this, IntelligentEditActivity.class);
                startActivity(intent);
                // Finishing removes the name form, so pressing back on the edit screen does not
                // return here.
                finish();
            }
        }break;

        default:
            break;
        }
    }
}
