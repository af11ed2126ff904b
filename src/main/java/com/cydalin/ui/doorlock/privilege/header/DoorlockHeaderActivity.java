/*
 * Hosts the screen for editing a door-lock user's unlock settings. It shows a title bar, an
 * embedded open-method fragment and an optional block with the bound user's details, all filled
 * from the presenter. bindViews first checks the intent. If the presenter has no adapter info, it
 * also starts the page for request 1001, and a cancelled result from that page closes this one.
 * Leaving the screen returns RESULT_OK only after the fragment has reported a result through its
 * callback.
 */
package com.cydalin.ui.doorlock.privilege.header;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.base.BasePresenter;
import com.cydalin.common.util.ResourceUtils;
import com.cydalin.core.images.ImageLoader;
import com.cydalin.core.images.options.ImageOptions;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.dev.door.bean.DLockAdapterInfo;
import com.cydalin.ui.base.PresenterActivity;
import com.cydalin.ui.doorlock.interfaces.ResultCallback;
import com.cydalin.ui.doorlock.privilege.method.DoorlockOpenMethodFragment;
import com.cydalin.ui.view.CustomTitlebar;
import com.cydalin.ui.view.SettingIconView;
import com.cydalin.ui.view.SettingItemView;

/**
 * 门锁授权密码编辑
 */
public class DoorlockHeaderActivity extends PresenterActivity<DoorlockHeaderPresenter> implements DoorlockHeaderView {
    /**
     * Taken from the fragment manager if one is already attached to the content container,
     * otherwise created in initTitlebarAndContent.
     */
    private DoorlockOpenMethodFragment methodFragment;
    /**
     * Set by the fragment's result callback and never cleared, so one result from the fragment
     * makes finishWithResult report RESULT_OK.
     */
    private boolean edited;

    @Override
    protected DoorlockHeaderPresenter createPresenter() {
        // The presenter is built from the launching intent, which its model reads.
        return new DoorlockHeaderPresenterImpl(getIntent());
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_doorlock_edit_header;
    }

    @Override
    public void onBackPressed() {
        // System back and the title bar's left button both end here, so the caller gets the edited
        // result whichever way the user leaves.
        finishWithResult();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a cancelled result for request 1001, the page opened from validateIntent, closes
        // this screen; any other code or result leaves it open.
        if (resultCode == Activity.RESULT_CANCELED) {
            if (requestCode == 1001) {
                finish();
            }
        }
    }

    /**
     * 带结果返回
     */
    private void finishWithResult() {
        // With no edit, setResult is never called, so the caller gets Android's default cancelled
        // result.
        if (edited) {
            setResult(Activity.RESULT_OK);
        }
        finish();
    }

    @Override
    public void bindViews() {
        // Returning right after finish keeps the views from being set up when the intent is
        // missing.
        if (!validateIntent()) {
            finish();
            return;
        }
        initTitlebarAndContent();
    }

    @Override
    public BasePresenter getPresenter() {
        return null;
    }

    private boolean validateIntent() {
        if (getIntent() == null) {
            return false;
        }
        // Missing adapter info does not fail validation: the page for request 1001 is started and
        // this method still returns true, so the content is built anyway.
        if (!presenter.hasAdapterInfo()) {
            presenter.openEditPage(1001);
        }
        return true;
    }

    private void initTitlebarAndContent() {
        CustomTitlebar titlebar = (CustomTitlebar) findViewById(R.id.tb_headeredit_title);
        // The title depends on isEditUser, which reads the head flag of the adapter info.
        if (presenter.isEditUser()) {
            titlebar.showBackAndTitle(ResourceUtils.getString(R.string.doorlock_edit_user));
        } else {
            titlebar.showBackAndTitle(ResourceUtils.getString(R.string.dlock_privil_edit_title));
        }
        titlebar.setButtonOnClickCallback(new CustomTitlebar.ButtonClickCallback() {
            @Override
            public void onButtonClick(CustomTitlebar.ButtonType type, View btn) {
                // Only the left image button is handled; any other button type does nothing.
                switch (type) {

                    case LeftimgBtn:
                        onBackPressed();
                        break;
                }
            }
        });
        FragmentManager fm = getSupportFragmentManager();
        methodFragment = (DoorlockOpenMethodFragment) fm.findFragmentById(R.id.fl_headeredit_content);
        // A new fragment is built only when this lookup returns null. Either way it gets the
        // callback that sets edited.
        if (methodFragment == null) {
            methodFragment = DoorlockOpenMethodFragment.newInstance(presenter.getAdapterInfo());
            FragmentTransaction ft = fm.beginTransaction();
            ft.add(R.id.fl_headeredit_content, methodFragment);
            ft.commit();
        }
        methodFragment.setResultCallback(new ResultCallback<DLockAdapterInfo>() {
            @Override
            public void onResult(int resultCode, DLockAdapterInfo result) {
                edited = true;
            }
        });
        // The back-locking title and item are always hidden on this screen.
        findViewById(R.id.tv_headeredit_backlocking_title).setVisibility(View.GONE);
        findViewById(R.id.siv_headeredit_backlocking).setVisibility(View.GONE);
        refreshHeaderInfo();
    }

    private void refreshHeaderInfo() {
        // The ID row is shown when either flag is true. For example, a head user with no binding
        // sees the ID row while the info block below stays hidden.
        findViewById(R.id.ll_headeredit_id).setVisibility(presenter.isEditUser() || presenter.isShowInfo() ? View.VISIBLE : View.GONE);
        if (presenter.isShowInfo()) {
            findViewById(R.id.ll_headeredit_info).setVisibility(View.VISIBLE);
            SettingItemView name_siv = (SettingItemView) findViewById(R.id.siv_headeredit_name);
            SettingItemView bin_siv = (SettingItemView) findViewById(R.id.siv_headeredit_bind);
            SettingIconView icon_siv = (SettingIconView) findViewById(R.id.siv_headeredit_icon);
            name_siv.getContentTextView().setText(presenter.getName());
            bin_siv.getContentTextView().setText(presenter.getBindInfo());

            // Placeholder, fallback and error all use the same default head image. The corner
            // radius comes from public_radius_full, and the options turn off the memory cache and
            // disk caching for this avatar.
            ImageOptions icon_options = new ImageOptions.Builder()
                    .placeholder(R.drawable.chcd_headimage_logged)
                    .fallback(R.drawable.chcd_headimage_logged)
                    .error(R.drawable.chcd_headimage_logged)
                    .radius(ResourceUtils.getDimensionPixelSize(R.dimen.public_radius_full))
                    .skipMemoryCache(true)
                    .cacheOnDisk(false)
                    .build();
            ImageLoader.load(this, presenter.getAvatarUrl(), icon_siv.getIvIcon(), icon_options);
        } else {
            findViewById(R.id.ll_headeredit_info).setVisibility(View.GONE);
        }

    }


}
