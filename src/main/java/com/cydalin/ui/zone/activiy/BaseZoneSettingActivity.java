/*
 * Base screen listing the home zones, with a title bar that opens a search view or, for family
 * heads only, a dialog that adds a zone. onCreate finishes at once for anyone who is not a family
 * head. Otherwise it runs the subclass hook, builds the adapter in the subclass's mode and loads
 * zones from ZoneManager's cached home list. zoneList keeps the full loaded list while search
 * results are shown from filtered copies, and zones added through the dialog are inserted into it.
 * Selections from the adapter reach the subclass through onZoneSelected.
 */
package com.cydalin.ui.zone.activiy;

import android.app.ProgressDialog;
import android.os.Bundle;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import app.base.BasePresenter;
import com.cydalin.business.family.manager.FamilyManager;
import com.cydalin.business.zone.manager.ZoneManager;
import com.cydalin.common.util.Logger;
import com.cydalin.common.util.ResourceUtils;
import com.cydalin.core.model.Zone;
import com.cydalin.spotmau.R;
import com.cydalin.ui.BaseSpotmauActivity;
import com.cydalin.ui.view.CustomSearchView;
import com.cydalin.ui.view.CustomTitlebar;
import com.cydalin.ui.view.SearchViewListener;
import com.cydalin.ui.view.TitlebarButton;
import com.cydalin.ui.view.TitlebarClickListener;
import com.cydalin.ui.zone.adapter.ZoneSettingAdapter;
import com.cydalin.ui.zone.bean.ZoneSettingListItem;

import java.util.ArrayList;
import java.util.List;

