/*
 * Debug service that shows a floating window with details of one device chosen from DeviceCenter.
 * onCreate inflates the window and registers four listeners, which onDestroy removes again, and
 * onStartCommand shows the window. Tapping the selector reloads the device list, builds the
 * parallel name array and opens a popup; the chosen index is kept in selectedIndex.
 * refreshDeviceInfo then fills the views from that entry. Device, list, attribute and connection
 * callbacks call refreshDeviceInfo again when they concern the selected device, so the window
 * stays current.
 */
package com.cydalin.test;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.cydalin.common.ResultCallback;
import com.cydalin.common.log.SpLogger;
import com.cydalin.common.view.FloatingWindow;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.coredev.devmgr.DeviceCenter;
import com.cydalin.spotmau.coredev.devmgr.interfaces.DeviceMonitor;
import com.cydalin.spotmau.coredev.devmgr.interfaces.IDeviceSourceOperation;
import com.cydalin.spotmau.coredev.devmgr.interfaces.MonitorHost;
import com.cydalin.spotmau.coredev.devmgr.interfaces.Querying;
import com.cydalin.core.hal.bean.AdapterType;
import com.cydalin.spotmau.coredev.hal.DeviceBase;
import com.cydalin.spotmau.coredev.hal.DeviceConnectState;
import com.cydalin.ui.family.apply.ListPopupMenu;

import java.util.List;

/**
 * dbg help tools.
 */
public class HelpTools extends Service implements MonitorHost.NamedAttributeListener, MonitorHost.ConnectStateListener, IDeviceSourceOperation.ListChangeListener, IDeviceSourceOperation.DeviceAddedListener {
    private TextView selectDeviceView;

    private TextView deviceIdView;

    private TextView connectionView;

    private TextView stateView;

    private Button refreshButton;

    private Button resetButton;

    private ListPopupMenu popup;

    /**
     * Replaced when the selector is tapped and when DeviceCenter reports a list change;
     * selectedIndex indexes into this list.
     */
    private List<DeviceBase> devices;

    /**
     * Holds names in the same order as devices, so an index picked in the popup maps to the same
     * device.
     */
    private String[] deviceNames;

    /**
     * -1 means nothing is selected yet; refreshDeviceInfo does nothing until a valid index is set.
     */
    private int selectedIndex = -1;

    private FloatingWindow floatWindow;

    @Override
    public void onCreate() {
        super.onCreate();
        setupFloatingWindow();

        // These registrations must be matched by the four removals in onDestroy, or DeviceCenter
        // keeps a reference to this dead service.
        DeviceCenter.getInstance().addOnRealtimeStateListener(this);
        DeviceCenter.getInstance().addOnConnectionChangeListener(this);
        DeviceCenter.getInstance().addDeviceAddListener(this);
        DeviceCenter.getInstance().addOnDeviceListListener(this);
    }

    @Override
    public void onDestroy() {
        DeviceCenter.getInstance().removeDeviceAddListener(this);
        DeviceCenter.getInstance().removeOnRealtimeStateListener(this);
        DeviceCenter.getInstance().removeOnConnectionChangeListener(this);
        DeviceCenter.getInstance().removeOnDeviceListListener(this);

        floatWindow.dismiss();
        super.onDestroy();
    }

