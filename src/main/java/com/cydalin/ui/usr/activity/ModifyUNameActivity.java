/*
 * Edits either the user's nickname or password on one screen, using ModifyUserInfoPresenter.
 * setMode picks which input is visible and sets the title. The title bar's right text button calls
 * submit, which uses the same mode to send either the nickname or the three password fields to the
 * presenter.
 */
package com.cydalin.ui.usr.activity;

import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.cydalin.common.util.ResourceUtils;
import com.cydalin.spotmau.R;
import com.cydalin.ui.BaseActivity;
import com.cydalin.ui.controller.ModifyUserInfoPresenter;
import com.cydalin.ui.usr.adapter.CustomUserEditText;
import com.cydalin.ui.view.CustomTitlebar;

import app.base.BasePresenter;

/**
 * Des: 修改用户名，密码
 */
public class ModifyUNameActivity extends BaseActivity {

    private CustomTitlebar titlebar;

    private CustomUserEditText nicknameEdit;
    private LinearLayout pwdLayout;
    private CustomUserEditText oldPwdEdit;
    private CustomUserEditText newPwdEdit;
    private CustomUserEditText confirmPwdEdit;

    private ModifyUserInfoPresenter presenter;


    /**
     * Modes other than 0 and 1 send nothing; field text is passed as read, with no check here.
     */
    private void submit() {
        if(mode == 0){
            presenter.submitNickname(nicknameEdit.getText());
        }else if(1 == mode){
            presenter.changePassword(oldPwdEdit.getText(),newPwdEdit.getText(),confirmPwdEdit.getText());
        }
    }

    /**
     * 刷新用户昵称
     * @param nickname
     */
    public void setNickname(String nickname){
        nicknameEdit.setTextMsg(nickname);
    }

    /**
     * 0 修改用户昵称 1 修改登录密码
     */
    private int mode;
    /**
     * Stores the mode even when it is not 0 or 1; in that case visibility and title stay as they
     * were and submit does nothing. Until setMode is called, mode is 0, matching the nickname
     * title set in bindViews.
     */
    public void setMode(int mode){
        this.mode = mode;
        if(mode == 0){
            nicknameEdit.setVisibility(View.VISIBLE);
            pwdLayout.setVisibility(View.GONE);
            titlebar.setTitleTxt(ResourceUtils.getString(R.string.modify_nickname_title));
        }else if(1 == mode){
            nicknameEdit.setVisibility(View.GONE);
            pwdLayout.setVisibility(View.VISIBLE);
            titlebar.setTitleTxt(ResourceUtils.getString(R.string.modify_pwd_title));
        }
    }


    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Back closes the screen directly, since this screen has no earlier step to return to.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_modify_uname;
    }

    @Override
    public BasePresenter getPresenter() {
        return presenter;
    }

    @Override
    public void setUp() {
        presenter = new ModifyUserInfoPresenter(ModifyUNameActivity.this);
    }

    @Override
    public void bindViews() {
        pwdLayout = (LinearLayout) findViewById(R.id.ll_modifyupwd);
        titlebar = (CustomTitlebar) findViewById(R.id.tb_modifyuinfo_titlebar);
        // The initial title is the nickname title, which setMode replaces for mode 1.
        titlebar.showBackTitleAndRightText(ResourceUtils.getString(R.string.modify_nickname_title),
                ResourceUtils.getString(R.string.str_gobal_save));
        titlebar.setButtonOnClickCallback(new CustomTitlebar.ButtonClickCallback() {
            @Override
            public void onButtonClick(CustomTitlebar.ButtonType buttonID, View view) {
                switch (buttonID) {
                    case LeftimgBtn:
                        finish();
                        break;
                    case RighttvBtn:
                        submit();
                        break;
                    default:
                        break;
                }
            }
        });

        nicknameEdit = (CustomUserEditText) findViewById(R.id.et_modifyuname);
        oldPwdEdit = (CustomUserEditText) findViewById(R.id.et_modifyupwd_old);
        newPwdEdit = (CustomUserEditText) findViewById(R.id.et_modifyupwd_new);
        confirmPwdEdit = (CustomUserEditText) findViewById(R.id.et_modifyupwd_newagain);
    }
}
