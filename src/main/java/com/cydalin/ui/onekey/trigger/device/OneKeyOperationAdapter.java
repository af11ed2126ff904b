/*
 * Presents a scene's device triggers as an expandable list and writes the user's picks back into
 * the scene's conditions. Each group is a String[] row of {key, display name, selected status}.
 * Every group shares the same children: the trigger statuses for the device's category and tag.
 * Switchers and outlets get one row per channel plus an optional night-light row, built from the
 * scene's existing conditions. Other categories get device-level rows. toggleChildStatus changes a
 * row's status, then resetCndBeans rebuilds all conditions from the rows. For switchers and
 * outlets, each child also has a button that sends the matching on/off command to the device at
 * once.
 */
package com.cydalin.ui.onekey.trigger.device;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.cydalin.common.ResultCallback;
import com.cydalin.common.util.ResourceUtils;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.coredev.devmgr.DeviceCenter;
import com.cydalin.spotmau.coredev.hal.CategoryType;
import com.cydalin.spotmau.coredev.hal.DeviceBase;
import com.cydalin.spotmau.coredev.hal.DeviceExtendData;
import com.cydalin.spotmau.dev.outlet.bean.OutletDevice;
import com.cydalin.spotmau.dev.switcher2.SwitcherDevice;
import com.cydalin.spotmau.scene.bean.CndBean;
import com.cydalin.spotmau.scene.bean.IntelligentBean;
import com.cydalin.ui.BaseActivity;
import com.cydalin.common.util.LoadingDialog;
import com.cydalin.ui.onekey.trigger.SceneTrigger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class OneKeyOperationAdapter extends BaseExpandableListAdapter {

    /**
     * Row key that marks the night-light row. Such a row names its children by position (child 0
     * is open, any other is close) instead of by status text.
     */
    private static final String KEY_LIGHT = "light";
    /**
     * Prefix of channel row keys and of channel condition keys, e.g. "ch2".
     */
    private static final String CH_PREFIX = "ch";
    /**
     * Product id for which loadRowsFromCnd counts only regular channels and leaves out USB
     * channels.
     */
    private static final int PRODUCT_ID_OUTLET3 = 2403;

    private LayoutInflater inflater;
    /**
     * Group rows as {key, display name, selected status}, where an empty status means nothing is
     * selected in that row. Rows are only appended, by buildTriggerRows or loadRowsFromCnd.
     */
    private ArrayList<String[]> rows = new ArrayList<>();
    /**
     * Shows the loading dialog while extended data is fetched, and the short result tips after
     * commands.
     */
    private LoadingDialog tipHelper;

    private IntelligentBean scene;
    /**
     * Child labels shared by every group, so every group has the same number of children.
     */
    private String[] triggerStatuses = new String[0];
    private ExpandableListView listView;
    /**
     * Device of the scene, or null when the device center has no entry for scene.dev_id; in that
     * case no rows are built and the list stays empty.
     */
    private DeviceBase device;
    /**
     * Gate for resetCndBeans. While it is false, toggling a child still changes the rows but not
     * the scene's conditions.
     */
    private boolean enabled = true;

    /**
     * Used for both group and child views; group views only fill nameView.
     */
    static class ViewHolder {
        public TextView nameView;
        public ImageView iconView;
        public TextView actionButton;
        public View divider;
    }

    /**
     * The context must be a BaseActivity because the loading dialog is built from it. For a
     * SwitcherDevice, rows arrive only after the extended data request returns; otherwise they are
     * filled before the constructor returns.
     */
    public OneKeyOperationAdapter(Context context, ExpandableListView listView, IntelligentBean scene) {
        inflater = LayoutInflater.from(context);
        this.listView = listView;
        this.scene = scene;
        tipHelper = new LoadingDialog((BaseActivity)context);
        device = DeviceCenter.getInstance().getDevice(scene.dev_id);
        if (device != null) {
            buildTriggerRows(device.category, SceneTrigger.getTriggerTag(device));
        }
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // The group is ignored because all groups share triggerStatuses.
        return triggerStatuses[childPosition];
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        // row[0] is the key and row[2] is the stored selection that decides the check icon.
        final String[] row = (String[]) getGroup(groupPosition);
        String statusName = (String) getChild(groupPosition, childPosition);
        final ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.adapter_onekeyoperation_listitem, parent, false);
            holder = new ViewHolder();
            holder.nameView = (TextView)convertView.findViewById(R.id.tv_onekeyoperationitem_operationName);
            holder.iconView = (ImageView)convertView.findViewById(R.id.tv_onekeyoperationitem_operationImg);
            holder.actionButton = (TextView)convertView.findViewById(R.id.btn_try_it);
            holder.divider = convertView.findViewById(R.id.tv_onekeyoperationitem_img);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Light rows are labelled by position only: child 0 is open and any other child is close.
        String statusNameOpen = childPosition == 0? ResourceUtils.getString(R.string.onekey_opreate_common_open) :
                ResourceUtils.getString(R.string.onekey_opreate_common_close);

        if(KEY_LIGHT.equals(row[0])) {
            holder.nameView.setText(statusNameOpen);
        } else {
            holder.nameView.setText(statusName);
        }
        // The check shows when the row's stored status equals this child's status, or, for the
        // light row, equals its open/close label. toggleChildStatus stores that label for light
        // rows, so both cases match what it saved.
        if (row[2].equals(statusName) || (KEY_LIGHT.equals(row[0]) && row[2].equals(statusNameOpen))) {
            holder.iconView.setVisibility(View.VISIBLE);
        } else {
            holder.iconView.setVisibility(View.INVISIBLE);
        }

        // The action button is wired again on every bind; otherwise a recycled view would keep the
        // listener, and the captured row, of the child it showed before.
        if (device != null) {
            CategoryType type = device.category;
            switch (type) {
                case Switcher:
                    holder.actionButton.setVisibility(View.VISIBLE);
                    final ViewHolder viewHolder = holder;
                    holder.actionButton.setOnClickListener(new View.OnClickListener()
                    {

                        @Override
                        public void onClick(View view)
                        {
                            // Commands are sent only while the device is remotely connected;
                            // otherwise a tip is shown and nothing is sent.
                            if (!device.isRemoteConnected()) {
                                tipHelper.show(R.string.device_offline);
                                return;
                            }
                            SwitcherDevice switcherDevice = (SwitcherDevice)device;
                            // For the light row, the open/close choice is read back from the label
                            // shown on this child, which getChildView set from its position.
                            if (KEY_LIGHT.equals(row[0])) {
                                boolean isOpen = ResourceUtils.getString(R.string.onekey_opreate_common_open).equals
                                        (viewHolder.nameView.getText());
                                switcherDevice.light(isOpen, new ResultCallback<Boolean>()
                                {
                                    @Override
                                    public void onResultCallback(int code, Boolean response)
                                    {
                                        // Only code 200 counts as success; any other code shows
                                        // the error tip.
                                        if (code == 200) {
                                            tipHelper.show(R.string.run_succ);
                                        } else
                                            tipHelper.show(R.string.run_err);
                                    }
                                });
                            } else {
                                // Channel children are matched by status text. The first shared
                                // status switches this channel on, the second switches it off, and
                                // any further status sends nothing.
                                if (statusName.equals(triggerStatuses[0])) {
                                    // The command targets only this row's channel key, e.g. "ch2".
                                    switcherDevice.on(new String[]{row[0]}, new ResultCallback<Boolean>()
                                    {
                                        @Override
                                        public void onResultCallback(int code, Boolean response)
                                        {
                                            if (code == 200) {
                                                tipHelper.show(R.string.run_succ);
                                            } else
                                                tipHelper.show(R.string.run_err);
                                        }
                                    });
                                } else if (statusName.equals(triggerStatuses[1])) {
                                    switcherDevice.off(new String[]{row[0]}, new ResultCallback<Boolean>()
                                    {
                                        @Override
                                        public void onResultCallback(int code, Boolean response)
                                        {
                                            if (code == 200) {
                                                tipHelper.show(R.string.run_succ);
                                            } else
                                                tipHelper.show(R.string.run_err);
                                        }
                                    });
                                }
                            }
                        }

                    });
                    break;
                case Outlet:
                    holder.actionButton.setVisibility(View.VISIBLE);
                    final ViewHolder holder5 = holder;
                    holder.actionButton.setOnClickListener(new View.OnClickListener()
                    {

                        @Override
                        public void onClick(View view)
                        {
                            if (!device.isRemoteConnected()) {
                                tipHelper.show(R.string.device_offline);
                                return;
                            }
                            // Same flow as the switcher branch but with outlet calls; the light
                            // row's state again comes from the label shown on the child.
                            if (row[0].equals(KEY_LIGHT)) {
                                OutletDevice outDevice = (OutletDevice)device;
                                if(ResourceUtils.getString(R.string.onekey_opreate_common_open).equals(holder5.nameView.getText())) {
                                    outDevice.openTheOutletLigth(new ResultCallback<Boolean>() {
                                        @Override
                                        public void onResultCallback(int code, Boolean response) {
                                            if (code == 200) {
                                                tipHelper.show(R.string.run_succ);
                                            } else
                                                tipHelper.show(R.string.run_err);
                                        }
                                    });
                                } else {
                                    outDevice.closeTheOutletLigth(new ResultCallback<Boolean>() {
                                        @Override
                                        public void onResultCallback(int code, Boolean response) {
                                            if (code == 200) {
                                                tipHelper.show(R.string.run_succ);
                                            } else
                                                tipHelper.show(R.string.run_err);
                                        }
                                    });

                                }
                            } else {
                                OutletDevice outDevice = (OutletDevice)device;
                                // For channel rows, the first status opens this socket channel and
                                // the second closes it.
                                if (statusName.equals(triggerStatuses[0])) {
                                    outDevice.openTheOutlet(new String[]{row[0]}, new ResultCallback<Boolean>() {
                                        @Override
                                        public void onResultCallback(int code, Boolean response) {
                                            if (code == 200) {
                                                tipHelper.show(R.string.run_succ);
                                            } else
                                                tipHelper.show(R.string.run_err);
                                        }
                                    });
                                } else if (statusName.equals(triggerStatuses[1])) {
                                    outDevice.closeTheOutlet(new String[]{row[0]}, new ResultCallback<Boolean>() {
                                        @Override
                                        public void onResultCallback(int code, Boolean response) {
                                            if (code == 200) {
                                                tipHelper.show(R.string.run_succ);
                                            } else
                                                tipHelper.show(R.string.run_err);
                                        }
                                    });
                                }
                            }

                        }
                    });
                    break;
                default:
                    break;
            }
        }
        // The last child of each group hides its divider, so the group ends without a line.
        if (childPosition == getChildrenCount(groupPosition) - 1) {
            holder.divider.setVisibility(View.GONE);
        } else {
            holder.divider.setVisibility(View.VISIBLE);
        }
        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return triggerStatuses.length;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return rows.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return rows.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        String[] row = (String[]) getGroup(groupPosition);
        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.adapter_onekeyname_listitem, parent, false);
            holder = new ViewHolder();
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder)convertView.getTag();
        }
        // Looked up on every bind, because a new holder is created with no views filled in.
        holder.nameView = (TextView)convertView.findViewById(R.id.tv_onekeyoperationitem_keyName);
        if (device != null) {
            CategoryType type = device.category;
            switch (type) {
                case Switcher:
                case Outlet:
                    holder.nameView.setVisibility(View.VISIBLE);
                    // The channel or light name is preferred; a null or empty name falls back to
                    // the key, e.g. "ch1".
                    if (row[1] != null && !row[1].equals("")) {
                        holder.nameView.setText(row[1]);
                    } else {
                        holder.nameView.setText(row[0]);
                    }
                    break;
                default:
                    // For other categories the group header is hidden, so only the children show.
                    holder.nameView.setVisibility(View.GONE);
                    break;
            }
        }

        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        // Ids are the positions themselves.
        return true;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /**
     * For a SwitcherDevice, extended data is requested first behind a loading dialog, and rows are
     * loaded only in its callback. The callback ignores the result code, so rows load whether or
     * not the request succeeded. Other devices load at once.
     */
    private void requestExtendDataThenLoad(CategoryType type) {
        if (device instanceof SwitcherDevice) {
            tipHelper.showLoading("\u6b63\u5728\u83b7\u53d6" + device.name + "\u7684\u64cd\u4f5c");
            ((SwitcherDevice)device).reqExtendData(new ResultCallback<DeviceExtendData>() {
                @Override
                public void onResultCallback(int i, DeviceExtendData deviceExtendData) {
                    tipHelper.dismissLoading();
                    loadRowsFromCnd(type);
                }
            });
        } else {
            loadRowsFromCnd(type);
        }
    }

    private void buildTriggerRows(CategoryType type, String tag) {
        // Child labels depend only on category and tag, so they are the same for every row.
        triggerStatuses = SceneTrigger.getTriggerStatusList(type, tag).toArray(new String[0]);
        if (type == CategoryType.Switcher || type == CategoryType.Outlet) {// 0路开 1路关
            // Switchers and outlets get per-channel rows, built from the scene's conditions by
            // loadRowsFromCnd.
            requestExtendDataThenLoad(type);
        } else {
            if (scene != null) {
                List<CndBean> cnds = scene.getCndList();
                if (cnds != null && !cnds.isEmpty()) {
                    // Each non-null condition becomes one device-level row. Its status is the
                    // trigger matched from key, comparison and value, or empty if none matches.
                    for (CndBean cnd : cnds) {
                        if (cnd == null) continue;
                        SceneTrigger st = SceneTrigger.getSceneTrigger(type, tag, String.valueOf(cnd.key), cnd.cmp, cnd.val);
                        rows.add(new String[] {device.id, device.name, st == null ? "" : st.getTriggerStatus()});
                    }
                }
            }

            // Ensures at least one unselected row, so the device's statuses are listed even when
            // the scene has no conditions.
            if (rows.isEmpty()) {
                rows.add(new String[] {device.id, device.name, ""});
            }
        }
    }


    /**
     * Rebuilds the scene's conditions from scratch: all existing ones are cleared, then one is
     * added for each row whose status maps to a trigger.
     */
    public void resetCndBeans() {
        if (!enabled)
            return ;
        if (scene != null) {
            scene.clearCndBean();
            if(device != null) {
                String tag = SceneTrigger.getTriggerTag(device);
                addCndBeans(device.category, tag);
            }
        }
    }

    private void addCndBeans(CategoryType type, String tag) {
        for (int i = 0; i < rows.size(); i++) {
            String[] row = rows.get(i);
            // The light row looks up its trigger under the "LIGHT" tag. The variable is not reset,
            // so any later row would use that tag too; loadRowsFromCnd appends the light row last.
            if(KEY_LIGHT.equals(row[0])) {
                tag = "LIGHT";
            }
            // A row whose status maps to no trigger adds no condition.
            SceneTrigger st = SceneTrigger.getSceneTrigger(type, tag, row[2]);
            if (st != null) {
                String triggerKey = st.getTriggerKey();
                if(triggerKey.startsWith(CH_PREFIX)) { // 多路插座的按路触发，而不是整体的触发
                    // The trigger key is rewritten to this row's own key, e.g. row "ch2" gives
                    // "ch2_status", the shape loadRowsFromCnd parses back.
                    triggerKey = row[0] + "_status";
                }
                scene.addCndBean(triggerKey, st.getTriggerCmp(), st.getTriggerValue());
            }
        }
    }

    /**
     * Turns the scene's conditions into channel rows plus an optional light row. Channel
     * conditions are stored in keyValues by channel number. The status of the last non-channel
     * condition becomes the light row's status and is held in tag.
     */
    private void loadRowsFromCnd(CategoryType type) {
        String tag = "";
        Map<String, String> keyValues = new HashMap<>();
        if (scene != null) {
            List<CndBean> cnds = scene.getCndList();
            if (cnds != null && !cnds.isEmpty()) {
                SceneTrigger st;
                for (CndBean cnd : cnds) {
                    st = SceneTrigger.getSceneTrigger(type, cnd.key, cnd.cmp, cnd.val);
                    if(cnd.key.startsWith(CH_PREFIX)) {
                        // The first run of digits in the key is the channel number: "ch2_status"
                        // yields "2", which matches the loop index used below.
                        Pattern pattern = Pattern.compile("([0-9]{1,})");
                        Matcher matcher = pattern.matcher(cnd.key);
                        if (matcher.find()) {
                            keyValues.put(matcher.group(), st == null? "": st.getTriggerStatus());
                        }
                        continue;
                    }
                    // A non-channel condition with no matching trigger clears the light status, so
                    // only the last such condition counts.
                    if (st == null) {
                        tag = "";
                        continue;
                    }
                    tag = st.getTriggerStatus();
                }
            }
        }
        int channelCnt = 0;
        boolean isLightChannel = false;
        if (device instanceof SwitcherDevice) {
            channelCnt = ((SwitcherDevice) device).getChannelNumber();
            isLightChannel = ((SwitcherDevice) device).isHasNightLight();
        } else if (device instanceof OutletDevice) {
            // For PRODUCT_ID_OUTLET3 only regular channels are counted. Other outlets add USB
            // channels too: 3 sockets plus 1 USB gives 4 rows, ch1 to ch4.
            channelCnt = PRODUCT_ID_OUTLET3 == device.productId ? ((OutletDevice)device).getChannelNumber() :
                    ((OutletDevice)device).getUsbChannelNumber() + ((OutletDevice)device).getChannelNumber();
            isLightChannel = ((OutletDevice) device).isHasNightLight();
        }
        // Channels are numbered from 1, and a channel with no stored condition gets an empty
        // status.
        for (int i = 1; i <= channelCnt; i++) {
            rows.add(new String[] {CH_PREFIX + i, getChannelName(CH_PREFIX + i),
                    keyValues.get("" + i) == null ? "" : keyValues.get("" + i)});
        }
        if (isLightChannel) {
            rows.add(new String[]{KEY_LIGHT, ResourceUtils.getString(R.string.onekey_opreate_common_lightname), tag});
        }
        // Rows may be added in the extended data callback after the list is shown, so the list is
        // refreshed and every group is expanded again.
        notifyDataSetChanged();

        expandAll();
    }

    /**
     * Does nothing while the list has no adapter, for instance when rows load inside the
     * constructor before the adapter is set; calling it again later expands the groups.
     */
    public void expandAll() {
        if (listView.getAdapter() == null) {
            return;
        }
        int count = getGroupCount();
        for (int i = 0; i < count; i++) {
            listView.expandGroup(i);
        }
    }

    /**
     * Asks the device for the display name of a channel key such as "ch1". Other device types give
     * an empty name, and getGroupView then shows the key.
     */
    private String getChannelName(String status) {
        String key = "";
        if (device instanceof SwitcherDevice) {
            key = ((SwitcherDevice) device).getChannelName(status);
        } else if (device instanceof OutletDevice) {
            key = ((OutletDevice) device).getChannelName(status);
        }
        return key;
    }

    /**
     * Acts as a per-row toggle: tapping the selected child clears the row, and tapping another
     * child selects that one instead, so each row holds at most one status. The scene's conditions
     * are then rebuilt from all rows, and the list is redrawn and expanded.
     */
    public void toggleChildStatus(int groupPosition, int childPosition) {
        final String[] row = (String[]) getGroup(groupPosition);
        String statusName;
        if(row[0].equals(KEY_LIGHT)) {
            // Light rows store the open/close label, which is what getChildView shows and checks
            // against.
            statusName = (childPosition == 0)? ResourceUtils.getString(R.string.onekey_opreate_common_open):
                    ResourceUtils.getString(R.string.onekey_opreate_common_close);
        } else {
            statusName = (String) getChild(groupPosition, childPosition);
        }
        if (row[2].equals(statusName)) {
            row[2] = "";
        } else {
            row[2] = statusName;
        }
        resetCndBeans();
        notifyDataSetChanged();
        expandAll();
    }
}
