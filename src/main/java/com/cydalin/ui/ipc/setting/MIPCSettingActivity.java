/*
 * Hosts one IPC setting page for one device. The page number from 1 to 5 and the device id both
 * come from the intent. bindViews finishes unless the id resolves to a BaseIPC. It then titles the
 * bar for the page. Only when the content container is still empty does it add the matching
 * fragment, with the device id as its argument. Page numbers outside 1 to 5 leave the title null
 * and add no fragment.
 */
package com.cydalin.ui.ipc.setting;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import app.base.BasePresenter;

import com.cydalin.spotmau.R;
import com.cydalin.spotmau.coredev.devmgr.DeviceCenter;
import com.cydalin.spotmau.coredev.hal.DeviceBase;
import com.cydalin.spotmau.dev.ipc.BaseIPC;
import com.cydalin.ui.BaseActivity;
import com.cydalin.ui.ipc.setting.alarmsound.SoundSettingFragment;
import com.cydalin.ui.ipc.setting.camera.SetFragment;
import com.cydalin.ui.ipc.setting.g.VideoSettingFragment;
import com.cydalin.ui.ipc.setting.info.InfoFragment;
import com.cydalin.ui.ipc.setting.storage.StorageFragment;
import com.cydalin.ui.view.CustomTitlebar;

public class MIPCSettingActivity extends BaseActivity {

    /**
     * Resolved in readDeviceFromIntent. bindViews stops before any other work while this is null.
     */
    private BaseIPC device;

    /**
     * 1 info, 2 camera settings, 3 video, 4 sound, 5 storage: the same numbers IpcSettingAdapter
     * sends.
     */
    private int itemType;

    private String title;

    private CustomTitlebar titleBar;

    private boolean readDeviceFromIntent() {
        Intent intent = getIntent();
        if (intent != null) {

            String devId = intent.getStringExtra("device_id");
            // The page number is read before the id check and defaults to 1 when the extra is
            // missing.
            itemType = intent.getIntExtra("mdb_setting_item_type", 1);
            if (TextUtils.isEmpty(devId)) {
                return false;
            }
            DeviceBase dev = DeviceCenter.getInstance().getDevice(devId);
            if (dev != null) {
                if (dev instanceof BaseIPC) {
                    device = (BaseIPC) dev;
                    return true;
                }
            }
        }

        // Returns false for a null intent, an empty id, an id DeviceCenter does not know, or a
        // device that is not a BaseIPC.
        return false;
    }

    private void setupTitleBar() {

        // Any other number leaves title null, and the bar is shown with that null title.
        switch (itemType) {
            case 1:
                title = getString(R.string.onekey_edit_inf);
                break;
            case 2:
                title = getString(R.string.ipc_setting_set);
                break;
            case 3:
                title = getString(R.string.mdb_video_setting);
                break;
            case 4:
                title = getString(R.string.ipc_dev_voice);
                break;
            case 5:
                title = getString(R.string.mdb_dev_store);
                break;
            default:
                break;
        }

        titleBar = (CustomTitlebar) findViewById(R.id.title_bar);
        titleBar.showBackAndTitle(title);
        titleBar.setButtonOnClickCallback(new CustomTitlebar.ButtonClickCallback() {
            @Override
            public void onButtonClick(final CustomTitlebar.ButtonType buttonType, final View customView) {
                // Only the left image button closes the page; other button types are ignored.
                switch (buttonType) {
                    case LeftimgBtn:
                        finish();
                        break;
                    default:
                        break;
                }
            }
        });
    }

    @Override
    public void bindViews() {

        if (!readDeviceFromIntent()) {
            finish();
            return;
        }

        setupTitleBar();

        // After recreation the fragment manager has already restored the page into
        // fragment_content. Adding only when the container is empty keeps a second copy from being
        // stacked on it.
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.fragment_content);

        if (null == fragment) {
            switch (itemType) {
                case 1:
                    fragment = InfoFragment.newInstance();
                    break;
                case 2:
                    fragment = SetFragment.newInstance();
                    break;
                case 3:
                    fragment = VideoSettingFragment.newInstance();
                    break;
                case 4:
                    fragment = SoundSettingFragment.newInstance();
                    break;
                case 5:
                    fragment = StorageFragment.newInstance();
                    break;
                default:
                    break;
            }
            // An unknown page number leaves fragment null, so no transaction runs and the content
            // stays empty.
            if (fragment != null) {
                Bundle data = new Bundle();
                // Each page fragment receives only the device id under "device_id", taken from the
                // resolved device.
                data.putString("device_id", device.id);
                fragment.setArguments(data);

                FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
                fragmentTransaction.add(R.id.fragment_content, fragment);
                fragmentTransaction.commit();
            }
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_mipc_setting;
    }

    @Override
    public BasePresenter getPresenter() {
        return null;
    }
}
