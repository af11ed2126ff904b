/*
 * Shows the family's IP cameras as a horizontal strip on the home screen and sends each tap either
 * to the monitor screen or to the add-device flow. The list field holds one IPCIconInfo per
 * camera. It is rebuilt from DeviceCenter's supported devices on every onStart, and again whenever
 * DeviceCenter reports a non-empty device list change. Each rebuild filters by product id, skips
 * duplicate device ids and writes the count label, then stamps each entry with its thumbnail path
 * and hands the list to the adapter. The host activity must implement OnCallback, since clicks on
 * the count and control labels are forwarded to it.
 */
package com.cydalin.ehouse.ui.home.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.meetme.android.horizontallistview.HorizontalListView;
import com.cydalin.base.BaseController;
import com.cydalin.base.BaseFragment;
import com.cydalin.business.center.device.DeviceCenter;
import com.cydalin.business.center.device.IDeviceSourceOperation;
import com.cydalin.business.device.ipc.bean.YooseeIPC;
import com.cydalin.business.family.utils.FamilyUtils;
import com.cydalin.common.OnCallback;
import com.cydalin.common.util.LogUtils;
import com.cydalin.core.hal.bean.Device;
import com.cydalin.ehouse.ui.device.activity.ScanDeviceActivity;
import com.cydalin.ehouse.ui.home.adapter.IPCHListAdapter;
import com.cydalin.ehouse.ui.home.adapter.IPCListAdapter;
import com.cydalin.ehouse.ui.ipc.utils.IPCUtils;
import com.cydalin.main.ActivitySwitching;
import com.cydalin.spotmau.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * description：IPC相关操作
 * */
