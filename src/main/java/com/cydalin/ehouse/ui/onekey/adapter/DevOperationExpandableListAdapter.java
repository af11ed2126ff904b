/*
 * Expandable list adapter for picking one operation per entry of a single device in the cached
 * scene. Each group is a String[3] of {id, display name, selected label}, and every group shares
 * the same two child labels. The constructor finds the device and the cached scene and, by
 * productId, fills the labels and groups: 2101 and 2104 get one group for the device itself,
 * preselected from its existing instructions, while 2300 queries the switch and adds one group per
 * channel when the callback arrives. setUnSelected writes a chosen child label into group[2].
 * updateCache turns the groups back into Instructions, replaces the device's instructions in the
 * scene and stores the scene back through SceneManger.updateCachedScene.
 */
package com.cydalin.ehouse.ui.onekey.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.cydalin.base.BaseActivity;
import com.cydalin.business.center.device.DeviceCenter;
import com.cydalin.business.device.DeviceFactory;
import com.cydalin.business.device.cbox.bean.Instruction;
import com.cydalin.business.device.switcher.SwitchOnReqPayload;
import com.cydalin.business.device.switcher.SwitchStatus;
import com.cydalin.business.device.switcher.bean.SwitcherDevice;
import com.cydalin.business.scene.bean.ControlScene;
import com.cydalin.business.scene.impl.SceneManger;
import com.cydalin.common.OnCallback;
import com.cydalin.common.util.ProgressUtil;
import com.cydalin.core.coap.extend.CoapPath;
import com.cydalin.core.hal.bean.Device;
import com.cydalin.spotmau.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DevOperationExpandableListAdapter extends BaseExpandableListAdapter {
	
	private static final String TAG = DevOperationExpandableListAdapter.class.getSimpleName();

	/**
	 * Kept so refreshListView can expand every group after the data changes.
	 */
	private ExpandableListView expandableListView;
	/**
	 * Starts true and is set false when the switch query fails or returns no channels; updateCache
	 * then writes nothing.
	 */
	private boolean getDevInfostate = true;	
	private ProgressUtil mProgressUtil;
	
	/**
	 * Each entry is {id, name, selected child label}; an empty label means no child is marked.
	 */
	private ArrayList<String[]> groupList = new ArrayList<String[]>();
	/**
	 * Shared by all groups, which is why getChild and getChildrenCount ignore groupPosition.
	 */
	private ArrayList<String> childrenList = new ArrayList<String>();
	private LayoutInflater mFactory;
	private Context mContext = null;

	
	/**
	 * This is the scene held in the SceneManger cache, not a scene looked up by id.
	 */
	private ControlScene controlScene;
	private Device deviceInfo;

	public DevOperationExpandableListAdapter(Context context,ExpandableListView expandableListView,String deviceId) {
		super();
		mContext = context;
		this.expandableListView = expandableListView;
		// The cast requires the context to be a BaseActivity.
		mProgressUtil = new ProgressUtil((BaseActivity) mContext);
		mFactory = LayoutInflater.from(context);
		// When no device is found, no case runs, so both lists stay empty and the adapter shows
		// nothing.
		deviceInfo = DeviceFactory.getDeviceListManager().getDeviceById(deviceId);
		controlScene = SceneManger.getInstance().getCacheScene();
		if(deviceInfo != null){
			int pId = deviceInfo.productId;
			switch (pId) {
			case 2101:
				childrenList.add("撤防");
				childrenList.add("布防");
				
				// getDetectStatus yields 1 or 2, so the label becomes "撤防" unless the device
				// already has a "/ctrl/set_def" instruction, in which case it becomes "布防".
				int detectstatus = getDetectStatus();
				String[] detectstr = new String[3];
				detectstr[0] = deviceInfo.id;
				detectstr[1] = deviceInfo.name;
				
				if(detectstatus == 1){
					detectstr[2] = "撤防";
				}else if(detectstatus == 2){
					detectstr[2] = "布防";
				}else{
					detectstr[2] = "";
				}
				
				groupList.add(detectstr);
				
				break;
			case 2104:
				childrenList.add("撤防");
				childrenList.add("布防");
				
				int doorstatus = getDoorStatus();
				String[] doorstr = new String[3];
				doorstr[0] = deviceInfo.id;
				doorstr[1] = deviceInfo.name;
				
				if(doorstatus == 1){
					doorstr[2] = "撤防";
				}else if(doorstatus == 2){
					doorstr[2] = "布防";
				}else{
					doorstr[2] = "";
				}
				groupList.add(doorstr);
				
				break;
			case 2300:
				childrenList.add("打开");
				childrenList.add("关闭");
				
				SwitcherDevice switcher = null;
				try {

					switcher = (SwitcherDevice) DeviceCenter.getInstance()
							.getDeviceById(deviceId);
				} catch (Exception e) {
					e.printStackTrace();

				}
				// The dialog is cancelled in both callback branches, whether the query succeeds or
				// fails.
				mProgressUtil.showProgressDialog("正在获取"+deviceInfo.name+"的操作");
		        switcher.queryStatus(new OnCallback<SwitchStatus>(){

					@Override
					public void onResultCallback(int statusCode,SwitchStatus result) {
						// Groups are only appended inside this callback, so the list is empty
						// until then; notifyDataSetChanged and refreshListView must follow the
						// appends to show the new groups expanded.
						if(statusCode == 200 && result != null){
							mProgressUtil.cancelProgressDialog();
							ArrayList<SwitchStatus.Channel> list = result.channels; 
							if(list != null){
								// Key "1" holds the channel ids from switch-on instructions and
								// key "2" the rest. Open is checked first, so a channel found in
								// both lists is labelled "打开".
								List<String> switcherOpenStatusList = getSwitcherStatus().get("1");
								List<String> switcherCloseStatusList = getSwitcherStatus().get("2");

							    for (int i = 0; i < list.size(); i++) {
									SwitchStatus.Channel ci = list.get(i);
		
									String[] str = new String[3];
									
									str[0] = ci.id;
									str[1] = ci.channelName;
									if(switcherOpenStatusList.contains(ci.id)){
										str[2] = "打开";
									}else if(switcherCloseStatusList.contains(ci.id)){
										str[2] = "关闭";
									}else{
										str[2] = "";
									}
		
									groupList.add(str);
								}
							}else{
								// A null channel list marks the load as failed, so updateCache
								// will not overwrite the scene's instructions for this device.
								getDevInfostate = false;
								mProgressUtil.showToast("设备不在线,请稍后再试");
							}
							notifyDataSetChanged();
							refreshListView();
						}else{
							mProgressUtil.cancelProgressDialog();
							mProgressUtil.showToast("获取按键信息失败");
							getDevInfostate = false;
						}
					}});
				break;
			default:
				break;
			}
		}

	}
	/**
	 * New groups start collapsed, so every group is expanded again after each data change.
	 */
	public void refreshListView() {
		int groupCount = getGroupCount();
		for (int i = 0; i < groupCount; i++) {
			expandableListView.expandGroup(i);
		}
	}


	/**
	 * Reads this device's instructions from the scene: an action equal to "/" plus the switch-on
	 * path adds its payload channels to "1", and any other action adds them to "2". Example:
	 * switch-on {a,b} and switch-off {c} give {"1":[a,b], "2":[c]}. Both lists are empty when
	 * there is no scene or no instructions.
	 */
	public Map<String,List<String>> getSwitcherStatus(){
		Map<String,List<String>> map = new HashMap<String,List<String>>();
		List<String> openlist = new ArrayList<String>();
		List<String> closelist = new ArrayList<String>();       	
		if(controlScene != null ){
			List<Instruction> instructions = controlScene.getInstructionsBy(deviceInfo.id);
			
			if(instructions != null ){
				for(Instruction instruction :instructions){
					if(instruction.action.equals("/"+CoapPath.REQ_CTRL_SWITCHON.getPath())){
						SwitchOnReqPayload payload =(SwitchOnReqPayload)new SwitchOnReqPayload(null).fromJson(instruction.payload);
						String[] strs = payload.channels;
						for( String str : strs){
							openlist.add(str);
					    }
				    }else{
						SwitchOnReqPayload payload =(SwitchOnReqPayload)new SwitchOnReqPayload(null).fromJson(instruction.payload);
						String[] strs = payload.channels;
						for( String str : strs){
							closelist.add(str);
					    }
				     }
			 }

		}
		
		}
		map.put("1", openlist);
		map.put("2", closelist);
		return map;
	}
	
	/**
	 * Starts at 1 and becomes 2 if any of the device's instructions has the action
	 * "/ctrl/set_def"; the constructor shows 1 as "撤防" and 2 as "布防".
	 */
	public int getDoorStatus(){
		int status = 1;
		if(controlScene != null ){
			List<Instruction> instructions = controlScene.getInstructionsBy(deviceInfo.id);
			
			for (Instruction instruction : instructions) {
				if(instruction.action.equals("/ctrl/set_def")){
					status = 2;
				}
			}
		}
		return status;
	}
	
	/**
	 * Same rule as getDoorStatus, used for productId 2101.
	 */
	public int getDetectStatus(){
		int status = 1;
		if(controlScene != null ){
			List<Instruction> instructions = controlScene.getInstructionsBy(deviceInfo.id);

			for (Instruction instruction : instructions) {
				if(instruction.action.equals("/ctrl/set_def")){
					status = 2;
				}
			}
		}
		return status;
	}

	@Override
	public int getGroupCount() {
		return groupList.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return childrenList.size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return groupList.get(groupPosition);
	}
	

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return childrenList.get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}
	
	/**
	 * 把孩子是否被选中的标示，替换
	 * @param groupPosition
	 * @param childPosition
	 */
	public void setUnSelected(int groupPosition,int childPosition){
		String name = (String) getChild(groupPosition, childPosition);
		String[] strs = (String[]) getGroup(groupPosition);
		// Overwriting group[2] replaces any earlier choice, so at most one child per group carries
		// the mark; the list is then redrawn and re-expanded.
		strs[2] = name;
		notifyDataSetChanged();
		refreshListView();
	}
	
	/**
	 * 把当前选择的操作更新到场景缓存
	 */
	public void updateCache(){
		// Nothing is written when the switch load failed or no scene is cached.
		if(getDevInfostate && controlScene != null ){
			boolean isready = false; 
			if(deviceInfo != null){
				int pId = deviceInfo.productId;
				List<Instruction> list = new ArrayList<Instruction>();
				switch (pId) {
				case 2101:
					// 2101 and 2104 always use the single group at index 0 and always write
					// exactly one instruction: "撤防" maps to cancel_def, and any other label,
					// including "", maps to set_def.
					String[] detectstrs = groupList.get(0);
					Instruction detectis = getDetectNewInstruction(detectstrs);
					if(detectis != null){
						list.add(detectis);
					}

					controlScene.updateInstructions(deviceInfo.id, list);
					
					isready = true;
					
					break;
				case 2104:
					String[] doorstrs = groupList.get(0);
					Instruction dooris = getDoorNewInstruction(doorstrs);
					if(dooris != null){
						list.add(dooris);
					}

					controlScene.updateInstructions(deviceInfo.id, list);
					
					isready = true;
					
					break;
				case 2300:
					// Channels labelled "打开" go to the switch-on list and those labelled "关闭" to
					// the switch-off list; unlabelled channels are left out. Example: {c1,"打开"},
					// {c2,"关闭"}, {c3,""} give switch-on [c1] and switch-off [c2].
					ArrayList<String> list1 = new ArrayList<String>();
					ArrayList<String> list2 = new ArrayList<String>();
					for (int j = 0; j < groupList.size(); j++) {
						String[] strs =groupList.get(j);
						if(strs[2].equals("打开")){
							list1.add(strs[0]);
						}else if(strs[2].equals("关闭")){
							list2.add(strs[0]);
						}
					}

					Instruction is1 = getNewInstruction("/"+CoapPath.REQ_CTRL_SWITCHON.getPath(),list1);
					Instruction is2 = getNewInstruction("/"+CoapPath.REQ_CTRL_SWITCHOFF.getPath(),list2);
					if(is1 != null){
						list.add(is1);
					}
					if(is2 != null){
						list.add(is2);
					}
					// If no channel is labelled, the scene's instructions for this switch are left
					// as they were and the cache is not updated.
					if(list.size() != 0){
						controlScene.updateInstructions(deviceInfo.id, list);
						isready = true;
					}
					break;
				default:
					
					break;
				}
				
			}
			
			if(isready){
				//数据的更新存到了缓存
				SceneManger.getInstance().updateCachedScene(controlScene);
			}
		}
	}

	/**
	 * 生成新的切换器 操作
	 * @param list
	 * @return
	 */
	public Instruction getNewInstruction(String action,ArrayList<String> list){
		Instruction instruction;
		if(list != null && list.size() != 0){
			String []str = new String[list.size()];
			for (int i = 0; i < list.size(); i++) {
				str[i] = list.get(i);
			}
			SwitchOnReqPayload sopayload = new SwitchOnReqPayload(str);
			String payload = sopayload.toJson();
			instruction = new Instruction();
			instruction.action = action;
			instruction.payload = payload;
			instruction.dev_id = deviceInfo.id;
		}else{
			instruction = null;
		}
		return instruction;
	}

	/**
	 * Returns null only for a null or empty array; otherwise str[2] must be non-null. The payload
	 * is always the empty JSON object "{}".
	 */
	public Instruction getDoorNewInstruction(String[] str){
		Instruction instruction;
		if(str != null && str.length != 0){
			instruction = new Instruction();
			if(str[2].equals("撤防")){
				instruction.action = "/ctrl/cancel_def";
			}else{
				instruction.action = "/ctrl/set_def";
			}
			instruction.dev_id = deviceInfo.id;
			instruction.payload = "{}";
		}else{
			instruction = null;
		}
		return instruction;
	}
	
	public Instruction getDetectNewInstruction(String[] str){
		Instruction instruction;
		if(str != null && str.length != 0){
			instruction = new Instruction();
			if(str[2].equals("撤防")){
				instruction.action = "/ctrl/cancel_def";
			}else{
				instruction.action = "/ctrl/set_def";
			  }
			 instruction.dev_id = deviceInfo.id;
			 instruction.payload = "{}";
		}else{
			instruction = null;
		}
		return instruction;
	}


	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		String[] str = (String[]) getGroup(groupPosition);
		ViewHolder viewHolder ;
		if (convertView == null) {

			convertView = mFactory.inflate(
					R.layout.adapter_onekeyname_listitem, parent, false);
			viewHolder = new ViewHolder();
			viewHolder.mName = (TextView) convertView
					.findViewById(R.id.tv_onekeyoperationitem_keyName);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// Falls back to the id when the name is null or empty.
		if(str[1] != null && !str[1].equals("") ){
			viewHolder.mName.setText(str[1]);
		}else{
			viewHolder.mName.setText(str[0]);
		}
		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,	boolean isLastChild, View convertView, ViewGroup parent) {
		String [] strs = (String[]) getGroup(groupPosition);
		String name = (String) getChild(groupPosition, childPosition);
		ViewHolder viewHolder ;
		if(convertView == null){
			convertView = mFactory.inflate(R.layout.adapter_onekeyoperation_listitem, parent, false);
			viewHolder =new ViewHolder();
			viewHolder.mName = (TextView) convertView
					.findViewById(R.id.tv_onekeyoperationitem_operationName);
			viewHolder.iName =(ImageView) convertView.findViewById(R.id.tv_onekeyoperationitem_operationImg);
			viewHolder.lineName = (ImageView) convertView.findViewById(R.id.tv_onekeyoperationitem_img);
		
			convertView.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder) convertView.getTag();
		}
		viewHolder.mName.setText(name);
		// The check image shows only on the child whose label equals the group's selected label.
		if(strs[2].equals(name)){
			viewHolder.iName.setVisibility(View.VISIBLE);
		}else{
			viewHolder.iName.setVisibility(View.GONE);
		}
		
		// The divider is hidden on the last child of each group.
		if (childPosition == getChildrenCount(groupPosition) - 1) {
			viewHolder.lineName.setVisibility(View.GONE);
        } else {
			viewHolder.lineName.setVisibility(View.VISIBLE);
        }

		return convertView;
	}

	/**
	 * Shared by group and child rows; group rows set only mName.
	 */
	private class ViewHolder{
		public TextView mName;
		public ImageView iName;
		public ImageView lineName;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
	
	private void doOnInstanceDeviceErr() {
		Toast.makeText(mContext, R.string.device_instance_err,Toast.LENGTH_SHORT)
				.show();
	}
}
