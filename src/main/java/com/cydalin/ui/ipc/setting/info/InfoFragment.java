/*
 * Renders the camera information page as the InfoView of an MVP pair. hasPresenter resolves the
 * camera from the device_id argument, and createPresenter pairs an InfoPresenterImpl with an
 * InfoModel over that camera. The show methods fill the name, position, type, id, serial, SSID and
 * signal rows. The presenter is started on every onResume, which refreshes all rows, and taps on
 * the name, position and log rows go back to it to decide between navigating and the no-permission
 * toast.
 */
package com.cydalin.ui.ipc.setting.info;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.cydalin.spotmau.R;
import com.cydalin.spotmau.coredev.devmgr.DeviceCenter;
import com.cydalin.spotmau.coredev.hal.DeviceBase;
import com.cydalin.spotmau.dev.ipc.BaseIPC;
import com.cydalin.ui.AppNavigator;
import com.cydalin.ui.BaseMvpFragment;
import com.cydalin.ui.doorlock.connect.DoorLockDialogs;
import com.cydalin.ui.view.SettingItemView;

public class InfoFragment extends BaseMvpFragment<InfoPresenter> implements InfoView,View.OnClickListener {
    /**
     * Null until hasPresenter finds a BaseIPC for the argument id; while it is null, initView
     * binds nothing.
     */
    private BaseIPC device;
    private SettingItemView nameItem;
    private SettingItemView positionItem;

    public static InfoFragment newInstance(){
        return new InfoFragment();
    }

    @Override
    public void showPosition(String position,boolean can_modify) {
        // can_modify sets both the arrow and clickability, so a position the user can't change
        // shows no arrow and ignores taps.
        positionItem.getContentTextView().setText(position);
        positionItem.setItemArrow(can_modify);
        positionItem.setClickable(can_modify);
    }

    private SettingItemView typeItem;
    private SettingItemView snItem;
    private SettingItemView deviceIdItem;

    private SettingItemView logItem;
    private SettingItemView ssidItem;
    private SettingItemView signalItem;

    @Override
    protected void initView(View view) {
        if(null==device){
            return;
        }
        nameItem = (SettingItemView)view.findViewById(R.id.siv_setting_name);
        positionItem = (SettingItemView)view.findViewById(R.id.siv_setting_position);
        typeItem = (SettingItemView)view.findViewById(R.id.siv_setting_type);
        deviceIdItem  = (SettingItemView)view.findViewById(R.id.siv_setting_device_id);
        snItem = (SettingItemView)view.findViewById(R.id.siv_setting_device_sn);
        logItem = (SettingItemView) view.findViewById(R.id.siv_setting_devicev3_log);
        ssidItem = (SettingItemView) view.findViewById(R.id.siv_setting_ssid);
        signalItem = (SettingItemView)view.findViewById(R.id.siv_setting_signal);
        nameItem.setOnClickListener(this);
        positionItem.setOnClickListener(this);
        logItem.setOnClickListener(this);
    }

    @Override
    public void showNoPermission() {
        Toast.makeText(getContext(), R.string.device_no_permission, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void showSsid(String ssid) {

        // A null or empty SSID, which InfoPresenterImpl sends when the camera is not
        // remote-connected, shows the empty placeholder text.
        if(!TextUtils.isEmpty(ssid)){
            ssidItem.getContentTextView().setText(ssid);
        }else {
            ssidItem.getContentTextView().setText(R.string.str_global_empty_txt);
        }
    }

    @Override
    public void openDetail(DeviceBase device) {
        // Reached from the log row, since InfoPresenterImpl.onLogClick calls openDetail; it opens
        // the device web page for this id.
        AppNavigator.openDeviceWebPage(getContext(),device.id);
    }

    @Override
    public void openSettings(DeviceBase device) {
        AppNavigator.openModifyDeviceName(getActivity(),device);
    }

    @Override
    public void openLog(DeviceBase device) {
       // Reached from the position row through onPositionClick, not from the log row; it opens
       // room settings for the device id.
       AppNavigator.openRoomSettings(getContext(), device.id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_ipc_setting_base_info, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();

        // start runs on every resume, so coming back from the name or room page refreshes all
        // rows.
        if(null!=presenter){
            presenter.start();
        }
    }

    @Override
    public void onClick(View v) {
        if(null!=presenter){
            switch (v.getId()){
                case R.id.siv_setting_name:presenter.onNameClick();
                    break;
                case R.id.siv_setting_position:presenter.onPositionClick();
                    break;
                case R.id.siv_setting_devicev3_log:presenter.onLogClick();
                    break;
            }
        }
    }

    @Override
    public void showSignal(int reviseValue) {
        // The icon comes from DoorLockDialogs.getWifiIconRes, which gets -1 when the camera is not
        // remote-connected. The image is made visible in every case.
        int resId = DoorLockDialogs.getWifiIconRes(reviseValue);
        signalItem.getSelectImageView().setImageResource(resId);
        signalItem.getSelectImageView().setVisibility(View.VISIBLE);
    }

    @Override
    protected boolean hasPresenter() {
        Bundle bundle = getArguments();
        if (null!=bundle){
            String devId = bundle.getString("device_id");
            if(!TextUtils.isEmpty(devId)){
                DeviceBase dev = DeviceCenter.getInstance().getDevice(devId);
                if(null!=dev&&dev instanceof  BaseIPC){
                    device = (BaseIPC) dev;
                }
            }
        }
        return null!=device;
    }

    @Override
    protected InfoPresenter createPresenter() {
        return new InfoPresenterImpl(this, new InfoModel(device));
    }

    @Override
    public void showSn(String sn) {
        // An empty serial leaves the earlier text, and the presenter already filters the SN_ERR
        // reply before calling.
        if(!TextUtils.isEmpty(sn)){
            snItem.getContentTextView().setText(sn);
        }
    }

    @Override
    public void showDeviceId(String id) {
        deviceIdItem.getContentTextView().setText(id);
    }

    @Override
    public void showType(String typeName) {
        typeItem.getContentTextView().setText(typeName);
    }

    @Override
    public void showName(String deviceName,boolean can_modify) {
        // An empty or null name shows the name hint instead. can_modify comes from isUpgradable
        // and sets arrow and clickability.
        if(!TextUtils.isEmpty(deviceName)){
            nameItem.getContentTextView().setText(deviceName);
        }else {
            nameItem.getContentTextView().setText(R.string.name_set_hint);
        }
        nameItem.setItemArrow(can_modify);
        nameItem.setClickable(can_modify);
    }
}
