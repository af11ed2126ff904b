/*
 * Presents a switch device's channels as a column of toggle views and keeps them in step with the
 * device. onActivityCreated finds the device in DeviceCenter by the "deviceId" argument, registers
 * for connection, real-time and device-change callbacks, builds the toggles from the status the
 * center already holds, then queries the device for a fresh status. Channel names come from a
 * separate info request once the toggles exist. Taps send on or off for one channel while the last
 * known connection state is Connected. The host activity implements OnMethodListener to receive
 * signal and name updates, and switches name editing through commonFragMethod.
 */
package com.cydalin.ehouse.ui.device.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.cydalin.base.BaseController;
import com.cydalin.base.BaseFragment;
import com.cydalin.business.center.device.DeviceCenter;
import com.cydalin.business.center.device.IDeviceSourceOperation;
import com.cydalin.business.center.device.IMonitor;
import com.cydalin.business.center.device.Monitorable;
import com.cydalin.business.device.interfaces.Querying;
import com.cydalin.business.device.switcher.SwitchChanneControllView;
import com.cydalin.business.device.switcher.SwitchStatus;
import com.cydalin.business.device.switcher.SwitcherInf;
import com.cydalin.business.device.switcher.bean.SwitcherDevice;
import com.cydalin.common.OnCallback;
import com.cydalin.common.util.AppSharedData;
import com.cydalin.common.util.LogUtils;
import com.cydalin.core.coap.bean.CNotification;
import com.cydalin.core.coap.interfaces.OnDevEventListener;
import com.cydalin.core.command.bean.ResPayload;
import com.cydalin.core.hal.bean.Device;
import com.cydalin.spotmau.coredev.hal.DeviceConnectState;
import com.cydalin.spotmau.R;

import java.util.HashMap;
import java.util.Map;

