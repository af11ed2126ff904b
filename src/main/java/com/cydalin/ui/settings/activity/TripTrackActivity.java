/*
 * Lets the current user pick two network names and shows them in the wifi and track rows. The
 * names are stored per user through TokenUtils as the home and office SSIDs. Tapping either row
 * records which name is being set in selectedTarget and starts a Wi-Fi scan. showWifiDialog merges
 * saved configurations with scan results into one deduplicated list and shows it in a dialog that
 * is reused across calls; picking an entry writes the name to the matching row and store. The
 * scan-results receiver is registered in onCreate and removed in onDestroy, and saved names are
 * loaded into the rows once initViews has found the views.
 */
package com.cydalin.ui.settings.activity;

import com.cydalin.spotmau.R;
import android.app.Dialog;
import android.content.IntentFilter;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import app.base.BasePresenter;
import com.cydalin.business.user.utils.TokenUtils;
import com.cydalin.business.user.bean.User;
import com.cydalin.business.user.UserManager;
import com.cydalin.common.util.LoadingDialog;
import com.cydalin.common.util.StringUtils;
import com.cydalin.ui.BaseSpotmauActivity;
import com.cydalin.ehouse.ui.settings.adapter.SelectWiFiListAdapter;
import com.cydalin.ui.view.CustomTitlebar;
import com.cydalin.ui.view.TitleBarButtonOnClickAdapter;

import java.util.ArrayList;
import java.util.List;

public class TripTrackActivity extends BaseSpotmauActivity {

    private CustomTitlebar titleBar;

    private LinearLayout wifiContainer;
    private LinearLayout trackContainer;

    private TextView wifiNameView;
    private TextView trackNameView;
    private ListView wifiListView;
    private SelectWiFiListAdapter wifiListAdapter;

    private WifiManager wifiManager;
    private WifiScanReceiver scanResultReceiver;
    /**
     * Shows the scanning message from startWifiScan; created in initViews before any row can be
     * tapped.
     */
    LoadingDialog loadingHelper;

    // 当前的手机用户
    private User currentUser;

    /**
     * 0 sends the pick to the wifi row and the home SSID, and any other value sends it to the
     * track row and the office SSID; the row click handlers set it and saveSelectedSsid reads it.
     */
    int selectedTarget = 0;
    /**
     * Holds the list last built by showWifiDialog; the item click listener looks up positions in
     * this field, so it must match the data given to the adapter.
     */
    List<Object> wifiItems;

    Dialog wifiDialog;
    boolean isScanning = false;

    //判断此ssid的名称是否在列表中已经存在，如果存在，返回此ssid所在的下标，否则返回-1
    private int findSsidIndex(String ssid, List<Object> wifiList) {
        // A null or empty list gives -1, and entries that are neither ScanResult nor
        // WifiConfiguration are skipped.
        if (wifiList != null && wifiList.size() > 0) {
            for (int i = 0; i < wifiList.size(); i++) {
                if (wifiList.get(i) instanceof ScanResult) {
                    // ssid is the receiver of equals, so a null ssid throws here instead of
                    // matching; the first matching position is returned.
                    if (ssid.equals(((ScanResult) wifiList.get(i)).SSID)) {
                        return i;
                    }
                } else if (wifiList.get(i) instanceof WifiConfiguration) {
                    String name = ((WifiConfiguration) wifiList.get(i)).SSID;
                    if (!StringUtils.isEmpty(name) && name.length() > 1 && name.startsWith("\"") && name.endsWith("\"")) {
                        // A saved configuration name wrapped in quotes loses the last character
                        // and the first quote, so "\"Home\"" becomes "Home" and can be compared
                        // with a scan result SSID.
                        name = name.substring(0, name.length() - 1).replaceFirst("\"","");
                    }

                    // A configuration SSID that is not wrapped in quotes, or is one character
                    // long, is compared as stored.
                    if (ssid.equals(name)) {
                        return i;
                    }
                }
            }
        }

        return -1;
    }

