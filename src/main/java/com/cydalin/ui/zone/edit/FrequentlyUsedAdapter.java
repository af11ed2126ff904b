/*
 * Builds a checkable list of each zone's devices and scenes, grouped under collapsible zone
 * headers, and reports which ones are checked. The constructor flattens the zones into
 * displayList, a mixed list of SelectableItem rows and SeparatorItem lines that backs every
 * RecyclerView position, and toggleGroup splices a group's children in and out right after its
 * header. One click listener, which finds each row through its view tag, flips selection or
 * expansion and refuses to uncheck the sole checked door lock when several exist.
 * getSelectedDevices walks the group children and returns the checked objects in the order of the
 * global device and scene lists.
 */
package com.cydalin.ui.zone.edit;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cydalin.business.homezone.HomeZoneItemUtils;
import com.cydalin.common.util.StringUtils;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.zone.bean.ZoneGroup;
import com.cydalin.spotmau.coredev.devmgr.DeviceCenter;
import com.cydalin.spotmau.coredev.hal.DeviceBase;
import com.cydalin.spotmau.dev.door.DoorLock;
import com.cydalin.spotmau.dev.smartdoor.SmartDoorDevice;
import com.cydalin.spotmau.scene.bean.ControlScene;
import com.cydalin.ui.device.adapter.DeviceAdapterUtils;
import com.cydalin.ui.device.view.DeviceIconView;
import com.cydalin.ui.onekey.add.SceneIcon;
import com.cydalin.ui.room.util.RoomUtils;
import app.component.AppServices;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * 显示常用设备列表
 */