public class SwitchControlFragment extends BaseFragment implements IMonitor.OnConnectionChangeListener,
IMonitor.OnRealTimeStateListener,OnDevEventListener,TextWatcher,IDeviceSourceOperation.OnDeviceChangeListener{

	protected static final String TAG = "SwitchControlFragment";

	/**
	 * 其他方法标识
	 */
	public static  final int METHOD_ID_SET_EDITABLE = 1;
	
	/**
	 * Method id for commonFragMethod that requests the channel names again; for
	 * METHOD_ID_SET_EDITABLE only METHOD_DATA_SET_EDITABLE_TRUE enables editing.
	 */
	public static  final int METHOD_ID_REFRESH_SWITCH_INF = 2;
	
	public static final String METHOD_DATA_SET_EDITABLE_TRUE = "true";
	
	private Activity mActivity;
	
	private Device mDevice;
	
	private String mDeviceId;
	
	private Toast mToast;
	
	private SwitchStatus mSwitchStatus;
	
	private SwitcherInf mSwitcherInf;
	
	/**
	 * 开关按钮容器
	 */
	private LinearLayout mLLSwitchContainer;
	
	/**
	 * Channel id to its toggle view; filled once by initSwitchView and used to update state, name
	 * and edit mode per channel.
	 */
	private Map<String, SwitchChanneControllView> mSwitchButtonViewMap ;
	
	private SwitcherDevice switcher;
	
	OnMethodListener mMethodListener;
	
	boolean isRemote = false;
	
	/**
	 * Starts as Connected, so taps are accepted until onConnectionChanged reports another state
	 * for this device.
	 */
	DeviceConnectState mState = DeviceConnectState.Connected;
	
	/**
	 * Set by the first initSwitchView call so the toggles are built once; later statuses only
	 * update the existing views.
	 */
	private boolean isInit = false;
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// This runs after onViewCreated in the fragment lifecycle, so the channel container
		// already exists when the toggles are built below.
		mActivity = getActivity();
		mDeviceId = getArguments().getString("deviceId");
		mDevice = DeviceCenter.getInstance().getDeviceById(mDeviceId);
		mSwitchButtonViewMap = new HashMap<String, SwitchChanneControllView>();
		try{
			// The cast throws when the id belongs to a device of another type; the user sees a
			// message and switcher stays null, so the method returns before any listener is
			// registered.
			switcher = (SwitcherDevice) DeviceCenter.getInstance().getDeviceById(mDeviceId);
		}catch(Exception e){
			doOnInstanceDeviceErr();
			e.printStackTrace();
		}
		if(switcher == null){
			return;
		}
		// Listeners are added only for a resolved switcher; onDestroy removes all three.
		DeviceCenter.getInstance().addOnConnectionChangeListener(this);
		DeviceCenter.getInstance().addOnRealTimeStateListener(this);
		DeviceCenter.getInstance().addOnDeviceChangeListener(this);
		// 从管理中心获取设备数据
		getDeviceFromCenter();
		// 网络查询设备状态
		getDeviceSwitcher();
	}

	@Override
	public BaseController getUIMainController() {
		return null;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_switch_control, container, false);
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		initView(view);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try{
			// When the host activity does not implement OnMethodListener the cast fails and
			// mMethodListener stays null.
			mMethodListener = (OnMethodListener) activity;
		}catch(ClassCastException e){
			e.printStackTrace();
		}
	}
	
	/**
	 * 从管理中心获取设备
	 */
	private void getDeviceFromCenter(){
		String devStatusStr = DeviceCenter.getInstance().getMonitorDeviceStatus(mDeviceId);
		// The switcher turns the monitor's cached status string into a payload; a null result
		// leaves mSwitchStatus as it was.
		ResPayload payload = switcher.transformRealTimeStatus(devStatusStr);
		if(payload != null){
			mSwitchStatus = (SwitchStatus) payload;
		}		
		if(mSwitchStatus != null){
			LogUtils.d(TAG, "mSwitchStatus2 from center : "+mSwitchStatus.toString());
			// Each status is re-sorted before use here, in processSwitcherStatus and in
			// onRealTimeStateUpdated.
			mSwitchStatus.reSort();
			initSwitchView(mSwitchStatus);
			// Names are requested only after the views exist, because refreshSwitchChannelName
			// writes them into the views in mSwitchButtonViewMap.
			getSwitcherInf();
		}
	}
	
	/**
	 * 直接网络获取设备状态
	 */
	private void getDeviceSwitcher(){
		switcher.queryStatus(new OnCallback<SwitchStatus>() {
			@Override
			public void onResultCallback(int errCode, SwitchStatus result) {
				// 200 is the success code; any other code leaves the screen on the cached status.
				if(errCode == 200){
					processSwitcherStatus(result);
				}
			}
		});
	}
	
	/**
	 * Holds the queried switchStatus when it carries channels, then builds from mSwitchStatus.
	 */
	private void processSwitcherStatus(SwitchStatus switchStatus){
		if(switchStatus != null && switchStatus.channels != null){
			mSwitchStatus = switchStatus;
			mSwitchStatus.reSort();
		}
		// If the reply had no channels the cached status is used again; since views are built
		// once, this mostly re-requests the names.
		if(mSwitchStatus != null){
			LogUtils.d(TAG, "mSwitchStatus from center : "+mSwitchStatus.toString());
			initSwitchView(mSwitchStatus);
			getSwitcherInf();
		}
	}
	
	
	private void getSwitcherInf(){
			switcher.requestSwitcherInf(new OnCallback<SwitcherInf>() {
				@Override
				public void onResultCallback(int errCode, SwitcherInf result) {
					if(errCode == 200){
						mSwitcherInf = result;
						refreshSwitchChannelName(mSwitcherInf);
					}
				}
			});
	}
	
	private void initView(View v){
		mLLSwitchContainer = (LinearLayout) v.findViewById(R.id.llSwitchContainer);
	}
	
	@Override
	public void onDevEventNotified(CNotification notification) {
		
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		DeviceCenter.getInstance().removeOnConnectionChangeListener(this);
		DeviceCenter.getInstance().removeOnRealTimeStateListener(this);
		DeviceCenter.getInstance().removeOnDeviceChangeListener(this);
	}
	
	/**
	 * 设置是否可编辑通道名
	 */
	public void setEditable(boolean bEditable){
		// Turning editing off also stores each view's edited name in AppSharedData under its
		// channel id, so leaving edit mode is what saves the names.
		for(Map.Entry<String, SwitchChanneControllView> entry : mSwitchButtonViewMap.entrySet()){
			entry.getValue().setEditAble(bEditable);
			if(!bEditable){
				AppSharedData.setSwitchChannelName(entry.getKey(), entry.getValue().getEditChannelName());
			}
		}
	}
	
	/**
	 * 根据开关状态设置界面
	 * @param switchStatus
	 */
	private void initSwitchView(SwitchStatus switchStatus){
		if(isInit){
			return;
		}
		isInit = true;
		// Example: three channels get positions 0, 1, 2; two get 0 and 2; a single channel gets 0
		// from the first branch and is then changed to 3.
		for(int i = 0;i < switchStatus.channel_num && switchStatus.channels != null;i++){
			SwitchChanneControllView switchChannelView = new SwitchChanneControllView(mActivity);
			// 位置：0 首个，1 中间，2 末尾，3 唯一
			int position;
			if(i == 0){
				position = 0;
			}else if(i + 1 == switchStatus.channel_num){
				position = 2;
			}else{
				position = 1;
			}
			if(switchStatus.channel_num == 1){
				position = 3;
			}
			switchChannelView.setChannelInf(position, switchStatus.channels.get(i).status == 1,
					i);
			// The channel object is kept as the view's tag so the click handler knows which
			// channel was tapped.
			switchChannelView.setTag(switchStatus.channels.get(i));
			switchChannelView.setOnClickListener(onSwitchClick);
			mLLSwitchContainer.addView(switchChannelView);
			mSwitchButtonViewMap.put(switchStatus.channels.get(i).id, switchChannelView);
		}
		// The signal is sent to the host once, when the toggles are first built.
		mMethodListener.onMethodDo(OnMethodListener.METHOD_SIGNAL_CHANGE,
				mSwitchStatus.signal+"");
		
		// 设置界面数据后，设置数据为不可编辑状态，
		setEditable(false);
	}
	
	/**
	 * 开关点击事件
	 */
	private View.OnClickListener onSwitchClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Offline taps only show a message; no command is sent.
			if(mState == DeviceConnectState.Connected){
				SwitchStatus.Channel tagChannel = (SwitchStatus.Channel) v.getTag();
				switchChange(tagChannel);
			}else{
				showToast("设备离线，无法操控");
			}
		}
	};
	
	private void switchChange(final SwitchStatus.Channel channel){
		String[] channels = new String[]{channel.id};
		// The current state is read from mSwitchStatus by id rather than from the tagged channel,
		// which stays the object from the first build after later statuses replace mSwitchStatus;
		// the opposite command is then sent.
		if(isOnState(channel.id)){
			switcher.off(channels, new OnCallback<Boolean>() {
				@Override
				public void onResultCallback(int errCode, Boolean bResult) {
					// Only a true result changes the view; the tagged channel is updated and its
					// status copied into mSwitchStatus by id, so the next tap sends the opposite
					// command.
					if(bResult){
						((SwitchChanneControllView)mSwitchButtonViewMap.get(channel.id)).setON(false);
						channel.status = 0;
						refreshSwitchStatus(channel);
					}
				}
			});
		}else{
			switcher.on(channels, new OnCallback<Boolean>() {
				@Override
				public void onResultCallback(int errCode, Boolean bResult) {
					if(bResult){
						((SwitchChanneControllView)mSwitchButtonViewMap.get(channel.id)).setON(true);
						channel.status = 1;
						refreshSwitchStatus(channel);
					}
				}
			});
		}
	}
	
	private boolean isOnState(String channelId){
		// Linear search over the first channel_num entries; an unknown id counts as off, so a tap
		// on it sends on.
		for(int i = 0;i < mSwitchStatus.channel_num;i++){
			if(mSwitchStatus.channels.get(i).id.equals(channelId)){
				return mSwitchStatus.channels.get(i).status == 1 ;
			}
		}
		return false;
	}
	
	private void refreshSwitchStatus(SwitchStatus.Channel channel){
		// Every entry with this id takes the new status.
		for(int i = 0;i < mSwitchStatus.channel_num;i++){
			if(mSwitchStatus.channels.get(i).id.equals(channel.id)){
				mSwitchStatus.channels.get(i).status = channel.status;
			}
		}
	}
	
	private void refreshSwitchChannelName(SwitcherInf switcherInf){
		// Both the status and the info are needed; with either missing, the names stay as they
		// are.
		if(!(switcherInf != null && mSwitchStatus !=null)){
			LogUtils.d(TAG, "query switch status or inf exception");
			return;
		}
		try{
			for(int i = 0;i < mSwitchStatus.channel_num;i++){
				for(int j = 0;j < switcherInf.channels.size();j++){
					// Each pair is guarded on its own, so a channel without a view or a bad entry
					// is logged and the other pairs are still matched.
					try{
						if(mSwitchStatus.channels.get(i).id.equals(switcherInf.channels.get(j).id)){
							// An empty name keeps the view's current name.
							if(!TextUtils.isEmpty(switcherInf.channels.get(j).channelName)){
								mSwitchButtonViewMap.get(mSwitchStatus.channels.get(i).id).setChannelName(switcherInf.channels.get(j).channelName);
							}
						}
					}catch(Exception e){
						e.printStackTrace();
						LogUtils.d(TAG, "channelView data conflict with switcherInf");
					}
				}
			}
			// The device name goes to the host after the channel names; the outer catch also
			// covers a null channel list in the info.
			mMethodListener.onMethodDo(OnMethodListener.METHOD_NAME, switcherInf.name);
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	@Override
	public void onRealTimeStateUpdated(Monitorable target, String jsState) {
		LogUtils.d(TAG, target.dev.id+" ## "+jsState);
		if(TextUtils.isEmpty(jsState)){
			return;
		}
		// Updates for other devices are ignored.
		if(target.dev.id.equals(mDeviceId)){
			ResPayload payload = switcher.transformRealTimeStatus(jsState);
			if(payload != null && ((SwitchStatus) payload).channels != null){
				mSwitchStatus = (SwitchStatus) payload;
			}		
			if(mSwitchStatus != null){
				// mSwitchStatus is replaced only by a status that carries channels; an earlier one
				// may still lack them.
				if(mSwitchStatus.channels == null){
					return;
				}
				mSwitchStatus.reSort();
				// initSwitchView builds views only on the first usable status; refreshSwitchView
				// then sets each toggle from the new status.
				initSwitchView(mSwitchStatus);
				refreshSwitchView();
			}
		}
	}
	
	// 根据实时状态刷新界面按钮
	private void refreshSwitchView(){
		for(int i = 0;i < mSwitchStatus.channel_num;i++){
			SwitchChanneControllView switchChannelView = mSwitchButtonViewMap.get(mSwitchStatus.channels.get(i).id);
			// Channels with no view, such as ones absent when the views were built, are skipped.
			if(switchChannelView != null){
				switchChannelView.setON(mSwitchStatus.channels.get(i).status == 1);
			}
		}
	}

	@Override
	public void onConnectionChanged(Monitorable target, DeviceConnectState status, 
			String jsState, Querying.QueryResultType resultType) {
		// Only this device's state is kept; it gates taps in onSwitchClick.
		if(target.dev.id.equals(mDeviceId)){
			mState = status;
		}
	}

	@Override
	public void commonFragMethod(int methodId, String data) {
		super.commonFragMethod(methodId, data);
		if(methodId == METHOD_ID_REFRESH_SWITCH_INF){
			getSwitcherInf();
		}else if(methodId == METHOD_ID_SET_EDITABLE){
			// Any data other than "true" turns editing off, which also saves the names.
			if(data.equals(METHOD_DATA_SET_EDITABLE_TRUE)){
				setEditable(true);
			}else{
				setEditable(false);
			}
		}
	}
	
	private void showToast(String text){
		// One Toast is reused, so repeated offline taps replace its text instead of queuing new
		// toasts.
		if(mToast == null){
			mToast = Toast.makeText(mActivity, text, Toast.LENGTH_SHORT);
		}else{
			mToast.setText(text);
			mToast.setDuration(Toast.LENGTH_SHORT);
		}
		mToast.show();
	}
	
	/**
	 * Callback the host activity implements and onAttach obtains by casting the activity;
	 * METHOD_SIGNAL_CHANGE carries the signal value as text and METHOD_NAME the device name.
	 */
	public interface OnMethodListener{
		/**
		 * 通知父类信号已更改
		 */
		public static final int METHOD_SIGNAL_CHANGE = 1;
		/**
		 * 通知父类名字已更改
		 */
		public static final int METHOD_NAME = 2;
		
		public void onMethodDo(int methodId,String info);
	}

	@Override
	public void afterTextChanged(Editable s) {
		
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
		
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		
	}

	@Override
	public void onDeviceChanged(Device dev) {
		// Only a change to this fragment's device replaces mDevice; switcher and the shown status
		// are left unchanged.
		if(dev == null)
			return;
		//更新设备对象
		if(dev.id.equals(mDevice.id)){
			this.mDevice = dev;
			return;
		}
	}
	private void doOnInstanceDeviceErr(){
		Toast.makeText(getActivity(), R.string.device_instance_err, Toast.LENGTH_SHORT).show();
	}
}
