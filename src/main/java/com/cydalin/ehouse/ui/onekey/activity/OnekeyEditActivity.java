/*
 * Drives the screen for creating or editing one scene with its triggers, timing, delay and device
 * commands, working on the editing scene that SceneManager holds. initData(Bundle) either clones
 * an existing scene or builds a new one and stores it as the editing scene. Each onStart re-reads
 * that scene and rebuilds every section through refreshView. User actions, adapter callbacks and
 * trigger callbacks change the shared scene and then refresh the affected views. Saving and
 * executing run through SceneManager callbacks whose results are posted back to the main thread
 * with handler, and exiting always clears the editing scene.
 */
package com.cydalin.ehouse.ui.onekey.activity;

import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.cydalin.base.BaseActivity;
import app.base.BasePresenter;
import com.cydalin.business.center.device.DeviceCenter;
import com.cydalin.business.device.switcher.bean.SwitcherDevice;
import com.cydalin.business.device.switcher.bean.SwitcherInf;
import com.cydalin.business.family.manager.CurrentFamily;
import com.cydalin.business.product.bean.ProductType;
import com.cydalin.business.scene.bean.ControlScene;
import com.cydalin.business.scene.bean.OnekeyExecuteGroupBean;
import com.cydalin.business.scene.bean.TimePoint;
import com.cydalin.business.scene.bean.TimerBean;
import com.cydalin.business.scene.manager.SceneManager;
import com.cydalin.business.scene.util.SceneUtils;
import com.cydalin.common.util.LoadingDialog;
import com.cydalin.common.util.Logger;
import com.cydalin.common.util.ResourceUtils;
import com.cydalin.common.view.ActionDialog;
import com.cydalin.common.view.CustomTitlebar;
import com.cydalin.core.hal.bean.Device;
import com.cydalin.ehouse.R;
import com.cydalin.ehouse.ui.onekey.adapter.ExecuteGroupAdapter;
import com.cydalin.ehouse.ui.onekey.adapter.OnekeyEditCallback;
import com.cydalin.ehouse.ui.onekey.adapter.TimePointAdapter;
import com.cydalin.ehouse.ui.onekey.adapter.TriggerCallback;
import com.cydalin.ehouse.ui.onekey.adapter.TriggerListView;
import com.cydalin.ehouse.ui.settings.widget.ItemMenuDialog;
import com.cydalin.main.Navigator;

import java.util.ArrayList;
import java.util.List;

public class OnekeyEditActivity extends BaseActivity implements OnekeyEditCallback, View.OnClickListener {

    private static final String TAG = "OnekeyEditActivity";
    private static final String KEY_IS_NEW = "isNew";

    private TextView addTriggerText;
    private TextView addDeviceText;
    private TextView addCommandText;

    private TextView delayText;
    private LinearLayout delayLayout;
    ControlScene scene;
    int sceneId;
    private LinearLayout deviceLayout;
    private LinearLayout sceneLayout;
    private LinearLayout categoryLayout;
    private LinearLayout triggerContainer;
    private LinearLayout timeLayout;
    private ImageView tipIcon;
    private ImageView timeArrow;
    private TextView timeText;
    private View timeFooter;
    private LinearLayout saveLayout;
    private ListView timePointList;
    private View triggerPanel;
    private CustomTitlebar titlebar;
    private ExpandableListView groupListView;
    private LinearLayout enableSwitch;

    /**
     * Built when the field is initialised, so it exists before any lifecycle method; showLoading
     * and dismissLoading are its only users here.
     */
    LoadingDialog loadingHelper = new LoadingDialog(this);

    private TextView descText;
    private TextView nameText;
    private ImageView sceneIcon;
    private final String defaultIcon = "icon_work";

    private boolean isNew = true;
    boolean isNewScene = false;

    /**
     * Cached once by loadFamilyState during initData(); listener registration, the onClick gate,
     * checkParentPermission, openTimeSetter and saveScene all read this cached value.
     */
    boolean isParent = false;

    private TriggerListView triggerView;
    /**
     * Current trigger selection in triggerView; -1 ids mean nothing is selected, and these ids are
     * passed to the add-trigger screens.
     */
    private boolean hasSelection = false;
    private int selRootId = -1;
    private int selChildId = -1;

    ActionDialog dialog;

    ExecuteGroupAdapter groupAdapter;
    ArrayList<OnekeyExecuteGroupBean> groupBeans;
    private String[] menuItems = {"立即执行", "验证规则", "删除"};
    ItemMenuDialog popupMenu;

    /**
     * timeExpanded controls whether the time point list is shown; timeLocked, set by
     * refreshTimingView, blocks toggling when there are zero or one time entries.
     */
    boolean timeExpanded = false;
    boolean timeLocked;
    private List<TimePoint> timePoints;
    private TimePointAdapter timeAdapter;
    String repeatDays = "";
    /**
     * Set by updateAlertView: alertRequired makes save show the alert dialog first, alertTitle is
     * its message, and alertPoint is forwarded to the time setter.
     */
    private boolean alertPoint;
    private boolean alertRequired = false;
    private String alertTitle = "";

