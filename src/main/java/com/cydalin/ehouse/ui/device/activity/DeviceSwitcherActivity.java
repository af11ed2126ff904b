/*
 * Hosts a SwitcherFragment for one switch device and relays the fragment's commands to the title
 * bar. onCreate reads the intent after super.onCreate and puts the fragment into the ll_channels
 * container. The fragment reports back through onFragmentCommand: command 1 sets the signal icon
 * from a number string, and command 2 sets the back text. The more button opens a popup menu that
 * is built on first use. A RESULT_OK from a launched screen sends command 2 back to the fragment.
 */
package com.cydalin.ehouse.ui.device.activity;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;

import com.cydalin.base.BaseActivity;
import com.cydalin.base.BaseFragment;
import app.base.BasePresenter;
import com.cydalin.business.center.device.DeviceCenter;
import com.cydalin.common.util.Logger;
import com.cydalin.common.view.CustomTitlebar;
import com.cydalin.core.hal.bean.Device;
import com.cydalin.ehouse.R;
import com.cydalin.ehouse.ui.device.dialog.DialogFactory;
import com.cydalin.ehouse.ui.device.adapter.DeviceIconUtils;
import com.cydalin.ehouse.ui.device.fragment.FragmentCommandListener;
import com.cydalin.ehouse.ui.device.fragment.SwitcherFragment;
import com.cydalin.ehouse.ui.device.fragment.TestSwitchDialog;
import com.cydalin.ehouse.ui.settings.dialog.ItemMenuDialog;

public class DeviceSwitcherActivity extends BaseActivity implements FragmentCommandListener {
    private CustomTitlebar titleBar;
    private BaseFragment currentFragment;

    String deviceId;
    private boolean testMode = false;

    private ImageView statusIcon;
    private ImageView moreButton;
    ItemMenuDialog popupMenu;

    /**
     * Only type 0 is handled. Any other value does nothing and leaves currentFragment as it was.
     * The fragment receives the device id under the key deviceId.
     */
    private void showFragment(int fragmentType) {
        Bundle fragBundle = new Bundle();
        fragBundle.putString("deviceId", deviceId);

        switch (fragmentType) {
            case 0:
                currentFragment = new SwitcherFragment();
                currentFragment.setArguments(fragBundle);
                getFragmentManager().beginTransaction().replace(R.id.ll_channels, currentFragment).commit();
                break;
            default:
                break;
        }
    }

    /**
     * The menu is built once, with the device found on the first call, and later calls show that
     * same menu again.
     */
    private void showPopup(View popuParent) {
        Device device = DeviceCenter.getInstance().getDevice(deviceId);

        if (popupMenu == null) {
            popupMenu = DialogFactory.createPopupMenu(this, device,
                    new SwitcherPopupCallback(this, device), null);
        }
        popupMenu.show(popuParent, Gravity.RIGHT, -25);
    }

    /**
     * Integer.parseInt throws NumberFormatException for text that is not a number. The icon is
     * drawn on the moreButton view.
     */
    private void setIconState(String iconLevel) {
        int iconValue = Integer.parseInt(iconLevel);
        DeviceIconUtils.setSignalIcon(moreButton, iconValue);
    }

    private void setBackText(String backText) {
        titleBar.setBackTxt(backText);
    }

    @Override
    public void onFragmentCommand(int commandType, String extra) {
        Logger.debug("DeviceNameActivity", commandType + " : " + extra);
        switch (commandType) {
            case 1: {  //设置图标
                setIconState(extra);
            }
            break;
            case 2: {  //设置返回文本
                setBackText(extra);
            }
            break;
        }
    }

    /**
     * Shows a TestSwitchDialog under the tag testSwitchDialog, passing the given device id as an
     * argument.
     */
    final void showTestDialog(String deviceId) {
        TestSwitchDialog dialog = new TestSwitchDialog();
        Bundle dialogBundle = new Bundle();
        dialogBundle.putString("deviceId", deviceId);
        dialog.setArguments(dialogBundle);
        dialog.show(getFragmentManager(), "testSwitchDialog");
    }

    /**
     * Uses titleBar, so it must run after initData has bound it. In test mode the second right
     * icon is hidden.
     */
    private void readIntent() {
        Intent nowIntent = getIntent();
        deviceId = nowIntent.getStringExtra("deviceId");
        testMode = nowIntent.getBooleanExtra("istest", false);

        if (testMode) {
            titleBar.hideRightIcon2();
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_device_switch;
    }

    @Override
    public void initData() {
        titleBar = (CustomTitlebar) findViewById(R.id.device_switch_title_bar);
        titleBar.showBackWithIcons("开关", -1, R.drawable.more_icon_selector);
        titleBar.setLeft(R.drawable.room_icon);
        titleBar.setBackTxt("开关");
        titleBar.setTitleTxt("");
        titleBar.setButtonOnClickCallback(new SwitcherTitleBarCallback(this));

        statusIcon = (ImageView) findViewById(R.id.btnDeviceStatus);
        statusIcon.setBackgroundResource(R.drawable.signal_full);

        moreButton = (ImageView) findViewById(R.id.btnMore);
        moreButton.setOnClickListener(new SwitcherMoreClickListener(this));

    }

    @Override
    public BasePresenter getPresenter() {
        return null;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only the result code is checked, so any request that ends with RESULT_OK asks the
        // fragment to refresh the name.
        switch (resultCode) {
            case RESULT_OK: {
                //刷新名字
                currentFragment.sendCommand(2, "");
                break;
            }
        }
    }

    @Override
    public void onAttachFragment(Fragment fragment) {
        super.onAttachFragment(fragment);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The device id must be read before showFragment, because it goes into the fragment's
        // arguments.
        readIntent();
        showFragment(0);
    }
}
