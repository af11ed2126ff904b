/*
 * Base screen that lists the family's zones and hands the tapped zone to a subclass. onCreate ends
 * the screen for anyone who is not the family head; for the head it runs initData, then
 * initAdapter, then loadZones, so the subclass state is set before getCurrentZoneId is read. A tap
 * reaches applyZone through onZoneSelectChanged. The title bar can switch to a search view that
 * filters the cached zone list by name, and cancelling the search restores the full list. onStart
 * reloads the zones and the selection each time the screen comes back.
 */
package com.cydalin.ui.zone.activiy;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.component.AppServices;
import com.cydalin.common.log.SpLogger;
import com.cydalin.common.util.ResourceUtils;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.zone.bean.ZoneGroup;
import com.cydalin.spotmau.family.storage.FamilyStorage;
import com.cydalin.ui.BaseActivity;
import com.cydalin.ui.group.activity.GroupCreateActivity;
import com.cydalin.ui.view.CustomSearchView;
import com.cydalin.ui.view.CustomTitlebar;
import com.cydalin.ui.zone.bean.ZoneSettingListItem;
import com.cydalin.ui.zonebatch.adapter.ZoneSettingAdapter;
import app.base.BasePresenter;

import java.util.ArrayList;
import java.util.List;

/**
 * 分区设置界面基类
 */
public abstract class ZoneSettingActivity extends BaseActivity implements ZoneSettingListItem.OnZoneSelectChangedListener{

    private CustomSearchView searchView;
    private CustomTitlebar titleBar;
    private RecyclerView zoneList;
    private TextView emptyView;
    private ZoneSettingAdapter adapter;
    /**
     * The last non-empty list from the service, kept as the source for name search; an empty load
     * never clears it.
     */
    private List<ZoneGroup> zones;

    // 按名称过滤分区列表
    private void filterZones(String text) {
        // Empty text returns without changing what is shown, and so does a missing cache.
        if (zones == null || zones.isEmpty() || TextUtils.isEmpty(text)) {
            return;
        }
        List<ZoneGroup> list = new ArrayList<>();
        for (ZoneGroup group : zones) {
            if (group == null || TextUtils.isEmpty(group.groupName)) {
                continue;
            }
            // A case-sensitive substring match, e.g. zones "Kitchen" and "Living room" with text
            // "Li" keep only "Living room".
            if (group.groupName.contains(text)) {
                list.add(group);
            }
        }
        // No match hides the list and shows the empty view; a match hides the empty view, and
        // showZones makes the list visible again.
        if (list.isEmpty()) {
            emptyView.setVisibility(View.VISIBLE);
            zoneList.setVisibility(View.GONE);
        } else {
            emptyView.setVisibility(View.GONE);
            showZones(list);
        }
    }

    /**
     * 创建分区
     */
    private void startCreateGroup() {
        // No result is awaited; the new zone appears through the reload in onStart when this
        // screen returns.
        Intent intent = new Intent(this, GroupCreateActivity.class);
        startActivity(intent);
    }

    private void showNormalView() {
        searchView.setVisibility(View.GONE);
        titleBar.setVisibility(View.VISIBLE);
        zoneList.setVisibility(View.VISIBLE);
    }

    private void initAdapter() {
        // getCurrentZoneId runs here, so subclass state from initData must already be set.
        adapter = new ZoneSettingAdapter(this, null, getCurrentZoneId());
        adapter.setOnZoneSelectChangedListener(this);
        LinearLayoutManager manager = new LinearLayoutManager(this);
        zoneList.setLayoutManager(manager);
        zoneList.setAdapter(adapter);
    }

    private void showSearchView() {
        searchView.setVisibility(View.VISIBLE);
        titleBar.setVisibility(View.GONE);
        zoneList.setVisibility(View.GONE);
    }

