/*
 * Lets the user pick two names, one for the home network and one for a route, from the Wi-Fi
 * networks the device has saved or can see, and stores them per user through TokenHelper.
 * showWifiDialog merges saved networks with the latest scan results and shows them in a dialog
 * that is reused. startScan asks for a fresh scan, whose results arrive through the receiver
 * registered in onCreate and removed in onDestroy. saveTitle writes the chosen name to the entry
 * that selectedIndex points to.
 */
package com.cydalin.ehouse.ui.settings.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.IntentFilter;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.cydalin.base.BaseActivity;
import app.base.BasePresenter;
import com.cydalin.business.user.UserManager;
import com.cydalin.business.user.bean.User;
import com.cydalin.business.user.util.TokenHelper;
import com.cydalin.common.util.LoadingDialog;
import com.cydalin.common.util.StringUtils;
import com.cydalin.common.view.CustomTitlebar;
import com.cydalin.ehouse.R;
import com.cydalin.ehouse.ui.settings.adapter.WifiListAdapter;

import java.util.ArrayList;
import java.util.List;

public class TripTrackActivity extends BaseActivity {

	private CustomTitlebar titlebar;
	private LinearLayout wifiLayout, routeLayout;
	private TextView homeView, nameView;
	
	LoadingDialog loadingDialog;
	/**
	 * 扫描的wifi信息
	 * ScanResult或是Configuration类型
	 */
	List<Object> scanList;
	/**
	 * 0 makes saveTitle update the home-network entry; any other value updates the route entry.
	 */
	int selectedIndex = 0;
	
	/**
	 * 正在扫描?
	 */
	boolean scanning = false;
	private ListView listView;
	/**
	 * Built on the first showWifiDialog call and reused after that.
	 */
	Dialog dialog;
	
	private WifiManager wifiManager;
	private WifiScanReceiver scanReceiver; // 监听周围wifi情况
	
	private WifiListAdapter wifiAdapter;
	private User user;

	/**
	 * Returns the index of the first entry whose SSID equals ssid, or -1 when none matches or the
	 * list is null or empty. Scan results are compared as they are, while saved configurations
	 * first have their SSID trimmed as below.
	 */
	private int findSsidIndex(String ssid, List<Object> scanList2) {
		if (null != scanList2 && scanList2.size() > 0) {
			for (int i = 0; i < scanList2.size(); i++) {
				Object object = scanList2.get(i);
				if (object instanceof ScanResult) {
					String s = ((ScanResult) scanList2.get(i)).SSID;
					if (ssid.equals(s)) {
						return i;
					}
				} else if (object instanceof WifiConfiguration){
					String s = ((WifiConfiguration) scanList2.get(i)).SSID;
					if (!StringUtils.isEmpty(s)) {
						// Drops the last character and then the first quote, so a saved SSID
						// written as Home inside quotes becomes plain Home and compares equal to
						// the scan name. An empty SSID is left as it is.
						s = s.substring(0, s.length() - 1).replaceFirst("\"", "");
					}
					
					if (ssid.equals(s)) {
						return i;
					}
				}
			}
		}

		return -1;
	} 
	
	/**
	 * Saved networks are added first, each name once, then scan results whose SSID is not yet
	 * present, so a network that is both saved and in range appears once, as its
	 * WifiConfiguration. For example, a saved Home plus a scan of Home and Cafe gives [Home
	 * configuration, Cafe scan result].
	 */
	private List<Object> mergeScanResults(List<WifiConfiguration> configurations) {
		List<ScanResult> list = wifiManager.getScanResults();
		List<Object> resultList = new ArrayList<Object>();
		// 过滤掉已经保存的Wifi
		if (null != configurations && configurations.size() > 0) {
			for (int i = 0; i < configurations.size(); i++) {
				String ssid = configurations.get(i).SSID;
				if (!StringUtils.isEmpty(ssid)) {
					ssid = ssid.substring(0, ssid.length() - 1).replaceFirst("\"", "");
				}
				if (-1 == findSsidIndex(ssid, resultList)) {
					resultList.add(configurations.get(i));
				}
			}
		}
		
		if (null != list && list.size() > 0) {
			for (int i = 0; i < list.size(); i++) {
				if (-1 == findSsidIndex(list.get(i).SSID, resultList)) {
					resultList.add(list.get(i));
				}
			}
		}
		
		return resultList;

	}

	
	final void saveTitle(String title) {
		if (null != user) {
			int userId = user.user_id;
			
			if (0 == selectedIndex) {			
				homeView.setText(title);
				TokenHelper.saveWifiName(userId, title);
			} else {			
				nameView.setText(title);				
				TokenHelper.saveRouteName(userId, title);
			}
		}
	}

