/*
 * Shows one zone as two fragments, a device list and a detail pane, both given the location id
 * from the launching intent. onCreate finishes with a toast when the id is missing. Otherwise it
 * adds each fragment only if the fragment manager does not already hold one in that container, so
 * a recreated activity does not add a second copy. In landscape the detail container is hidden,
 * and back then asks for portrait instead of leaving the screen.
 */
package com.cydalin.ui.zone.activiy;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;

import app.base.BasePresenter;
import com.cydalin.common.util.Logger;
import com.cydalin.common.view.ToastUtil;
import com.cydalin.spotmau.R;
import com.cydalin.ui.BaseSpotmauActivity;
import com.cydalin.ui.zone.fragment.ZoneDetailFragment;
import com.cydalin.ui.zone.fragment.ZoneDeviceListFragment;

/**
 * 区域页面：设备列表与区域详情
 *
 * @see ZoneDeviceListFragment
 * @see ZoneDetailFragment
 */

public class ZoneActivity extends BaseSpotmauActivity{
    private FrameLayout container;
    /**
     * -1 marks a launch with no location id.
     */
    private int locationId;

    private FragmentManager fragmentManager;
    private ZoneDeviceListFragment deviceListFragment;
    private ZoneDetailFragment detailFragment;

    /**从传递过来的Intent中取出locationId参数*/
    private void loadLocationId(){
        // The id is read under the extra key "key_location_info", with -1 as the default when the
        // extra is absent.
        locationId = getIntent().getIntExtra("key_location_info",-1);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        fragmentManager = getFragmentManager();
        loadLocationId();
        if (locationId == -1){
            finish();
            ToastUtil.show(this,R.string.load_zone_failed);
        }else {
            initDeviceFragment();
            initDetailFragment();
        }
    }

    /**初始化设备列表Fragment*/
    private void initDeviceFragment(){
        if (fragmentManager == null) return;
        try {
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            if (deviceListFragment == null){
                // Looks for a fragment already held in the container, such as one restored after
                // recreation, before creating a new one.
                deviceListFragment = (ZoneDeviceListFragment) fragmentManager.findFragmentById(R.id.fl_zone_detail_device_list);
            }
            if (deviceListFragment == null){
                deviceListFragment = ZoneDeviceListFragment.newInstance(locationId);
                transaction.add(R.id.fl_zone_detail_device_list,deviceListFragment);
            }
            // commitAllowingStateLoss lets the commit go ahead even if the activity's state was
            // already saved, accepting that the change may be lost on restore.
            transaction.commitAllowingStateLoss();
        }catch (Exception e){
            Logger.error("ZoneActivity", "fail to init devs fragment:" + Log.getStackTraceString(e));
        }

    }

    /**初始化区域详情Fragment*/
    private void initDetailFragment(){
        if (fragmentManager == null) return;
        try {
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            if (detailFragment == null){
                detailFragment = (ZoneDetailFragment) fragmentManager.findFragmentById(R.id.fl_zone_detail_container);
            }
            if (detailFragment == null){
                // The detail fragment gets the id as argument "zone_id", while the device list
                // gets it through newInstance.
                detailFragment = new ZoneDetailFragment();
                Bundle bundle = new Bundle();
                bundle.putInt("zone_id",locationId);
                detailFragment.setArguments(bundle);

                transaction.add(R.id.fl_zone_detail_container,detailFragment);
            }
            transaction.commitAllowingStateLoss();
        }catch (Exception e){
            Logger.error("ZoneActivity", "fail to init devs fragment:" + Log.getStackTraceString(e));
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_zone;
    }

    @Override
    public void initView() {
        // container is the detail frame; its visibility is what onBackPressed reads to tell the
        // full-screen landscape view from the normal one.
        container = (FrameLayout)findViewById(R.id.fl_zone_detail_container);
    }

    @Override
    public BasePresenter createPresenter() {
        return null;
    }

    @Override
    public void onBackPressed() {
        // In full-screen landscape, back requests portrait instead of closing; once the container
        // is visible again, back closes the activity.
        if (container.getVisibility() == View.GONE){//全屏
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }else {
            super.onBackPressed();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Landscape hides the detail pane so the device-list container has the screen; any other
        // orientation shows it again.
        if (Configuration.ORIENTATION_LANDSCAPE == newConfig.orientation){
            container.setVisibility(View.GONE);
        }else {
            container.setVisibility(View.VISIBLE);
        }
    }
}
