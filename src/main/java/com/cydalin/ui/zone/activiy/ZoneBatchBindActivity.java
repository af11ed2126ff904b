/*
 * Lets the user choose devices, scenes and groups to bind to one zone, shown in an expandable
 * list. onCreate creates the loading dialog and adapter, then reads the zone id from the intent
 * and finishes if it is missing or unknown. The zones to list come from ZoneManager's cache, or
 * from a fetch when the cache is empty, and populateList turns each one except the target zone
 * into a group with its children, leaving out CBox children. The done button runs submitBinding,
 * which picks one ZoneManager call based on what was selected and finishes on status 200.
 */
package com.cydalin.ui.zone.activiy;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.RelativeLayout;

import app.base.BasePresenter;
import com.cydalin.business.device.cbox.CBox;
import com.cydalin.business.zone.manager.ZoneManager;
import com.cydalin.common.ResultCallback;
import com.cydalin.common.util.LoadingDialog;
import com.cydalin.common.util.Logger;
import com.cydalin.core.model.Zone;
import com.cydalin.spotmau.R;
import com.cydalin.ui.BaseSpotmauActivity;
import com.cydalin.ui.device.activity.ScanDeviceActivity;
import com.cydalin.ui.onekey.add.OnekeyEditActivity;
import com.cydalin.ui.view.CustomTitlebar;
import com.cydalin.ui.view.TitlebarButton;
import com.cydalin.ui.view.TitlebarClickListener;
import com.cydalin.ui.zone.adapter.ZoneBindAdapter;
import com.cydalin.ui.zone.adapter.ZoneBindChild;
import com.cydalin.ui.zone.adapter.ZoneBindItem;

import java.util.ArrayList;
import java.util.List;

/**
 * 区域绑定列表（批量处理设备、场景、联动）
 */
public class ZoneBatchBindActivity extends BaseSpotmauActivity{
    private CustomTitlebar titlebar;
    private ExpandableListView listView;
    private RelativeLayout emptyLayout;
    private Button addDeviceButton,onekeyButton;

    private ZoneBindAdapter adapter;
    /**
     * Target zone of the binding; set by readZoneFromIntent before any list is built and passed to
     * every bind call.
     */
    private Zone zone;

    /**
     * 用区域列表填充绑定列表
     * */
    private void populateList(List<Zone> homeZoneList) {
        // The list passed in is cleared and refilled with group zones first and scene zones after
        // them, so the caller's list loses its original entries.
        homeZoneList.clear();
        List<Zone> groupList = ZoneManager.getInstance().getGroupZones();
        List<Zone> sceneList = ZoneManager.getInstance().getSceneZones();
        homeZoneList.addAll(0,groupList);
        homeZoneList.addAll(sceneList);

        // Scans from the end and removes one entry whose id equals the target zone's, so a zone is
        // never offered for binding to itself.
        for (int i = homeZoneList.size()-1;i>=0;i--){
            Zone zone1 = homeZoneList.get(i);
            if (zone1 == null) continue;
            if (zone1.id == zone.id){//剔除当前区域
                homeZoneList.remove(zone1);
                break;
            }
        }

        List<ZoneBindItem> items = new ArrayList<>();
        for (int i = 0;i<homeZoneList.size();i++){
            Zone zone1 = homeZoneList.get(i);
            if (zone1 == null) continue;
            ZoneBindItem item = new ZoneBindItem(zone1);
            List<Object> children;
            // A home zone lists the home devices as children; any other zone lists its own
            // children.
            if (ZoneManager.getInstance().isHomeZone(zone1)){
                children = ZoneManager.getInstance().getHomeDevices();
            }else {
                children = zone1.getChildren();
            }
            List<ZoneBindChild> itemChildrenList = new ArrayList<>();
            if (children != null && !children.isEmpty()) {
                for (Object o:children){
                    // CBox objects are skipped, so they never appear as bindable children.
                    if (o instanceof CBox) continue;
                    itemChildrenList.add(new ZoneBindChild(o));
                }
            }
            // item.children is assigned only when at least one child remains after filtering.
            if(!itemChildrenList.isEmpty()) item.children = itemChildrenList;
            items.add(item);
        }
        adapter.setData(items);
    }

