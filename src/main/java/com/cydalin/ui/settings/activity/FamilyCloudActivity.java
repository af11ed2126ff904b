/*
 * Shows cloud storage details for the devices of category MDB. A Long from the family manager is
 * displayed as megabytes, and the devices' cloud profiles fill a RecyclerView. With no such
 * devices, or when the profile request fails or returns nothing, showEmptyState hides the details
 * and shows a button that opens a mini program. Both loads start from bindViews and run
 * independently, and only the profile load shows a loading indicator.
 */
package com.cydalin.ui.settings.activity;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.OrientationHelper;
import androidx.recyclerview.widget.RecyclerView;

import app.base.BasePresenter;
import app.component.AppServices;
import com.cydalin.common.ResultCallback;
import com.cydalin.common.util.ResourceUtils;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.coredev.cloud.bean.CloudStorageInfo;
import com.cydalin.spotmau.coredev.command2.CoreFactory;
import com.cydalin.spotmau.coredev.devmgr.DeviceCenter;
import com.cydalin.spotmau.coredev.hal.CategoryType;
import com.cydalin.spotmau.coredev.hal.DeviceBase;
import com.cydalin.spotmau.thirdparty.miniprogram.MiniProgramLauncher;
import com.cydalin.ui.BaseActivity;
import com.cydalin.ui.device.view.AddDeviceView;
import com.cydalin.ui.family.apply.FamilyCloudAdapter;
import com.cydalin.ui.view.CustomTitlebar;
import com.cydalin.ui.view.SettingItemView;

import java.util.ArrayList;
import java.util.List;

/**
 * 家庭-设置-云存储
 */
public class FamilyCloudActivity extends BaseActivity {
    private TextView hintText;
    private AddDeviceView emptyView;
    private SettingItemView memorySetting;
    private RecyclerView recyclerView;
    private FamilyCloudAdapter cloudAdapter;
    @Override
    public int getLayoutId() {
        return R.layout.activity_family_cloud;
    }

    @Override
    public BasePresenter getPresenter() {
        return null;
    }

    @Override
    public void bindViews() {
        CustomTitlebar titlebar = (CustomTitlebar) findViewById(R.id.tb_family_cloud_titlebar);
        titlebar.showBackAndTitle(ResourceUtils.getString(R.string.family_cloud_title));
        titlebar.setButtonOnClickCallback(new CustomTitlebar.ButtonClickCallback() {
            @Override
            public void onButtonClick(CustomTitlebar.ButtonType buttonType, View v) {
                // Only the back arrow is handled; other title bar buttons do nothing.
                switch (buttonType) {
                    case LeftimgBtn:
                        finish();
                        break;
                    default:
                        break;
                }
            }
        });

        emptyView = (AddDeviceView) findViewById(R.id.ll_family_cloud_empty);
        emptyView.setButtonText(R.string.family_cloud_buy_btn);
        // This button only appears once showEmptyState makes it visible.
        emptyView.getAddButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                MiniProgramLauncher.launchMiniProgram(FamilyCloudActivity.this);
            }
        });
        hintText = (TextView) findViewById(R.id.tv_family_cloud_hint);
        memorySetting = (SettingItemView) findViewById(R.id.siv_family_cloud_memory);
        recyclerView = (RecyclerView) findViewById(R.id.rv_family_cloud_list);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this, OrientationHelper.VERTICAL, false);
        cloudAdapter = new FamilyCloudAdapter();
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setAdapter(cloudAdapter);
        loadCloudMemory();
        loadCloudStorageInfo();
    }

    private void loadCloudStorageInfo() {
        List<DeviceBase> devices = DeviceCenter.getInstance().getDevicesByCategory(CategoryType.MDB);
        // With no MDB devices no request is sent and the screen goes straight to the empty state.
        if (devices == null || devices.isEmpty()) {
            showEmptyState();
            return;
        }
        showLoading(ResourceUtils.getString(R.string.family_cloud_loading));
        StringBuilder builder = new StringBuilder();
        // Joins the device ids with commas and no trailing comma, e.g. ids 12, 34 and 56 give
        // "12,34,56", and a single device gives just its id.
        for (int i = 0; i < devices.size(); i++) {
            if (i == devices.size() - 1) {
                builder.append(devices.get(i).id);
            } else {
                builder.append(devices.get(i).id);
                builder.append(",");
            }
        }
        CoreFactory.getCloudApi().getDeviceProfile(builder.toString(), new ResultCallback<ArrayList<CloudStorageInfo>>() {
            @Override
            public void onResultCallback(int status, ArrayList<CloudStorageInfo> cloudStorageInfoList) {
                dismissLoading();
                // A non-200 status, a null list and an empty list are all treated as failure: a
                // message is shown and the details are replaced by the empty state.
                if (status == 200 && cloudStorageInfoList != null && !cloudStorageInfoList.isEmpty()) {
                    cloudAdapter.setDevices(cloudStorageInfoList);
                } else {
                    showMessage("获取设备云存储信息失败");
                    showEmptyState();
                }
            }
        });
    }

    private void loadCloudMemory() {
        AppServices.getFamilyManager().getServerTime(new ResultCallback<Long>() {
            @Override
            public void onResultCallback(int i, Long aLong) {
                // Integer-divides the value by 1024 twice and appends "M", e.g. 5,242,880 gives
                // "5M" and anything under 1,048,576 gives "0M"; a non-200 status also shows "0M".
                if (200 == i) {
                    memorySetting.getContentTextView().setText((aLong / 1024 / 1024) + "M");
                } else {
                    memorySetting.getContentTextView().setText("0M");
                }
            }
        });
    }

    private void showEmptyState() {
        // Hides the value row, hint and list, and shows the empty view together with its button.
        emptyView.setVisibility(View.VISIBLE);
        memorySetting.setVisibility(View.GONE);
        hintText.setVisibility(View.GONE);
        recyclerView.setVisibility(View.GONE);
        emptyView.setAddBtnVisibility(View.VISIBLE);
    }
}
