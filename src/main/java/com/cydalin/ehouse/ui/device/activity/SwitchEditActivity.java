/*
 * Hosts the rename screen for a device's switch. onCreate reads the deviceId extra and places a
 * SwitchNameFragment, carrying that id as an argument, into the container. The title bar's right
 * button asks that fragment to save, and the fragment's onFragmentChange calls change the button's
 * text colour.
 */
package com.cydalin.ehouse.ui.device.activity;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.os.Bundle;
import android.widget.ImageView;

import com.cydalin.base.BaseActivity;
import com.cydalin.base.BaseFragment;
import app.base.BasePresenter;
import com.cydalin.common.util.Logger;
import com.cydalin.common.view.CustomTitlebar;
import com.cydalin.ehouse.R;
import com.cydalin.ehouse.ui.device.fragment.OnFragmentChangeListener;
import com.cydalin.ehouse.ui.device.fragment.SwitchNameFragment;

/**
 * 回路命名
 */
@SuppressLint("ResourceAsColor")
public class SwitchEditActivity extends BaseActivity implements
        OnFragmentChangeListener {

    private CustomTitlebar titleBar;

    BaseFragment currentFragment;

    private ImageView backGroundImageView;

    private String deviceId;




    @Override
    public int getLayoutId() {
        return R.layout.dev_activity_switch_edit;
    }

    /**
     * Only index 0 builds a fragment; any other index leaves currentFragment as it was. replace()
     * swaps out whatever fragment the container already holds.
     */
    private void showFragment(int currentIndex) {
        Bundle bundle = new Bundle();
        bundle.putString("deviceId", deviceId);
        switch (currentIndex) {
            case 0:
                currentFragment = new SwitchNameFragment();
                currentFragment.setArguments(bundle);
                getFragmentManager().beginTransaction()
                        .replace(R.id.dev_switch_activity_container, currentFragment)
                        .commit();
                break;
            default:
                break;
        }
    }


    private void readDeviceId() {
        deviceId = getIntent().getStringExtra("deviceId");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // deviceId must be read before showFragment so the bundle carries it; a missing extra
        // gives the fragment a null id.
        readDeviceId();
        showFragment(0);

    }



    @Override
    public void initData() {
        titleBar = (CustomTitlebar) findViewById(R.id.dev_switch_edit_title);

        titleBar.showBackAndRightText("修改名称", "完成");
        titleBar.setLeft(R.drawable.common_title_btn_back);
        titleBar.setRightTxtColor(getResources().getColor(R.color.color_353535));
        titleBar.setButtonOnClickCallback(new CustomTitlebar.ButtonOnClickCallback() {

            @Override
            public void leftBtnOnClick() {
                SwitchEditActivity.this.finish();

            }

            @Override
            public void rightBtnOnClick() {
                // The instanceof check also covers a currentFragment that is still null, in which
                // case nothing is saved.
                if (currentFragment instanceof SwitchNameFragment) {
                    ((SwitchNameFragment) currentFragment).saveSwitchInfo();
                }

            }

        });
        backGroundImageView = (ImageView) findViewById(R.id.dev_switch_bg);
        backGroundImageView
                .setBackgroundResource(R.drawable.dev_switch_toggle_5_on);

    }

    @Override
    public void onFragmentChange(int type, String value) {
        Logger.d("SwitchEditActivity", type + " : " + value);
        // Only types 3 and 4 change the right text colour, to color_333333 and color_BBBBBB
        // respectively; other types are only logged.
        switch (type) {
            case 3:
                titleBar.setRightTxtColor(getResources().getColor(R.color.color_333333));
                break;
            case 4:
                titleBar.setRightTxtColor(getResources().getColor(R.color.color_BBBBBB));
                break;
            default:
                break;
        }
    }

    @Override
    public void onAttachFragment(Fragment fragment) {

        super.onAttachFragment(fragment);
    }


    @Override
    public BasePresenter getPresenter() {
        return null;
    }
}
