/*
 * Lists all of the family's zones and lets a family head open the zone-creation screen. The list
 * is reloaded from the family device service in onStart, so it refreshes whenever the screen
 * becomes visible again. It is also reloaded on each zone or device event from the shared listener
 * manager. The add icon in the title bar is shown for a family head and hidden for others at each
 * start, and a failed-message event shows it again.
 */
package com.cydalin.ui.group.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.base.BasePresenter;
import app.component.AppServices;
import com.cydalin.business.factory.FamilyIntegrateManager;
import com.cydalin.business.device.listener.DeviceEventListener;
import com.cydalin.business.device.listener.DeviceListenerManager;
import com.cydalin.business.device.listener.NoOpFamilyListener;
import com.cydalin.common.util.ResourceUtils;
import com.cydalin.smessage.bean.SMessage;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.zone.bean.ZoneGroup;
import com.cydalin.spotmau.family.storage.FamilyStorage;
import com.cydalin.ui.BaseActivity;
import com.cydalin.ui.view.CustomTitlebar;
import com.cydalin.ui.zone.adapter.ZoneManageAdapter;

import java.util.List;

/**
 * 区域管理
 */
public class GroupListManageActivity extends BaseActivity {

    private CustomTitlebar titlebar;
    private RecyclerView recyclerView;
    private ZoneManageAdapter adapter;

    //监听设备
    private DeviceListenerManager observerManager = FamilyIntegrateManager.instance.getListenerManager();
    /**
     * Registered in onCreate and removed in onDestroy. The add, remove, devices-added and ready
     * events each reload the whole zone list rather than applying the single changed group.
     */
    private DeviceEventListener listener = new NoOpFamilyListener() {
        @Override
        public void onDeviceEventAdded(ZoneGroup group) {
            refreshGroups();
        }

        @Override
        public void onDeviceEventRemoved(ZoneGroup group) {
            refreshGroups();
        }

        // A failed message makes the add icon visible without checking the user's role.
        @Override
        public void onMessageFailed(SMessage msg) {
            showAddButton();
        }

        @Override
        public void onDevicesAdded(List<ZoneGroup> groups) {
            refreshGroups();
        }

        @Override
        public void onDevicesReady() {
            refreshGroups();
        }
    };

    @Override
    public BasePresenter getPresenter() {
        return null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // No data is loaded here; the first fill happens in onStart, which follows onCreate in the
        // activity lifecycle.
        setupRecyclerView();
        registerListener();
    }

    @Override
    protected void onDestroy() {
        unregisterListener();
        super.onDestroy();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start, so the icon and list match the role and zones at the moment the
        // screen returns to view.
        updateAddButton();
        refreshGroups();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_zone_manage;
    }

    @Override
    public void bindViews() {
        titlebar = (CustomTitlebar) findView(R.id.tbv_zone_manage_titlebarview);
        titlebar.showBackTitleAndRightIcon(ResourceUtils.getString(R.string.zone_manager_list_title), R.drawable.btn_title_icon_add_selector);
        titlebar.setButtonOnClickCallback(new CustomTitlebar.ButtonClickCallback() {
            @Override
            public void onButtonClick(CustomTitlebar.ButtonType type, View v) {
                switch (type) {
                    case LeftimgBtn:
                        finish();
                        break;
                    case RightimgBtn:
                        // Non-heads get a denial toast instead of the creation screen, so the role
                        // check also applies when the icon is visible.
                        if (!FamilyStorage.isFamilyHead()) {
                            Toast.makeText(GroupListManageActivity.this, R.string.add_zone_deny_tip, Toast.LENGTH_SHORT).show();
                            return;
                        }
                        openCreateGroup();
                        break;
                }
            }
        });
        recyclerView = (RecyclerView) findView(R.id.zone_manage_list_view);
    }

    private void registerListener() {
        observerManager.addListener(listener);
    }

    private void openCreateGroup() {
        Intent intent = new Intent(this, GroupCreateActivity.class);
        startActivity(intent);
    }

    private void setupRecyclerView() {
        // Items arrive later through refreshGroups.
        adapter = new ZoneManageAdapter(this, null);
        LinearLayoutManager llm = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(llm);
        recyclerView.setAdapter(adapter);
    }

    private void showAddButton() {
        titlebar.setRightIV2Visible(true);
    }

    private void hideAddButton() {
        titlebar.setRightIV2Visible(false);
    }

    private void unregisterListener() {
        observerManager.removeListener(listener);
    }

    private void refreshGroups() {
        // Hands the service's full zone list to the adapter on each call.
        List<ZoneGroup> list = AppServices.getFamilyDeviceService().getAllZones();
        adapter.setItems(list);
    }

    public void updateAddButton() {
        boolean isHead = FamilyStorage.isFamilyHead();
        if (isHead) {
            showAddButton();
        } else {
            hideAddButton();
        }
    }
}
