/*
 * Builds an expandable list for one device in the current scene: each group is a channel (or a
 * single group for sensor and LED devices), and the children are the operation names that every
 * group shares. The constructor finds the device and the current scene, picks the operation array
 * and builds the groups, pre-selecting each one from the scene's existing instructions; switcher
 * groups arrive later, in a callback. toggleChild changes a group's statusText, getChildView draws
 * that choice as a check mark, and saveInstructions turns every group's choice back into
 * instructions and stores the scene. For switchers and outlets, each child row also gets a try
 * button that sends its command to the device straight away.
 */
package com.cydalin.ui.onekey.execute;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import app.component.AppServices;
import com.cydalin.common.ResultCallback;
import com.cydalin.common.util.ResourceUtils;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.coredev.devmgr.DeviceCenter;
import com.cydalin.spotmau.coredev.hal.CategoryType;
import com.cydalin.spotmau.coredev.hal.DeviceBase;
import com.cydalin.spotmau.coredev.hal.DeviceExtendData;
import com.cydalin.spotmau.dev.light.LedLightDevice;
import com.cydalin.spotmau.dev.outlet.bean.OutletDevice;
import com.cydalin.spotmau.dev.switcher2.SwitcherDevice;
import com.cydalin.spotmau.scene.bean.ControlScene;
import com.cydalin.spotmau.scene.bean.Instruction;
import com.cydalin.ui.BaseActivity;
import com.cydalin.common.util.LoadingDialog;
import com.cydalin.ui.onekey.execute.SceneExecute.InfraredExecute;
import com.cydalin.ui.onekey.execute.SceneExecute.LedExecute;
import com.cydalin.ui.onekey.execute.SceneExecute.OutletExecute;
import com.cydalin.ui.onekey.execute.SceneExecute.SwitchExecute;

import java.util.ArrayList;
import java.util.List;

public class OneKeyOperationAdapter extends BaseExpandableListAdapter {

    private LayoutInflater inflater;

    private DeviceBase device;
    private ControlScene scene;

    /**
     * Groups in display order; getGroupView, getChildView, the status lookups and the fill methods
     * all read from this one list.
     */
    private ArrayList<GroupItem> groups = new ArrayList<GroupItem>();

    /**
     * The same array serves as the child list of every group. It stays empty until a load method
     * fills it, so getChildrenCount returns 0 for a null device or an unhandled category.
     */
    private String[] operationNames = new String[0];

    private Context context;
    /**
     * The cast in the constructor means the context passed in must be a BaseActivity, or
     * construction fails with a ClassCastException.
     */
    private LoadingDialog messenger;
    private ExpandableListView listView;

    public OneKeyOperationAdapter(Context context, ExpandableListView listView, String devId) {
        this.context = context;
        this.listView = listView;
        this.messenger = new LoadingDialog((BaseActivity) context);
        inflater = LayoutInflater.from(context);

        device = DeviceCenter.getInstance().getDevice(devId);

        scene = AppServices.getDeviceDataService().getCurrentScene();

        // With no device, groups and operationNames both stay empty, so the list shows nothing and
        // saveInstructions returns early.
        if (device == null)
            return;

        // For a Switcher no group is added here, because loadSwitchItems builds its groups in an
        // async callback. Every other handled category builds its groups right away.
        switch (device.category) {
            case Switcher:
                loadSwitchItems();
                break;
            case Outlet:
                loadOutletItems();
                break;
            case SensorInfrared:
            case SensorDoorContact:
                groups.add(new GroupItem(device.id, device.name, infraredStatusText()));
                break;
            case LedLight:
                groups.add(new GroupItem(device.id, device.name, getLedStatusText()));
            default:
                break;
        }
    }