public class IPCFragment extends BaseFragment implements
		View.OnClickListener, IDeviceSourceOperation.OnDeviceListChangeListener{

	private Activity mActivity;
	private OnCallback<Object> mListener;
	private HorizontalListView mListView;
	/**
	 * Shared by the adapter and every rebuild; it only ever receives IPCIconInfo entries, which
	 * updateIcon and the item click handler rely on when they cast.
	 */
	private List<Object> list = new ArrayList<Object>();
	private IPCHListAdapter mAdapter;
	private IPCListAdapter mListAdapter;
	
	private TextView mRefresh;
	private TextView mIPCCount;
	private TextView mIPCIn;
	private Animation anim;
	private ImageView mIvRefresh;
	
	private static final String IPC_SCREEN_SHOT_PATH = "/screenshot";
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_ipc, container, false);
		return view;
	}
	
	
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		initView(view);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		DeviceCenter.getInstance().addOnDeviceListChangeListener(this);
		mActivity = getActivity();
		// The host activity must implement OnCallback or this cast throws ClassCastException;
		// until this line runs, mListener is null and gotoMonitor does nothing.
		mListener = (OnCallback<Object>) mActivity;
		mAdapter = new IPCHListAdapter(mActivity, list);
		// mListView was already set by initView in onViewCreated, which runs before this callback.
		mListView.setAdapter(mAdapter);
		anim = AnimationUtils.loadAnimation(getActivity(), R.anim.anim_refresh);
	}
	
	@Override
	public void onDestroy() {
		// Matches the registration in onActivityCreated so DeviceCenter stops calling
		// onDeviceListChanged on a destroyed fragment.
		DeviceCenter.getInstance().removeOnDeviceListChangeListener(this);
		super.onDestroy();
	}
	
	/**
	 * Rebuilds the IPC list from the supported devices on every onStart, keeping only devices
	 * whose productId is 2500. If there are no devices, the count is set to 0 and the adapter is
	 * refreshed with the empty list.
	 */
	private void initData() {
		list.clear();
		List<Device> devList = DeviceCenter.getInstance().getSupportedDevList();
		LogUtils.d("IPCFragment", "devList" + devList);
		
		if (devList != null && devList.size() > 0) {
			for (Device dev : devList) {
				if (2500 ==dev.productId) {
					
					addIPC(dev);
				}
			}
			// Both branches end in updateIcon, so the adapter always receives the current,
			// possibly empty, list; for example, two devices with product id 2500 and distinct ids
			// plus one with product id 100 give a count of 2.
			updateIPCCount(list.size());
			updateIcon();
		}
		else{
			updateIPCCount(0);
			updateIcon();
		}
	}
	
	private void addIPC(Device dev){
		//不在列表中的ipc才添加
		int index = indexIPCList(dev);
		// A negative index means no entry with this device id exists yet, so a device reported
		// twice still yields one tile.
		if (index < 0) {
			IPCIconInfo info = new IPCIconInfo();
			info.dev = dev;
			list.add(info);
		}
	}
	
	//判断添加到list中的设备是否存在
	private int indexIPCList(Device dev){
		if(list == null && list.size() <= 0){
			return -1;
		}
		// Linear scan comparing ids with equals; entries whose device id is null never match.
		for(int i = 0; i < list.size(); i++){
			Object o = list.get(i);
			if (o != null && o instanceof IPCIconInfo
				&&((IPCIconInfo)o).dev.id != null && ((IPCIconInfo)o).dev.id.equals(dev.id)) {
				
				return i;
			}
			
		}
		return -1;
	}
	
	private void updateIPCCount(int count){
		mIPCCount.setText(count + "");
	}
		
	private void updateIcon(){
		
		if(list != null && list.size() > 0){
			for(int i = 0; i < list.size(); i++){
				IPCIconInfo info = (IPCIconInfo) list.get(i);
				// Recomputed on every call, so the refresh button picks up the current thumbnail
				// path for each device id.
				info.pathIcon = IPCUtils.getTempHeadBitmapPath(info.dev.id);
			}
			mAdapter.setData(list);
		}else{
			mAdapter.setData(list);
		}
	}
	
	@Override
	public void onStart() {
		super.onStart();
		initData();
	}
	
	private void initView(View v) {
		mListView = (HorizontalListView)v.findViewById(R.id.home_tab_ipcs);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			 
			@Override
			public void onItemClick(
					AdapterView<?> parent, View view, int position, long id) {
				// Positions at or past the end of the camera list carry no camera and are treated
				// as a request to add a device.
				if (position >= list.size()) {
					gotoMonitor(null);
				}else{
					Object o = list.get(position);
					if (list != null) {
						gotoMonitor(((IPCIconInfo)o).dev.id);
					}
				}
				
			}
		});
		
		//刷新ipc列表
		mRefresh = (TextView) v.findViewById(R.id.tv_ipc_refresh);
		mRefresh.setOnClickListener(this);
		
		mIvRefresh = (ImageView) v.findViewById(R.id.iv_ipc_refresh);
		mIvRefresh.setOnClickListener(this);
		mIvRefresh.setAnimation(anim);
		
		
		//设备数量
		mIPCCount = (TextView) v.findViewById(R.id.tv_ipc_count);
		mIPCCount.setOnClickListener(this);
		mIPCIn = (TextView) v.findViewById(R.id.tv_ipc_ctrl);
		mIPCIn.setOnClickListener(this);
	}

	@Override
	public BaseController getUIMainController() {
		return null;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_ipc_refresh: //刷新IPC列表
		case R.id.tv_ipc_refresh: //刷新IPC列表
			// Clearing first restarts the spin even if a previous run is still playing.
			mIvRefresh.clearAnimation();
			mIvRefresh.startAnimation(anim);
			updateIcon();
			break;
		
		case R.id.tv_ipc_ctrl:
		case R.id.tv_ipc_count:
			// Both labels forward the same code 3 to the host activity, which decides what to
			// show.
			mListener.onResultCallback(3, null);
			break;
		}
	}
	
	/**
	 * Pairs a device with the thumbnail path computed for its id; pathIcon stays null until
	 * updateIcon runs.
	 */
	public class IPCIconInfo{
		public Device dev;
		public String pathIcon;
	}
	
	private List<File> getAllFiles(){
		String dir = "";
		String state = android.os.Environment.getExternalStorageState();//判断sdcard的状态
		if (android.os.Environment.MEDIA_MOUNTED.equals(state)) {
			dir = Environment.getExternalStorageDirectory().toString() + IPC_SCREEN_SHOT_PATH + File.separator;
			File file = new File(dir);
			File [] files = file.listFiles();
			if (files != null && files.length > 0) {
				List<File> fileList = new ArrayList<File>();
				for (File f : files) {
					if(!f.isDirectory()){
						fileList.add(f);
					}
				}
				Collections.sort(fileList, new FileComparator());
				return fileList;
			}
		}
		return null;
	}
	
	private File filterFiles(String devId){
		List<File> files = getAllFiles();
		if (files != null && files.size() > 0) {
			for (int i = files.size() - 1; i >= 0; i--) {
				File fileTemp = files.get(i);
				if (fileTemp != null && fileTemp.getName() != null && fileTemp.getName().startsWith("12")) {
					return fileTemp;
				}
			}
		}
		return null;
	}
	
	public class FileComparator implements Comparator<File> {
		
		@Override
		public int compare(File lhs, File rhs) {
			return lhs.lastModified() < rhs.lastModified() ? -1 : 1;
		}

	}

	/**
	 * 设备列表变化时更新IPC列表
	 * */
	@Override
	public void onDeviceListChanged(List<Device> aDevices) {
		LogUtils.d("IPCFragment", "aDevices" + aDevices);
		// Unlike initData, a null or empty change leaves the current list and count untouched
		// instead of clearing them.
		if(aDevices != null && aDevices.size() > 0){
			list.clear();
			for (Device dev : aDevices) {
				if (2500 ==dev.productId) {
					addIPC(dev);
				}
			}
			
			updateIPCCount(list.size());
			updateIcon();
		}
		
	}
	/**
	 * 跳转至监控界面
	 * */
    private void gotoMonitor(String devId){
		// Nothing happens before onActivityCreated has set mListener.
		if (mListener != null) {
			if (devId == null) {
				// With no device id, only the family head may open the scan screen; other members
				// get a toast instead.
				if(FamilyUtils.isCurrenUsrHeader()){
					getActivity().startActivity(new Intent(getActivity(), ScanDeviceActivity.class));
				}else{
					Toast.makeText(getActivity(), "只有家长才能添加设备", Toast.LENGTH_SHORT).show();
				}
				
			}else{
				Device dev = DeviceCenter.getInstance().getDeviceById(devId);
				// Devices missing from DeviceCenter, or not of type YooseeIPC, are ignored without
				// feedback.
				if (dev != null && dev instanceof YooseeIPC) {
					ActivitySwitching.startIPCMonitorActivity(getActivity(), (YooseeIPC)dev);
				}
			}
			LogUtils.d("IPCFragment", "devId" + devId);
		}
    }
    
}
