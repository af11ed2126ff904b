/*
 * Builds the zone → device/scene groups for the batch-bind list and hands them to the fragment's
 * showZoneList. loadZoneItems uses the zone list cached by the family device service. When that
 * list is null or empty it loads the zones asynchronously behind a loading dialog. The
 * filterDoorLock flag then picks one of two builders. Each builder makes one group per non-null
 * zone, with its devices first and scenes after as children, and drops groups that end up with no
 * children. buildZoneItems preselects every child of the current zone, while
 * buildBindableZoneItems keeps only home display items and preselects those with a widget id.
 */
package com.cydalin.ui.zonebatch.presenter;

import app.base.BasePresenter;
import app.base.BaseView;
import app.component.AppServices;

import com.cydalin.business.homezone.HomeZoneItemUtils;
import com.cydalin.common.ResultCallback;
import com.cydalin.common.log.SpLogger;
import com.cydalin.common.util.ResourceUtils;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.coredev.hal.CategoryType;
import com.cydalin.spotmau.coredev.hal.DeviceBase;
import com.cydalin.spotmau.dev.cbox.CBox;
import com.cydalin.spotmau.dev.ipc.BaseIPC;
import com.cydalin.spotmau.scene.bean.ControlScene;
import com.cydalin.spotmau.zone.bean.ZoneGroup;
import com.cydalin.ui.BaseActivity;
import com.cydalin.ui.helper.FamilyWidgetSettings;
import com.cydalin.ui.zonebatch.adapter.ZoneBatchExpandableAdapter;
import com.cydalin.ui.zonebatch.view.ZoneBatchBindFragment;

import java.util.ArrayList;
import java.util.List;

public class ZoneBatchBindPresenter extends BasePresenter{

    /**
     * May be null (the fragment passes null when no zone id was given); then no group counts as
     * the current zone.
     */
    private ZoneGroup zone; //当前区域

    private BaseActivity activity;

    private ZoneBatchBindFragment fragment;

    public ZoneBatchBindPresenter(BaseView view, ZoneBatchBindFragment fragment, ZoneGroup zone) {
        super(view);
        this.zone = zone;
        this.fragment = fragment;
    }

    @Override
    public void attachView(BaseView view) {
        // The view must be a BaseActivity or the cast throws; activity is assigned only here and
        // is needed by loadZoneItems for dialogs, messages and finish.
        this.activity = (BaseActivity) view;
    }

    @Override
    public void onDestroy() {

    }

    /**
     * filterDoorLock comes from the fragment's preselected flag: true uses buildBindableZoneItems,
     * false uses buildZoneItems.
     */
    public void loadZoneItems(final boolean filterDoorLock) {
        List<ZoneGroup> homeZoneList = AppServices.getFamilyDeviceService()
                .getAllZones();
        // An empty cached list is treated the same as "not loaded yet", so it always triggers a
        // fresh load.
        if (homeZoneList == null || homeZoneList.isEmpty()) {
            activity.showLoading(ResourceUtils.getString(R.string.zonebind_get_homezones_ing));
            AppServices.getFamilyDeviceService()
                    .loadZones("getHomeZoneList",
                            new ResultCallback<List<ZoneGroup>>() {
                                @Override
                                public void onResultCallback(int type, List<ZoneGroup> obj) {
                                    SpLogger.logDebug("ZoneBatchBindFragment", "status:"+type + " data:"+obj);
                                    // dismissLoading runs on both success and failure, before the
                                    // status is checked.
                                    activity.dismissLoading();
                                    // Only status 200 with non-null data is success; any other
                                    // status, or null data, shows the failure message and closes
                                    // the whole activity.
                                    if(200 == type && obj != null) {
                                        if(filterDoorLock) {
                                            buildBindableZoneItems(obj);
                                        } else {
                                            buildZoneItems(obj);
                                        }
                                    } else {
                                        activity.showMessage(ResourceUtils.getString(R.string.zonebind_get_homezones_failed));
                                        activity.finish();
                                    }
                                }
                            });
        } else {
            if(filterDoorLock) {
                buildBindableZoneItems(homeZoneList);
            } else {
                buildZoneItems(homeZoneList);
            }
        }
    }