    /**跳转至设备扫描界面*/
    final void goToScanDevice(){
        startActivity(new Intent(this,ScanDeviceActivity.class));
        // Finishing after the launch means back from the next screen does not return to this list.
        finish();
    }

    /**跳转至联动编辑界面*/
    final void goToOnekeyEdit(){
        Intent intent = new Intent(this,OnekeyEditActivity.class);
        // The target zone's id travels as extra "zoneId" when a zone is loaded.
        if (zone != null){
            intent.putExtra("zoneId",zone.id);
        }
        startActivity(intent);
        finish();
    }

    /**初始化Adapter*/
    private void initAdapter(){
        adapter = new ZoneBindAdapter(this);
        listView.setAdapter(adapter);
    }

    /**从Intent中读取区域相关数据*/
    private void readZoneFromIntent(){
        Intent intent = getIntent();
        if (intent == null){
            finish();
            return;
        }
        // -1 means the launching intent carried no "zone_id"; an id that Zone.getById cannot
        // resolve also closes the screen.
        int zoneId = intent.getIntExtra("zone_id",-1);
        if (zoneId == -1){//区域无效
            finish();
        }else {
            zone = Zone.getById(zoneId);
            if(zone == null){
                finish();
                return;
            }
            // The adapter learns the target zone before loadHomeZones gives it any list data.
            adapter.setZone(zone);
            loadHomeZones();
        }
    }

    /**拉取区域(有可能来自缓存)*/
    private void loadHomeZones(){
        List<Zone> homeZoneList = ZoneManager.getInstance().getHomeZones();
        // An empty cache triggers a fetch under a loading message; only status 200 with non-null
        // data fills the list, and any other result shows a failure message and closes the screen.
        if (homeZoneList == null || homeZoneList.isEmpty()){
            loadingDialog.showLoading("正在获取家庭区域列表");
            ZoneManager.getInstance().fetchHomeZoneList("getHomeZoneList", new ResultCallback<List<Zone>>() {
                @Override
                public void onResultCallback(int i, List<Zone> zones) {
                    Logger.info("ZoneBatchBindActivity","status:"+i+" data:"+zones);
                    loadingDialog.hideLoading();
                    if (200 == i && zones != null){
                        populateList(zones);
                    }else {
                        loadingDialog.showMessage("获取家庭区域列表失败,请重试");
                        finish();
                    }
                }
            });
        }else {
            populateList(homeZoneList);
        }
    }

    LoadingDialog loadingDialog;

