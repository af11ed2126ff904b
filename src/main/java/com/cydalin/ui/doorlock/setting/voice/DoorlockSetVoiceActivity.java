/*
 * Shows four selectable voice-prompt levels, marks the current one with an icon, and forwards a
 * tapped level to the presenter. On bind the icon for the presenter's current level is shown.
 * Admin verification is requested with code 1001 when lock info is missing and the lock supports a
 * password, and a non-OK result closes the screen. The presenter calls showVoiceLevel back to
 * preview a new level and to restore the old one on failure.
 */
package com.cydalin.ui.doorlock.setting.voice;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import app.base.BasePresenter;

import com.cydalin.common.util.ResourceUtils;
import com.cydalin.spotmau.R;
import com.cydalin.ui.base.PresenterActivity;
import com.cydalin.ui.view.CustomTitlebar;

/**
 * 语音提示
 */

public class DoorlockSetVoiceActivity extends PresenterActivity<IDoorlockSetVoicePresenter> implements View.OnClickListener, IDoorlockSetVoiceView {

    private CustomTitlebar titlebar;
    private LinearLayout level0Layout;
    private LinearLayout level1Layout;
    private LinearLayout level2Layout;
    private LinearLayout level3Layout;

    private ImageView level0Icon;
    private ImageView level1Icon;
    private ImageView level2Icon;
    private ImageView level3Icon;

    @Override
    protected DoorlockSetVoicePresenter createPresenter() {
        return new DoorlockSetVoicePresenter(getIntent());
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_doorlock_setvoice;
    }

    @Override
    public BasePresenter getPresenter() {
        return null;
    }

    @Override
    public void bindViews() {
        titlebar = (CustomTitlebar) findViewById(R.id.tb_dlockvoice_titlebar);
        titlebar.showBackAndTitle(ResourceUtils.getString(R.string.dlock_voice_hint));
        titlebar.setButtonOnClickCallback(new CustomTitlebar.ButtonClickCallback() {
            @Override
            public void onButtonClick(CustomTitlebar.ButtonType buttonType, View view) {
                if (buttonType == CustomTitlebar.ButtonType.LeftimgBtn) {
                    finish();
                }
            }
        });
        level0Layout = (LinearLayout) findViewById(R.id.ll_dlockvoice_level0);
        level0Layout.setOnClickListener(this);
        level1Layout = (LinearLayout) findViewById(R.id.ll_dlockvoice_level1);
        level1Layout.setOnClickListener(this);
        level2Layout = (LinearLayout) findViewById(R.id.ll_dlockvoice_level2);
        level2Layout.setOnClickListener(this);
        level3Layout = (LinearLayout) findViewById(R.id.ll_dlockvoice_level3);
        level3Layout.setOnClickListener(this);

        level0Icon = (ImageView) findViewById(R.id.iv_dlockvoice_level0);
        level1Icon = (ImageView) findViewById(R.id.iv_dlockvoice_level1);
        level2Icon = (ImageView) findViewById(R.id.iv_dlockvoice_level2);
        level3Icon = (ImageView) findViewById(R.id.iv_dlockvoice_level3);

        // The first marker comes from the presenter, which gives 2 when no lock status is known.
        showVoiceLevel(presenter.getVoiceLevel());

        if (!presenter.hasLockInfo() && presenter.isSupportPassword()) {
            // 验证管理员权限
            requestAdminVerify();
        }
    }

    private void requestAdminVerify() {
        presenter.startVerify(1001);
    }

    /**
     * Every icon is hidden first, so at most one is visible after showVoiceLevel.
     */
    private void hideAllLevels() {
        level0Icon.setVisibility(View.GONE);
        level1Icon.setVisibility(View.GONE);
        level2Icon.setVisibility(View.GONE);
        level3Icon.setVisibility(View.GONE);
    }

    @Override
    public void showVoiceLevel(int level) {
        hideAllLevels();
        switch (level) {
            case 0:
                level0Icon.setVisibility(View.VISIBLE);
                break;
            case 1:
                level1Icon.setVisibility(View.VISIBLE);
                break;
            case 2:
                level2Icon.setVisibility(View.VISIBLE);
                break;
            case 3:
                level3Icon.setVisibility(View.VISIBLE);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a failed or cancelled verification under code 1001 closes the screen; other results
        // are ignored.
        if (resultCode != RESULT_OK && requestCode == 1001) {
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        int voice;
        // Maps the tapped row to a level from 0 to 3. An unknown view falls back to the current
        // level, which setVoiceLevel then ignores as unchanged.
        switch (v.getId()) {
            case R.id.ll_dlockvoice_level0:
                voice = 0;
                break;
            case R.id.ll_dlockvoice_level1:
                voice = 1;
                break;
            case R.id.ll_dlockvoice_level2:
                voice = 2;
                break;
            case R.id.ll_dlockvoice_level3:
                voice = 3;
                break;
            default:
                voice = presenter.getVoiceLevel();
                break;
        }
        presenter.setVoiceLevel(voice);
    }
}
