/*
 * Lists the user's own zones followed by shared zones, with a search bar that filters by name and
 * a settings dialog available only to family admins. ZoneManager events, MessageBus permission
 * messages and the dialog all lead to refreshZones or a change of the admin icon. The zones field
 * holds the last non-empty full list, and searchZones filters that list. Tapping a zone opens
 * ZoneDetailActivity in management mode.
 */
package com.cydalin.ui.zone.activiy;

import com.cydalin.spotmau.R;
import android.content.Intent;
import android.os.Bundle;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import app.base.BasePresenter;
import com.cydalin.business.family.manager.FamilyManager;
import com.cydalin.business.message.MessageBus;
import com.cydalin.business.message.listener.MessageUpdateListener;
import com.cydalin.business.zone.manager.ZoneManager;
import com.cydalin.business.zone.listener.ZoneItemListener;
import com.cydalin.business.zone.listener.ZonesChangeListener;
import com.cydalin.common.util.ResourceUtils;
import com.cydalin.core.model.Zone;
import com.cydalin.core.db.bean.EZMessage;
import com.cydalin.ui.BaseSpotmauActivity;
import com.cydalin.ui.view.CustomSearchView;
import com.cydalin.ui.view.CustomTitlebar;
import com.cydalin.ui.view.SearchViewListener;
import com.cydalin.ui.view.TitlebarButton;
import com.cydalin.ui.view.TitlebarClickListener;
import com.cydalin.ui.zone.adapter.ZoneListAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 分组管理界面
 */