    /**
     * Created in initData(Bundle) on the main thread and used to move SceneManager and device
     * callback results onto it before views are touched.
     */
    Handler handler;

    String sceneIconName;

    @Override
    public int getLayoutId() {
        return 2130903093;
    }

    @Override
    public void onDeleteExecute(final String devId, final String productId, final String childId) {
        Log.d(TAG, "onClickDelExecute : " + devId + " : " + productId);
        // The scene is changed even if no row matches below, so the model never keeps an
        // instruction the user deleted.
        scene.removeInstructionsBy(devId, childId, productId);

        groupLoop:
        for (OnekeyExecuteGroupBean bean : groupBeans) {
            //设备异常只有一个子项
            if (TextUtils.isEmpty(productId) && bean.devId.equals(devId)) {
                groupBeans.remove(bean);
                groupAdapter.notifyDataSetChanged();
                resizeGroupList();
                // Breaking right after the remove ends the for-each before it can step on over the
                // list it just changed.
                break;
            }
            if (bean.devId.equals(devId)) {
                for (OnekeyExecuteGroupBean.ExecuteChild child : bean.executeChildList) {
                    // The child is matched against the productId argument, not childId, so callers
                    // must pass the child's id in that position.
                    if (child.childId.equals(productId)) {
                        bean.executeChildList.remove(child);
                        // A group with no children left is dropped so no empty header stays in the
                        // list.
                        if (bean.executeChildList.isEmpty()) {
                            groupBeans.remove(bean);
                        }
                        groupAdapter.notifyDataSetChanged();
                        resizeGroupList();
                        break groupLoop;
                    }
                }
            }
        }
    }

    @Override
    public void onEditDevice(String devId, String volume, final String duid) {
        openOperationEditor(devId);
    }

    @Override
    public BasePresenter getPresenter() {
        return null;
    }

    @Override
    public void onAttachFragment(Fragment fragment) {
        super.onAttachFragment(fragment);
    }