    //合并已保存的wifi配置和扫描结果，获得wifi筛选列表
    private List<Object> buildWifiItems(List<WifiConfiguration> configs) {
        // Reads the latest scan results held by the system.
        List<ScanResult> scanResults = wifiManager.getScanResults();

        List<Object> newItems = new ArrayList<Object>();
        // Saved configurations go in first, so a network that is both saved and in range keeps its
        // configuration entry. For example, a configuration whose SSID is Home in quotes, plus
        // scan results Home and Cafe, gives the Home configuration followed by the Cafe scan
        // result.
        if (configs != null && configs.size() > 0) {
            for (int i = 0; i < configs.size(); i++) {
                String ssid = configs.get(i).SSID;
                // Strips the surrounding quotes the same way findSsidIndex does, so a saved name
                // and a scanned name for one network compare equal.
                if (!StringUtils.isEmpty(ssid) && ssid.length() > 1 && ssid.startsWith("\"") && ssid.endsWith("\"")) {
                    ssid = ssid.substring(0, ssid.length() - 1).replaceFirst("\"", "");
                }
                //判断此ssid的名称是否在列表中已经存在
                if (-1 == findSsidIndex(ssid, newItems)) {
                    newItems.add(configs.get(i));
                }
            }
        }

        if (scanResults != null && scanResults.size() > 0) {
            for (int i = 0; i < scanResults.size(); i++) {
                //判断此ssid的名称是否在列表中已经存在
                if (-1 == findSsidIndex(scanResults.get(i).SSID, newItems)) {
                    newItems.add(scanResults.get(i));
                }
            }
        }

        return newItems;
    }

    /** 保存用户选择的ssid */
    final void saveSelectedSsid(String ssid) {
        // With no current user, nothing is shown or stored.
        if (currentUser != null) {
            int userId = currentUser.user_id;
            //selectedTarget是记录上一次一级页面点击选择的类别，根据号号判断选的是wifi还是路由器名称
            if (selectedTarget == 0) {
                wifiNameView.setText(ssid);
                TokenUtils.setHomeSSIDByuser(userId, ssid); //保存wifi名称
            } else {
                trackNameView.setText(ssid);
                TokenUtils.setOfficeSSIDByuser(userId, ssid); //保存路由器名称
            }
        }
    }

    /** 加载已经保存的ssid */
    private void loadSavedSsids() {
        // Only non-null stored names replace the row text, so a row keeps its layout text when
        // nothing has been saved for this user.
        if (currentUser != null) {
            int userId = currentUser.user_id;
            String wifissid = TokenUtils.getHomeSSIDByuser(userId);
            String trackssid = TokenUtils.getOfficeSSIDByuser(userId);

            if (wifissid != null) {
                wifiNameView.setText(wifissid);
            }

            if (trackssid != null) {
                trackNameView.setText(trackssid);
            }
        }
    }

    /**
     * 扫描wifi
     * */
    final void startWifiScan() {
        // When Wi-Fi is off, only a toast is shown; no scan is requested and no loading message
        // appears.
        if (!wifiManager.isWifiEnabled()) {
            Toast.makeText(this, "请先打开wifi", Toast.LENGTH_SHORT).show();
        }
        else
        {
            isScanning = true;
            loadingHelper.showLoading("正在扫描网络");
            // startScan only requests a scan; the results arrive later as the
            // SCAN_RESULTS_AVAILABLE_ACTION broadcast that registerScanReceiver listens for.
            wifiManager.startScan();
        }
    }

