/*
 * Shows the bound user and the unlock methods of the door lock entry held by DoorLockManager,
 * without editing them. bindViews finishes the page when loadData fails, and otherwise
 * initTitleBar fills the bind rows and the avatar and adds the method fragment. When DeviceCenter
 * has no record of the device, loadData also opens another screen with request code 1001, and a
 * cancel from it closes this page. Device state and status go to the fragment once it is added,
 * and back-locking stays hidden because isBackLockingSupported returns false.
 */
package com.cydalin.ui.smartDoor.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.cydalin.common.log.SpLogger;
import com.cydalin.common.util.ResourceUtils;
import com.cydalin.core.images.ImageLoader;
import com.cydalin.core.images.options.ImageOptions;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.coredev.devmgr.DeviceCenter;
import com.cydalin.spotmau.coredev.hal.DeviceConnectState;
import com.cydalin.spotmau.dev.door.bean.DLockAdapterInfo;
import com.cydalin.spotmau.dev.smartdoor.DoorLockManager;
import com.cydalin.spotmau.dev.lock.model.LockStatus;
import com.cydalin.ui.AppNavigator;
import com.cydalin.ui.smartdoor.fragment.DoorOpenMethodFragment;
import com.cydalin.ui.view.CustomTitlebar;
import com.cydalin.ui.view.SettingIconView;
import com.cydalin.ui.view.SettingItemView;

import app.base.BasePresenter;

public class SmartDoorHeaderActivity extends DeviceBaseActivity {

    private SmartDoorHeaderActivity activity = this;
    private SettingItemView backLockingItem;
    private DoorOpenMethodFragment contentFragment;
    private DLockAdapterInfo deviceInfo;
    /**
     * Decides whether leaving the page reports RESULT_OK to the caller.
     */
    private boolean backLockingEnabled;

    @Override
    public void bindViews() {
        // A missing intent or missing lock info closes the page before any view is touched.
        if (!loadData()) {
            finish();
            return;
        }

        initTitleBar();
    }

    @Override
    public BasePresenter getPresenter() {
        return null;
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_doorlock_edit_header;
    }

    /**
     * RESULT_OK is set only when back locking is on; otherwise the page closes with its default
     * result.
     */
    private void exitPage() {
        if (backLockingEnabled) {
            setResult(RESULT_OK);
        }
        finish();
    }

    private boolean loadData() {
        if (getIntent() == null) {
            return false;
        }

        // The page keeps loading after opening this screen, and onActivityResult closes it if that
        // screen returns RESULT_CANCELED.
        if (DeviceCenter.getInstance().getDeviceInfo(device.id) == null) {
            openPrivilegeEdit(1001);
        }

        deviceInfo = DoorLockManager.getInstance().getAdapterInfo();
        // A null result is logged and returned as false, which makes bindViews finish.
        if (deviceInfo == null) {
            SpLogger.logError("SmartDoorHeaderActivity", "info null err !!!");
            return false;
        }

        return true;
    }

    private void initTitleBar() {
        CustomTitlebar titleBar = (CustomTitlebar) findViewById(R.id.tb_headeredit_title);
        titleBar.showBackAndTitle(ResourceUtils.getString(R.string.dlock_privil_edit_title));
        titleBar.setButtonOnClickCallback(new CustomTitlebar.ButtonClickCallback() {
            @Override
            public void onButtonClick(CustomTitlebar.ButtonType type, View view) {
                switch (type) {
                    case LeftimgBtn:
                        onBackPressed();
                        break;
                }
            }
        });

        initBindInfo();
        FragmentManager fm = this.getSupportFragmentManager();
        // Reuses a fragment restored by the FragmentManager, so re-creating the activity does not
        // add a second one.
        contentFragment = (DoorOpenMethodFragment) fm.findFragmentById(R.id.fl_headeredit_content);
        if (contentFragment == null) {
            contentFragment = DoorOpenMethodFragment.newInstance(deviceInfo);
            FragmentTransaction ft = fm.beginTransaction();
            ft.add(R.id.fl_headeredit_content, contentFragment);
            ft.commit();
        }

        // Both the title and the switch row are hidden because the support check returns false, so
        // setBackLocking only runs if that check changes.
        findViewById(R.id.tv_headeredit_backlocking_title).setVisibility(isBackLockingSupported() ? View.VISIBLE : View.GONE);
        backLockingItem = (SettingItemView) findViewById(R.id.siv_headeredit_backlocking);
        if (!isBackLockingSupported()) {
            backLockingItem.setVisibility(View.GONE);
        } else {
            setBackLocking(deviceInfo.base.backLocking);
        }
    }