    private void loadZones() {
        List<ZoneGroup> temp = AppServices.getFamilyDeviceService().getAllZones();
        // An empty or null result shows the empty view and turns off the title control through
        // setAlRightIV2Enable; it turns on again once zones exist.
        if (temp == null || temp.isEmpty()) {
            emptyView.setVisibility(View.VISIBLE);
            zoneList.setVisibility(View.GONE);
            titleBar.setAlRightIV2Enable(false);
        } else {
            // The cache is refreshed before the views switch back to the list.
            onZonesChanged(temp);
            emptyView.setVisibility(View.GONE);
            zoneList.setVisibility(View.VISIBLE);
            titleBar.setAlRightIV2Enable(true);
        }
    }

    private void showZones(List<ZoneGroup> list) {
        adapter.setZones(list);
        zoneList.setVisibility(View.VISIBLE);
    }

    private void onZonesChanged(List<ZoneGroup> data) {
        SpLogger.logDebug("DeviceZoneSettingActivity", "onDataChanged:" + data);
        // An empty list is ignored, so the earlier zones stay in the cache and on screen.
        if (data == null || data.isEmpty()) {
            return;
        }
        zones = data;
        showZones(zones);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The check comes before initData, and the return leaves adapter null, which onStart
        // tests.
        if (!FamilyStorage.isFamilyHead()) {
            SpLogger.logDebug("DeviceZoneSettingActivity", "No permit:not family header!");
            finish();
            return;
        }

        // The order matters: initData loads the subclass state, initAdapter reads it through
        // getCurrentZoneId, and loadZones fills the adapter.
        initData();
        initAdapter();
        loadZones();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // adapter is null when onCreate returned early for a non-head user. Zones and selection
        // are refreshed on every start, including a return from GroupCreateActivity; a shown
        // search keeps its result.
        if(adapter != null){
            if (titleBar.getVisibility() == View.VISIBLE) loadZones();
            adapter.setSelectedZoneId(getCurrentZoneId());
        }
    }

    @Override
    public void onZoneSelectChanged(ZoneGroup zone) {
        // A null zone is dropped, so applyZone is only ever called with a non-null zone.
        if(zone == null){
            return;
        }

        applyZone(zone);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_dev_zone_setting;
    }

    @Override
    public void bindViews() {
        searchView = findViewById(R.id.zone_search_layout);
        searchView.setOnSearchListener(new CustomSearchView.SearchListener() {
            @Override
            public void onTextChanged(String text) {
                filterZones(text);
            }

            @Override
            public void onSearchCleared() {
                // Clearing the search passes null to the adapter instead of the cached list.
                showZones(null);
            }

            @Override
            public void onSearchCancelled() {
                // Cancelling restores the title bar and list, then reloads from the service.
                showNormalView();
                loadZones();
            }
        });
        titleBar = findViewById(R.id.tbv_zone_setting_ls_titlebarview);
        titleBar.showBackTitleAndRightIcon(ResourceUtils.getString(R.string.zone_setting_title),
                R.drawable.btn_title_icon_add_selector);
        titleBar.setButtonOnClickCallback(new CustomTitlebar.ButtonClickCallback() {
            @Override
            public void onButtonClick(CustomTitlebar.ButtonType buttonType, View buttonView) {
                switch (buttonType) {
                    case LeftimgBtn:
                        finish();
                        break;
                    case AlRightimgBtn:
                        // Entering search hides the list and clears any earlier query, so
                        // filtering starts from an empty field.
                        showSearchView();
                        searchView.clear();
                        break;
                    case RightimgBtn:
                        // The family-head check is repeated here, so adding a zone is refused with
                        // a toast for anyone else.
                        if (!FamilyStorage.isFamilyHead()) {
                            Toast.makeText(ZoneSettingActivity.this,R.string.add_zone_deny_tip, Toast.LENGTH_SHORT).show();
                            return;
                        }
                        startCreateGroup();
                        break;
                    default:
                        break;
                }
            }
        });
        zoneList = findViewById(R.id.zone_setting_list);
        emptyView = findViewById(R.id.no_data_view);
    }

    @Override
    public BasePresenter getPresenter() {
        return null;
    }

    /**
     * 返回当前分区Id
     */
    protected abstract int getCurrentZoneId();

    /**
     * 初始当前设备信息
     */
    protected abstract void initData();

    /**
     * 设置分区
     * @param zoneInfo 选中的分区
     */
    protected abstract void applyZone(ZoneGroup zoneInfo);
}