    /**
     * Chooses between the white and colour operation arrays, then returns the status text of the
     * device's first instruction in the scene, or "" when there is no scene, no instruction list
     * or an empty one.
     */
    private String getLedStatusText() {
        LedLightDevice dev = (LedLightDevice) device;
        if (dev.isWhiteLight()) {
            // 白光
            operationNames = context.getResources().getStringArray(R.array.onkey_trigger_ledlight_operation_white);
        } else {
            // 彩灯
            operationNames = context.getResources().getStringArray(R.array.onkey_trigger_ledlight_operation);
        }

        if(scene != null) {
            List<Instruction> inss = scene.getInstructionsBy(device.id);
            if (inss == null)
                return "";
            // The loop returns on its first pass, so only the first instruction is read.
            for(Instruction ins : inss) {
                return SceneExecute.LedExecute.getLedExecute(ins.action, ins.payload).statusText;
            }
        }

        return "";
    }

    /**
     * Adds one group per channel, then an extra "light" group when the outlet has a night light.
     */
    private void loadOutletItems() {
        operationNames = context.getResources().getStringArray(R.array.onkey_trigger_outlet_operation);

        OutletDevice outlet = (OutletDevice) device;
        int channelCount = 0;
        // Product 2403 counts only regular channels; other outlets add the USB channels. For
        // example, 2 regular channels and 1 USB channel give 3, which produces keys ch3, ch2, ch1.
        if (2403 == outlet.productId) { // 2403 不计算 USB 通道
            channelCount = outlet.getChannelNumber();
        } else {
            channelCount = outlet.getUsbChannelNumber() + outlet.getChannelNumber();
        }
        // Channels are added from the highest number down, so the list shows chN first.
        for (int i = channelCount; i > 0; i--) {
            String key = "ch" + i;
            String name = outlet.getChannelName(key);
            groups.add(new GroupItem(key, name, outletStatusText(key)));
        }

        if (outlet.isHasNightLight()) {
            String name = ResourceUtils.getString(R.string.onekey_opreate_common_lightname);
            // The night light has no channel key in its payload, so its status is taken from the
            // first instruction whose payload contains "{}".
            groups.add(new GroupItem("light", name, outletStatusText("{}")));
        }
    }

