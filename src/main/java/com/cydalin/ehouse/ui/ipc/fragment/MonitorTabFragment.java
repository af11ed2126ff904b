/*
 * Shows the camera devices held by DeviceCenter in a list and lets the family head start adding a
 * new camera. Once its activity exists, the fragment registers itself with DeviceCenter for five
 * kinds of callbacks, and it removes them all in onDestroy. Only the device-list callback does any
 * work, by fetching the camera list again. The adapter is created in onActivityCreated and filled
 * in onStart and on each list change, so the list view and adapter must exist before either
 * refresh runs. Item clicks are passed to the adapter by position.
 */
package com.cydalin.ehouse.ui.ipc.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.cydalin.base.BaseController;
import com.cydalin.base.BaseFragment;
import com.cydalin.business.center.device.DeviceCenter;
import com.cydalin.business.center.device.IDeviceSourceOperation;
import com.cydalin.business.center.device.IMonitor;
import com.cydalin.business.center.device.Monitorable;
import com.cydalin.business.device.interfaces.Querying;
import com.cydalin.business.family.utils.FamilyUtils;
import com.cydalin.business.product.bean.ProductType;
import com.cydalin.common.util.LogUtils;
import com.cydalin.common.view.CustomTitlebar;
import com.cydalin.core.coap.bean.CNotification;
import com.cydalin.core.hal.bean.Device;
import com.cydalin.spotmau.coredev.hal.DeviceConnectState;
import com.cydalin.ehouse.ui.device.activity.ScanDeviceActivity;
import com.cydalin.ehouse.ui.ipc.adapter.MonitorListAdapter;
import com.cydalin.spotmau.R;

import java.util.List;

public class MonitorTabFragment extends BaseFragment implements IMonitor.OnConnectionChangeListener,
        IMonitor.OnRealTimeStateListener, IDeviceSourceOperation.OnDeviceListChangeListener,
        IDeviceSourceOperation.OnDeviceChangeListener, IMonitor.OnDeviceEventListener {
    private static final String TAG = "MonitorTabFragment";

    /**
     * Captured in onActivityCreated. The title-bar callback uses it to finish the host and to show
     * toasts.
     */
    private Activity mActivity;
    private ListView mListView;
    private MonitorListAdapter mListAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_monitor_list, container, false);
        initView(view);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        init();
        mActivity = getActivity();
        // The adapter starts with a null data list. onStart fills it through getDeviceList.
        mListAdapter = new MonitorListAdapter(mActivity, null);
        mListView.setAdapter(mListAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The click is forwarded by position only, and the adapter decides what a tap on
                // that row does.
                if (mListAdapter != null) {
                    mListAdapter.onItemClicked(position);
                }
            }
        });
    }

    /**
     * Registers this fragment for all five DeviceCenter callback types. Each add here is matched
     * by a remove in unInit.
     */
    private void init() {
        DeviceCenter.getInstance().addOnConnectionChangeListener(this);
        DeviceCenter.getInstance().addOnDeviceChangeListener(this);
        DeviceCenter.getInstance().addOnRealTimeStateListener(this);
        DeviceCenter.getInstance().addOnDeviceEventListener(this);
        DeviceCenter.getInstance().addOnDeviceListChangeListener(this);
    }

    /**
     * Removes the same five registrations, so DeviceCenter no longer calls back into a destroyed
     * fragment.
     */
    private void unInit() {
        DeviceCenter.getInstance().removeOnConnectionChangeListener(this);
        DeviceCenter.getInstance().removeOnDeviceChangeListener(this);
        DeviceCenter.getInstance().removeOnRealTimeStateListener(this);
        DeviceCenter.getInstance().removeOnDeviceEventListener(this);
        DeviceCenter.getInstance().removeOnDeviceListChangeListener(this);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Fetches on every start, so cameras added in ScanDeviceActivity appear when the user
        // comes back.
        getDeviceList();
    }

    /**
     * Asks DeviceCenter only for devices with the IPC product id and replaces the adapter's data
     * as a whole.
     */
    private void getDeviceList() {
        List<Device> devices = DeviceCenter.getInstance().getDevicesByProductId(ProductType.IPC.id);
        mListAdapter.changeData(devices);
    }

    private void initView(View v) {
        CustomTitlebar mTitleBarView;
        mTitleBarView = (CustomTitlebar) v.findViewById(R.id.tbv_monitor_list_titlebarview);
        mTitleBarView.initViewNoRightTxt(getActivity().getString(R.string.tab_monitor), -1, R.drawable.btn_ipc_add);
        mTitleBarView.setButtonOnClickCallback(new CustomTitlebar.ButtonCallback() {

            @Override
            public void OnClickResultCallback(CustomTitlebar.ButtonType btnType, View view) {
                // The left image closes the hosting activity. The right image opens the add flow,
                // but only for the current family head.
                switch (btnType) {
                    case LeftimgBtn:
                        mActivity.finish();
                        break;
                    case RightimgBtn:
                        // Users who are not the family head get a denial toast, and the early
                        // return stops the scan screen from opening.
                        if (!FamilyUtils.isCurrenUsrHeader()) {
                            Toast.makeText(mActivity, R.string.add_device_deny_tip, Toast.LENGTH_SHORT).show();
                            return;
                        }
                        toAddIpcDevice();
                        break;
                    default:
                        break;
                }
            }
        });

        mListView = (ListView) v.findViewById(R.id.monitor_listview);
    }

    private void toAddIpcDevice() {
        Intent intent = new Intent(getActivity(), ScanDeviceActivity.class);
        // Passes the IPC product id under the "product_id" key for ScanDeviceActivity to read.
        intent.putExtra("product_id", ProductType.IPC.id);
        startActivity(intent);
    }

    @Override
    public BaseController getUIMainController() {
        // No controller backs this fragment.
        return null;
    }

    /**
     * This callback and the next three are required by the listener interfaces but have empty
     * bodies, so only list changes refresh the UI.
     */
    @Override
    public void onRealTimeStateUpdated(Monitorable target, String jsState) {

    }

    @Override
    public void onConnectionChanged(Monitorable target, DeviceConnectState state, String jsState, Querying.QueryResultType errType) {

    }

    @Override
    public void onDeviceEventNotified(Monitorable target, CNotification notification) {

    }

    @Override
    public void onDeviceChanged(Device dev) {

    }

    /**
     * The list passed in is not shown directly. It only triggers getDeviceList, which filters the
     * devices by the IPC product id again.
     */
    @Override
    public void onDeviceListChanged(List<Device> aDevices) {
        LogUtils.i(TAG, "devs chandged--");
        // A null list is ignored, so the adapter keeps whatever it showed before.
        if (aDevices != null) {
            getDeviceList();
        }
    }

    @Override
    public void onDestroy() {
        // Listeners are removed before the base class tears down.
        unInit();
        super.onDestroy();
    }
}