    /**提交绑定数据*/
    final void submitBinding(){
        // When the list has no groups there is nothing to bind, so the screen closes without a
        // request.
        if (adapter != null && adapter.getGroupCount() == 0){//无绑定对象时直接退出该界面
            finish();
        }else {
            // The three selection lists are read after collectSelection, and each is used below as
            // a non-null list.
            adapter.collectSelection();
            List devices = adapter.getSelectedDevices();
            List scenes = adapter.getSelectedScenes();
            List gList = adapter.getSelectedGroups();
            Logger.debug("ZoneBatchBindActivity","devices:"+devices);
            Logger.debug("ZoneBatchBindActivity","scenes:"+scenes);
            Logger.debug("ZoneBatchBindActivity","groups:"+gList);
            // When nothing is selected the screen closes without calling ZoneManager.
            if (devices.isEmpty()
                    && scenes.isEmpty()
                    && gList.isEmpty()){
                finish();
            }else {
                loadingDialog.showLoading("正在进行绑定操作");

                // Choice of call: with no groups, scenes alone use bindScenes, devices alone use
                // bindDevices, and both use bindItems with null groups. One group alone uses
                // mergeGroup. Any other mix with groups uses bindItems. Example: one group plus
                // two devices goes to bindItems with scenes passed as null.
                if (gList.isEmpty()){//无分组
                    if(devices.isEmpty()){//只有场景
                        ZoneManager.getInstance().bindScenes(zone, scenes, new ResultCallback<Boolean>() {
                            @Override
                            public void onResultCallback(int i, Boolean success) {
                                // Every bind callback hides the loading message and checks only
                                // the status code: 200 shows success and closes, and anything else
                                // shows a retry message and keeps the selection screen open.
                                loadingDialog.hideLoading();
                                if (200 == i){
                                    loadingDialog.showMessage("绑定成功");
                                    finish();
                                }else {
                                    loadingDialog.showMessage("绑定失败，请重试");
                                }
                            }
                        });
                    }else if(scenes.isEmpty()){//只有设备
                        ZoneManager.getInstance().bindDevices(zone, devices, new ResultCallback<Boolean>() {
                            @Override
                            public void onResultCallback(int i, Boolean success) {
                                loadingDialog.hideLoading();
                                if (200 == i){
                                    loadingDialog.showMessage("绑定成功");
                                    finish();
                                }else {
                                    loadingDialog.showMessage("绑定失败，请重试");
                                }
                            }
                        });
                    }else {//设备和场景
                        ZoneManager.getInstance().bindItems(zone, devices, scenes, null, new ResultCallback<Boolean>() {
                            @Override
                            public void onResultCallback(int i, Boolean success) {
                                loadingDialog.hideLoading();
                                if (200 == i){
                                    loadingDialog.showMessage("绑定成功");
                                    finish();
                                }else {
                                    loadingDialog.showMessage("绑定失败，请重试");
                                }
                            }
                        });
                    }
                }else if(gList.size() == 1 && devices.isEmpty() && scenes.isEmpty()){//仅有一个分组，合并

                    // A single selected group with nothing else goes to mergeGroup with that group
                    // first and the target zone second.
                    ZoneManager.getInstance().mergeGroup((Zone) gList.get(0), zone, new ResultCallback<Boolean>() {
                        @Override
                        public void onResultCallback(int i, Boolean success) {
                            loadingDialog.hideLoading();
                            if (200 == i){
                                loadingDialog.showMessage("绑定成功");
                                finish();
                            }else {
                                loadingDialog.showMessage("绑定失败，请重试");
                            }
                        }
                    });
                }else {//含分组的其他情况
                    // Empty device or scene lists become null here, which differs from the
                    // no-group bindItems call that always passes both lists.
                    ZoneManager.getInstance().bindItems(zone, devices.isEmpty()?null:devices, scenes.isEmpty()?null:scenes, gList, new ResultCallback<Boolean>() {
                        @Override
                        public void onResultCallback(int i, Boolean success) {
                            loadingDialog.hideLoading();
                            if (200 == i){
                                loadingDialog.showMessage("绑定成功");
                                finish();
                            }else {
                                loadingDialog.showMessage("绑定失败，请重试");
                            }
                        }
                    });
                }
            }
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_zone_bind;
    }

    @Override
    public void initView() {
        titlebar = (CustomTitlebar)findViewById(R.id.zone_bind_titlebar);
        titlebar.initWithRightText("绑定设备或联动","完成");
        titlebar.setButtonOnClickCallback(new TitlebarClickListener() {
            @Override
            public void onButtonClick(TitlebarButton btn, View v) {
                // The back image closes without saving; the right text button submits the
                // selection.
                if (btn == TitlebarButton.LeftimgBtn) finish();
                if (btn == TitlebarButton.RighttvBtn) submitBinding();
            }
        });
        listView = (ExpandableListView)findViewById(R.id.zone_bind_list);
        emptyLayout = (RelativeLayout)findViewById(R.id.zone_bind_empty_layout);
        addDeviceButton = (Button)findViewById(R.id.zone_btn_add_device);
        onekeyButton = (Button)findViewById(R.id.zone_btn_add_onekey);
        addDeviceButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goToScanDevice();
            }
        });
        onekeyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goToOnekeyEdit();
            }
        });


        // The list shows emptyLayout, which holds the add-device and add-linkage buttons, whenever
        // the adapter has no groups.
        listView.setEmptyView(emptyLayout);
        // Null removes the default expand/collapse arrow from group rows.
        listView.setGroupIndicator(null);
    }

    @Override
    public BasePresenter createPresenter() {
        return null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The loading dialog and the adapter are created before readZoneFromIntent, because it
        // calls adapter.setZone and loadHomeZones may show the loading dialog.
        loadingDialog = new LoadingDialog(this);
        initAdapter();
        readZoneFromIntent();
    }
}
