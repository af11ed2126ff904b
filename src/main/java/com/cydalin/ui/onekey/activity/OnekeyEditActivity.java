/*
 * Edits one one-key scene. On create it either clones the stored scene named by the "sscene_id"
 * extra, or builds a new scene with a unique numbered default name, and hands it to
 * SceneConflictManager as the editing scene. Every onStart reads that editing scene back and
 * redraws titles, flags, time points, triggers and execute commands from it, so edits made by the
 * child screens show up on return. Trigger selection lives in hasSelection/selRootId/selChildId
 * and is passed to the add-trigger screens. Existing scenes save through checkSaveValid and
 * updateScene, optionally followed by a sync; new scenes go on to a base-settings screen whose OK
 * result closes this one.
 */
package com.cydalin.ui.onekey.activity;

import com.cydalin.spotmau.R;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import app.base.BasePresenter;
import com.cydalin.business.center.device.DeviceCenter;
import com.cydalin.business.device.cbox.CboxDevice;
import com.cydalin.business.device.cbox.bean.Instruction;
import com.cydalin.business.device.curtain.CurtainDevice;
import com.cydalin.business.device.switcher.bean.SwitcherDevice;
import com.cydalin.business.family.manager.FamilyManager;
import com.cydalin.business.scene.manager.SceneConflictManager;
import com.cydalin.business.scene.util.SceneIconHelper;
import com.cydalin.business.scene.bean.ControlScene;
import com.cydalin.business.scene.bean.OnekeyExecuteGroupBean;
import com.cydalin.business.scene.bean.TimePoint;
import com.cydalin.business.scene.bean.TimerBean;
import com.cydalin.business.zone.manager.ZoneManager;
import com.cydalin.common.ResultCallback;
import com.cydalin.common.util.LoadingDialog;
import com.cydalin.common.util.Logger;
import com.cydalin.common.util.ResourceUtils;
import com.cydalin.common.util.StringUtils;
import com.cydalin.core.hal.bean.Device;
import com.cydalin.spotmau.coredev.hal.CategoryType;
import com.cydalin.core.hal.bean.ExtendData;
import com.cydalin.core.model.Zone;
import com.cydalin.ui.BaseSpotmauActivity;
import com.cydalin.ui.AppNavigator;
import com.cydalin.ui.onekey.adapter.OnekeyEditListener;
import com.cydalin.ui.onekey.adapter.TimeAdapter;
import com.cydalin.ui.onekey.adapter.ExecuteAdapter;
import com.cydalin.ui.onekey.adapter.TriggerListener;
import com.cydalin.ui.onekey.adapter.TriggerView;
import com.cydalin.ui.smartctrl.util.TimeFormatter;
import com.cydalin.ui.smartctrl.view.SceneIconView;
import com.cydalin.ui.view.CustomTitlebar;
import com.cydalin.ui.view.DialogButton;
import com.cydalin.ui.view.DialogCallback;
import com.cydalin.ui.view.TipDialog;
import com.cydalin.ui.view.TitlebarButton;
import com.cydalin.ui.view.TitlebarClickListener;
import com.cydalin.ui.zone.activiy.SceneZoneSettingActivity;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Implements OnekeyEditListener so that ExecuteAdapter, given this activity through
 * setEditListener, can report delete and add-operation taps on execute rows.
 */