/** 区域设置基类 */
public abstract class BaseZoneSettingActivity extends BaseSpotmauActivity
implements ZoneSettingContract ,ZoneSettingListItem.OnZoneSelectChangedListener{
    /**
     * Shown when no cached zones exist or a search matches nothing; the list is hidden at those
     * times.
     */
    private TextView emptyView;
    /**
     * Full loaded list; searching shows filtered copies without replacing it, and onZoneAdded
     * inserts into it.
     */
    private List<Zone> zoneList;
    private CustomTitlebar titlebar;
    CustomSearchView searchView;
    private RecyclerView recyclerView;
    private ProgressDialog progressDialog;
    private ZoneSettingAdapter adapter;
    private ZoneSettingDialog settingDialog;

    /**Adapter模式*/
    protected abstract int getAdapterMode();

    /**数据加载完成*/
    private void onDataChanged(List<Zone> zones) {
        Logger.info("DeviceZoneSettingActivity", "onDataChanged:" + zones); 
        // Null or empty input is ignored, so zoneList and the adapter keep their previous
        // contents.
        if (zones == null || zones.isEmpty()) return;
        zoneList = zones;
        refreshList(zoneList);
    }

    /**刷新列表*/
    private void refreshList(List<Zone> newData){
        adapter.setData(newData);
        recyclerView.setVisibility(View.VISIBLE);
    }

    /**过滤数据（用于显示搜索结果）*/
    final void filterZones(String key){
        // With an empty key or no loaded zones, the rows already on screen stay as they are.
        if (zoneList == null || zoneList.isEmpty() ||TextUtils.isEmpty(key)) return;
        final List<Zone> filterList = new ArrayList<>();
        for (Zone zone:zoneList){
            if (zone == null || TextUtils.isEmpty(zone.name)) continue;
            // Case-sensitive substring test: key "room" matches "Bedroom", but key "bed" does not.
            if (zone.name.contains(key)){
                filterList.add(zone);
            }
        }
        // An empty result swaps the list for the empty view; a non-empty result hides the empty
        // view and shows only the matches.
        if (filterList.isEmpty()){
            emptyView.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        }else {
            emptyView.setVisibility(View.GONE);
            refreshList(filterList);
        }
    }

    /**初始化list对象*/
    private void initAdapter(){
        // The adapter starts with no data and loadZones fills it later; getAdapterMode lets each
        // subclass choose the adapter's mode.
        adapter = new ZoneSettingAdapter(this,null,getAdapterMode());
        adapter.setOnZoneSelectChangedListener(this);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
    }

    /**加载数据*/
    final void loadZones(){
        // Reads only the cached home zones and starts no fetch, so an empty cache shows the empty
        // view and calls setAlRightIV2Enable(false).
        List<Zone> localList = ZoneManager.getInstance().getHomeZones();
        if (localList != null && !localList.isEmpty()){
            onDataChanged(localList);
            emptyView.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
            titlebar.setAlRightIV2Enable(true);
        }else {
            emptyView.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
            titlebar.setAlRightIV2Enable(false);
        }
    }

    final void showSettingDialog(){
        // Built once and reused; the activity registers itself as the dialog's callback, and reset
        // runs before every show.
        if (settingDialog == null){
            settingDialog = new ZoneSettingDialog(this);
            settingDialog.setCallback(this);
        }
        settingDialog.reset();
        settingDialog.show();
    }

    final void showSearchView(){
        // Search mode hides both the title bar and the list; filterZones shows the list again when
        // it finds matches.
        searchView.setVisibility(View.VISIBLE);
        titlebar.setVisibility(View.GONE);
        recyclerView.setVisibility(View.GONE);
    }

    final void showTitleBar(){
        searchView.setVisibility(View.GONE);
        titlebar.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.VISIBLE);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_device_zone_setting;
    }

    @Override
    public void initView() {
        searchView = (CustomSearchView)findViewById(R.id.zone_search_view);
        searchView.setOnSearchListener(new SearchViewListener() {
            @Override
            public void onCancel() {
                showTitleBar();
                // Cancelling reloads from ZoneManager's cache, so all zones appear again after a
                // search.
                loadZones();
            }

            @Override
            public void onSearch(String key) {
                filterZones(key);
            }

            @Override
            public void onClear() {
                // Clearing the search passes null to the adapter, which empties the shown rows
                // while zoneList stays unchanged.
                refreshList(null);
            }
        });
        titlebar = (CustomTitlebar)findViewById(R.id.zone_titlebar);
        titlebar.initWithRightImages(ResourceUtils.getString(R.string.zone),R.drawable.search,R.drawable.top_add_icon);
        titlebar.setBackImg(R.drawable.top_ar_add_icon);
        titlebar.setButtonOnClickCallback(new TitlebarClickListener() {
            @Override
            public void onButtonClick(TitlebarButton btn, View view) {
                switch (btn){
                    case LeftimgBtn : finish();
                        break;
                    case AlRightimgBtn : showSearchView();
                        searchView.startSearch();
                        break;
                    case RightimgBtn:
                        // Family-head status is checked again when the add button is clicked.
                        if(!FamilyManager.isFamilyHeader()) {
                            Toast.makeText(BaseZoneSettingActivity.this, R.string.no_permission_to_operate_family, Toast.LENGTH_SHORT).show();
                            return;
                        }
                       showSettingDialog();

                        break;
                }
            }
        });
        titlebar.setShadowLineVisibility(false);
        recyclerView = (RecyclerView)findViewById(R.id.zone_recycler);
        emptyView = (TextView)findViewById(R.id.zone_empty);
    }

    @Override
    public BasePresenter createPresenter() {
        return null;
    }

    @Override
    public void onZoneAdded(Zone zone) {
        if (zone == null) return;
        // Inserts after the first entry, which stays on top. With no loaded zones yet, a new list
        // is started and the zone becomes its first entry.
        if (zoneList == null) zoneList = new ArrayList<>();
        // Worked example: adding Z to [A, B] gives [A, Z, B]; adding Z to [] gives [Z].
        zoneList.add(Math.min(1, zoneList.size()),zone);
        refreshList(zoneList);
    }

    protected void showProgress(String message){
        // Created once and reused; it cannot be cancelled, so only hideProgress closes it.
        if (progressDialog == null){
            progressDialog = new ProgressDialog(this);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setCancelable(false);
        }

        progressDialog.setMessage(message);
        progressDialog.show();
    }

    public void hideProgress() {
        if (progressDialog != null && progressDialog.isShowing()){
            progressDialog.cancel();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A user who is not a family head leaves before initAdapter and loadZones run.
        if(!FamilyManager.isFamilyHeader()){
            Logger.info("DeviceZoneSettingActivity","No permit:not family header!");
            finish();
            return;
        }
        // The subclass hook runs before initAdapter, so it runs before getAdapterMode is read.
        onInitialize();
        //初始化数据结构
        initAdapter();
        //加载数据
        loadZones();
    }

    /**子类初始化*/
    protected abstract void onInitialize();

    @Override
    protected void onDestroy() {
        // Dismisses the reused dialog so it is not left open on a window that is being destroyed.
        if(settingDialog != null) settingDialog.dismiss();
        super.onDestroy();
    }

    @Override
    public void onZoneSelectChanged(Zone zone) {
        // Null selections are dropped here, so onZoneSelected only receives a zone.
        if (zone == null) return;
        onZoneSelected(zone);
    }

    /**Activity需要处理区域选定事件交给子类处理*/
    protected abstract void onZoneSelected(Zone zone);
}