    /**
     * Example: zones A (current) and B, where A holds d1 and s1 and B holds only a CBox. A becomes
     * a group of two preselected children with selectedCount 2. B is left with no children and is
     * removed in step 5.
     */
    private void buildZoneItems(List<ZoneGroup> homeZoneList) {
        List<ZoneBatchExpandableAdapter.GroupItem> groupItems = new ArrayList<>();
        int len = homeZoneList.size();
        boolean sameZone;
        for(int i = 0; i < len; i++){
            sameZone = false;
            ZoneGroup zoneGroup = homeZoneList.get(i);
            if(zoneGroup == null) {
                continue;
            }

            // With no current zone, sameZone stays false for every group, so nothing is
            // preselected.
            if(zone != null) {
                sameZone = zoneGroup.groupId == zone.groupId;
            }

            ZoneBatchExpandableAdapter.GroupItem groupItem = new ZoneBatchExpandableAdapter.GroupItem(zoneGroup);
            List allItems = new ArrayList();

            //1.获取区域内的所有设备和场景
            List<DeviceBase> devices = AppServices.getFamilyDeviceService().getZoneDevices(zoneGroup);
            List<ControlScene> scenes = AppServices.getFamilyDeviceService()
                    .getZoneScenes(zoneGroup);

            if(devices != null) {
                allItems.addAll(devices);
            }

            if(scenes != null) {
                allItems.addAll(scenes);
            }

            //2.遍历allItems,获取可以被添加的设备和场景
            List<ZoneBatchExpandableAdapter.ChildItem> childItems = new ArrayList<>();

            List itemsDevice = new ArrayList();
            List itemsSec = new ArrayList();
            //先分类，场景排在设备之后
            if(!allItems.isEmpty()) {
                for(Object obj : allItems) {
                    // CBox must be tested before DeviceBase, since a CBox would otherwise fall
                    // into the device branch.
                    if(obj instanceof CBox) { //排除CBox
                        continue;
                    }

                    if(obj instanceof DeviceBase) { //设备
                        itemsDevice.add(obj);
                    } else if(obj instanceof ControlScene) { //场景
                        itemsSec.add(obj);
                    }
                }
            }

            // Scenes are appended after the devices, so children come out as devices then scenes,
            // e.g. [d1, d2] + [s1] → [d1, d2, s1].
            if(!itemsSec.isEmpty()) {
                itemsDevice.addAll(itemsSec);
            }

            for(Object o : itemsDevice) {
                if(sameZone) {
                    childItems.add(new ZoneBatchExpandableAdapter.ChildItem(o, true));
                } else {
                    childItems.add(new ZoneBatchExpandableAdapter.ChildItem(o));
                }
            }

            //3.Group的子项
            if(!childItems.isEmpty()) {
                groupItem.children = childItems;
                // In the current zone every child is preselected, so the selected count equals the
                // child count; other groups keep the adapter's default.
                if (sameZone)
                    groupItem.selectedCount = childItems.size();
            }

            //4.Add Group Item
            groupItems.add(groupItem);
        }

        //5.过滤掉不需要显示的Group
        for(int i = groupItems.size() - 1; i >= 0; i--) {
            ZoneBatchExpandableAdapter.GroupItem groupItem = groupItems.get(i);
            if(groupItem.children == null || groupItem.children.isEmpty()) {
                groupItems.remove(groupItem);
            }
        }

        fragment.showZoneList(groupItems);
    }

