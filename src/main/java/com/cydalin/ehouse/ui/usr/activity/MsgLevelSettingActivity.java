/*
 * Lets the user pick an alert level of 10, 3 or 2, shown as one selected bullet among the rows, or
 * open the custom alert page. The starting level comes from the intent extra. When that extra is
 * missing (-1), the level is also fetched from the server through LoadLevelCallback. Picking a
 * level sends a setUserExtendsInfo request, with a SaveLevelCallback that holds the chosen level.
 * setResultLevel builds the RESULT_OK intent that the message box page reads under request code
 * 1000. selectLevelIcon redraws the bullets for a given level.
 */
package com.cydalin.ehouse.ui.usr.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.cydalin.base.BaseActivity;
import app.base.BasePresenter;
import com.cydalin.business.user.UserManager;
import com.cydalin.business.user.bean.EGetUserExtendsInfoReq;
import com.cydalin.business.user.bean.ESetUserExtendInfoReq;
import com.cydalin.common.view.CustomTitlebar;
import com.cydalin.ehouse.R;

/**
 * <p>提醒级别设置
 */
public class MsgLevelSettingActivity extends BaseActivity implements View.OnClickListener {

    private CustomTitlebar titlebar;
    private RelativeLayout levelTenLayout;
    private RelativeLayout levelThreeLayout;
    private RelativeLayout levelTwoLayout;
    private RelativeLayout customLayout;
    private ImageView levelTenIcon;
    private ImageView levelThreeIcon;
    private ImageView levelTwoIcon;
    private ImageView levelFourIcon;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // selectLevelIcon runs inside loadLevel, so the icon views must already be bound by
        // initData when this is called.
        loadLevel();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_msg_box_alert_level;
    }

    @Override
    public void initData() {
        titlebar = (CustomTitlebar) findViewById(R.id.level_setting_titlebar);
        titlebar.showBackOnly(getString(R.string.message_alert_level_settings));
        titlebar.setButtonOnClickCallback(new LevelBackListener(this));
        levelTenLayout = (RelativeLayout) findViewById(R.id.level_layout_ten);
        levelTenLayout.setOnClickListener(this);
        levelThreeLayout = (RelativeLayout) findViewById(R.id.level_layout_three);
        levelThreeLayout.setOnClickListener(this);
        levelTwoLayout = (RelativeLayout) findViewById(R.id.level_layout_two);
        levelTwoLayout.setOnClickListener(this);
        customLayout = (RelativeLayout) findViewById(R.id.level_layout_custom);
        customLayout.setOnClickListener(this);

        levelTenIcon = (ImageView) findViewById(R.id.settings_icon_ten);
        levelThreeIcon = (ImageView) findViewById(R.id.settings_icon_three);
        levelTwoIcon = (ImageView) findViewById(R.id.settings_icon_two);
        levelFourIcon = (ImageView) findViewById(R.id.settings_icon_four);
    }

    @Override
    public BasePresenter getPresenter() {
        return null;
    }

    @Override
    public void onClick(View v) {
        // The starting value 3 is used only by the default branch, so a click from an unexpected
        // view saves level 3.
        int flag = 3;
        switch (v.getId()) {
            case R.id.level_layout_ten:
                flag = 10;
                saveAlertLevel(flag);
                break;
            case R.id.level_layout_three:
                flag = 3;
                // 保存提醒级别
                saveAlertLevel(flag);
                break;
            case R.id.level_layout_two:
                flag = 2;
                // 保存提醒级别
                saveAlertLevel(flag);
                break;
            // The custom row saves nothing; it only opens the custom page.
            case R.id.level_layout_custom:
                openCustomAlert();
                break;
            default:
                saveAlertLevel(flag);
                break;
        }
    }

    /**
     * 保存级别设置至服务器
     */
    private void saveAlertLevel(final int alertLevel) {
        // Every tap sends a request, even when the tapped level is already selected.
        showMessage(getString(R.string.common_messagebox_saving));
        ESetUserExtendInfoReq req = new ESetUserExtendInfoReq();
        // 传递当前的提醒级别值至服务器
        req.msg_alert_level = alertLevel;

        // The chosen level goes to SaveLevelCallback together with this activity.
        UserManager.getInstance().request("setUserExtendsInfo", req,
                new SaveLevelCallback(this, alertLevel));
    }

    /**
     * 设置要返回给上个页面的结果
     */
    final void setResultLevel(int alertLevel) {
        //传递当前的Level值到上一个页面，由页面自己去决定更新界面的哪些文本域
        Intent data = new Intent();
        // This key is the one MsgBoxSettingActivity reads in onActivityResult. It reads it only
        // when the result code is RESULT_OK.
        data.putExtra("key_msgbox_alert_level", alertLevel);
        setResult(RESULT_OK, data);
    }

    /**
     * 根据级别，选择图标
     */
    final void selectLevelIcon(int level) {
        // Exactly one bullet is set and the others are cleared with resource 0. levelFourIcon is
        // cleared in every case. Any level other than 10, 3 or 2, including -1, selects the
        // level-3 bullet.
        switch (level) {
            case 10:
                levelFourIcon.setImageResource(0);
                levelTenIcon.setImageResource(R.drawable.bullets_on);
                levelThreeIcon.setImageResource(0);
                levelTwoIcon.setImageResource(0);
                break;
            case 3:
                levelThreeIcon.setImageResource(R.drawable.bullets_on);
                levelTenIcon.setImageResource(0);
                levelTwoIcon.setImageResource(0);
                levelFourIcon.setImageResource(0);
                break;
            case 2:
                levelTwoIcon.setImageResource(R.drawable.bullets_on);
                levelTenIcon.setImageResource(0);
                levelThreeIcon.setImageResource(0);
                levelFourIcon.setImageResource(0);
                break;
            default:
                levelThreeIcon.setImageResource(R.drawable.bullets_on);
                levelTenIcon.setImageResource(0);
                levelTwoIcon.setImageResource(0);
                levelFourIcon.setImageResource(0);
        }
    }

    private void loadLevel() {
        // If there is no intent, level stays 0, which is not -1. So no server fetch is made, and
        // the level-3 bullet is shown.
        int level = 0;
        Intent intent = getIntent();
        if (intent != null) {
            level = intent.getIntExtra("key_msgbox_alert_level", -1);
        }

        // 如果前一个页面没有传递过来有效的值，就需要再次获取服务器的信息
        if (level == -1) {
            // The bullets are still drawn at once below; a level of -1 shows the level-3 bullet.
            fetchUserInfo();
        }
        // 根据得到提醒级别，更新单选按钮选择状态
        selectLevelIcon(level);
    }

    /**
     * 跳转到自定义提醒页面
     */
    private void openCustomAlert() {
        // Started without asking for a result, so this page's own result is unaffected.
        Intent intent = new Intent(this, MsgAlertCustomSettingActivity.class);
        startActivity(intent);
    }

    /**
     * 获取服务器中的提醒级别
     */
    private void fetchUserInfo() {
        showMessage(getString(R.string.common_messagebox_loading));
        EGetUserExtendsInfoReq req = new EGetUserExtendsInfoReq();

        // LoadLevelCallback gets this activity to apply the server's reply.
        UserManager.getInstance().request("getUserExtendsInfo", req, new LoadLevelCallback(this));
    }
}