    @Override
    public void initData() {
        initTitlebar();
        deviceLayout = (LinearLayout) findViewById(R.id.device_pick_layout);
        sceneLayout = (LinearLayout) findViewById(R.id.onekey_scene_pick_layout);
        categoryLayout = (LinearLayout) findViewById(R.id.onekey_category_layout);
        nameText = (TextView) findViewById(R.id.onekey_name_text);
        descText = (TextView) findViewById(R.id.onekey_desc_text);
        sceneIcon = (ImageView) findViewById(R.id.onekey_icon_image);

        tipIcon = (ImageView) findViewById(R.id.onekey_tip_icon);
        timeArrow = (ImageView) findViewById(R.id.onekey_time_arrow);
        timeText = (TextView) findViewById(R.id.onekey_time_text);
        timeFooter = findViewById(R.id.onekey_time_footer_layout);
        delayLayout = (LinearLayout) findViewById(R.id.onekey_delay_layout);
        delayText = (TextView) findViewById(R.id.onekey_delay_text);

        addCommandText = (TextView) findViewById(R.id.onekey_add_command_text);
        saveLayout = (LinearLayout) findViewById(R.id.onekey_save_layout);
        timePointList = (ListView) findViewById(R.id.onekey_time_point_listview);
        // Tapping any time point opens the time setter for the whole timing, not for the tapped
        // entry; openTimeSetter ignores non-parents.
        timePointList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                openTimeSetter();
            }

        });
        timePointList.setDividerHeight(1);

        triggerPanel = findViewById(R.id.onekey_trigger_container_layout);
        timeLayout = (LinearLayout) findViewById(R.id.onekey_time_layout);
        triggerContainer = (LinearLayout) findViewById(R.id.onekey_trigger_container);
        addTriggerText = (TextView) findViewById(R.id.onekey_add_trigger_text);
        addDeviceText = (TextView) findViewById(R.id.onekey_add_device_text);
        groupListView = (ExpandableListView) findViewById(R.id.onekey_device_execute_listview);
        groupListView.setDividerHeight(2);
        // The list's height is set by hand in resizeGroupList, so it is recalculated whenever a
        // group opens or closes.
        groupListView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
            @Override
            public void onGroupExpand(int groupPosition) {
                resizeGroupList();
            }
        });

        groupListView.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {
            @Override
            public void onGroupCollapse(int groupPosition) {
                resizeGroupList();
            }
        });

        enableSwitch = (LinearLayout) findViewById(R.id.onekey_base_swich_layout);
        // Must run before the isParentUser check below, which reads the cached flag.
        loadFamilyState();

        timeLayout.setOnClickListener(this);
        addTriggerText.setOnClickListener(this);
        addDeviceText.setOnClickListener(this);
        addCommandText.setOnClickListener(this);
        saveLayout.setOnClickListener(this);
        // Non-parents get no listeners on these views, so tapping them does nothing instead of
        // reaching onClick.
        if (isParentUser()) {
            enableSwitch.setOnClickListener(this);
            deviceLayout.setOnClickListener(this);
            sceneLayout.setOnClickListener(this);
            categoryLayout.setOnClickListener(this);
            timeLayout.setOnLongClickListener(longClickListener);
            tipIcon.setOnClickListener(this);
            delayLayout.setOnClickListener(this);
        }
    }

    private View.OnLongClickListener longClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(final View v) {
            openTimeSetter();
            return true;
        }
    };

    @Override
    public void onClick(View v) {
        // Non-parents may only expand or collapse the timing list; every other click shows a toast
        // and stops here.
        if (!isParentUser() && v.getId() != R.id.onekey_time_layout) {
            Toast.makeText(OnekeyEditActivity.this, "只有家长才能编辑", Toast.LENGTH_SHORT).show();
            return;
        }
        switch (v.getId()) {
            case R.id.device_pick_layout:
                openDevicePicker();
                break;
            case R.id.onekey_scene_pick_layout:
                openSceneSelect();
                break;
            case R.id.onekey_category_layout:
                openCategoryPicker();
                break;
            case R.id.onekey_time_layout:
                toggleTimingExpand();
                break;
            case R.id.onekey_add_trigger_text:
                // checkParentPermission shows its own toast and blocks the action when the cached
                // flag is not set.
                if (checkParentPermission()) {
                    openAddTrigger();
                }
                break;
            case R.id.onekey_add_device_text:
                if (checkParentPermission()) {
                    openAddDeviceForTrigger();
                }
                break;
            case R.id.onekey_base_swich_layout:
                toggleEnable();
                break;
            case R.id.onekey_add_command_text:
                if (checkParentPermission()) {
                    openAddDevice();
                }
                break;
            case R.id.onekey_save_layout:
                if (checkParentPermission()) {
                    executeOrSave(false);
                }
                break;
            case R.id.onekey_tip_icon:
                showAlertDialog();
                break;
            case R.id.onekey_delay_layout:
                openDelayEditor();
                break;
            default:
                break;
        }
    }

    /**
     * Copies channel names from the switcher info onto children whose childId equals a channel id;
     * empty channel names leave the child name unchanged. Null info, which loadExecuteGroups
     * passes on a non-zero error code, only logs an error.
     */
    private void syncChannelNames(OnekeyExecuteGroupBean groupBean, SwitcherInf swtInf) {
        if (swtInf != null && groupBean != null) {
            try {
                for (int j = 0; j < groupBean.executeChildList.size(); j++) {
                    for (int i = 0; i < swtInf.channels.size(); i++) {
                        try {
                            if (groupBean.executeChildList.get(j).childId.equals(swtInf.channels.get(i).id)) {
                                if (!TextUtils.isEmpty(swtInf.channels.get(i).channelName)) {
                                    groupBean.executeChildList.get(j).childName = swtInf.channels.get(i).channelName;
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            Logger.e(TAG, "channelView data conflict with switcherInf");
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            Logger.e(TAG, "query switch status or inf exception");
        }
    }

    /**
     * When updateAlertView flagged a problem, the alert dialog runs instead, and its confirm
     * button always saves with execute false, so an execute request becomes a plain save in that
     * case.
     */
    private void executeOrSave(boolean isExecute) {
        if (alertRequired) {
            showAlertDialog();
        } else {
            saveScene(scene, isExecute);
        }
    }

    private void toggleTimingExpand() {
        // Locked timing has zero or one entries, so there is no list to expand.
        if (!timeLocked) {
            timeExpanded = !timeExpanded;
            updateTimingVisibility();
        }
    }

    private void updateTimingVisibility() {
        if (timeExpanded) {
            timeArrow.setImageResource(2130837904);
            timePointList.setVisibility(View.VISIBLE);
        } else {
            timeArrow.setImageResource(2130837919);
            timePointList.setVisibility(View.GONE);
        }
        // The footer follows the same expanded state as the list, so both appear and vanish
        // together.
        timeFooter.setVisibility(timeExpanded ? View.VISIBLE : View.GONE);
    }

    /**
     * Flags two scene shapes: mode 2 with at least one trigger, and mode 3 with no trigger (null
     * or empty). Each sets its own message and alertPoint value; any other shape hides the tip
     * icon and clears the flag and message.
     */
    private void updateAlertView() {
        if ((scene.getMode() == 2 && scene.getTrigger() != null && !scene.getTrigger().isEmpty())) {
            tipIcon.setVisibility(View.VISIBLE);
            alertTitle = getResources().getString(2131165519);
            alertRequired = true;
            alertPoint = true;
        } else if (scene.getMode() == 3 && (scene.getTrigger() == null || scene.getTrigger().isEmpty())) {
            tipIcon.setVisibility(View.VISIBLE);
            alertTitle = getResources().getString(2131165520);
            alertRequired = true;
            alertPoint = false;
        } else {
            tipIcon.setVisibility(View.GONE);
            alertRequired = false;
            alertTitle = "";
        }
    }

    /**
     * Delay is stored in seconds: 0 or less shows the no-delay text, under 60 shows seconds, and
     * 60 or more shows whole minutes.
     */
    private void updateDelayText() {
        delayText.setText(scene.delay > 0 ? "不延迟" : scene.delay + "秒");
        if (scene.delay <= 0) {
            delayText.setText("不延迟");
        } else if (scene.delay < 60) {
            delayText.setText(scene.delay + "秒");
        } else {
            // Integer division drops the rest, so a delay of 150 seconds shows 150 / 60 = 2
            // minutes.
            delayText.setText(scene.delay / 60 + "分钟");
        }
    }


    /**
     * Creates a new dialog on each call; only the positive button acts, and it saves the scene
     * without executing it.
     */
    private void showAlertDialog() {
        dialog = new ActionDialog(this);
        dialog.setTitle(2131165827);
        dialog.setMessage(alertTitle);
        dialog.setButtons(2131165521, 2131165522);
        dialog.setDialogListener(new ActionDialog.DialogListener() {
            @Override
            public void onDialogClick(int whichButton) {
                if (whichButton == DialogInterface.BUTTON_POSITIVE) {
                    saveScene(scene, false);
                }
            }
        });
        dialog.show();
    }



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs after super.onCreate so the layout and views from initData() are in place before
        // adapters are attached.
        initData(savedInstanceState);
    }

    @Override
    protected void onStart() {
        super.onStart();
        scene = SceneManager.getInstance().getEditingScene();
        if (scene == null) {
            Toast.makeText(this, 2131165826, Toast.LENGTH_SHORT).show();
            finish();
        } else {
            loadTimePoints();
            refreshView(scene);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putBoolean(KEY_IS_NEW, isNew);
        super.onSaveInstanceState(outState);
    }

    /**
     * An existing scene id gets a clone as the editing scene, so edits stay off the stored scene
     * until saved; exitEdit reloads the stored one when leaving. If the id is unknown, no editing
     * scene is set here and onStart may close the screen.
     */
    private void initData(Bundle savedInstanceState) {
        handler = new Handler();
        Intent intent = getIntent();
        sceneId = intent.getIntExtra("sscene_id", -1);
        if (sceneId != -1) {
            ControlScene controlScene = SceneManager.getInstance().getScene(sceneId);
            if (controlScene != null) {
                try {
                    // If cloning fails, only the stack trace is printed and the editing scene
                    // keeps whatever SceneManager already held.
                    SceneManager.getInstance().setEditingScene(controlScene.clone());
                } catch (CloneNotSupportedException e) {
                    e.printStackTrace();
                }
            }
        } else {
            String sceneName = getResources().getString(2131165505);
            // Numbering starts at 1 and counts up past taken names: with base name N, if N1 and N2
            // exist the new scene is named N3.
            int count = 1;
            // pick the first default name that is not taken yet
            while (SceneManager.getInstance().hasSceneName(sceneName + count)) {
                count++;
            }
            ControlScene controlScene = new ControlScene(SceneUtils.getCurrentFamilyId(), sceneName + count, defaultIcon);
            SceneManager.getInstance().setEditingScene(controlScene);
            isNewScene = true;
        }

        // Adapters start on empty lists that loadExecuteGroups and loadTimePoints refill in place
        // before each refresh.
        groupBeans = new ArrayList<>();
        groupAdapter = new ExecuteGroupAdapter(this, groupBeans, groupListView);
        groupListView.setGroupIndicator(null);
        groupListView.setAdapter(groupAdapter);
        groupAdapter.setCallback(this);

        timePoints = new ArrayList<>();
        timeAdapter = new TimePointAdapter(this, timePoints);
        timePointList.setAdapter(timeAdapter);
    }

    /**
     * Turns the scene's timing strings into TimePoint rows and clears the old rows first, so
     * repeated onStart calls do not duplicate entries; null timing leaves the list empty.
     */
    private void loadTimePoints() {
        TimerBean timeConf = scene.getTiming();
        timePoints.clear();
        if (timeConf != null) {
            // An empty repeat field gives an empty repeat text instead of calling
            // getReadableRepeatDays.
            repeatDays = TextUtils.isEmpty(timeConf.repeat) ?
                    "" : timeConf.getReadableRepeatDays();
            timeAdapter.setRepeatDays(repeatDays);
            // hour and minute are declared outside the loop, so an empty field keeps the previous
            // entry's value instead of resetting to 0.
            int hour = 0, minute = 0;
            for (int i = 0; i < timeConf.getTime().size(); i++) {
                String timeString = (String) timeConf.getTime().get(i);
                if (!TextUtils.isEmpty(timeString)) {
                    String[] timeArray = timeString.split(":");
                    if (timeArray != null) {
                        if (!TextUtils.isEmpty(timeArray[0])) {
                            hour = Integer.parseInt(timeArray[0]);
                        }
                        if (!TextUtils.isEmpty(timeArray[1])) {
                            minute = Integer.parseInt(timeArray[1]);
                        }
                        TimePoint timePoint = new TimePoint();
                        // In mode 2 every entry is its own point; otherwise entries pair up as
                        // start and end. With four times in mode 3, index becomes 0,0,1,1 and
                        // isStartPoint true,false,true,false.
                        timePoint.isPoint = scene.getMode() == 2;
                        timePoint.hour = hour;
                        timePoint.minute = minute;
                        if (timePoint.isPoint) {
                            timePoint.index = i;
                        } else {
                            timePoint.index = i / 2;
                        }
                        timePoint.isStartPoint = i % 2 == 0;
                        timePoints.add(timePoint);
                    }
                }
            }
        }
    }

    /**
     * Rebuilds every section from the given scene; refreshAll comes last and reloads the command
     * groups and the list height.
     */
    private void refreshView(ControlScene scene) {
        setTitleText(!TextUtils.isEmpty(scene.name) ? scene.name : "联动");
        nameText.setText(scene.name != null ? scene.name : "");

        int iconId;
        if (scene.isAbnormity) {
            iconId = SceneUtils.getAbnormalIconRes(scene.icon);
        } else {
            iconId = SceneUtils.getIconRes(scene.icon);
        }
        // An icon lookup that returns 0 or less falls back to a fixed drawable.
        sceneIcon.setImageResource(iconId > 0 ? iconId : 2130837940);
        descText.setText(scene.desc != null ? scene.desc : "");

        // The switch is only turned on here; toggleEnable is what turns it off.
        if (scene.enable == 1) {
            enableSwitch.setSelected(true);
        }
        refreshTimingView();
        updateAlertView();
        updateDelayText();
        refreshTriggerView();
        refreshAll();
    }

    /**
     * Replaces the trigger view with a new one on each call, so any selection must be applied
     * again below.
     */
    private void refreshTriggerView() {
        triggerView = new TriggerListView(this, scene, triggerCallback);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        params.width = LinearLayout.LayoutParams.MATCH_PARENT;
        params.height = LinearLayout.LayoutParams.WRAP_CONTENT;
        triggerView.setLayoutParams(params);
        triggerContainer.removeAllViews();
        triggerContainer.addView(triggerView);

        // Without triggers the selection is reset and the whole trigger panel is hidden.
        if (scene.getTrigger() == null || scene.getTrigger().isEmpty()) {
            hasSelection = false;
            selRootId = -1;
            selChildId = -1;
            triggerPanel.setVisibility(View.GONE);
        } else {
            triggerPanel.setVisibility(View.VISIBLE);
        }

        // A selection stored on the scene wins over the local one. It is applied with isOpenEdit
        // true so it cannot toggle off, then the scene's flags are reset and written back so it
        // applies only once.
        if (scene.isSelectChange) {
            selectTrigger(scene.selFristId, scene.selSecondId, true);
            Log.d(TAG, "updateTriggerView reset select id(first,second): " + scene.selFristId + " : " + scene.selSecondId + " : " + false);
            scene.isSelectChange = false;
            scene.selFristId = -1;
            scene.selSecondId = -1;
            SceneManager.getInstance().setEditingScene(scene);

        } else if (hasSelection) {
            triggerView.setItemSelected(selRootId, selChildId, true);

        }
    }

    /**
     * Builds one group per scene command. A device missing from DeviceCenter gets a placeholder
     * group with only its devId and no children; for switchers, channel names are fetched
     * asynchronously and patched in later.
     */
    private void loadExecuteGroups() {
        if (groupBeans != null) {
            groupBeans.clear();
        }

        ArrayList<ControlScene.InstructionWrapper> cmds = scene.getCmds();
        for (int i = 0; i < cmds.size(); i++) {
            // Such placeholders have no product or children, which is the case onDeleteExecute
            // handles with an empty productId.
            if (DeviceCenter.getInstance().indexOfDevice(cmds.get(i).devId) < 0) {
                OnekeyExecuteGroupBean groupBean = new OnekeyExecuteGroupBean();
                groupBean.devName = "设备异常";
                groupBean.devStatus = "";
                groupBean.devId = cmds.get(i).devId;
                groupBeans.add(groupBean);
                continue;
            }
            final OnekeyExecuteGroupBean groupBean = cmds.get(i).getInstructionsInf();
            groupBeans.add(groupBean);
            if (ProductType.valueOf(groupBean.productId) == ProductType.Switcher) {
                Device dev = DeviceCenter.getInstance().getDevice(groupBean.devId);
                if (dev instanceof SwitcherDevice) {
                    SwitcherDevice switcherDevice = (SwitcherDevice) dev;
                    // The callback may arrive on another thread, so only the bean is changed there
                    // and the adapter is notified through handler on the main thread.
                    switcherDevice.reqExtendData(new SwitcherDevice.ExtendDataCallback() {
                        @Override
                        public void onResult(int errorCode, SwitcherInf switcherInf) {
                            syncChannelNames(groupBean, errorCode == 0 ? switcherInf : null);
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    groupAdapter.notifyDataSetChanged();
                                }
                            });
                        }
                    });
                }
            }
        }
    }

    /**
     * Sets the summary text, lock and arrow from the count of time entries: none shows an
     * unlimited label, one shows the repeat days and time, and more shows a count and unlocks the
     * list.
     */
    private void refreshTimingView() {
        if (scene.getTiming() == null || scene.getTiming().getTime() == null
                || scene.getTiming().getTime().isEmpty()) {
            timeText.setText("不限");
            timeLocked = true;
            timeArrow.setVisibility(View.GONE);
            timeExpanded = false;
        } else if (scene.getTiming().getTime().size() == 1) {

            String timeString = (String) scene.getTiming().getTime().get(0);
            // The part after the last colon is cut off, so "08:30:00" shows as "08:30".
            timeString = TextUtils.isEmpty(timeString) ? "" : timeString.substring(0, timeString.lastIndexOf(":"));

            String showTime = scene.getTiming().getReadableRepeatDays() + " " + timeString;
            timeText.setText(showTime);

            timeArrow.setVisibility(View.GONE);
            timeExpanded = false;
            timeLocked = true;
        } else {
            timeArrow.setVisibility(View.VISIBLE);
            timeLocked = false;
            if (scene.getMode() == 2) {
                timeText.setText(scene.getTiming().getTime().size() + "个时间点");
            } else {
                timeText.setText(scene.getTiming().getTime().size() / 2 + "个时间段");
            }
        }
        timeAdapter.notifyDataSetChanged();
        resizeTimeList();
        updateTimingVisibility();
    }

    /**
     * Sizes groupListView to show every group without scrolling. It measures group 0 and assumes
     * every group has that height, so expanded children are not counted.
     */
    final void resizeGroupList() {
        View listItem = groupAdapter.getGroupView(0, false, null, groupListView);
        listItem.measure(0, 0);
        // 统计所有子项的总高度
        int totalHeight = listItem.getMeasuredHeight();
        int count = groupAdapter.getGroupItemCount();
        Log.d(TAG, "eListView count: " + count);
        // With group height 120, 3 groups and divider 2, the height becomes 120 * 3 + 2 * 2 = 364.
        totalHeight = totalHeight * count + (count - 1) * groupListView.getDividerHeight();
        ViewGroup.LayoutParams params = groupListView.getLayoutParams();
        params.height = totalHeight;
        groupListView.setLayoutParams(params);
    }

    private void resizeTimeList() {
        // An empty list is set to height 0, since there is no first row to measure.
        if (timeAdapter.getCount() <= 0) {
            ViewGroup.LayoutParams params = timePointList.getLayoutParams();
            params.height = 0;
            timePointList.setLayoutParams(params);
        } else {
            View listItem = timeAdapter.getView(0, null, timePointList);
            listItem.measure(0, 0);
            // 统计所有子项的总高度
            int totalHeight = listItem.getMeasuredHeight();
            int count = timeAdapter.getCount();
            Log.d(TAG, "eListView count: " + count);
            // With row height 80, 4 points and divider 1, the height becomes 80 * 4 + 3 * 1 = 323.
            totalHeight = totalHeight * count + (count - 1) * timePointList.getDividerHeight();
            ViewGroup.LayoutParams params = timePointList.getLayoutParams();
            params.height = totalHeight;
            timePointList.setLayoutParams(params);
        }
    }

    /**
     * For an existing scene, the stored copy is reloaded before the editing scene is cleared and
     * the screen closes, so the clone's unsaved edits are dropped. A new scene is only cleared.
     */
    final void exitEdit() {
        if (sceneId != -1) {
            SceneManager.getInstance().reloadScene(scene.sceneId, new SceneManager.ReloadSceneCallback() {
                @Override
                public void onReloadFinished() {
                    SceneManager.getInstance().clearEditingScene();
                    finish();
                }
            });
        } else {
            SceneManager.getInstance().clearEditingScene();
            finish();
        }
    }

    /**
     * Runs the scene stored under scene.sceneId, so unsaved edits are not part of the run; the
     * result toast and hiding the loading dialog happen on the main thread.
     */
    final void updateScene() {
        SceneManager.getInstance().executeScene(scene.sceneId, new SceneManager.ExecuteSceneCallback() {
            @Override
            public void onExecuteResult(final boolean success) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(OnekeyEditActivity.this, success ? "执行成功" : "执行失败",
                                Toast.LENGTH_SHORT).show();
                        dismissLoading();
                    }
                });
            }
        });
    }

    final void executeScene() {
        executeOrSave(true);
    }

    /**
     * Parents save the edited scene through SceneManager; everyone else only runs the stored scene
     * through updateScene. The loading text follows the execute flag.
     */
    private void saveScene(final ControlScene scene, final boolean execute) {
        if (execute) {
            showLoading("开始执行...");
        } else {
            showLoading("正在保存联动...");
        }
        // non-parents may only execute the scene, never save it
        if (isParent) {
            SceneManager.getInstance().saveScene(scene, new SceneManager.SaveSceneCallback() {
                @Override
                public void onSaveResult(final boolean success) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Only success clears the editing scene and closes; a failure keeps
                            // the screen open with the edits so the user can retry.
                            if (success) {
                                Toast.makeText(OnekeyEditActivity.this, execute ? "执行成功" : "保存联动成功",
                                        Toast.LENGTH_SHORT).show();
                                clearSceneCache();
                                finish();
                            } else {
                                Toast.makeText(OnekeyEditActivity.this, execute ? "执行失败" : "保存联动失败",
                                        Toast.LENGTH_SHORT).show();
                            }
                            dismissLoading();
                        }
                    });
                }
            });
        } else {
            updateScene();
        }
    }

    final void dismissLoading() {
        loadingHelper.dismiss();

    }

    private void setTitleText(String text) {
        titlebar.showBackWithIcons(text, -1, 2130837748);
    }

    private void showLoading(String title) {
        loadingHelper.show(title);
    }

    /**
     * Asks CurrentFamily each time instead of using the cached isParent flag. Flips enable between
     * 1 and 0, and any value other than 1 becomes 1.
     */
    private void toggleEnable() {
        if (CurrentFamily.isParent()) {
            if (scene.enable == 1) {
                scene.enable = 0;
                enableSwitch.setSelected(false);
            } else {
                scene.enable = 1;
                enableSwitch.setSelected(true);
            }
        } else {
            Toast.makeText(this, ResourceUtils.getString(2131165672), Toast.LENGTH_SHORT).show();
        }
    }

    private void loadFamilyState() {
        isParent = CurrentFamily.isParent();
    }

    private boolean isParentUser() {
        return isParent;
    }

    /**
     * Returns the cached flag and shows a toast when it is false, so callers only need to test the
     * result.
     */
    private boolean checkParentPermission() {
        if (isParent) {
            return true;
        } else {
            Toast.makeText(this, "只有家长可以添加或编辑", Toast.LENGTH_SHORT).show();
            return false;
        }
    }

    /**
     * The left button leaves through exitEdit, which undoes unsaved edits of an existing scene;
     * the right button opens the popup menu.
     */
    private void initTitlebar() {
        titlebar = (CustomTitlebar) findViewById(R.id.onekey_title_bar);
        titlebar.showBackWithIcons(getResources().getString(2131165210), -1, 2130837748);
        titlebar.setButtonOnClickCallback(new CustomTitlebar.CustomTitlebarCallback() {
            @Override
            public void onClickLeft() {
                exitEdit();
            }

            @Override
            public void onClickRight() {
                showPopupMenu(titlebar);
            }
        });
    }

    private void showPopupMenu(View view) {
        // Built once and reused; the labels are replaced with the string array resource on first
        // use.
        if (popupMenu == null) {
            menuItems = getResources().getStringArray(2131427334);
            popupMenu = new ItemMenuDialog(OnekeyEditActivity.this);
            popupMenu.setItems(menuItems, null, 2130903247, 2130903242, null, 1);
            popupMenu.setAutoDismiss(true);
            popupMenu.setOnItemClickListener(new ItemMenuDialog.ItemMenuClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
                    // Position 0 runs executeScene, 1 shows the alert dialog, and 2 clears the
                    // editing scene and closes without saving.
                    switch (position) {
                        case 0:
                            executeScene();
                            break;
                        case 1:
                            showAlertDialog();
                            break;
                        case 2:
                            clearSceneCache();
                            finish();
                            break;
                        default:
                            break;
                    }
                }
            });
        }
        popupMenu.show(view, Gravity.RIGHT, -20);
    }

    private void openDevicePicker() {
        Navigator.openPicker(this, 1);
    }

    private void openSceneSelect() {
        Navigator.openSceneSelect(this);
    }

    private void openCategoryPicker() {
        Navigator.openPicker(this, 2);
    }

    /**
     * Non-parents get nothing; the alert flags let the time setter know which timing shape
     * updateAlertView flagged.
     */
    final void openTimeSetter() {
        if (isParent) {
            Intent intent = new Intent(OnekeyEditActivity.this, OneKeyTimeSetActivity.class);
            intent.putExtra("onekey_time_alert", alertRequired);
            intent.putExtra("onekey_time_alert_point", alertPoint);
            startActivityForResult(intent, 3001);
        }
    }

    private void openAddDevice() {
        startActivity(new Intent(this, OneKeyAddDevActivity.class));
    }

    private void openDelayEditor() {
        startActivityForResult(new Intent(this, OnekeyDelayEditActivity.class), 3001);
    }

    /**
     * Without a selection, -1 is sent as root; the child id is not sent for this add type.
     */
    private void openAddTrigger() {
        if (!hasSelection) {
            selRootId = -1;
        }
        Intent intent = new Intent(this, OneKeyAddDevActivity.class);
        intent.putExtra("trigger_add_type", 1);
        intent.putExtra("trigger_root", selRootId);
        intent.putExtra("devType", 2);
        startActivity(intent);
    }

    /**
     * Without a selection, both ids are sent as -1.
     */
    private void openAddDeviceForTrigger() {
        if (!hasSelection) {
            selRootId = -1;
            selChildId = -1;
        }
        Intent intent = new Intent(this, OneKeyAddDevActivity.class);
        intent.putExtra("trigger_add_type", 2);
        intent.putExtra("trigger_root", selRootId);
        intent.putExtra("trigger_child", selChildId);
        intent.putExtra("devType", 2);
        startActivity(intent);
    }

    private void openOperationEditor(String deviceId) {
        // A device id of "0" is refused with a toast instead of opening the operation screen.
        if (deviceId.equals("0")) {
            Toast.makeText(this, "该设备异常，无法编辑", Toast.LENGTH_SHORT).show();
        } else {
            Intent intent = new Intent(this, OneKeyAddOperationActivity.class);
            intent.putExtra("device_id", deviceId);
            startActivity(intent);
        }
    }

    /**
     * Handles both checking and editing. With no selection, the item becomes selected. Checking
     * the selected item again deselects it, while editing it keeps it selected. Any other item
     * moves the selection there.
     */
    private void selectTrigger(int rootId, int childId, boolean isOpenEdit) {
        if (hasSelection) {
            if (selRootId == rootId && selChildId == childId) {
                if (!isOpenEdit) {
                    triggerView.setItemSelected(rootId, childId, false);
                    hasSelection = false;
                    selRootId = -1;
                    selChildId = -1;
                } else {
                    triggerView.setItemSelected(rootId, childId, true);
                }
            } else {
                triggerView.setItemSelected(selRootId, selChildId, false);
                triggerView.setItemSelected(rootId, childId, true);
                selRootId = rootId;
                selChildId = childId;
            }
        } else {
            triggerView.setItemSelected(rootId, childId, true);
            hasSelection = true;
            selRootId = rootId;
            selChildId = childId;
        }
    }

    /**
     * Removes the trigger from the scene, clears the selection when it no longer points at an
     * existing trigger, and then refreshes the alert state and trigger view. With selection (2,1),
     * deleting (2,1) clears it, while deleting (2,0) keeps it if root 2 still exists.
     */
    private void removeTrigger(final int rootId, final int childId) {
        Log.d(TAG, "groupId, childId,selRootId,selChildId" + rootId + "  ,  " + childId + "  ,  " + selRootId + "  ,  " + selChildId);
        scene.removeTrigger(rootId, childId);
        // The removed trigger's own selection, or one inside a root that is now gone, is cleared.
        // A selection elsewhere keeps its ids.
        if (hasSelection && rootId == selRootId && (childId == selChildId || scene.getTrigger(rootId, -1) == null)) {
            hasSelection = false;
            selRootId = -1;
            selChildId = -1;
        }
        // without triggers and timing the scene falls back to manual mode
        if ((scene.getTrigger() == null || scene.getTrigger().isEmpty())
                && (scene.getTiming() == null || scene.getTiming().getTime() == null ||
                scene.getTiming().getTime().isEmpty())) {
            scene.setMode(1);
        }
        updateAlertView();
        refreshTriggerView();
    }

    final void clearSceneCache() {
        SceneManager.getInstance().clearEditingScene();
    }

    /**
     * The trigger view reports check, edit and delete through these methods; edit selects the item
     * before opening the editor so it is highlighted on return.
     */
    private TriggerCallback triggerCallback = new TriggerCallback() {
        @Override
        public void onTriggerChecked(int rootId, int childId) {
            selectTrigger(rootId, childId, false);
        }

        @Override
        public void onTriggerEdit(int rootId, int childId) {
            selectTrigger(rootId, childId, true);
            openTriggerEditor(rootId, childId);
        }

        @Override
        public void onTriggerDelete(int rootId, int childId) {
            removeTrigger(rootId, childId);
        }

    };

    /**
     * Opens the trigger editor only when the scene has a trigger list; the ids say which root and
     * child to edit.
     */
    final void openTriggerEditor(int rootId, int childId) {
        if (scene.getTrigger() != null) {
            Intent intent = new Intent(this, OneKeyTriggerActivity.class);
            intent.putExtra("trigger_root", rootId);
            intent.putExtra("trigger_child", childId);
            startActivity(intent);
        }
    }

    /**
     * The adapter is notified after the list is refilled, and the height is recalculated last so
     * it uses the new group count.
     */
    private void refreshAll() {
        loadExecuteGroups();
        groupAdapter.notifyDataSetChanged();
        resizeGroupList();
    }

}