    /**
     * Same group layout as buildZoneItems, but children are limited to bindable devices and scenes
     * that appear in the home display list. An item is marked selected when FamilyWidgetSettings
     * already holds its id.
     */
    private void buildBindableZoneItems(List<ZoneGroup> homeZoneList) {
        List<Object> displayItems = HomeZoneItemUtils.getDisplayItems();
        // With no display items nothing can qualify, so an empty (null) list is shown and no
        // groups are built.
        if (displayItems == null || displayItems.isEmpty()) {
            fragment.showZoneList(null);
            return;
        }

        List<ZoneBatchExpandableAdapter.GroupItem> groupItems = new ArrayList<>();
        int len = homeZoneList.size();

        for(int i = 0; i < len; i++){
            ZoneGroup zoneGroup = homeZoneList.get(i);
            if(zoneGroup == null) {
                continue;
            }

            ZoneBatchExpandableAdapter.GroupItem groupItem = new ZoneBatchExpandableAdapter.GroupItem(zoneGroup);
            List allItems = new ArrayList();

            //1.获取区域内的所有设备和场景
            List<DeviceBase> devices = AppServices.getFamilyDeviceService().getZoneDevices(zoneGroup);
            List<ControlScene> scenes = AppServices.getFamilyDeviceService()
                    .getZoneScenes(zoneGroup);

            if(devices != null) {
                allItems.addAll(devices);
            }

            if(scenes != null) {
                allItems.addAll(scenes);
            }

            //2.遍历allItems,获取可以被添加的设备和场景
            List<ZoneBatchExpandableAdapter.ChildItem> childItems = new ArrayList<>();

            List itemsDevice = new ArrayList();
            List itemsSec = new ArrayList();
            // Counts children that start selected, so selectedCount matches the preselected marks
            // rather than the child total.
            int selectedChildren = 0;
            if(!allItems.isEmpty()) {
                for(Object obj : allItems) {
                    if(obj instanceof DeviceBase) { //设备
                        // isBindable drops CBox, IPC cameras and sensors before the display-list
                        // check.
                        if (isBindable((DeviceBase) obj)) {
                            // indexOfItem returns -1 when the item is absent from the display
                            // list; only present items become children.
                            if (HomeZoneItemUtils.indexOfItem(obj, displayItems) > -1) {
                                itemsDevice.add(obj);
                                if (FamilyWidgetSettings.containsWidgetId(((DeviceBase) obj).id)) {
                                    childItems.add(new ZoneBatchExpandableAdapter.ChildItem(obj, true));
                                    selectedChildren++;
                                } else {
                                    childItems.add(new ZoneBatchExpandableAdapter.ChildItem(obj));
                                }
                            }
                        }
                    } else if(obj instanceof ControlScene) { //场景
                        if (HomeZoneItemUtils.indexOfItem(obj, displayItems) > -1) {
                            itemsSec.add(obj);
                            // Scenes are looked up by their sceneId turned into a string, while
                            // devices use their id field directly.
                            if (FamilyWidgetSettings.containsWidgetId(((ControlScene) obj).sceneId
                                    + "")) {
                                childItems.add(new ZoneBatchExpandableAdapter.ChildItem(obj, true));
                                selectedChildren++;
                            } else {
                                childItems.add(new ZoneBatchExpandableAdapter.ChildItem(obj));
                            }
                        }
                    }
                }
            }

            if(!itemsSec.isEmpty()) {
                itemsDevice.addAll(itemsSec);
            }

            //3.Group的子项
            if(!childItems.isEmpty()) {
                groupItem.children = childItems;
                groupItem.selectedCount = selectedChildren;
            }

            //4.Add Group Item
            groupItems.add(groupItem);
        }

        //5.过滤掉不需要显示的Group
        for(int i = groupItems.size() - 1; i >= 0; i--) {
            ZoneBatchExpandableAdapter.GroupItem groupItem = groupItems.get(i);
            if(groupItem.children == null || groupItem.children.isEmpty()) {
                groupItems.remove(groupItem);
            }
        }

        fragment.showZoneList(groupItems);
    }

    /**
     * Returns false for null, CBox, BaseIPC and any device whose category's parent type is Sensor;
     * everything else is bindable.
     */
    private boolean isBindable(DeviceBase deviceBase) {
        if (deviceBase == null || (deviceBase instanceof CBox)
                || (deviceBase instanceof BaseIPC)
                || deviceBase.category.parentType() == CategoryType.Sensor) {
            return false;
        }
        return true;
    }
}
