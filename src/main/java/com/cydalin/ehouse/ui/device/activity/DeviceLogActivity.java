/*
 * Shows a scrollable device log, either for one device or for the whole current family, in a
 * pull-to-refresh list. initData creates the loading dialog and the two services, then applyIntent
 * picks the mode and starts fetchLatestLogs. The request callbacks all receive this activity.
 * loadLogs rebuilds the list from the local DBFamilyDevLog table, and fetchLogPage asks for a
 * further page of 10 using a time cursor. deviceId, logs and lastLogTime are shared by these
 * steps, so a mode change through onNewIntent changes what every later page request targets.
 */
package com.cydalin.ehouse.ui.device.activity;

import android.content.Intent;
import android.os.Handler;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import app.base.BasePresenter;
import com.cydalin.base.BaseActivity;
import com.cydalin.business.center.device.DeviceCenter;
import com.cydalin.business.device.DeviceManager;
import com.cydalin.business.device.service.DeviceService;
import com.cydalin.business.family.FamilyManager;
import com.cydalin.business.family.service.FamilyService;
import com.cydalin.business.family.bean.FamilyDevLog;
import com.cydalin.business.family.util.CurrentFamily;
import com.cydalin.business.product.ProductManager;
import com.cydalin.business.product.bean.ProductType;
import com.cydalin.common.util.LoadingDialog;
import com.cydalin.common.util.Logger;
import com.cydalin.common.util.StringUtils;
import com.cydalin.common.view.CustomTitlebar;
import com.cydalin.core.db.bean.DBFamilyDevLog;
import com.cydalin.core.hal.bean.Device;
import com.cydalin.ehouse.R;
import com.cydalin.ehouse.ui.device.adapter.DeviceLogAdapter;
import com.cydalin.ehouse.ui.settings.dialog.ItemMenuDialog;

import java.util.ArrayList;
import java.util.List;

public class DeviceLogActivity extends BaseActivity {
    private final static String tag = "DeviceLogActivity";
    /**
     * Null selects the whole-family view; otherwise it is the id of the one device whose log is
     * shown.
     */
    String deviceId;
    private FamilyService familyLogService;
    private DeviceService deviceService;

    private CustomTitlebar titleBar;
    TextView locationView;
    PullToRefreshListView refreshListView;
    private ListView logListView;
    DeviceLogAdapter logAdapter;
    /**
     * The adapter is built around this list, and loadLogs replaces the reference and hands the new
     * list to setData.
     */
    List<FamilyDevLog> logs;  //联网获取到的和本地文件中的

    ItemMenuDialog settingsHelper;

    String[] logTypes;
    /**
     * Position 0 always holds the all-logs label, followed by one name for each non-null entry of
     * devices, in the same order.
     */
    List<String> deviceNames = new ArrayList<>();
    List<Device> devices;
    String locationName;
    /**
     * LogMessageHandler is given this activity; loadDeviceNames sends it message 0 once the names
     * are filled in.
     */
    Handler messageHandler = new LogMessageHandler(this);
    LoadingDialog loadingView;

    /**
     * A null intent and a missing device_id extra both end in the all-logs mode. If the id is set
     * but DeviceCenter does not know the device, locationName keeps whatever value it already had.
     * Every call ends in a network fetch and shows the loading dialog.
     */
    private void applyIntent(Intent intent) {
        if (intent == null) {
            deviceId = null;
            locationName = "全部日志";
        } else {
            deviceId = intent.getStringExtra("device_id");
        }

        if (deviceId == null) {
            locationName = "全部日志";
        } else if (DeviceCenter.getInstance().getDevice(deviceId) != null) {
            locationName = DeviceCenter.getInstance().getDevice(deviceId).name;
        }
        Logger.debug(tag, "Devid:" + deviceId);
        fetchLatestLogs();
    }

    private String lastLogTime;

    /**
     * In all-logs mode the cached rows are shown as they are. For one device, a null result or 10
     * or fewer cached rows starts fetchLogPage(true) and leaves the dialog open. For example, 10
     * rows fetch another page, while 11 rows are shown straight away.
     */
    private void loadLogs(boolean fromDb) {
        Logger.debug(tag, "device:" + deviceId);

        if (deviceId == null) {  //全部日志
            logs = DBFamilyDevLog.getInstance().queryDevLog(null);
            logAdapter.setData(logs);
            loadingView.dismiss();
        } else {
            logs = DBFamilyDevLog.getInstance().queryDevLog(deviceId);

            if (logs == null || logs.size() <= 10) {
                fetchLogPage(true);
            } else {
                loadingView.dismiss();
                logAdapter.setData(logs);
            }
        }
    }

