/*
 * Shows a scene's execute actions as an expandable list, with an add button and an empty-state
 * hint, and sends edits to a settings screen chosen by device type. onFinishInflate must run
 * first, since it creates the list, adapter and backing item list. setScene then stores the scene,
 * rebuilds the items through loadCommands, refreshes the adapter and resizes the list. The adapter
 * reports taps through onSelect and onDelete. A delete changes both the scene's instructions and
 * the shown items, then resizes. The list height is set by hand from one measured group row times
 * the visible row count.
 */
package com.cydalin.ui.onekey.add;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.cydalin.common.ResultCallback;
import com.cydalin.common.log.LogUtil;
import com.cydalin.common.util.ResourceUtils;
import com.cydalin.common.util.StringUtils;
import com.cydalin.common.view.ToastUtil;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.coredev.devmgr.DeviceCenter;
import com.cydalin.spotmau.coredev.hal.CategoryType;
import com.cydalin.spotmau.coredev.hal.DeviceBase;
import com.cydalin.spotmau.coredev.hal.DeviceExtendData;
import com.cydalin.spotmau.coredev.coap.payload.PlaceholderDevice;
import com.cydalin.spotmau.dev.cbox.CBox;
import com.cydalin.spotmau.dev.curtain.Curtain;
import com.cydalin.spotmau.dev.door.DoorLock;
import com.cydalin.spotmau.dev.ipc.device.IPCPlayer;
import com.cydalin.spotmau.dev.ipc.device.MdbIpcDevice;
import com.cydalin.spotmau.dev.switcher2.SwitcherDevice;
import com.cydalin.spotmau.family.storage.FamilyStorage;
import com.cydalin.spotmau.scene.bean.ControlScene;
import com.cydalin.spotmau.scene.bean.Instruction;
import com.cydalin.spotmau.scene.bean.OnekeyExecuteGroup;
import com.cydalin.ui.onekey.execute.ExecuteListAdapter;
import com.cydalin.ui.onekey.execute.OneKeyAddOperationActivity;
import com.cydalin.ui.onekey.execute.OnekeyAddExecuteActivity;
import com.cydalin.ui.onekey.execute.OnekeyEditExecuteMsgActivity;
import com.cydalin.ui.onekey.execute.device.OnekeyAddCurtainActivity;
import com.cydalin.ui.onekey.execute.device.OnekeyAddIPCExecuteActivity;
import com.cydalin.ui.onekey.execute.device.SceneDLockExecuteActivity;
import com.cydalin.ui.onekey.execute.device.SceneMdbExecuteActivity;
import com.cydalin.ui.scene.SceneUiUtils;
import app.component.AppServices;

import java.util.ArrayList;
import java.util.List;

public class SceneExecuteView extends LinearLayout implements ExecuteListAdapter.ExecuteActionListener {

    private Context context;
    private ExpandableListView executeListView;
    private ExecuteListAdapter executeAdapter;
    /**
     * Backing list handed to the adapter in onFinishInflate; loadCommands and onDelete change it
     * in place, so the adapter sees the changes after notifyDataSetChanged.
     */
    private ArrayList<OnekeyExecuteGroup> executeItems;
    private ControlScene scene;
    private View hintView;
    private View addButton;
    /**
     * Computed once during inflation by canEdit; checkPermission only reads this cached value.
     */
    private boolean hasPermission;

    public SceneExecuteView(Context context) {
        this(context, null);
    }