	private void loadRecordNames() {
		if (null != user) {
			String wifiName = TokenHelper.getWifiName(user.user_id);
			String routeName = TokenHelper.getRouteName(user.user_id);
			
			// A null name leaves the view's layout text in place.
			if (null != wifiName) {
				homeView.setText(wifiName);
			}
			
			if (null != routeName) {
				nameView.setText(routeName);
			}
		}
	}
	
	/**
	 * 开始扫描wifi
	 */
	final void startScan() {
		if (!wifiManager.isWifiEnabled()) {
			Toast.makeText(TripTrackActivity.this, "请先打开wifi", 1000).show();			
		} else {
			// Results are not read here; they arrive later as the scan-results broadcast handled
			// by the receiver registered in onCreate.
			scanning = true;
			loadingDialog.show("正在扫描网络");
			wifiManager.startScan();
		}
	}
	
	// 点击选择名称的弹出框
	final void showWifiDialog() {
		// The list is rebuilt on each call, so the dialog always reflects the current saved
		// networks and the latest scan results.
		scanList = mergeScanResults(getConfiguredNetworks());

		if (null == dialog) {
			dialog = new Dialog(TripTrackActivity.this, R.style.dialog);
			View view = LayoutInflater.from(TripTrackActivity.this).inflate(R.layout.wifi_config_list, null);
			listView = (ListView) view.findViewById(R.id.wifi_config_list);
			dialog.setContentView(view);
			wifiAdapter = new WifiListAdapter(this, scanList);
			
			listView.setAdapter(wifiAdapter);
			listView.setOnItemClickListener(new WifiItemClickListener(this));
		} else {
			// Later calls only replace the adapter's data; the view, the list and the item
			// listener from the first call stay.
			wifiAdapter.setData(scanList);
		}
		
		dialog.show();
	}
	
	/**
	 * 注册wifi扫描广播
	 */
	private void registerScanReceiver() {
		// 扫描周围wifi的广播接收器
		scanReceiver = new WifiScanReceiver(this);
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
		intentFilter.setPriority(1000);
		registerReceiver(scanReceiver, intentFilter);
	}
	
	/**
	 * 解注册wifi扫描广播
	 */
	private void unregisterScanReceiver() {
		if (scanReceiver != null) {
			unregisterReceiver(scanReceiver);
			scanReceiver = null;
		}
	}
	
	/**
	 * 获取已经配置的无线列表
	 */
	private List<WifiConfiguration> getConfiguredNetworks() {
		return wifiManager.getConfiguredNetworks();
	}
	
	@Override
	public int getLayoutId() {
		return R.layout.activity_mine_travel_record;
	}

	@Override
	public void initData() {
		wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
		loadingDialog = new LoadingDialog(TripTrackActivity.this);
		
		user = UserManager.getInstance().getCurrentUser();
		
		// Starts empty so the field is never null before the first dialog.
		scanList = new ArrayList<Object>();

		titlebar = (CustomTitlebar) findViewById(R.id.travel_titlebar);
		titlebar.showBackOnly("出行记录");
		titlebar.setButtonOnClickCallback(new TripTrackTitleCallback(this));
		
		wifiLayout = (LinearLayout) findViewById(R.id.travel_select_wifi);
		routeLayout = (LinearLayout) findViewById(R.id.travel_select_route);
		
		wifiLayout.setOnClickListener(new WifiEntryClickListener(this));
		
		routeLayout.setOnClickListener(new RouteEntryClickListener(this));
		
		homeView = (TextView) findViewById(R.id.travel_wifi_textview);
		nameView = (TextView) findViewById(R.id.travel_path_textview);
		
		loadRecordNames();
	}

	@Override
	public BasePresenter getPresenter() {
		return null;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		registerScanReceiver();
	}
	
	@Override
	protected void onDestroy() {
		// Unregistered before super.onDestroy; the null check and the reset make a repeat call do
		// nothing.
		unregisterScanReceiver();
		super.onDestroy();
	}
}