public class FrequentlyUsedAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    /**
     * Door lock and smart door rows, the same SelectableItem objects held in the group children,
     * so a check made through either list shows in both; the click listener counts checked locks
     * here.
     */
    private List<SelectableItem> items = new ArrayList<>();
    /**
     * Rows in adapter order: SelectableItem headers and children plus SeparatorItem lines; a
     * position passed by RecyclerView indexes straight into it.
     */
    private List displayList;

    public FrequentlyUsedAdapter(Context context) {

        this.context = context;
        displayList = buildDisplayList();
    }

    /**
     * For each zone it appends a header, then a separator unless the zone is last, then inserts
     * the zone's children right after the header via toggleGroup, so the children land between
     * header and separator. Example: zone A with two children and zone B with one give [A, a1, a2,
     * sep, B, b1].
     */
    private List buildDisplayList() {
        List displayList = new ArrayList();
        List<ZoneGroup> ZoneGroups = AppServices.getFamilyDeviceService().getAllZones();//房间分组列表
        for (ZoneGroup zoneGroup : ZoneGroups) {
            SelectableItem item = new SelectableItem();
            GroupItem group = new GroupItem();
            int groupId = zoneGroup.groupId;
            group.title = RoomUtils.getGroupDisplayName(zoneGroup);
            group.children = new ArrayList();
            // The flag stays false while toggleGroup inserts the children below, so a freshly
            // built header shows its children with expanded false; the first tap flips it to true
            // and toggleGroup then removes them.
            group.expanded = false;
            item.data = group;
            displayList.add(item);
            if (ZoneGroups.indexOf(zoneGroup) != ZoneGroups.size() - 1) { // 分割线
                SeparatorItem separatorItem = new SeparatorItem(0);
                displayList.add(separatorItem);
            }
            // Fetched again for each zone; a child starts checked when indexOfItem finds it in
            // this list.
            List<Object> selectedItems = HomeZoneItemUtils.getDisplayItems();
            List list = new ArrayList();
            List<DeviceBase> deviceList = AppServices.getFamilyDeviceService().getZoneDevices(zoneGroup);
            List<ControlScene> sceneList = AppServices.getFamilyDeviceService().getZoneScenes(zoneGroup);
            if (deviceList != null) {
                list.addAll(deviceList);
            }
            if (sceneList != null) {
                list.addAll(sceneList);
            }

            for (Object object : list) {
                if (object instanceof DeviceBase) {
                    DeviceBase deviceBase = (DeviceBase) object;

                    // Devices for which isNotCBox returns false get no row and can never be
                    // checked.
                    if (!HomeZoneItemUtils.isNotCBox(deviceBase)) {
                        continue;
                    }
                    SelectableItem ite = new SelectableItem();
                    ite.data = deviceBase;
                    ite.selected = HomeZoneItemUtils.indexOfItem(deviceBase, selectedItems) >= 0;
                    group.children.add(ite);

                    // Door locks are also tracked in items so the click listener can stop the last
                    // checked lock from being unchecked.
                    if (deviceBase instanceof DoorLock || deviceBase instanceof SmartDoorDevice) {
                        items.add(ite);
                    }
                } else if (object instanceof ControlScene) {
                    ControlScene scen = (ControlScene) object;
                    SelectableItem ite = new SelectableItem();
                    ite.data = scen;
                    ite.selected = HomeZoneItemUtils.indexOfItem(scen, selectedItems) >= 0;
                    group.children.add(ite);
                }
            }

            int size;
            // The last child of a non-empty group gets visible false, which hides its divider line
            // in bindItem.
            if ((size = group.children.size()) > 0)
                ((SelectableItem) group.children.get(size - 1)).visible = false;
            toggleGroup(displayList, item);
        }
        return displayList;
    }


    /**
     * Reads the checked state from GroupItem.children, not from displayList rows, so children of a
     * collapsed group still count. The result follows the order of DeviceCenter's devices and then
     * the device data service's scenes, and holds only objects from those lists that equal a
     * checked item; a checked object missing from them is left out.
     */
    public List<Object> getSelectedDevices() {
        List<Object> selectedItems = new LinkedList<>();
        List items = new ArrayList();

        for (Object obj : displayList) {
            if (obj instanceof SelectableItem) {
                SelectableItem selectableItem = (SelectableItem) obj;
                if (selectableItem.data instanceof GroupItem) {
                    GroupItem group = (GroupItem) selectableItem.data;
                    for (int j = 0; j < group.children.size(); j++) {
                        items.add(group.children.get(j));
                    }
                }
            }
        }

        for (Object o : items) {
            if (o instanceof SelectableItem) {
                SelectableItem item = (SelectableItem) o;
                if (item.selected)
                    selectedItems.add(item.data);
            }
        }


        List<DeviceBase> deviceCenterList = DeviceCenter.getInstance().getAllDevices();
        List deviceDataCenterList = AppServices.getDeviceDataService().getSceneList();

        List<Object> homeZoneList = new ArrayList<>();//展示设备列表
        if (!deviceCenterList.isEmpty()) {
            homeZoneList.addAll(deviceCenterList);
        }

        if (!deviceDataCenterList.isEmpty()) {
            // Scenes are appended last to first, e.g. scenes [s1, s2, s3] come out as s3, s2, s1.
            for (int i = deviceDataCenterList.size() - 1; i >= 0; i--) {
                homeZoneList.add(deviceDataCenterList.get(i));
            }
        }

        // i advances only when the element is kept, because a removal shifts the next element into
        // slot i; remove(Object) drops the first equal element.
        for (int i = 0; i < homeZoneList.size(); ) {
            Object deviceObj = homeZoneList.get(i);
            if (!selectedItems.contains(deviceObj)) {
                homeZoneList.remove(deviceObj);
            } else {
                i++;
            }
        }

        return homeZoneList;
    }


    @Override
    public int getItemCount() {
        return displayList.size();
    }

    // 展开折叠分组子项视图
    private void toggleGroup(List toggledList, SelectableItem item) {
        // With expanded true it removes children.size() rows after the header, assuming they lie
        // there contiguously; with it false it inserts the children in order from index + 1. The
        // flag is read and not changed, so callers set it first.
        int index = toggledList.indexOf(item);
        GroupItem group = (GroupItem) item.data;
        if (group.expanded) {
            for (int i = group.children.size(); i > 0; i--) {
                toggledList.remove(index + 1);
            }
        } else {
            for (int i = 0; i < group.children.size(); ++i) {
                toggledList.add(index + i + 1, group.children.get(i));
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // View type 0 is a separator; every other type, including the -1 that getItemViewType
        // returns for unknown objects, gets the shared header/device/scene row layout.
        if (viewType == 0) {
            return new ExplainViewHolder(LayoutInflater.from(context).inflate(R.layout.favorite_item_edit_views, parent, false));
        } else {
            return new ItemViewHolder(LayoutInflater.from(context).inflate(R.layout.zone_item_frequently_used, parent, false));
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ExplainViewHolder) {
            SeparatorItem separator = (SeparatorItem) displayList.get(position);
            ((ExplainViewHolder) holder).bind(separator);
        } else if (holder instanceof ItemViewHolder) {
            ((ItemViewHolder) holder).bindItem(position);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Headers and children share type 1 and one layout; bindItem switches between the category
        // row and the device row inside it.
        Object obj = displayList.get(position);
        if (obj instanceof SelectableItem) {
            return 1;
        } else if (obj instanceof SeparatorItem) {
            return 0;
        } else {
            return -1;
        }
    }

    static class ExplainViewHolder extends RecyclerView.ViewHolder {
        private TextView explainText;
        private ImageView cutoffLine;

        public ExplainViewHolder(View view) {
            super(view);
            cutoffLine = (ImageView) view.findViewById(R.id.tv_cutoff_line);
            explainText = (TextView) view.findViewById(R.id.tv_explain);
        }

        /**
         * Both views are hidden first so a recycled holder drops the previous row's state; type 0
         * shows the cutoff line, type 1 the explanation text, and any other type shows neither.
         */
        public void bind(SeparatorItem separator) {
            cutoffLine.setVisibility(View.GONE);
            explainText.setVisibility(View.GONE);

            int type = separator.type;
            if (type == 0) {
                cutoffLine.setVisibility(View.VISIBLE);
            } else if (type == 1) {
                explainText.setVisibility(View.VISIBLE);
            }
        }
    }

    class ItemViewHolder extends RecyclerView.ViewHolder {
        public TextView nameText;
        public TextView categoryText;
        public DeviceIconView iconView;
        public ImageView sceneIcon;
        public View selectMark;
        public View matchLine;
        public TextView locationText;
        public ImageView foldIcon;
        public ImageView categoryBottomLine;
        public SelectableItem item;
        public RelativeLayout deviceRow;
        public RelativeLayout categoryRow;

        public ItemViewHolder(View itemView) {
            super(itemView);
            iconView = (DeviceIconView) itemView.findViewById(R.id.image_device);
            sceneIcon = (ImageView) itemView.findViewById(R.id.image_scene);
            nameText = (TextView) itemView.findViewById(R.id.text_name);
            selectMark = itemView.findViewById(R.id.image_select);
            matchLine = itemView.findViewById(R.id.line_match);
            locationText = (TextView) itemView.findViewById(R.id.text_location);
            categoryText = (TextView) itemView.findViewById(R.id.tv_category_name);
            foldIcon = (ImageView) itemView.findViewById(R.id.iv_fold);
            deviceRow = (RelativeLayout) itemView.findViewById(R.id.rl_devscene);
            categoryRow = (RelativeLayout) itemView.findViewById(R.id.rl_category);
            categoryBottomLine = (ImageView) itemView.findViewById(R.id.iv_category_bottom_line);
        }

        /**
         * The row is also stored as the view's tag, which is how the shared itemClickListener
         * finds the SelectableItem that was tapped.
         */
        public void bindItem(int position) {
            item = (SelectableItem) displayList.get(position);
            itemView.setOnClickListener(itemClickListener);
            itemView.setTag(item);
            if (item.data instanceof DeviceBase) {
                categoryRow.setVisibility(View.GONE);
                deviceRow.setVisibility(View.VISIBLE);

                if (item.visible) {
                    matchLine.setVisibility(View.VISIBLE);
                } else {
                    matchLine.setVisibility(View.GONE);
                }

                selectMark.setVisibility(item.selected ? View.VISIBLE : View.GONE);
                bindDevice((DeviceBase) item.data);
            } else if (item.data instanceof ControlScene) {
                categoryRow.setVisibility(View.GONE);
                deviceRow.setVisibility(View.VISIBLE);

                if (item.visible) {
                    matchLine.setVisibility(View.VISIBLE);
                } else {
                    matchLine.setVisibility(View.GONE);
                }

                selectMark.setVisibility(item.selected ? View.VISIBLE : View.GONE);

                ControlScene curScen = (ControlScene) item.data;
                // The scene is fetched again by sceneId; if none is found, bindScene is skipped
                // and the name, icon and location views keep whatever the recycled holder last
                // showed.
                ControlScene scen = AppServices.getDeviceDataService().getSceneById(curScen.sceneId);
                if (scen != null) {
                    bindScene(scen);
                }
            } else if (item.data instanceof GroupItem) {
                categoryRow.setVisibility(View.VISIBLE);
                deviceRow.setVisibility(View.GONE);
                GroupItem group = (GroupItem) item.data;
                categoryText.setText(group.title);
                // The bottom line under a header shows only when expanded is false and the group
                // has children; the arrow image also follows expanded.
                if (group.expanded) {
                    foldIcon.setImageResource(R.drawable.select_arrow_bottom);
                    categoryBottomLine.setVisibility(View.GONE);
                } else {
                    foldIcon.setImageResource(R.drawable.select_arrow_top);
                    if (group.children.size() > 0) {
                        categoryBottomLine.setVisibility(View.VISIBLE);
                    } else {
                        categoryBottomLine.setVisibility(View.GONE);
                    }
                }
            }

        }

        private void bindDevice(DeviceBase device) {
            iconView.setVisibility(View.VISIBLE);
            sceneIcon.setVisibility(View.GONE);
            iconView.setIconByDevice(device);
            nameText.setText(DeviceAdapterUtils.getDeviceName(device));
            boolean offline = DeviceAdapterUtils.isDeviceOffline(device);
            nameText.setEnabled(!offline);

            ZoneGroup zoneGroup = AppServices.getFamilyDeviceService().getZoneByName(device.id);
            locationText.setText(RoomUtils.getGroupDisplayName(zoneGroup));
        }

        private void bindScene(ControlScene scene) {
            iconView.setVisibility(View.GONE);
            sceneIcon.setVisibility(View.VISIBLE);
            nameText.setText(scene.name);

            // With an icon name, abnormal scenes get the icon's off image and a disabled name,
            // others the on image and an enabled name; without one the background is cleared with
            // resource 0 and the name is enabled unless the scene is abnormal.
            if (!StringUtils.isEmpty(scene.icon)) {
                sceneIcon.setVisibility(View.VISIBLE);
                if (scene.isAbnormity) {
                    sceneIcon.setBackgroundResource(SceneIcon.getSceneIconByName(scene.icon).getIconOff());
                    nameText.setEnabled(false);
                } else {
                    sceneIcon.setBackgroundResource(SceneIcon.getSceneIconByName(scene.icon).getIconOn());
                    nameText.setEnabled(true);
                }
            } else {
                sceneIcon.setBackgroundResource(0);
                nameText.setEnabled(!scene.isAbnormity);
            }

            ZoneGroup zoneGroup = AppServices.getFamilyDeviceService().getZoneById(scene.zone_id);
            locationText.setText(RoomUtils.getGroupDisplayName(zoneGroup));
        }
    }

    private View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            SelectableItem item = (SelectableItem) view.getTag();

            Object obj = item.data;

            if (obj instanceof DoorLock || obj instanceof SmartDoorDevice) {
                // With several door locks a tap toggles the lock, unless it is the only checked
                // one. Example: locks A, B and C with only B checked; tapping B returns unchanged,
                // tapping A checks it and leaves two checked.
                if (items.size() > 1) {
                    // 门锁项中唯一的勾选项不能取消勾选
                    int selectedCount = 0;
                    for (SelectableItem selectableItem : items) {
                        if (selectableItem.selected) {
                            selectedCount++;
                        }
                    }
                    if (selectedCount == 1 && item.selected) {
                        return;
                    }

                    item.selected = !item.selected;
                    notifyDataSetChanged();
                    return;
                } else {
                    // With at most one door lock, a tap can only check it, never uncheck it; the
                    // full refresh below then runs.
                    if (!item.selected) {
                        item.selected = true;
                    }
                }
            } else if (obj instanceof GroupItem) {
                GroupItem group = (GroupItem) item.data;
                // Flipping before toggleGroup makes a newly true flag remove the children and a
                // newly false one put them back.
                group.expanded = !group.expanded;
                toggleGroup(displayList, item);
            } else {
                // Plain devices and scenes update only their own check mark view and skip the full
                // notifyDataSetChanged refresh.
                item.selected = !item.selected;
                view.findViewById(R.id.image_select).setVisibility(item.selected ? View.VISIBLE : View.GONE);
                return;
            }
            notifyDataSetChanged();
        }
    };

    // 列表项
    static class SelectableItem {
        public Object data;  // DeviceBase/ControlScene/GroupItem
        public boolean selected = false;
        /**
         * False only for the last child of a group; hides that row's divider line.
         */
        public boolean visible = true;
    }

    static class GroupItem {
        public String title;
        public List children;
        /**
         * Defaults to true, but buildDisplayList sets every zone header to false.
         */
        public boolean expanded = true;
    }

    static class SeparatorItem {
        /**
         * 0 draws a cutoff line and 1 an explanation text in ExplainViewHolder; buildDisplayList
         * only creates type 0.
         */
        int type = 0;

        public SeparatorItem(int type) {
            this.type = type;
        }
    }
}