    public SceneExecuteView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SceneExecuteView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
    }

    /**
     * Rebuilds executeItems from scene.getCmds(). A CBox, sendSms or sendNotice command gives one
     * group per instruction, and any other known device gives one group per command. Any other id
     * gives a placeholder group. Needs scene set and executeItems created; null commands are
     * skipped.
     */
    private void loadCommands() {
        // Cleared first so that calling setScene again does not duplicate rows.
        if (executeItems != null) {
            executeItems.clear();
        }
        ArrayList<ControlScene.InstructionWrap> cmds = scene.getCmds();
        for (int i = 0; i < cmds.size(); i++) {
            ControlScene.InstructionWrap cmd = cmds.get(i);
            if (cmd == null)
                continue;
            String devId = cmd.devId;
            // A count of zero or more takes the device branch; otherwise the id is checked against
            // the two message pseudo-ids.
            if (DeviceCenter.getInstance().getDeviceCount(devId) >= 0) {
                DeviceBase device = DeviceCenter.getInstance().getDevice(devId);
                if(device instanceof CBox){
                    for (Instruction instruction: cmd.instructions) {
                        OnekeyExecuteGroup item= SceneUiUtils.buildSystemExecute(instruction, device);
                        executeItems.add(item);
                    }
                }else{
                    final OnekeyExecuteGroup item = SceneUiUtils.buildDeviceExecute(cmd);
                    executeItems.add(item);
                    // Switcher channel names arrive later. The callback renames the group's
                    // children and refreshes the adapter whatever result code it gets.
                    if (CategoryType.valueOf(item.categoryId) == CategoryType.Switcher) {
                        if (device instanceof SwitcherDevice) {
                            ((SwitcherDevice) device).reqExtendData(new ResultCallback<DeviceExtendData>() {
                                @Override
                                public void onResultCallback(int code, DeviceExtendData msg) {
                                    setChannelNames(item, (SwitcherDevice) device);
                                    executeAdapter.notifyDataSetChanged();
                                }
                            });
                        }
                    }
                }
            } else if ("sendSms".equals(devId)) {
                List<Instruction> ins = cmd.instructions;
                // The string array must hold at least two entries: index 0 becomes the row name
                // and index 1 its status.
                String[] sms_status = ResourceUtils.getStringArray(R.array.onekey_addexecute_sms);
                for (Instruction instruction : ins) {
                    executeItems.add(createInstructionItem(devId, instruction, sms_status[0], sms_status[1]));
                }
            } else if ("sendNotice".equals(devId)) {
                List<Instruction> ins = cmd.instructions;
                String[] sms_status = ResourceUtils.getStringArray(R.array.onekey_addexecute_notification);
                for (Instruction instruction : ins) {
                    executeItems.add(createInstructionItem(devId, instruction, sms_status[0], sms_status[1]));
                }
            } else {
                // An id that matches no branch still gets a row, named as an abnormal device with
                // an empty status, so the user can see and delete it.
                executeItems.add(createDefaultItem(devId));
            }
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        if (isInEditMode()) {
            return;
        }
        hasPermission = canEdit();
        executeListView = (ExpandableListView) findViewById(R.id.elExecute);
        // Expanding or collapsing changes the number of visible rows, so the fixed height must be
        // recomputed.
        executeListView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {

            @Override
            public void onGroupExpand(int i) {
                updateListHeight();
            }
        });
        executeListView
                .setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {

                    @Override
                    public void onGroupCollapse(int i) {
                        updateListHeight();
                    }
                });
        // Created here and shared with the adapter; setScene and onDelete rely on both already
        // existing.
        executeItems = new ArrayList<OnekeyExecuteGroup>();
        executeAdapter = new ExecuteListAdapter(context, executeItems, executeListView);
        executeListView.setGroupIndicator(null);
        executeListView.setAdapter(executeAdapter);
        executeAdapter.setActionListener(this);
        addButton = findViewById(R.id.iv_execute_add);
        addButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (checkPermission()) startAddExecute();
            }
        });
        hintView = findViewById(R.id.rl_execute_hint);
        hintView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (checkPermission()) startAddExecute();
            }
        });
    }

    /**
     * Shows a short toast and returns false when the cached permission is missing.
     */
    private boolean checkPermission() {
        if (hasPermission) {
            return true;
        }
        Toast.makeText(context, R.string.scene_not_permission, Toast.LENGTH_SHORT).show();
        return false;
    }

    /**
     * Order matters: the items are rebuilt before the adapter is notified, and the height is
     * measured from the refreshed adapter.
     */
    public void setScene(ControlScene scene) {
        this.scene = scene;
        loadCommands();
        executeAdapter.notifyDataSetChanged();
        updateListHeight();
        executeListView.setFocusable(false);
    }

    private OnekeyExecuteGroup createDefaultItem(String devid) {
        OnekeyExecuteGroup item = new OnekeyExecuteGroup();
        item.devName = ResourceUtils.getString(R.string.onekey_execute_device_innormal);
        item.devStatus = "";
        item.devId = devid;
        return item;
    }

    /**
     * A productId of -1 and the Unknown category mark a message row rather than a real device; the
     * copied action lets onDelete match the row by action.
     */
    private OnekeyExecuteGroup createInstructionItem(String devid, Instruction instruction, String devName, String devStatus) {
        OnekeyExecuteGroup item = new OnekeyExecuteGroup();
        item.devId = devid;
        item.productId = -1;
        item.categoryId = CategoryType.Unknown.id;
        item.action = instruction.action;
        item.devName = devName;
        item.devStatus = devStatus;
        return item;
    }

    @Override
    public void onSelect(String id, String controlId, String origin) {
        openDeviceSetting(id, origin);
    }

    /**
     * Message ids have no DeviceCenter entry, so they are wrapped in a PlaceholderDevice to reach
     * the message editor. Door locks open only for the family head. The first matching instanceof
     * branch wins, so a device matching several types gets the earlier screen.
     */
    private void openDeviceSetting(String id, String origin) {
        DeviceBase device = DeviceCenter.getInstance().getDevice(id);
        if (device == null) {
            if ("sendNotice".equals(id) || "sendSms".equals(id)) {
                device = new PlaceholderDevice(id, -1);
            } else {
                ToastUtil.showShort(context, R.string.onekey_opreate_device_null);
                return;
            }
        }
        if (!FamilyStorage
                .isFamilyHead() && device instanceof DoorLock) {//门锁 非房主不可设置且提示
            ToastUtil.showShort(context, R.string.onekey_opreate_device_doorlock);
            return;
        }
        Intent i;
        if (device instanceof Curtain) {//帘机
            i = new Intent(context, OnekeyAddCurtainActivity.class);
        } else if (device instanceof PlaceholderDevice) {
            i = new Intent(context, OnekeyEditExecuteMsgActivity.class);
            // from_type is 1 for SMS and 0 for a notice; origin is passed on as the message action
            // to edit.
            i.putExtra("from_type", "sendSms".equals(id) ? 1 : 0);
            i.putExtra("scene_msg_action", origin);
        } else if (device instanceof MdbIpcDevice) {
            i = new Intent(context, SceneMdbExecuteActivity.class);
        } else if (device instanceof IPCPlayer) {
            i = new Intent(context, OnekeyAddIPCExecuteActivity.class);
        } else if (device instanceof DoorLock) {
            i = new Intent(context, SceneDLockExecuteActivity.class);
        } else {
            i = new Intent(context, OneKeyAddOperationActivity.class);
        }
        i.putExtra("device_id", id);
        context.startActivity(i);
    }

    /**
     * Iterates backwards so removeAt does not shift entries not yet visited, and drops rooms left
     * empty. Example: rooms {1:[a,b], 2:[a]} minus a gives {1:[b]}.
     */
    private void removeDeviceFromRoomMap(String id) {
        for (int i = scene.mTempRooIdMap.size() - 1; i >= 0; i--) {
            ArrayList<String> ids = scene.mTempRooIdMap.valueAt(i);
            ids.remove(id);
            if (ids.isEmpty()) {
                scene.mTempRooIdMap.removeAt(i);
            }
        }
    }

    @Override
    public void onDelete(String id, String controlId, String origin) {
        Log.d("SceneExecuteView", "onClickDelExecute : " + id + " : " + controlId + " action:" + origin);
        // The scene is updated before the shown items, so the data model changes even if no row
        // matches.
        scene.removeInstructionsBy(id, origin, controlId);
        for (int i = executeItems.size() - 1; i >= 0; i--) {
            OnekeyExecuteGroup item = executeItems.get(i);
            if (StringUtils.isEmpty(controlId)) {
                if ((StringUtils.isEmpty(origin) || origin.equals(item.action)) &&
                        (StringUtils.isEmpty(id) || id.equals(item.devId))) {
                    executeItems.remove(item);
                    removeDeviceFromRoomMap(id);
                    break;
                }
            }
            if (item.devId.equals(id)) {
                List<OnekeyExecuteGroup.ExecuteChild> childList = item.executeChildList;
                if (childList != null) {
                    for (int j = childList.size() - 1; j >= 0; j--) {
                        OnekeyExecuteGroup.ExecuteChild child = childList.get(j);
                        if (child != null && child.childId.equals(controlId)) {
                            childList.remove(child);
                            if (childList.isEmpty()) {
                                executeItems.remove(item);

                                removeDeviceFromRoomMap(id);
                            } else {
                                // The status keeps one segment per child in child order, so index
                                // j drops the deleted child's text: "On/Off/On" with j=1 becomes
                                // "On/On".
                                String[] states = item.devStatus.split("/");
                                StringBuilder builder = new StringBuilder();
                                for (int k = 0; k < states.length; k++) {
                                    if (k != j) {
                                        builder.append(states[k]).append('/');
                                    }
                                }
                                // Removes the trailing '/' left by the loop.
                                builder.deleteCharAt(builder.length() - 1);
                                item.devStatus = builder.toString();
                            }
                        }
                    }
                }
            }
        }
        executeAdapter.notifyDataSetChanged();
        updateListHeight();
    }

    /**
     * When the scene's checkOperation check fails, it shows a hint and does not open the add
     * screen.
     */
    private void startAddExecute() {
        if (!scene.checkOperation()) {
            Toast.makeText(context, R.string.onekey_edit_add_exute_invalidate_hint,
                    Toast.LENGTH_SHORT).show();
            return;
        }
        Intent i = new Intent(context, OnekeyAddExecuteActivity.class);
        context.startActivity(i);
    }

    private boolean canEdit() {
        // Editing is allowed for the family head, for a new scene (sceneId not positive) when the user
        // may add scenes, or when the user has rights on the existing scene.
        ControlScene controlScene = AppServices.getDeviceDataService().getCurrentScene();
        // Reads the service's current scene rather than the scene field, because this runs during
        // inflation, before setScene can be called.
        return FamilyStorage.isFamilyHead() || (controlScene.sceneId <= 0 && AppServices.getFamilyDeviceService()
                .hasZone(AppServices.getUserManager().getUserId())) || AppServices.getFamilyDeviceService().hasUser(AppServices.getFamilyDeviceService().findZoneById(controlScene.sceneId), AppServices.getUserManager()
                .getUserId());
    }

    /**
     * 重新计算ListView的高度
     */
    private void updateListHeight() {
        // Measures group 0 with unspecified size specs and assumes every row has that height. It
        // adds one divider per visible row. Example: 60px rows, 3 visible, 1px divider gives 183.
        // A total of 0 shows the hint view.
        View listItem = executeAdapter.getGroupView(0, false, null, executeListView);
        listItem.measure(0, 0);
        int itemCount = executeAdapter.countVisibleItems();
        int totalHeight = listItem.getMeasuredHeight() * itemCount;
        totalHeight += executeListView.getDividerHeight() * itemCount;
        ViewGroup.LayoutParams params = executeListView.getLayoutParams();
        params.height = totalHeight;
        executeListView.setLayoutParams(params);
        hintView.setVisibility(totalHeight == 0 ? VISIBLE : GONE);
    }

    /**
     * 开关,初始化通道名称
     */
    private void setChannelNames(OnekeyExecuteGroup item, SwitcherDevice device) {
        // Replaces each child's name with the switcher's channel name for its childId, keeping any
        // child labelled "小夜灯". On an exception the error is logged and the children not yet
        // renamed keep their names.
        if (device == null || item == null || item.executeChildList == null) {
            LogUtil.warn("SceneExecuteView", "query switch status or inf exception");
            return;
        }
        try {
            for (int i = 0; i < item.executeChildList.size(); i++) {
                if (!item.executeChildList.get(i).childName.equals("小夜灯")) {
                    item.executeChildList.get(i).childName = device.getChannelName(item.executeChildList.get(i).childId);
                }
            }
        } catch (Exception e) {
            LogUtil.error(e.getMessage());
        }
    }
}