    private boolean isBackLockingSupported() {
        return false;
    }

    private void initBindInfo() {
        View bindIdLayout = findViewById(R.id.ll_headeredit_id);
        bindIdLayout.setVisibility(View.VISIBLE);
        View bindInfoLayout = findViewById(R.id.ll_headeredit_info);
        bindInfoLayout.setVisibility(View.VISIBLE);
        SettingItemView bindNameView = (SettingItemView) findViewById(R.id.siv_headeredit_name);
        SettingItemView bindInfoView = (SettingItemView) findViewById(R.id.siv_headeredit_bind);
        SettingIconView bindIconView = (SettingIconView) findViewById(R.id.siv_headeredit_icon);

        // With a name, the name row shows it and the bind row adds the phone, or else the email,
        // in brackets, such as "N(555)". Without a name, both rows show the phone, or the email
        // when there is no phone.
        if (!TextUtils.isEmpty(deviceInfo.bind.bind_name)) {
            bindNameView.getContentTextView().setText(deviceInfo.bind.bind_name);
            StringBuffer bindInfo = new StringBuffer();
            bindInfo.append(deviceInfo.bind.bind_name);
            if (!TextUtils.isEmpty(deviceInfo.bind.bind_phone)) {
                bindInfo.append("(");
                bindInfo.append(deviceInfo.bind.bind_phone);
                bindInfo.append(")");
            } else if (!TextUtils.isEmpty(deviceInfo.bind.bind_email)) {
                bindInfo.append("(");
                bindInfo.append(deviceInfo.bind.bind_email);
                bindInfo.append(")");
            }
            bindInfoView.getContentTextView().setText(bindInfo);
        } else if (!TextUtils.isEmpty(deviceInfo.bind.bind_phone)) {
            bindNameView.getContentTextView().setText(deviceInfo.bind.bind_phone);
            bindInfoView.getContentTextView().setText(deviceInfo.bind.bind_phone);
        } else {
            bindNameView.getContentTextView().setText(deviceInfo.bind.bind_email);
            bindInfoView.getContentTextView().setText(deviceInfo.bind.bind_email);
        }

        ImageOptions options = new ImageOptions.Builder()
                .placeholder(R.drawable.chcd_headimage_logged)
                .fallback(R.drawable.chcd_headimage_logged)
                .error(R.drawable.chcd_headimage_logged)
                .radius(ResourceUtils.getDimen(R.dimen.public_radius_full))
                .build();
        // The avatar is drawn with full rounding, and the placeholder drawable covers loading, a
        // missing value and errors.
        ImageLoader.loadImage(this, deviceInfo.bind.bind_avatar, bindIconView.getIvIcon(), options);
    }

    private void setBackLocking(boolean backLocking) {
        // Clears the row's loading state before setting the switch to the given value.
        backLockingItem.stopLoading();
        backLockingItem.getSwitchToggleButton().setChecked(backLocking);
    }

    private void openPrivilegeEdit(int requestCode) {
        // The request code is passed through so onActivityResult can match the answer.
        AppNavigator.openVisitorCloudFiltered(activity, device.id, requestCode);
    }

    @Override
    public void onDeviceStateChanged(DeviceConnectState state) {
        if (contentFragment != null && contentFragment.isAdded()) {
            contentFragment.onDeviceStateChanged(state);
        }
    }

    @Override
    public void onRealTimeStatusUpdated(LockStatus status) {
        if (contentFragment != null && contentFragment.isAdded()) {
            contentFragment.onDeviceStatusChanged(status);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        SpLogger.logDebug("SmartDoorHeaderActivity", "requestCode == " + requestCode
        + ",resultCode == " + resultCode + ",intent == " + (data != null));

        // Only request code 1001 is handled, and it closes the page only on RESULT_CANCELED.
        switch (requestCode) {
            case 1001:
                if (resultCode == RESULT_CANCELED) {
                    finish();
                }
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Goes through exitPage so the back-locking result rule also applies to the back key.
        exitPage();
    }

}