    /**
     * 显示wifi列表框
     * */
    final void showWifiDialog() {
        //合并已保存的wifi配置和扫描结果，获得wifi筛选列表
        wifiItems = buildWifiItems(getConfiguredNetworks());

        // The dialog, its list view and the adapter are built on the first call. Later calls only
        // hand the new list to the adapter through setData and keep the same click listener.
        if (wifiDialog == null) {
            wifiDialog = new Dialog(this, R.style.floating_dialog);
            View view = LayoutInflater.from(this).inflate(R.layout.wifi_dialog, null);
            wifiListView = (ListView) view.findViewById(R.id.wifiListView);
            wifiDialog.setContentView(view);
            wifiListAdapter = new SelectWiFiListAdapter(this, wifiItems);
            wifiListView.setAdapter(wifiListAdapter);
            wifiListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Reads the wifiItems field at click time; showWifiDialog reassigns it on each
                    // call, so positions line up with the list most recently given to the adapter.
                    Object item = wifiItems.get(position);
                    String ssid = "";
                    if (item instanceof ScanResult) {
                        ssid = ((ScanResult) item).SSID;
                    } else if (item instanceof WifiConfiguration) {
                        ssid = ((WifiConfiguration) item).SSID;
                        // Saved configurations keep the name in quotes, so picking the
                        // configuration for Home saves Home, the same text a scan result for that
                        // network would save.
                        if (!StringUtils.isEmpty(ssid) && ssid.length() > 1 && ssid.startsWith("\"") && ssid.endsWith("\""))
                            ssid = ssid.substring(0, ssid.length() - 1).replaceFirst("\"","");
                    }

                    saveSelectedSsid(ssid);
                    // Closes the dialog; the next showWifiDialog call shows the same dialog again
                    // with a fresh list.
                    wifiDialog.cancel();
                }
            });
        }
        else
        {
            wifiListAdapter.setData(wifiItems);
        }

        wifiDialog.show();
    }

    private void registerScanReceiver() {
        // Stays registered from onCreate until onDestroy, so scans started from either row are
        // received.
        scanResultReceiver = new WifiScanReceiver(this);
        IntentFilter filter = new IntentFilter();
        filter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
        filter.setPriority(1000);
        registerReceiver(scanResultReceiver, filter);
    }

    private void unregisterScanReceiver() {
        // The null check and the reset to null make a second call do nothing.
        if (scanResultReceiver != null) {
            unregisterReceiver(scanResultReceiver);
            scanResultReceiver = null;
        }
    }

    private List<WifiConfiguration> getConfiguredNetworks() {
        return wifiManager.getConfiguredNetworks();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_trip_track_settings;
    }

    @Override
    public void initViews() {
        // The Wi-Fi manager, loading dialog and current user are set up first because the row
        // handlers and loadSavedSsids use them.
        wifiManager = (WifiManager) getSystemService(WIFI_SERVICE);
        loadingHelper = new LoadingDialog(this);
        currentUser = UserManager.getInstance().getCurrentUser();
        wifiItems = new ArrayList<Object>();

        titleBar = (CustomTitlebar) findViewById(R.id.titleBar);
        titleBar.setMiddleText("出行记录");

        titleBar.setButtonOnClickCallback(new TitleBarButtonOnClickAdapter() {
            @Override
            public void onButtonClick(CustomTitlebar.ButtonPosition buttonPosition) {
                switch (buttonPosition) {
                    case LEFT:
                        finish();
                        break;
                }
            }
        });

        wifiContainer = (LinearLayout) findViewById(R.id.wifiContainer);
        trackContainer = (LinearLayout) findViewById(R.id.trackContainer);

        wifiContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // saveSelectedSsid reads selectedTarget only when a list entry is picked, which is
                // a later event, so setting the value after starting the scan still takes effect.
                startWifiScan();

                //记录上一次一级页面点击选择的类别，用来判断选的是wifi还是路由器名称
                selectedTarget = 0;
            }
        });

        trackContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startWifiScan();

                //记录上一次一级页面点击选择的类别，用来判断选的是wifi还是路由器名称
                selectedTarget = 1;
            }
        });

        wifiNameView = (TextView) findViewById(R.id.wifiName);
        trackNameView = (TextView) findViewById(R.id.trackName);

        // Must run after wifiNameView and trackNameView are found, because it writes to both.
        loadSavedSsids();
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
        unregisterScanReceiver();
        super.onDestroy();
    }
}
