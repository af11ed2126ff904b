/*
 * Entry screen that picks between two ways of adding an MDB device. onTouchMDB opens the
 * add-device guide through AppNavigator with permission handling. onNoTouchMDB opens the no-touch
 * Wi-Fi setting screen for the MDB category with from_type set to true. Both are public methods
 * taking a View, the shape used by a layout android:onClick handler.
 */
package com.cydalin.ui.device.scan.mdb;

import android.view.View;

import app.base.BasePresenter;

import com.cydalin.spotmau.R;
import com.cydalin.spotmau.coredev.hal.CategoryType;
import com.cydalin.ui.AppNavigator;
import com.cydalin.ui.BaseActivity;
import com.cydalin.ui.view.CustomTitlebar;

public class AddMdbSelectActivity extends BaseActivity {
    @Override
    public int getLayoutId() {
        return R.layout.mdb_add_select_activity;
    }

    @Override
    public BasePresenter getPresenter() {
        return null;
    }


    public void onTouchMDB(View view) {
        AppNavigator.openMadAddDevGuideWithPermission(this , CategoryType.MDB);
    }

    private void openNoTouchSetting(){
        // Passes null as the device and true for the add flow, so the setting screen shows its
        // second hint and the QR screen starts its device search.
        AppNavigator.openMdbNoTouchSetting(this,null,CategoryType.MDB.id,true);
    }
    public void onNoTouchMDB(View view) {
        openNoTouchSetting();
    }

    @Override
    public void bindViews() {
        CustomTitlebar mTitlebar = (CustomTitlebar) findViewById(R.id.title_bar);
        mTitlebar.showBackAndTitle(getString(R.string.mdb_add_select_title));
        mTitlebar.setButtonOnClickCallback(new CustomTitlebar.ButtonClickCallback() {
            @Override
            public void onButtonClick(CustomTitlebar.ButtonType buttontype, View view) {
                switch (buttontype) {
                    case LeftimgBtn:
                        finish();
                        break;
                }
            }
        });
    }
}