public class OnekeyEditActivity extends BaseSpotmauActivity implements
		View.OnClickListener,OnekeyEditListener{
	
	private static final String TAG = "OnekeyEditActivity";

	private ExpandableListView executeListView;
	private TimeAdapter timeAdapter;
	private TextView addTriggerText;//添加触发条件
	private TextView  addChildTriggerText;//添加并触发
	private TextView addExecuteText;//添加执行命令
	private LinearLayout addOperationLayout;//添加操作界面
	private CustomTitlebar titleBar;
	private TipDialog dialog;
	
	private TextView zoneText;//区域显示
	private SceneIconView sceneIconView;

	private TriggerView triggerView;//触发条件清单
	private View triggerHintView;//有触发条件时显示的提示语
	private View timeDivider;
	private View triggerDivider;
	private final String defaultIcon = "icon_work";
	
	/**
	 * Assigned from SceneConflictManager's editing scene in onStart; the bind and update methods
	 * all read it from here.
	 */
	ControlScene scene;// 情景
	private boolean isNew = true;//默认新建

	/**
	 * Set to true in initData when no scene id is passed. It hides the add-operation layout, turns
	 * the title button into "下一步", and picks the new-scene variants of the error and empty-command
	 * messages.
	 */
	boolean isNewScene = false;
	/**
	 * Read once from FamilyManager.hasPermission in initData. It decides which listeners are
	 * bound, whether the title shows a button, and which clicks onClick lets through.
	 */
	private boolean permitted = false;//是否有权限
	/**
	 * When true, selRootId/selChildId name the highlighted trigger item; -1 in them means nothing
	 * is selected, and the add screens then create a new root group.
	 */
	private boolean hasSelection = false;
	private int selRootId = -1;//当前选中的组ID
	private int selChildId = -1;//当前选中的组的子节点ID

	private LinearLayout triggerContainer;//触发条件清单的容器
	/**
	 * Backing list shared with executeAdapter. It is refilled in place by loadExecuteGroups, so
	 * the adapter keeps seeing the same instance.
	 */
	private ArrayList<OnekeyExecuteGroupBean> executeGroups;// 执行命令清单的groups
	private List<TimePoint> timePoints;
	
	Handler handler;
	String errorMessage;

	private LinearLayout zoneLayout;
	private LinearLayout delayLayout;
	private LinearLayout selectTypeLayout;
	private LinearLayout sceneOneLayout;
	private LinearLayout sceneTwoLayout;
	private LinearLayout enableLayout;
	private LinearLayout timeSetLayout;
	private LinearLayout addTriggerLayout;
	private LinearLayout hintLayout;
	private LinearLayout sureOneKeyLayout;
	
	private LinearLayout mutexLayout;

	private ListView timeListView;
	private ImageView triggerAlertIcon;
	private ImageView timingIcon;
	private ImageView cancelCtrlIcon;

	private TextView delayView;
	private TextView nameView;
	private TextView descView;

	private TextView repeatView;
	
	ExecuteAdapter executeAdapter;//执行命令适配器

	int sceneId;

	boolean repeatEnabled = false;
	private String repeatDays = "";
	/**
	 * Only set on the mode-2 and mode-3 alert paths of updateTriggerViews, then passed to the time
	 * screen with timeAlert.
	 */
	private boolean isPointMode;

	/**
	 * True when the mode and the triggers conflict: mode 2 with triggers present, or mode 3 with
	 * none. While true, checkSaveValid refuses to save.
	 */
	private boolean timeAlert = false;
	/**
	 * Becomes true only when timeAlert switches from false to true, so repeated onStart rebinding
	 * does not reopen the tip dialog.
	 */
	private boolean showTriggerDialog = false;
	private String triggerHint = "";

	LoadingDialog progressDialog = new LoadingDialog(this);

	@Override
	public BasePresenter createPresenter() {
		return null;
	}

	@Override
	public int getLayoutId() {
		return 2130903113;
	}

	/**
	 * Shows a toast and returns false for users without permission; callers then skip the action.
	 */
	final boolean checkPermission() {
		if(!permitted){
			Toast.makeText(this, 2131100666, Toast.LENGTH_SHORT).show();
			return false;
		}
		return true;
	}

	/**
	 * 显示/隐藏场景
	 */
	private void toggleEnable() {
		//选择/取消选择
		if(FamilyManager.hasPermission()){
			// Checks FamilyManager.hasPermission live instead of the cached flag. It flips enable
			// between 1 and 0 and mirrors the new value in the layout's selected state.
			if(scene.enable == 1){
				scene.enable = 0;
				enableLayout.setSelected(false);
			} else {
				scene.enable = 1;
				enableLayout.setSelected(true);
			}
		}else{
			Toast.makeText(this, ResourceUtils.getString(2131100620), Toast.LENGTH_SHORT).show();
		}
			
	}

	@Override
	public void initViews() {
		// Only the zone, cancel and add-text listeners are bound here. The other editable rows are
		// bound later in bindClickListeners, and only when permitted.
		initTitleBar();
		
		addOperationLayout = (LinearLayout) findViewById(R.id.edit_onekey_linear_other);
		addTriggerLayout = (LinearLayout) findViewById(R.id.edit_onekey_linear_trigger);
		hintLayout = (LinearLayout) findViewById(R.id.edit_onekey_linear_hint);
		sureOneKeyLayout = (LinearLayout) findViewById(R.id.edit_onekey_sureonekey_linear_trigger);

		mutexLayout = (LinearLayout) findViewById(R.id.edit_onekey_linear_mutex);

		selectTypeLayout = (LinearLayout) findViewById(R.id.edit_onekey_select_one);
		sceneOneLayout = (LinearLayout) findViewById(R.id.edit_onekey_one);
		sceneTwoLayout = (LinearLayout) findViewById(R.id.edit_onekey_two);
		nameView = (TextView) findViewById(R.id.edit_onekey_name);
		descView = (TextView) findViewById(R.id.edit_onekey_desc);
		sceneIconView = (SceneIconView) findViewById(R.id.edit_onekey_scene_icon);

		zoneLayout = (LinearLayout) findViewById(R.id.edit_onekey_switch_zone);
		zoneText = (TextView) findViewById(R.id.edit_onekey_zone_text);
		zoneLayout.setOnClickListener(this);
		
		triggerAlertIcon = (ImageView) findViewById(R.id.edit_onekey_hint_img);
		timingIcon = (ImageView) findViewById(R.id.edit_onekey_timing_img);

		cancelCtrlIcon = (ImageView) findViewById(R.id.edit_onekey_cancel_img);
		cancelCtrlIcon.setOnClickListener(this);

		repeatView = (TextView) findViewById(R.id.edit_onekey_repeat);
		timeDivider = findViewById(R.id.edit_onekey_linear_time_divider);

		delayLayout = (LinearLayout) findViewById(R.id.edit_onekey_delay);
		delayView = (TextView) findViewById(R.id.edit_onekey_delay_time);

		addExecuteText = (TextView) findViewById(R.id.edit_onekey_add_operation_linear);
		timeListView = (ListView) findViewById(R.id.edit_onekey_time_list);
		timeListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
									long id) {
				// Tapping any time row opens the time screen; openTimeSet itself returns early for
				// users without permission.
				openTimeSet();
			}
		});

		triggerHintView = findViewById(R.id.onekey_trigger_hint_linear);
		timeSetLayout = (LinearLayout) findViewById(R.id.edit_onkey_time_set);

		triggerContainer = (LinearLayout) findViewById(R.id.list_trigger);
		addTriggerText = (TextView) findViewById(R.id.onkey_add_trigger_text);
		addChildTriggerText = (TextView) findViewById(R.id.onkey_add_trigger_child_text);
		triggerDivider = findViewById(R.id.trigger_divider);

		executeListView = (ExpandableListView) findViewById(R.id.edit_onekey_execute_list);
		// The execute list is given a fixed height by resizeExecuteList, so that height is
		// recomputed whenever a group opens or closes.
		executeListView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {

			@Override
			public void onGroupExpand(int groupPosition) {
				resizeExecuteList();
			}
		});
		executeListView
				.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {
					@Override
					public void onGroupCollapse(int groupPosition) {
						resizeExecuteList();
					}
				});

		enableLayout = (LinearLayout) findViewById(R.id.edit_onekey_enable);

		addTriggerText.setOnClickListener(this);
		addChildTriggerText.setOnClickListener(this);
		addExecuteText.setOnClickListener(this);

	}
	private void openZoneSetting(){
		Intent intent = new Intent(this,SceneZoneSettingActivity.class);
		intent.putExtra("sscene_id",scene.sceneId );
		startActivity(intent);
	}
	private void cancelOneKeyCtrl(){

		// Clearing the flag and redrawing control views shows the trigger and hint layouts again
		// and hides the sure-one-key layout.
		scene.isSureOneKeyCtrl = false;
		updateControlViews();

	}

	private void openSelectOne(){
		// The second argument tells the scene-info screen which of the two selectable slots is
		// being edited, 1 or 2.
		AppNavigator.openOneKeySceneInfo(this,1);
	}

	private void openSelectDefault(){
		AppNavigator.openOneKeyIconSelect(this);
	}

	private void openSelectSecond(){
		AppNavigator.openOneKeySceneInfo(this,2);
	}
	/**
	 * 启动"添加延迟"界面
	 */
	private void openDelayEdit() {
		Intent intent = new Intent(this, OnekeyDelayEditActivity.class);
		// onActivityResult has no branch for 3001, so this screen's result is not handled here;
		// onStart rebinds the editing scene when the user comes back.
		startActivityForResult(intent, 3001);
	}

	
	/**
	 * 启动"运行时间"界面
	 */
	final void openTimeSet() {
		if(!permitted) return;
		Intent intent = new Intent(this, OneKeyTimeSetActivity.class);
		// These two flags tell the time screen which conflict, point mode or range mode, led the
		// user there.
		intent.putExtra("onekey_time_alert",timeAlert);
		intent.putExtra("onekey_time_alert_point",isPointMode);
		startActivityForResult(intent, 3001);
	}

	/**
	 * 启动"添加执行命令"界面
	 */
	private void openAddExecute() {
		// The scene decides whether another command may be added; if not, a toast is shown and no
		// screen opens.
		if (!scene.checkOperation()) {
			Toast.makeText(this, 2131100641, Toast.LENGTH_SHORT)
					.show();
			return;
		}
		Intent intent = new Intent(this, OnekeyAddExecuteActivity.class);
		startActivity(intent);
	}

	private void showDialogIfNeeded(){
		if(showTriggerDialog){
			showTipDialog();
		}
	}
	/**
	 * 启动"添加触发条件"界面
	 */
	private void openAddTrigger() {

		// With nothing selected, the root id is reset to -1 so the trigger screen (type 1) starts
		// a new root group instead of reusing a stale id.
		if (!hasSelection) {
			selRootId = -1;
		}
		if (!scene.checkTrigger(selRootId, -1)) {
			Toast.makeText(this, 2131100643,
					Toast.LENGTH_SHORT).show();
			return;
		}
		Intent intent = new Intent(this, OnekeyAddTriggerActivity.class);
		intent.putExtra("trigger_add_type", 1);
		intent.putExtra("trigger_root", selRootId);
		startActivity(intent);
	}

	/**
	 * 启动"添加并触发"界面
	 */
	private void openAddChildTrigger() {
		if (!hasSelection) {
			/**
			 * 需要选中了"添加触发"这个组节点的选项，才能添加"添加并触发"
			 * 若不选中，则直接新建"添加触发"组节点
			 */
			selRootId = -1;
			selChildId = -1;
		}
		// Checked against the root only, with -1 as the child, so the limit applies to the group
		// the child would join.
		if (!scene.checkTrigger(selRootId, -1)) {
			Toast.makeText(this, 2131100643,
					Toast.LENGTH_SHORT).show();
			return;
		}
		Intent intent = new Intent(this, OnekeyAddTriggerActivity.class);
		intent.putExtra("trigger_add_type", 2);
		intent.putExtra("trigger_root", selRootId);
		intent.putExtra("trigger_child", selChildId);
		startActivity(intent);
	}

	/**
	 * 加载定时触发时间点，并更新运行时间listview的adapter的重复日期
	 */
	private void loadTimePoints() {
		//定时结构
		TimerBean timer = scene.getTiming();
		//时间点清单
		timePoints.clear();
		if (timer == null) return;
		//重复日期
		repeatDays = TextUtils.isEmpty(timer.repeat) ? "" : timer.getReadableRepeatDays();
		timeAdapter.setRepeatText(repeatDays);
		//时分
		int hour = 0;
		int min = 0;
		// In mode 2 each entry is a single point with index i. Otherwise entries pair up as
		// start/end: ["08:00","09:00","18:00","19:00"] gives indices 0,0,1,1, with start flags on
		// i=0 and i=2. An empty hour or minute part keeps the value from the previous entry.
		for (int i = 0; i < timer.getTime().size(); i++) {
			String s = timer.getTime().get(i);
			if(TextUtils.isEmpty(s)) continue;
			String ss[] = s.split(":");
			if(ss == null) continue;
			if(!TextUtils.isEmpty(ss[0])) hour = Integer.parseInt(ss[0]);
			if(!TextUtils.isEmpty(ss[1])) min = Integer.parseInt(ss[1]);
			TimePoint tp = new TimePoint();
			tp.isPoint = (scene.getMode() == 2);
			tp.hour = hour;
			tp.minute = min;
			if (tp.isPoint) {
				tp.index = i;
			} else {
				tp.index = i / 2;
			}
			tp.isStartPoint = (i % 2 == 0);
			timePoints.add(tp);
		}
	}

	/**
	 * 加载执行命令清单显示的内容
	 */
	private void loadExecuteGroups() {
		//清空执行命令清单
		if (executeGroups != null) {
			executeGroups.clear();
		}
		//获取cmd组
		ArrayList<ControlScene.InstructionWrapper> cmds = scene.getCmds();
		for (int i = 0; i < cmds.size(); i++) {
			// A negative index means the device is no longer known. A placeholder row keeps the
			// devId so that onDeleteExecute can still match and remove it.
			if (DeviceCenter.getInstance().getDeviceIndex(cmds.get(i).devId) < 0) {
				//设备被删除了的执行命令显示
				OnekeyExecuteGroupBean group = new OnekeyExecuteGroupBean();
				group.devName = ResourceUtils.getString(2131100703);
				group.devStatus = "";
				group.devId = cmds.get(i).devId;
				executeGroups.add(group);
				continue;
			}
			final Device tempDevice = DeviceCenter.getInstance().getDevice(
					cmds.get(i).devId);
			// A device can run several instructions, so these devices get one row per instruction
			// rather than one per device.
			if(tempDevice instanceof CboxDevice){
				/**
				 * 一个设备可能执行多条命令，因此将一组命令拆开，每条命令一项。
				 */
				Instruction instruction = null;
				if(cmds.get(i)!=null)
				for(Iterator<Instruction> insIterator = cmds.get(i).instructions.iterator();
						insIterator.hasNext();){
					instruction = insIterator.next();
					OnekeyExecuteGroupBean group = TimeFormatter.createGroupBean(instruction, tempDevice);
					executeGroups.add(group);
				}
			}
			else{
				/**
				 * 开关设备：请求扩展数据后加载各通道名称
				 */
				final OnekeyExecuteGroupBean group = TimeFormatter
						.createGroupBean(cmds.get(i));
				executeGroups.add(group);
				// Switcher channel names arrive asynchronously. The captured group is renamed in
				// the callback, and then the adapter is told to redraw.
				if (CategoryType.Switcher == CategoryType
						.valueOf(group.categoryId)) {
					if (tempDevice instanceof SwitcherDevice) {
						tempDevice.reqExtendData(new ResultCallback() {

							@Override
							public void onResultCallback(int resultCode, Object ob) {
								handleExtendData(resultCode,(ExtendData)ob);
							}

							public void handleExtendData(int resultCode, ExtendData edata) {
								loadChannelNames(group, (SwitcherDevice) tempDevice);
								executeAdapter.notifyDataSetChanged();
							}

						});
					}
				}
			}
		}
	}
	
	/**
	 * 重新设置执行命令清单的高度
	 */
	final void resizeExecuteList() {
		// Height equals the count times the measured height of group 0, plus the dividers between
		// rows. For example, 3 rows of 60px with 2px dividers give 3×60 + 2×2 = 184. Every row is
		// assumed to be as tall as row 0.
		int sumHeight = 0;
		int totalHeight = 0;
		View v = executeAdapter.getGroupView(0, false, null, executeListView);
		v.measure(0, 0);
		sumHeight = v.getMeasuredHeight();
		int count = executeAdapter.getCount();
		Log.v(TAG, "eListView count: " + count);
		
		totalHeight = (count) * sumHeight;
		totalHeight += (count-1)*executeListView.getDividerHeight();
		
		ViewGroup.LayoutParams params = executeListView.getLayoutParams();
		params.height = totalHeight;
		executeListView.setLayoutParams(params);
	}
	
	private void resizeTimeList() {
		// 若运行时间清单列表为空
		if (timeAdapter.getCount() <= 0) {
			ViewGroup.LayoutParams params = timeListView.getLayoutParams();
			params.height = 0;
			timeListView.setLayoutParams(params);
			return;
		}
		View v = timeAdapter.getView(0, null, timeListView);
		v.measure(0, 0);
		int sumHeight = v.getMeasuredHeight();
		int count = timeAdapter.getCount();
		Log.d(TAG, "time eListView count: " + count);
		
		int totalHeight = (count) * sumHeight;
		totalHeight += (count-1)*timeListView.getDividerHeight();
		
		ViewGroup.LayoutParams params = timeListView.getLayoutParams();
		params.height = totalHeight;
		timeListView.setLayoutParams(params);
	}
	
	private void refreshExecuteList() {
		// Order matters: the groups are reloaded first, then the adapter is notified, and only
		// then is the height measured from the new contents.
		loadExecuteGroups();
		executeAdapter.notifyDataSetChanged();
		resizeExecuteList();
	}

	private void updateTriggerList(){
		/**
		 * 触发条件清单加载
		 */
		triggerView = new TriggerView(OnekeyEditActivity.this, scene,
				triggerListener);
		ViewGroup.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		params.width = ViewGroup.LayoutParams.MATCH_PARENT;
		params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
		triggerView.setLayoutParams(params);
		triggerContainer.removeAllViews();
		triggerContainer.addView(triggerView);
		/**
		 * 若有触发条件，则显示触发条件清单的提示语hint，否则清除选中状态
		 */
		if (scene.getTrigger() != null && !scene.getTrigger().isEmpty()) {
			triggerHintView.setVisibility(View.VISIBLE);
		} else {
			hasSelection = false;
			selRootId = -1;
			selChildId = -1;
			triggerHintView.setVisibility(View.GONE);
		}
		// Another screen can request a selection through the scene's flag and ids. It is applied
		// with retain=true, the request is then cleared, and the scene is stored again as the
		// editing scene.
		if(scene.isSelectChange){
			selectTrigger(scene.selFristId, scene.selSecondId, true);
			Log.d(TAG, "updateTriggerView reset select id(first,second): "+scene.selFristId+" : "+scene.selSecondId + " : false");
			scene.isSelectChange = false;
			scene.selFristId = -1;
			scene.selSecondId = -1;
			SceneConflictManager.getInstance().setEditingScene(scene);
		} else if (hasSelection) {
			triggerView.setItemSelected(selRootId, selChildId, true);
		}

	}

	private void updateControlViews(){

		// New scenes hide the add-operation area. In sure-one-key mode the trigger and hint
		// layouts are hidden, and the cancel icon shows only for permitted users.
		addOperationLayout.setVisibility(isNewScene ? View.GONE : View.VISIBLE);
		if(scene.isSureOneKeyCtrl){
			sureOneKeyLayout.setVisibility(View.VISIBLE);
			cancelCtrlIcon.setVisibility(FamilyManager.hasPermission() ? View.VISIBLE : View.GONE);
		} else {
			sureOneKeyLayout.setVisibility(View.GONE);
		}

		addTriggerLayout.setVisibility(scene.isSureOneKeyCtrl ? View.GONE : View.VISIBLE);
		hintLayout.setVisibility(scene.isSureOneKeyCtrl ? View.GONE : View.VISIBLE);
	}

	private void updateTriggerViews(){
		boolean old = timeAlert;

		// Mode 2 with triggers, or mode 3 without triggers, raises the alert and picks the
		// matching hint text; any other combination clears the alert.
		if(scene.getMode() == 2 && (scene.getTrigger() != null && !scene.getTrigger().isEmpty())){
			timeAlert = true;
			isPointMode = true;
			triggerAlertIcon.setVisibility(View.VISIBLE);
			triggerHint = getResources().getString(2131100652);
		}else if(scene.getMode() == 3 && (scene.getTrigger() == null  || scene.getTrigger().isEmpty())){
			timeAlert = true;
			isPointMode = false;
			triggerAlertIcon.setVisibility(View.VISIBLE);
			triggerHint = getResources().getString(2131100653);
		}else{
			timeAlert = false;
			triggerAlertIcon.setVisibility(View.GONE);
			triggerHint = "";
		}

		// For example, with old=false and timeAlert=true the dialog opens; when the alert was
		// already on, old=true keeps it closed.
		showTriggerDialog = !old && timeAlert ? true : false;
		showDialogIfNeeded();

	}

	private void updateTimeView(){

		//定时结构
		TimerBean timer = scene.getTiming();
		// The repeat text and the timing icon show only when the timer holds at least one time
		// entry; otherwise the text shows "无" and repeat is turned off.
		if(timer != null && timer.getTime() != null && !timer.getTime().isEmpty()){
			timingIcon.setVisibility(View.VISIBLE);
			String days = scene.getTiming().getReadableRepeatDays();
			repeatView.setText(TextUtils.isEmpty(days) ? "不重复" : days);
		} else {
			repeatView.setText("无");
			noTimeSet = true;
			timingIcon.setVisibility(View.GONE);
			repeatEnabled = false;
		}

		timeAdapter.notifyDataSetChanged();
		resizeTimeList();
	}

	private void updateDelayView(){

		delayView.setText(scene.delay > 0 ? "不延迟"
				: (scene.delay + "秒"));


		// Delays under 60 seconds show in seconds; longer ones show whole minutes by integer
		// division, so 90 shows as "1分钟".
		if (scene.delay <= 0) {
			delayView.setText("不延迟");
		} else if (scene.delay < 60) {
			delayView.setText(scene.delay + "秒");
		} else {
			delayView.setText((scene.delay / 60) + "分钟");
		}
	}

	private void updateMutex(){

		if(scene.isMutex)
			mutexLayout.setVisibility(View.VISIBLE);
		else
			mutexLayout.setVisibility(View.GONE);

	}

	private void updateTitle(String name){

		String btn = "";
		// Users without permission get an empty button text, so the title bar shows no action.
		if(permitted)
			btn = isNewScene ? "下一步" : "保存";

		titleBar.setTitleAndButton(name, btn);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			// 3002 is the base-settings screen of a new scene; its OK means setup is done, so this
			// editor closes too.
			if(requestCode == 3002)
				finish();
			else if(requestCode == 1001 && data != null){
				// 1001 comes from the trigger detail screen. onTriggerDetail selected the item
				// before opening it, so selRootId/selChildId name the trigger to delete.
				boolean b = data.getBooleanExtra("isDel",false);
				if(b){
					removeTrigger(selRootId, selChildId);
				}
			}

		}
	}

	private void bindClickListeners(){
		if(permitted){
			enableLayout.setOnClickListener(this);
			selectTypeLayout.setOnClickListener(this);
			sceneOneLayout.setOnClickListener(this);
			sceneTwoLayout.setOnClickListener(this);
			timeSetLayout.setOnClickListener(this);
			triggerAlertIcon.setOnClickListener(this);
			delayLayout.setOnClickListener(this);
		}

	}
	
	private void bindScene(ControlScene scene){


		// Reads this.scene rather than the parameter. The name falls back to a resource string
		// when it is empty.
		updateTitle(!TextUtils.isEmpty(this.scene.name) ? this.scene.name : ResourceUtils.getString(2131100645));
		if(this.scene.enable == 1){
			enableLayout.setSelected(true);
		}

		// The views are updated in a fixed order, ending with the trigger list and the execute
		// list, which depend on the flags and selection set before them.
		bindBasicInfo();
		updateMutex();
		updateControlViews();
		updateTimeView();
		updateTriggerViews();
		updateDelayView();
		updateTriggerList();
		refreshExecuteList();

		executeListView.setFocusable(false);
		timeListView.setFocusable(false);
	}

	private void saveScene(final ControlScene scene, final boolean isSync){

		if(isSync){
			showProgress(getResources().getString(2131100673));
		} else {
			showProgress(getResources().getString(2131100674));
		}
		
		// A user without permission who asks for a sync only triggers the sync; the scene itself
		// is not updated.
		if(!permitted && isSync){
			requestSceneSync();
		} else {

			SceneConflictManager.getInstance().updateScene(scene, new ResultCallback() {
				@Override
				public void onResultCallback(int resultCode, Object ob) {
					handleSaveResult(resultCode, (Boolean) ob);
				}

				public void handleSaveResult(int resultCode, Boolean bool) {

					Logger.log(TAG, " request update scene result: "+resultCode+ " data:"+bool+" scene:"+ scene);
					// On 200 the scene id is kept. A sync follows if one was requested; otherwise
					// the editing scene is cleared and the activity finishes.
					if (200 == resultCode) {
						sceneId = OnekeyEditActivity.this.scene.sceneId;
						if (isSync) {
							requestSceneSync();
						}else {
							SceneConflictManager.getInstance().clearEditingScene();
							dismissProgress();
							finish();
						}
					} else {
						// Each known result code picks its own message, with separate new and
						// existing-scene texts for two of them; any other code falls back to a
						// generic message.
						if(resultCode == 1308){
							if(isNewScene)
								errorMessage = getResources().getString(2131100627);
							else
								errorMessage = getResources().getString(2131100658);
						}else if (resultCode == 604) {

							if(isNewScene)
								errorMessage = getResources().getString(2131100626);
							else
								errorMessage = getResources().getString(2131100657);
						} else if(resultCode == 1306){
							errorMessage = getResources().getString(2131100659);
						}else{
							errorMessage = getResources().getString(2131100718);
						}

						// Posted to the Handler that was created in onCreate, so the toast and the
						// dialog dismissal run on the main thread.
						handler.post(new Runnable() {
							@Override
							public void run() {
								if(!TextUtils.isEmpty(errorMessage)){
									Toast.makeText(OnekeyEditActivity.this,errorMessage,Toast.LENGTH_SHORT).show();
								}
								dismissProgress();
							}
						});
					}
				}
			});
		}
	}

	@Override
	public void onDeleteExecute(String devId,String uniqueId,String cmdName) {
		Log.d(TAG, "onClickDelExecute : " + devId + " : " + uniqueId + " action:"+cmdName);

		// The scene is updated first, then the display list is walked backwards so that removing a
		// row does not shift indices still to be visited.
		scene.removeInstructionsBy(devId,cmdName,uniqueId);

		for (int i = executeGroups.size() - 1; i >= 0; i--) {
			OnekeyExecuteGroupBean group = executeGroups.get(i);
			// A row without children matches on devId, and on action when cmdName is given. A row
			// with children instead loses the child whose childId matches, and the whole row goes
			// once its last child is removed.
			if(StringUtils.isEmpty(uniqueId) && (StringUtils.isEmpty(cmdName) || cmdName.equals(group.action))
					&& group.devId.equals(devId)){//不带子组的执行项
				executeGroups.remove(group);
				executeAdapter.notifyDataSetChanged();
				resizeExecuteList();
				break;
			} else if(group.devId.equals(devId)){
				for(OnekeyExecuteGroupBean.ExecuteChild child : group.executeChildList){//带子组的执行项
					if(child.childId.equals(uniqueId)){
						group.executeChildList.remove(child);
						if(group.executeChildList.isEmpty()){
							executeGroups.remove(group);
						}
						executeAdapter.notifyDataSetChanged();
						resizeExecuteList();
						break;
					}
				}
			}
		}

	}

	@Override
	public void onAddOperation(String devId, String includedChild,String action) {
		// The includedChild argument is ignored; the device id and action alone choose the
		// operation screen.
		openDeviceOperation(devId,action);
	}

	private void loadChannelNames(OnekeyExecuteGroupBean group,
								  SwitcherDevice device) {
		if(device == null || group == null || group.executeChildList == null){
			Logger.log(TAG,"query switch status or inf exception");
			return;
		}
		try {
			for(int i = 0; i < group.executeChildList.size(); i++){
				// Children named "小夜灯" keep their name. All other children take the device's
				// channel name for their childId, and exceptions are only printed.
				if(!group.executeChildList.get(i).childName.equals("小夜灯"))
					group.executeChildList.get(i).childName = device.getChannelName(group.executeChildList.get(i).childId);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 打开设备对应的添加操作界面
	 * @param devID
	 */
	private void openDeviceOperation(String devID,String action) {
		// A device id of "0" shows a toast instead of opening any screen.
		if (devID.equals("0")) {
			Toast toast = android.widget.Toast.makeText(
					OnekeyEditActivity.this,
					2131100622,
					android.widget.Toast.LENGTH_SHORT);
			toast.show();
			return;
		}
		Intent intent;
		Device device = DeviceCenter.getInstance().getDevice(devID);
		// Curtains and CboxDevices get their own screens, and the CboxDevice screen also receives
		// the action. Every other device, including an unknown one, uses the generic operation
		// screen.
		if(device!=null){
			if(device instanceof CurtainDevice){
				intent = new Intent(this,
						OnekeyAddCurtainActivity.class);
			}
			else if(device instanceof CboxDevice){
				intent = new Intent(this,
						OnekeyEditExecuteMsgActivity.class);
				intent.putExtra("from_type", 3);
				intent.putExtra("scene_msg_action", action);
			}else{
				intent = new Intent(this,
						OneKeyAddOperationActivity.class);
			}
		}
		else
		{
			intent = new Intent(this,
					OneKeyAddOperationActivity.class);
		}

		intent.putExtra("device_id", devID);
		startActivity(intent);
	}
	
	/**
	 * 启动"触发条件明细"界面
	 */
	final void openTriggerDetail(int rootId, int childId) {
		if (scene.getTrigger() == null)
			return;
		Intent intent = new Intent(this, OneKeyTriggerActivity.class);
		intent.putExtra("trigger_root", rootId);
		intent.putExtra("trigger_child", childId);
		// Request code 1001 is handled in onActivityResult, where an isDel result removes this
		// trigger.
		startActivityForResult(intent, 1001);
	}

	private void removeTrigger(int rootId, int childId) {
		Log.d(TAG,
				"groupId, childId,selRootId,selChildId" + rootId + "  ,  "
						+ childId + "  ,  " + selRootId + "  ,  " + selChildId);
		scene.removeTrigger(rootId, childId);
		// 如果删除已选中的触发项
		if (hasSelection && rootId == selRootId && (childId == selChildId || scene.getTrigger(rootId, -1) == null)) {
			hasSelection = false;
			selRootId = -1;
			selChildId = -1;
		}
		// With no triggers and no time entries left, the scene falls back to mode 1.
		if((scene.getTrigger() == null || scene.getTrigger().isEmpty())
				&& ( scene.getTiming() == null ||
				scene.getTiming().getTime() == null || scene.getTiming().getTime().isEmpty())){
			scene.setMode(1);
		}
		updateTriggerViews();
		updateTriggerList();
	}

	private TriggerListener triggerListener = new TriggerListener() {
		@Override
		public void onTriggerSelect(int rootId, int childId) {
			selectTrigger(rootId, childId, false);
		}

		@Override
		public void onTriggerRemove(int rootId, int childId) {
			removeTrigger(rootId, childId);
		}

		@Override
		public void onTriggerDetail(int rootId, int childId) {
			selectTrigger(rootId, childId, true);
			openTriggerDetail(rootId, childId);
		}
	};

	/**
	 * With no selection, the item becomes selected. Tapping the same item with retain=false
	 * deselects it, while retain=true keeps it selected. Tapping a different item moves the
	 * highlight to it.
	 */
	private void selectTrigger(int rootId, int childId, boolean retain) {
		if (hasSelection) {
			if (selRootId == rootId && selChildId == childId) {
				if (!retain) {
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


	boolean noTimeSet;
	private void initData(){
		handler = new Handler();

		Intent intent = getIntent();
		sceneId = intent.getIntExtra("sscene_id",-1);

		if(sceneId != -1){

			ControlScene cs = SceneConflictManager.getInstance().getScene(sceneId);
			if(cs != null){
				try {
					// A clone becomes the editing scene, so edits do not touch the instance the
					// manager returned until the scene is saved.
					SceneConflictManager.getInstance().setEditingScene(cs.clone());
				} catch (CloneNotSupportedException e) {
					e.printStackTrace();
				}
			}

		} else {

			int zoneId = intent.getIntExtra("zoneId",Zone.DEFAULT_ZONE.id);

			int j = 1;
			String temp = getResources().getString(2131100663);
			// Picks the first free numbered name: if base+1 and base+2 exist, j ends at 3.
			while(SceneConflictManager.getInstance().hasScene(temp+j))
				j++;

			ControlScene cs = new ControlScene(SceneIconHelper.getDefaultIcon(), temp+j, defaultIcon);
			cs.zone_id = zoneId;
			SceneConflictManager.getInstance().setEditingScene(cs);
			isNewScene = true;
		}

		executeGroups = new ArrayList<OnekeyExecuteGroupBean>();
		executeAdapter = new ExecuteAdapter(this, executeGroups, executeListView);
		executeListView.setGroupIndicator(null);// 去掉默认带的箭头
		executeListView.setAdapter(executeAdapter);

		executeAdapter.setEditListener(this);

		timePoints = new ArrayList<TimePoint>();
		timeAdapter = new TimeAdapter(this, timePoints);
		timeListView.setAdapter(timeAdapter);

		// Permission must be loaded before bindClickListeners, which reads it.
		loadPermission();
		bindClickListeners();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initData();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		outState.putBoolean("isNew", isNew);
		super.onSaveInstanceState(outState);
	}

	private void initTitleBar() {
		titleBar = (CustomTitlebar)findViewById(R.id.edit_onekey_titlebar);
		updateTitle("");
		titleBar.setButtonOnClickCallback(new TitlebarClickListener() {
			@Override
			public void onButtonClick(TitlebarButton aTButton, View titlebar) {
				switch (aTButton) {
				case LeftimgBtn:
					finish();
					break;
				case RighttvBtn:
					// New scenes go to base settings, which validate first. Existing scenes check
					// permission and then save without a sync.
					if(isNewScene){
						openBaseSettings();
					}else if(checkPermission()){
						trySaveScene(false);
					}
					break;
				default:
					break;
				}
			}
		});
	}

	private void loadPermission() {
		//true-是管理员，false-不是
		permitted = FamilyManager.hasPermission();
	}

	@Override
	protected void onStart() {
		super.onStart();

		scene = SceneConflictManager.getInstance().getEditingScene();
		if(scene == null){
			Toast.makeText(this,2131099784,Toast.LENGTH_SHORT).show();
			finish();
		}else{
			// The time points are loaded before bindScene because updateTimeView notifies
			// timeAdapter and sizes its list.
			loadTimePoints();
			bindScene(scene);
		}

	}

	private void showProgress(String message) {
		progressDialog.show(message);
	}

	final void dismissProgress() {
		progressDialog.dismiss();
	}

	private boolean checkSaveValid() {
		if (!checkCmdsNotEmpty())
			return false;
		// A time/trigger conflict blocks saving and shows the tip dialog, whose left button leads
		// to the time screen.
		if(timeAlert){
			showTipDialog();
			return false;
		}
		return true;
	}

	private void bindBasicInfo(){

		/**
		 * 名字/描述/图标绑定
		 */
		nameView.setText(scene.name != null ? scene.name : "");
		sceneIconView.setSceneIconImg(scene);
		descView.setText(scene.desc != null ? scene.desc : "");
		Zone zone = Zone.get(scene.zone_id);
		// The default zone and a zone that cannot be found both show "默认区域".
		if(ZoneManager.getInstance().isDefaultZone(zone)){
			zoneText.setText("默认区域");
		} else {
			zoneText.setText(zone != null? zone.name : "默认区域");
		}
	}

	private boolean isPermitted(){return permitted;}

	@Override
	public void onClick(final View v) {
		// The time-set row passes this gate; openTimeSet applies its own permission check.
		if(!isPermitted() && v.getId() != R.id.edit_onkey_time_set){
			Toast.makeText(this, 2131100666, Toast.LENGTH_SHORT).show();
			return;
		}
		switch (v.getId()) {

			case R.id.edit_onekey_enable:
				toggleEnable();
				break;
			case R.id.edit_onekey_select_one:
				openSelectOne();
				break;
			case R.id.edit_onekey_one:
				openSelectDefault();
				break;
			case R.id.edit_onekey_two:
				openSelectSecond();
				break;
			case R.id.edit_onekey_cancel_img:
				cancelOneKeyCtrl();
				break;
			case R.id.edit_onekey_hint_img:
				showTipDialog();
				break;
			case R.id.edit_onkey_time_set:
				openTimeSet();
				break;
			case R.id.edit_onekey_add_operation_linear:
				if(checkPermission())
					openAddExecute();
				break;
			case R.id.onkey_add_trigger_text:
				if(checkPermission())
					openAddTrigger();
				break;
			case R.id.onkey_add_trigger_child_text:
				if(checkPermission())
					openAddChildTrigger();
				break;
			case R.id.edit_onekey_delay:
				openDelayEdit();
				break;
			case R.id.edit_onekey_switch_zone:
				openZoneSetting();
				break;
		}
	}

	private void trySaveScene(boolean isSync){

		if(checkSaveValid()){
			saveScene(scene, isSync);
		}

	}
	final void requestSceneSync(){
		SceneConflictManager.getInstance().syncScene(scene.sceneId,
				new ResultCallback() {

					@Override
					public void onResultCallback(int resultCode, Object ob) {
						handleSyncResult(resultCode, (Boolean) ob);
					}

					public void handleSyncResult(int resultCode, Boolean bool) {
						// 200 and 405 each have their own toast, and any other code gets a generic
						// one; the progress dialog is dismissed in every case.
						if (200 == resultCode) {
							Toast.makeText(OnekeyEditActivity.this,2131100672, Toast.LENGTH_SHORT).show();
						}else if (resultCode == 405){
							Toast.makeText(OnekeyEditActivity.this,2131100670, Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(OnekeyEditActivity.this,2131100671, Toast.LENGTH_SHORT).show();
						}
						dismissProgress();

					}
				});
	}

	private boolean checkCmdsNotEmpty() {
		// Only a non-null, empty command list blocks saving; a null list passes this check.
		if (scene.getCmds() != null && scene.getCmds().isEmpty()) {
			Toast.makeText(this,
					isNewScene ? 2131100656
							: 2131100655, Toast.LENGTH_SHORT)
					.show();
			return false;
		}
		return true;
	}

	final void openBaseSettings() {
		if (!checkSaveValid())
			return;
		// The scene is stored again as the editing scene before the base screen opens; the
		// screen's OK result (3002) closes this activity.
		SceneConflictManager.getInstance().setEditingScene(scene);
		startActivityForResult(new Intent(this,
				OnekeyEditBaseActivity.class),
				3002);
	}

	private void showTipDialog(){
		dialog = new TipDialog(this);
		dialog.setTitle(2131099789);
		dialog.setMessage(triggerHint);
		// The left button opens the time screen to resolve the conflict, and the right button just
		// closes the dialog.
		dialog.setButtons(2131100651,2131100650);
		dialog.setDialogCallback(new DialogCallback() {
			@Override
			public void DialogsCallBack(DialogButton button, TipDialog tipDialog) {
				switch (button) {
				case leftButton:// 第一个按钮被点中
					openTimeSet();
					tipDialog.dismiss();
					break;
				case rightButton:// 第二个按钮被点中
					tipDialog.dismiss();
					break;
				default:
					break;
				}
			}
		});
		dialog.show();
	}
}