    /**
     * With isDown set and a non-empty list, the cursor is the ctime of the last list entry.
     * Otherwise the cursor is cleared, so the request starts from the newest entries.
     */
    final void fetchLogPage(boolean isDown) {
        if (logs != null && logs.size() > 0) {
            if (isDown)
                lastLogTime = logs.get(logs.size() - 1).ctime;
            else lastLogTime = null;
        } else lastLogTime = null;

        // The family request does not read lastLogTime. When paging down it uses the newest time
        // stored in the local family log table instead.
        if (deviceId == null) {

            String localDevLogLastTime = null;

            if (isDown) {
                localDevLogLastTime = DBFamilyDevLog.getInstance().getFamilyLogLastTime();
            }

            familyLogService.requestDevLog("getDevLog", CurrentFamily.getFamilyId(), localDevLogLastTime, null,
                    10, -1, null, -1, null, new FamilyLogPageCallback(this));
        } else {
            deviceService.requestDevLog("getDevLog", deviceId, lastLogTime, null,
                    10, -1, null, -1, null, new DeviceLogPageCallback(this));
        }
    }

    /**
     * Both branches pass a null time cursor, so they fetch from the newest entry. The family view
     * asks for 20 entries, and a single device asks for 10.
     */
    private void fetchLatestLogs() {
        loadingView.show("正在获取日志");

        if (deviceId == null) {
            familyLogService.requestDevLog("getDevLog", CurrentFamily.getFamilyId(), null, null,
                    20, -1, null, -1, null, new FamilyLogCallback(this));
        } else {
            deviceService.requestDevLog("getDevLog", deviceId, null, null,
                    10, -1, null, -1, null, new DeviceLogCallback(this));

        }
    }

    /**
     * A device with an empty name is listed by the product name looked up from its productId
     * through ProductType.valueOf. Null entries are skipped, so they add no name.
     */
    private void loadDeviceNames() {
        deviceNames.add(0, "全部日志");

        List<Device> deviceList = (ArrayList<Device>) DeviceCenter.getInstance().getDevices();
        if (deviceList != null && deviceList.size() > 0) {
            devices = deviceList;
            for (int i = 0; i < devices.size(); i++) {
                if (devices.get(i) != null)
                    deviceNames.add(StringUtils.isEmpty(devices.get(i).name) ?
                            ProductManager.getProductName(ProductType.valueOf(devices.get(i).productId)) :
                            devices.get(i).name);
            }
        }

        messageHandler.sendEmptyMessage(0);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_devicelog;
    }

    @Override
    public void initData() {
        // The dialog and both services must exist before applyIntent, because fetchLatestLogs
        // shows the dialog and calls a service.
        loadingView = new LoadingDialog(this);
        familyLogService = FamilyManager.getInstance();
        deviceService = DeviceManager.getInstance();

        logs = new ArrayList<>();
        applyIntent(getIntent());
        loadDeviceNames();
        titleBar = (CustomTitlebar) findViewById(R.id.devicelog_title_bar);
        titleBar.showBackOnly("日志");
        titleBar.setButtonOnClickCallback(new LogTitleBarCallback(this));

        locationView = (TextView) findViewById(R.id.txtViewDevice);
        locationView.setText(locationName);
        locationView.setOnClickListener(new LocationClickListener(this));

        refreshListView = (PullToRefreshListView) findViewById(R.id.refreshlist);
        refreshListView.setOnRefreshListener(new LogRefreshListener(this));

        logListView = refreshListView.getRefreshableView();
        // Mode BOTH allows pulling from both the top and the bottom, and LogRefreshListener
        // receives both kinds of gesture.
        refreshListView.setMode(PullToRefreshBase.Mode.BOTH);
        logAdapter = new DeviceLogAdapter(this, logs);
        logListView.setAdapter(logAdapter);
        logListView.setOnItemClickListener(new LogItemClickListener(this));
    }

    @Override
    public BasePresenter getPresenter() {
        return null;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        applyIntent(intent);
    }
}