    /**
     * Reuses row views through ItemHolder. Because the holder is reused, the try-button listener
     * is set again on every bind so that it points at the current group.
     */
    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        final GroupItem group = getGroup(groupPosition);
        final String operation = getChild(groupPosition, childPosition);
        ItemHolder itemHolder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.adapter_onekeyoperation_listitem, parent, false);
            itemHolder = new ItemHolder();
            itemHolder.nameText = (TextView) convertView.findViewById(R.id.tv_onekeyoperationitem_operationName);
            itemHolder.opImage = (ImageView) convertView.findViewById(R.id.tv_onekeyoperationitem_operationImg);
            itemHolder.tryButton = (TextView) convertView.findViewById(R.id.btn_try_it);
            itemHolder.imageContainer = convertView.findViewById(R.id.tv_onekeyoperationitem_img);
            convertView.setTag(itemHolder);
        } else {
            itemHolder = (ItemHolder) convertView.getTag();
        }

        // Light groups show a plain open/close label chosen by position (0 is open, any other is
        // close) instead of the operationNames entry.
        String text = childPosition == 0 ? ResourceUtils.getString(R.string.onekey_opreate_common_open) : ResourceUtils.getString(R.string.onekey_opreate_common_close);
        if ("light".equals(group.channelKey))
            itemHolder.nameText.setText(text);
        else
            itemHolder.nameText.setText(operation);

        if (device != null) {
            switch (device.category) {
                case Switcher:
                    // 添加模拟点击控件的监听
                    itemHolder.tryButton.setVisibility(View.VISIBLE);
                    final ItemHolder finalItemHolder2 = itemHolder;
                    // The click handler reads the row's text when it is tapped, so it sends
                    // whatever operation that row is showing at that moment.
                    itemHolder.tryButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // An offline device only gets a message and no command is sent.
                            if (!device.isRemoteConnected()) {
                                messenger.show(R.string.device_offline);
                                return;
                            }
                            SwitcherDevice switcher = (SwitcherDevice) device;
                            // The displayed text and the channel key together select the command.
                            // For a light group, the label text yields a light command rather than
                            // a channel one.
                            SwitchExecute ex = SwitchExecute.getExecute(finalItemHolder2.nameText.getText().toString(), group.channelKey);
                            switch (ex) {
                                case OPEN_CHANEL:
                                    switcher.on(new String[]{group.channelKey}, resultCallback);
                                    break;
                                case CLOSE_CHANEL:
                                    switcher.off(new String[]{group.channelKey}, resultCallback);
                                    break;
                                case OPEN_LIGHT:
                                case CLOSE_LIGHT:
                                    // Both light cases share one call; the boolean carries open
                                    // (true) or close (false).
                                    switcher.light(ex == SwitchExecute.OPEN_LIGHT, resultCallback);
                                    break;
                                default:
                                    break;
                            }
                        }
                    });
                    break;
                case Outlet:
                    itemHolder.tryButton.setVisibility(View.VISIBLE);
                    final ItemHolder finalItemHolder3 = itemHolder;
                    itemHolder.tryButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (!device.isRemoteConnected()) {
                                messenger.show(R.string.device_offline);
                                return;
                            }
                            OutletDevice outlet = (OutletDevice) device;
                            // Same mapping as the switcher branch, using the outlet's open and
                            // close commands and its separate night-light calls.
                            OutletExecute ex = OutletExecute.getExecute(finalItemHolder3.nameText.getText().toString(), group.channelKey);
                            switch (ex) {
                                case OPEN_CHANEL:
                                    outlet.openTheOutlet(new String[]{group.channelKey}, resultCallback);
                                    break;
                                case CLOSE_CHANEL:
                                    outlet.closeTheOutlet(new String[]{group.channelKey}, resultCallback);
                                    break;
                                case OPEN_LIGHT:
                                    outlet.openTheOutletLigth(resultCallback);
                                    break;
                                case CLOSE_LIGHT:
                                    outlet.closeTheOutletLigth(resultCallback);
                                    break;
                                default:
                                    break;
                            }
                        }
                    });
                    break;
                default:
                    break;

            }
        }


        // 判断是否被选择
        if (group.statusText.equals(operation)
                || ("light".equals(group.channelKey) && group.statusText.equals(text))) {
            // The check mark appears when the group's statusText equals this row's operation name,
            // or, for the light group, the open/close label shown in the row.
            itemHolder.opImage.setVisibility(View.VISIBLE);
        } else {
            itemHolder.opImage.setVisibility(View.INVISIBLE);
        }
        // The last row of each group hides its image container. With two operations, childPosition
        // 1 is hidden and 0 is shown.
        if (childPosition == getChildrenCount(groupPosition) - 1) {
            itemHolder.imageContainer.setVisibility(View.GONE);
        } else {
            itemHolder.imageContainer.setVisibility(View.VISIBLE);
        }
        return convertView;
    }

    /**
     * Shared by every try button. Only errCode 200 counts as success; any other code shows the
     * error message.
     */
    private ResultCallback<Boolean> resultCallback = new ResultCallback<Boolean>() {
        @Override
        public void onResultCallback(int errCode, Boolean data) {
            if (errCode == 200) {
                messenger.show(R.string.run_succ);
            } else {
                messenger.show(R.string.run_err);
            }
        }
    };

    /**
     * Every group has the same number of children, the length of the shared operation array.
     */
    @Override
    public int getChildrenCount(int groupPosition) {
        return operationNames.length;
    }

    @Override
    public int getGroupCount() {
        return groups.size();
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        GroupItem groupItem = getGroup(groupPosition);

        ItemHolder itemHolder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.adapter_onekeyname_listitem, parent, false);
            itemHolder = new ItemHolder();
            convertView.setTag(itemHolder);
        } else {
            itemHolder = (ItemHolder) convertView.getTag();
        }
        // The view is looked up again on each bind, because a reused holder may not have nameText
        // set yet.
        itemHolder.nameText = (TextView) convertView.findViewById(R.id.tv_onekeyoperationitem_keyName);

        if (device == null)
            return convertView;

        // Titles are shown only for these categories. Sensor and LED devices have one unnamed
        // group, so their header text is hidden.
        switch (device.category) {
            case Switcher:
            case Outlet:
            case IPC:
            case Doorbell:
                itemHolder.nameText.setVisibility(View.VISIBLE);
                // Falls back to the raw channel key, such as "ch2", when the title is null or
                // empty.
                if (groupItem.title != null && !groupItem.title.equals(""))
                    itemHolder.nameText.setText(groupItem.title);
                else
                    itemHolder.nameText.setText(groupItem.channelKey);
                break;
            default:
                itemHolder.nameText.setVisibility(View.GONE);
                break;
        }
        return convertView;
    }

    /**
     * Returns the status text of the first instruction whose payload contains the key and whose
     * action maps to a SwitchExecute, or "" when nothing matches or there is no scene.
     */
    private String switchStatusText(String key) {
        if (scene == null)
            return "";

        List<Instruction> instructions = scene.getInstructionsBy(device.id);
        if (instructions == null) {
            return "";
        }

        SwitchExecute ex;
        for (Instruction ins : instructions) {
            if (ins.payload.contains(key)) {
                ex = SwitchExecute.getExecute(ins.action);
                if (ex != null)
                    return ex.statusText;
            }
        }

        return "";
    }

    /**
     * Sets operationNames at once, but groups stay empty until reqExtendData answers; a loading
     * message is shown until then.
     */
    public void loadSwitchItems() {
        final SwitcherDevice s = (SwitcherDevice) device;
        if (s == null)
            return;

        operationNames = context.getResources().getStringArray(R.array.onkey_trigger_switch_operation);

        String loadMsg = "正在获取" + device.name + "的操作";
        messenger.show(loadMsg);
        s.reqExtendData(new ResultCallback<DeviceExtendData>() {
            @Override
            public void onResultCallback(int errCode, DeviceExtendData errMsg) {
                // Groups are built whatever errCode is returned, using the channel count and names
                // the switcher reports at that moment.
                messenger.dismiss();
                // 申请回调，加载item
                for (int i = 1; i <= s.getChannelNumber(); i++) {
                    String key = "ch" + i;
                    String name = s.getChannelName(key);
                    groups.add(new GroupItem(key, name, switchStatusText(key)));
                }

                if (s.isHasNightLight()) {
                    String name = ResourceUtils.getString(R.string.onekey_opreate_common_lightname);
                    groups.add(new GroupItem("light", name, switchStatusText("{}")));
                }

                // The groups are added after the list is already bound, so the adapter must
                // refresh and the groups must be expanded again.
                notifyDataSetChanged();
                // 展开全部分组
                expandAllGroups();
            }
        });
    }

    /**
     * Rebuilds the device's whole instruction list from the current group choices. A non-empty
     * list replaces the stored one; an empty list deletes the device's instructions if any
     * existed. The scene is stored again only when one of those changes happened.
     */
    public void saveInstructions() {
        if (scene == null || device == null)
            return;

        List<Instruction> inss = new ArrayList<Instruction>();
        if (device != null) {
            switch (device.category) {
                case Switcher:
                    fillSwitchInstructions(inss);
                    break;
                case Outlet:
                    fillOutletInstructions(inss);
                    break;
                case SensorInfrared:
                case SensorDoorContact:
                    // Infrared, door contact and LED devices have exactly one group, added by the constructor.
                    Instruction ins = buildInfraredInstruction(groups.get(0));
                    if (ins != null)
                        inss.add(ins);
                    break;
                case LedLight:
                    // An LED group with no selected status gives null and adds nothing.
                    Instruction ins2 = buildLedInstruction(groups.get(0));
                    if (ins2 != null)
                        inss.add(ins2);
                    break;
                default:
                    break;
            }
        }
        // When nothing was built and the scene had no instructions for this device, nothing is
        // written.
        boolean needSave = false;
        if (inss.size() != 0) {
            scene.updateInstructions(device.id, inss);
            needSave = true;
        } else if (scene.getInstructionsBy(device.id) != null) {
            // 删除该设备的指令列表
            scene.removeInstructionsBy(device.id);
            needSave = true;
        }

        if (needSave)
            AppServices.getDeviceDataService().addScene(scene);
    }

    /**
     * groupPosition is ignored because every group shares the same operation list.
     */
    @Override
    public String getChild(int groupPosition, int childPosition) {
        return operationNames[childPosition];
    }

    @Override
    public GroupItem getGroup(int groupPosition) {
        return groups.get(groupPosition);
    }

    /**
     * Outlet counterpart of switchStatusText: it takes the first instruction whose payload
     * contains the key and whose action maps to an OutletExecute.
     */
    private String outletStatusText(String key) {
        if (scene == null)
            return "";

        List<Instruction> instructions = scene.getInstructionsBy(device.id);
        if (instructions == null) {
            return "";
        }

        OutletExecute ex;
        for (Instruction ins : instructions) {
            if (ins.payload.contains(key)) {
                ex = OutletExecute.getExecute(ins.action);
                if (ex != null)
                    return ex.statusText;
            }
        }

        return "";
    }

    /**
     * Ids are just positions, and hasStableIds still reports true.
     */
    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    static class ItemHolder {
        TextView nameText;
        ImageView opImage;
        TextView tryButton;
        View imageContainer;
    }


    /**
     * Does nothing before the list view has an adapter, so a call made before setAdapter expands
     * no groups.
     */
    public void expandAllGroups() {
        if (listView.getAdapter() != null) {
            int groupCount = getGroupCount();
            for (int i = 0; i < groupCount; ++i) {
                listView.expandGroup(i);
            }
        }
    }

    /**
     * The payload is built from the given channel keys; light instructions pass null.
     */
    public Instruction buildSwitchInstruction(SwitchExecute ex, ArrayList<String> payloads) {
        Instruction ins = new Instruction();
        ins.action = ex.action;
        ins.payload = ex.getPayload(payloads);
        ins.dev_id = device.id;

        return ins;
    }

    public Instruction buildOutletInstruction(OutletExecute ex, ArrayList<String> payloads) {
        Instruction ins = new Instruction();
        ins.action = ex.action;
        ins.payload = ex.getPayload(payloads);
        ins.dev_id = device.id;

        return ins;
    }

    /**
     * The action comes from the group's selected text, and the payload is always "{}".
     */
    public Instruction buildInfraredInstruction(GroupItem groupItem) {
        Instruction ins = new Instruction();
        InfraredExecute ie = InfraredExecute.getInfraredExecute(groupItem.statusText);

        ins.action = ie.action;
        ins.dev_id = device.id;
        ins.payload = "{}";

        return ins;
    }

    /**
     * Returns null when the selected text maps to no LED action, for example when nothing is
     * selected.
     */
    private Instruction buildLedInstruction(GroupItem groupItem) {
        Instruction ins = new Instruction();
        LedExecute ie = LedExecute.getLedExecute(groupItem.statusText);

        if (ie == null)
            return null;

        ins.action = ie.action;
        ins.payload = ie.getPayload();
        ins.dev_id = device.id;

        return ins;
    }

    /**
     * Merges the channels into at most one open and one close instruction, plus one per light
     * group. For example, ch1 open, ch2 open, ch3 close and light open give a light instruction,
     * OPEN with [ch1, ch2] and CLOSE with [ch3]. A group whose status maps to none of the four
     * values adds nothing.
     */
    private void fillSwitchInstructions(List<Instruction> inss) {
        // 把item按开/关分组设置
        // 步骤： 1. 添加light 2. 添加 on 3.添加off

        ArrayList<String> onKeys = new ArrayList<String>();
        ArrayList<String> offKeys = new ArrayList<String>();
        for (int i = 0; i < groups.size(); i++) {
            GroupItem item = groups.get(i);
            final SwitchExecute ex = SwitchExecute.getExecute(item.statusText, item.channelKey);

            if (ex == SwitchExecute.OPEN_LIGHT || ex == SwitchExecute.CLOSE_LIGHT) {
                Instruction ins = buildSwitchInstruction(ex, null);
                inss.add(ins);
            } else if (ex == SwitchExecute.OPEN_CHANEL) {
                onKeys.add(item.channelKey);
            } else if (ex == SwitchExecute.CLOSE_CHANEL) {
                offKeys.add(item.channelKey);
            }
        }

        if (!onKeys.isEmpty()) {
            Instruction ins = buildSwitchInstruction(SwitchExecute.OPEN_CHANEL, onKeys);
            inss.add(ins);
        }

        if (!offKeys.isEmpty()) {
            Instruction ins = buildSwitchInstruction(SwitchExecute.CLOSE_CHANEL, offKeys);
            inss.add(ins);
        }
    }

    /**
     * Outlet version of the same grouping: light instructions first, then one open instruction and
     * one close instruction covering all the chosen channels.
     */
    private void fillOutletInstructions(List<Instruction> inss) {
        // 把item按开/关分组设置
        // 步骤： 1. 添加light 2. 添加 on 3.添加off

        ArrayList<String> onKeys = new ArrayList<String>();
        ArrayList<String> offKeys = new ArrayList<String>();
        for (int i = 0; i < groups.size(); i++) {
            GroupItem item = groups.get(i);
            final OutletExecute ex = OutletExecute.getExecute(item.statusText, item.channelKey);

            if (ex == OutletExecute.OPEN_LIGHT || ex == OutletExecute.CLOSE_LIGHT) {
                Instruction ins = buildOutletInstruction(ex, null);
                inss.add(ins);
            } else if (ex == OutletExecute.OPEN_CHANEL) {
                onKeys.add(item.channelKey);
            } else if (ex == OutletExecute.CLOSE_CHANEL) {
                offKeys.add(item.channelKey);
            }
        }

        if (!onKeys.isEmpty()) {
            Instruction ins = buildOutletInstruction(OutletExecute.OPEN_CHANEL, onKeys);
            inss.add(ins);
        }

        if (!offKeys.isEmpty()) {
            Instruction ins = buildOutletInstruction(OutletExecute.CLOSE_CHANEL, offKeys);
            inss.add(ins);
        }
    }

    /**
     * Loads operationNames before the scene check, so the children appear even when there is no
     * scene. It returns the status of the first instruction only.
     */
    public String infraredStatusText() {
        operationNames = context.getResources().getStringArray(R.array.onkey_trigger_defense_operation);

        if (scene == null)
            return "";

        InfraredExecute ex;

        List<Instruction> inss = scene.getInstructionsBy(device.id);
        if (inss == null)
            return "";
        for (Instruction ins : inss) {
            ex = InfraredExecute.getExecuteByAction(ins.action);
            return ex.statusText;
        }
        return "";
    }

    /**
     * Gives single choice per group with deselect: tapping the selected row clears statusText to
     * "", and tapping any other row selects it. If ch1 is "open" and open is tapped again, it
     * becomes "".
     */
    public void toggleChild(int groupPosition, int childPosition) {
        GroupItem item = getGroup(groupPosition);
        String child;
        if (item.channelKey.equals("light")) {
            child = childPosition == 0 ? ResourceUtils.getString(R.string.onekey_opreate_common_open) : ResourceUtils.getString(R.string.onekey_opreate_common_close);
        } else {
            child = getChild(groupPosition, childPosition);
        }
        if (item.statusText.equals(child)) {
            item.statusText = "";
        } else {
            item.statusText = child;
        }

        // After a toggle the check marks are redrawn and every group is expanded again.
        notifyDataSetChanged();
        expandAllGroups();
    }

    /**
     * Holds the state for one group; statusText is the only field that changes after construction,
     * and "" means nothing is selected.
     */
    static class GroupItem {
        public GroupItem() {

        }

        public GroupItem(String channelKey, String title, String statusText) {
            this.channelKey = channelKey;
            this.title = title;
            this.statusText = statusText;
        }

        // channel key: ch1,ch2
        String channelKey;

        // 分组中显示的名称
        String title;

        // 操作中选中的名字
        String statusText;
    }
}