    @SuppressLint("RtlHardcoded")
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Each start command shows the window at position (50, 50).
        floatWindow.show(50, 50);
        return START_NOT_STICKY; // do not recreate the service once it is killed.
    }

    private void setupFloatingWindow() {
        floatWindow = new FloatingWindow(this);

        // START_OF_VIEW_BIND.
        View view = floatWindow.inflateView(R.layout.floatwin_help);

        bindViews(view);
        // END_OF_VIEW_BIND.
    }

    private void resetCbox() {
        // Only the first device returned is examined; if it has a local Wi-Fi channel, the method
        // only writes a log line.
        List<DeviceBase> devices = DeviceCenter.getInstance().getDevicesByStatus(1000);
        if (devices == null || devices.size() <= 0) {
            Toast.makeText(HelpTools.this, "no cbox", Toast.LENGTH_SHORT).show();
            return;
        }

        boolean hasLocal = devices.get(0).hasChannel(AdapterType.LocalWifi);
        if (!hasLocal) {
            Toast.makeText(HelpTools.this, "no invalid cbox", Toast.LENGTH_SHORT).show();
            return;
        }

        SpLogger.logDebug("HelpTools", "reset cbox-" + devices.get(0));
    }

    private void refreshDeviceInfo() {
        if (devices == null || devices.isEmpty()) {
            return;
        }

        // Guards against an index left over from an older, longer list after onListChanged
        // replaced the list.
        if (selectedIndex < 0 || selectedIndex >= devices.size()) {
            return;
        }

        DeviceBase dev = devices.get(selectedIndex);
        if (dev == null || dev.id == null) {
            return;
        }

        // The name falls back to "" when the name array is shorter than the index.
        selectDeviceView.setText(deviceNames.length <= selectedIndex ? "" : deviceNames[selectedIndex]);
        // Shows only the last five characters of the id, e.g. id "ABCDEF12345" gives "***12345".
        deviceIdView.setText("***" + dev.id.substring(dev.id.length() - 5));
        connectionView.setText(dev.isLocalConnected() + "(loc), " + dev.isRemoteConnected() + "(remote)");
        stateView.setText(DeviceCenter.getInstance().getDeviceInfo(dev.id));
        // The view texts change length, so the floating window is asked to update its layout
        // afterwards.
        floatWindow.updateLayout();
    }

    private void bindViews(View view) {
        selectDeviceView = (TextView) view.findViewById(R.id.tv_ht_selectdev);
        selectDeviceView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg) {
                if (popup == null) {
                    popup = new ListPopupMenu(HelpTools.this);
                }

                // The list is fetched again on every tap, and the names are rebuilt before the
                // popup is filled, so that popup index i matches devices.get(i).
                devices = DeviceCenter.getInstance().getAllDevices();
                buildDeviceNames();

                popup.setItems(deviceNames, null,
                        R.layout.view_custom_popwindow_listview_item,
                        /* container */R.layout.view_custom_popwindow_listview, null, Gravity.NO_GRAVITY);
                popup.showAt(arg, 0, 30);
                popup.setCallback(new ResultCallback<Integer>() {
                    @Override
                    public void onResultCallback(int resultCode, Integer index) {
                        // The index is kept as it is, and refreshDeviceInfo checks its range.
                        selectedIndex = index;
                        refreshDeviceInfo();
                    }
                });
            }
        });

        deviceIdView = (TextView) view.findViewById(R.id.tv_ht_devId);
        connectionView = (TextView) view.findViewById(R.id.tv_ht_con);
        stateView = (TextView) view.findViewById(R.id.tv_ht_state);

        refreshButton = (Button) view.findViewById(R.id.btn_ht_refresh);
        refreshButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                refreshDeviceInfo();
            }
        });
        resetButton = (Button) view.findViewById(R.id.btn_ht_reset);
        resetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resetCbox();
            }
        });
    }

    private void buildDeviceNames() {
        if (devices == null || devices.isEmpty()) {
            deviceNames = null;
            Toast.makeText(HelpTools.this, "no device!", Toast.LENGTH_SHORT).show();
            return;
        }

        // Names are copied in list order; a device whose name is null gives a null entry.
        deviceNames = new String[devices.size()];
        for (int i = 0; i < devices.size(); i++) {
            DeviceBase dev = devices.get(i);
            deviceNames[i] = dev.name;
        }
    }

    @Override
    public void onNamedAttributes(DeviceMonitor monitor, String attributeName, List<String> removeZigBeeEp) {
        SpLogger.logDebug("HelpTools", "StateUpdated=" + monitor + ", " + attributeName);
        if (monitor == null || selectedIndex < 0 || selectedIndex >= devices.size()) {
            return;
        }

        // Matches by equals against the monitor's device, so updates for other devices do not
        // touch the view.
        if (devices.get(selectedIndex).equals(monitor.device)) {
            refreshDeviceInfo();
        }
    }

    @Override
    public void onListChanged(List<DeviceBase> newDevices, List<DeviceBase> devices, IDeviceSourceOperation.ListChangeType changeType) {
        SpLogger.logDebug("HelpTools", "list change=" + newDevices);
        // selectedIndex is kept, so after a change it may point to a different device or fall out
        // of range, in which case refreshDeviceInfo shows nothing new.
        this.devices = newDevices;
        buildDeviceNames();
        refreshDeviceInfo();
    }

    @Override
    public void onDeviceUpdated(DeviceBase dev) {
        SpLogger.logDebug("HelpTools", "dev Updated=" + dev);
        if (selectedIndex < 0 || selectedIndex >= devices.size()) {
            return;
        }

        if (devices.get(selectedIndex).equals(dev)) {
            // The names are rebuilt as well, since an update may rename the selected device.
            buildDeviceNames();
            refreshDeviceInfo();
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returns null because the service is only started, never bound.
        return null;
    }

    @Override
    public void onConnectState(DeviceMonitor monitor, DeviceConnectState connectState, String from, Querying.QueryResultType reason) {
        SpLogger.logDebug("HelpTools", "con update=" + monitor + ", " + connectState + ", " + from);
        if (monitor == null || selectedIndex < 0 || selectedIndex >= devices.size()) {
            return;
        }

        // A connection change for the selected device refreshes the loc/remote flags shown in the
        // window.
        if (devices.get(selectedIndex).equals(monitor.device)) {
            refreshDeviceInfo();
        }
    }
}