public class ZoneListManageActivity extends BaseSpotmauActivity implements
        MessageUpdateListener, ZonesChangeListener, ZoneItemListener, ZoneSettingContract {
    private RecyclerView recyclerView;
    private ZoneListAdapter adapter;
    private TextView emptyText;

    private CustomTitlebar titlebar;
    private CustomSearchView searchView;
    private List<Zone> zones;
    private ZoneSettingDialog dialog;

    @Override
    public int getLayoutId() {
        return R.layout.activity_zone_list;
    }

    @Override
    public BasePresenter getPresenter() {
        return null;
    }

    @Override
    public void initViews() {
        titlebar = (CustomTitlebar) findViewById(R.id.activity_zone_list_title);
        // The right side of the title bar gets a text label plus a search icon and an arrow icon;
        // RightimgBtn and AlRightimgBtn below handle their clicks.
        titlebar.setRightTxt(ResourceUtils.getString(R.string.zone_filter), R.drawable.ic_search,
                R.drawable.ic_arrow_right_white_24dp);//向右箭头
        titlebar.setBackImg(R.drawable.icon_concat_back_normal);
        titlebar.setButtonOnClickCallback(new TitlebarClickListener() {
            @Override
            public void onButtonClick(TitlebarButton button, View view) {
                switch (button) {
                    case LeftimgBtn:
                        finish();
                        break;
                    case RightimgBtn://搜索
                        showSearchView();
                        break;
                    case AlRightimgBtn:
                        // Non-admins get a toast, and the settings dialog is not opened.
                        if (!FamilyManager.isFamilyAdmin()) {
                            Toast.makeText(ZoneListManageActivity.this, R.string.need_family_admin, Toast.LENGTH_SHORT).show();
                            return;
                        }
                        showFilterDialog();
                        break;
                }
            }
        });
        titlebar.setShadowLineVisibility(false);

        recyclerView = (RecyclerView) findViewById(R.id.activity_zone_list_recycler);
        searchView = (CustomSearchView) findViewById(R.id.activity_zone_list_search_view);
        searchView.setOnSearchListener(new SearchViewListener() {
            @Override
            public void onSearchClosed() {
                // Closing the search restores the title bar and list, then reloads the full zone
                // list.
                showListView();
                refreshZones();
            }

            @Override
            public void onQueryTextChanged(String key) {
                searchZones(key);
            }

            @Override
            public void onSearchCleared() {
                // Clearing the query passes null, which marks the adapter as having no data.
                showZones(null);
            }

        });
        emptyText = (TextView) findViewById(R.id.empty_text);
    }

    private void showZones(List<Zone> z) {
        boolean b;
        // The list view is always made visible here; the hasData flag tells the adapter whether
        // there is anything to show.
        if (z == null || z.isEmpty()) {
            b = false;
        } else {
            b = true;
        }
        adapter.setHasData(b);
        adapter.setData(z);

        recyclerView.setVisibility(View.VISIBLE);
        emptyText.setVisibility(View.GONE);
    }

    final void searchZones(String key) {
        // An empty key, or no cached zones, leaves the current display unchanged.
        if (zones == null || zones.isEmpty() || TextUtils.isEmpty(key)) return;
        List<Zone> list = new ArrayList<>();
        for (Zone z : zones) {
            if (z != null && !TextUtils.isEmpty(z.name)) {
                // Plain String.contains, so matching is case-sensitive: the key "Bed" matches
                // "Bedroom" but not "bedroom".
                if (z.name.contains(key)) {
                    list.add(z);
                }
            }
        }
        // No match shows the empty text in place of the list.
        if (list.isEmpty()) {
            emptyText.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        } else {
            emptyText.setVisibility(View.GONE);
            showZones(list);
        }
    }

    private void registerListeners() {
        ZoneManager.getInstance().register((ZonesChangeListener) this);
        ZoneManager.getInstance().register((ZoneItemListener) this);
        // The MessageBus registration feeds onMessageUpdated, which can reveal the admin icon.
        MessageBus.getInstance().register(this);
    }

    private void unregisterListeners() {
        ZoneManager.getInstance().unregister((ZonesChangeListener) this);
        ZoneManager.getInstance().unregister((ZoneItemListener) this);
        MessageBus.getInstance().unregister(this);
    }

    final void showSearchView() {
        // Search mode replaces the title bar, and the list stays hidden until the first matching
        // query.
        searchView.setVisibility(View.VISIBLE);
        titlebar.setVisibility(View.GONE);
        recyclerView.setVisibility(View.GONE);
    }

    final void showListView() {
        searchView.setVisibility(View.GONE);
        titlebar.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.VISIBLE);
        emptyText.setVisibility(View.GONE);
    }

    final void showFilterDialog() {
        // The dialog is created once with this activity as its listener, reused afterwards, and
        // reset before each show.
        if (dialog == null) {
            dialog = new ZoneSettingDialog(this);
            dialog.setListener(this);
        }
        dialog.reset();
        dialog.show();
    }

    private void setupRecycler() {
        adapter = new ZoneListAdapter(this, null);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
    }

    final void refreshZones() {
        List<Zone> list = new ArrayList<>();
        // Own zones come first and shared zones after them, in the order returned by ZoneManager.
        list.addAll(ZoneManager.getInstance().getZones());
        list.addAll(ZoneManager.getInstance().getSharedZones());
        if (list == null || list.isEmpty()) {
            emptyText.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
            // With no zones at all, the right title-bar buttons are disabled.
            titlebar.setRightEnable(false);
        } else {
            // zones is only replaced when the new list is non-empty; searchZones filters this
            // list.
            zones = list;
            adapter.setHasData(true);
            adapter.setData(list);

            emptyText.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
            titlebar.setRightEnable(true);
        }
    }

    public void updateRightIcon() {
        // The admin icon tracks the current family role and is re-checked on each onStart.
        if (FamilyManager.isFamilyAdmin()) {
            showRightIcon();
        } else {
            hideRightIcon();
        }
    }

    private void showRightIcon() {
        titlebar.setAlRightIV2Visible(true);
    }

    private void hideRightIcon() {
        titlebar.setAlRightIV2Visible(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setupRecycler();
        registerListeners();
    }

    @Override
    protected void onDestroy() {
        unregisterListeners();
        super.onDestroy();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every return to the foreground, so role changes and zone changes made elsewhere
        // are picked up.
        updateRightIcon();
        refreshZones();
    }

    @Override
    public void onZonesChanged(@NonNull List<Zone> list) {
        // An empty change list does not trigger a refresh.
        if (list != null && !list.isEmpty()) refreshZones();
    }

    @Override
    public void onZoneAdded(Zone zone) {
    }

    @Override
    public void onZoneUpdated(Zone zone) {
    }

    @Override
    public void onMessageUpdated(final EZMessage message) {
        // The admin icon is shown only for a message that grants header permission in the
        // currently selected home.
        if (message == null || !(message.isUserBeGrantedHeaderPerm()) || message.getHomeId().intValue() != FamilyManager.getHomeId())//当前家庭被授予权限时才显示
            return;
        showRightIcon();
    }

    @Override
    public void onZoneClicked(Zone zone) {
        if (zone == null) return;
        Intent intent = new Intent(this, ZoneDetailActivity.class);
        // from_type 1 makes the detail screen hide its filter button and show a finish button
        // instead.
        intent.putExtra("from_type", 1);
        intent.putExtra("zone_id", zone.id);
        startActivity(intent);
    }

    @Override
    public void onRefresh() {
        // Reloads the zone list when a refresh is requested through this callback.
        refreshZones();
    }
}
