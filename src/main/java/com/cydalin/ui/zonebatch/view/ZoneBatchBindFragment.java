/*
 * Hosts the expandable batch-bind list for one zone. onCreate reads the zone id argument and
 * creates the presenter. onViewCreated builds the list and adapter and then asks the presenter to
 * load, and the presenter calls back into showZoneList. Each adapter change runs collectBindData,
 * which fills a shared map of selected devices, scenes and child zones for the Callback.
 * setPreselected switches the adapter's door-lock mode and reloads with the filtering builder.
 */
package com.cydalin.ui.zonebatch.view;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import app.base.BaseFragment;
import app.base.BasePresenter;
import app.component.AppServices;

import com.cydalin.common.log.SpLogger;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.zone.bean.ZoneGroup;
import com.cydalin.ui.BaseActivity;
import com.cydalin.ui.zonebatch.adapter.ZoneBatchExpandableAdapter;
import com.cydalin.ui.zonebatch.presenter.ZoneBatchBindPresenter;

import java.util.List;

/**
 * 区域批量绑定设备、场景等的前端事件
 */
public class ZoneBatchBindFragment extends BaseFragment implements ZoneBatchExpandableAdapter.OnDataChangedListener {

    /**
     * Reused across changes and cleared each time; the same instance is passed to the callback, so
     * its contents change on the next collection.
     */
    private androidx.collection.ArrayMap<String, List> dataMap;

    private BaseActivity activity;

    private ZoneBatchBindPresenter presenter;

    private ExpandableListView listView;

    private ZoneBatchExpandableAdapter adapter;

    private ZoneGroup zone; //当前区域

    private Callback callback;

    /**
     * Passed to the presenter as filterDoorLock and to the adapter as door-lock mode.
     */
    private boolean preselected;   //是否预选（进入后需要预选）

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_zone_batch_bind,container,false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = (BaseActivity) getActivity();

        if(!loadZoneArgument()) {
            activity.finish();
            return;
        }

        createPresenter();
    }

    @Override
    public void onDataChanged() {
        if(callback != null) {
            // False means nothing is selected; the map is then left empty but still delivered.
            boolean hasChanges = collectBindData();
            callback.onDataCollected(hasChanges, dataMap);
        }
    }

    @Override
    public BasePresenter getPresenter() {
        return presenter;
    }

    public void createPresenter() {
        presenter = new ZoneBatchBindPresenter(activity, this, zone);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        initViews(view);

        // The presenter was created in onCreate and the adapter in initViews, so both exist before
        // loading starts.
        presenter.loadZoneItems(preselected);
    }

    public static ZoneBatchBindFragment newInstance(int zoneID) {
        ZoneBatchBindFragment fragment = new ZoneBatchBindFragment();
        Bundle args = new Bundle();
        args.putInt("zone_id", zoneID);
        fragment.setArguments(args);
        return fragment;
    }

    public void setListener(Callback listener) {
        this.callback = listener;
    }

    /**
     * 设置是否需要预选功能，即进入该页面后的预选功能。
     */
    public void setPreselected(boolean preselected) {
        this.preselected = preselected;
        // Before onViewCreated there is no adapter; the stored flag is applied later in initViews.
        if (adapter != null)
            adapter.setDoorLockMode(preselected);
        if (presenter != null)
            presenter.loadZoneItems(preselected);
    }

    private void initViews(View view) {
        listView = (ExpandableListView) view.findViewById(R.id.lv_zonebatch_listview);
        View emptyView = view.findViewById(R.id.tv_zonebatch_empty);
        listView.setEmptyView(emptyView);
        listView.setGroupIndicator(null); //防止点击的时候出现一个向下的箭头，需要设置为null
        adapter = new ZoneBatchExpandableAdapter(activity);
        listView.setAdapter(adapter);

        adapter.setCurrentZone(zone);
        adapter.setOnDataChangedListener(this);
        adapter.setDoorLockMode(preselected);
    }

    /**
     * After replacing the groups, every group is expanded so all children are visible at once.
     */
    public void showZoneList(List<ZoneBatchExpandableAdapter.GroupItem> groupItems) {
        adapter.setGroups(groupItems);
        //展开ExpandableListView
        for(int i=0; i<adapter.getGroupCount(); i++){
            listView.expandGroup(i);
        }
    }

    /**
     * 加载区域数据
     */
    private boolean loadZoneArgument() {
        int zoneID = getArguments().getInt("zone_id", -1);
        // -1 means no zone id was passed; zone stays null and no group is treated as current.
        if (zoneID == -1) return true;

        zone = AppServices.getFamilyDeviceService().getZoneById(zoneID);
        return true;
    }

    private boolean collectBindData() {
        if (dataMap == null) {
            dataMap = new androidx.collection.ArrayMap<>(3);
        }

        dataMap.clear();
        // Must run before the getters below so they reflect the latest selection.
        adapter.collectSelection();

        List devices = adapter.getSelectedDevices();
        List scenes = adapter.getSelectedScenes();
        List groups = adapter.getSelectedZones();

        ZoneGroup defZone = null;
        // The first root zone is used only for the debug log below.
        List<ZoneGroup> zoneList = AppServices.getFamilyDeviceService().getRootZones();
        if (zoneList != null && !zoneList.isEmpty()) {
            defZone = zoneList.get(0);
        }

        SpLogger.logDebug("ZoneBatchBindFragment", "default_zone_id:"
                + (defZone != null ? defZone.groupId : -1));
        SpLogger.logDebug("ZoneBatchBindFragment", "cur_zone_id:"
                + (zone != null ? zone.groupId : -1));
        SpLogger.logDebug("ZoneBatchBindFragment", "devices:" + devices);
        SpLogger.logDebug("ZoneBatchBindFragment", "scenes:" + scenes);
        SpLogger.logDebug("ZoneBatchBindFragment", "groups:" + groups);

        // No selection of any kind counts as "no changes".
        if (devices.isEmpty() && scenes.isEmpty() && groups.isEmpty()) return false;

        // Keys read by the callback's receiver: dev_list, scene_list and child_zone_list.
        dataMap.put("dev_list", devices);
        dataMap.put("scene_list", scenes);
        dataMap.put("child_zone_list", groups);

        return true;
    }

    public interface Callback {
        void onDataCollected(boolean has, androidx.collection.ArrayMap<String, List> rooms);
    }
}
