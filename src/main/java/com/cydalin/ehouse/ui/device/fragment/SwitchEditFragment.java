/*
 * Shows a multi-channel switch device for editing. It looks up the device by the "deviceId"
 * argument and builds one channel row per channel from the status string cached in DeviceCenter.
 * It then fetches the switch info to fill in the device name and any stored channel names. Rows
 * are kept in a map keyed by channel id, and that map drives both the edit toggle and the save
 * request. The host calls commonFragMethod to switch edit mode or to save; a successful save
 * renames the device in DeviceCenter and finishes the activity with RESULT_OK.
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
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.cydalin.base.BaseController;
import com.cydalin.base.BaseFragment;
import com.cydalin.business.center.device.DeviceCenter;
import com.cydalin.business.center.device.IMonitor;
import com.cydalin.business.center.device.Monitorable;
import com.cydalin.business.device.interfaces.Querying;
import com.cydalin.business.device.switcher.ChannelInf;
import com.cydalin.business.device.switcher.SetSwitcherNamesReq;
import com.cydalin.business.device.switcher.SwitchChannelView;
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Registered with DeviceCenter as connection and real-time listener in onActivityCreated, and as
 * text watcher of the name field in initView.
 */
public class SwitchEditFragment extends BaseFragment implements IMonitor.OnConnectionChangeListener,
        IMonitor.OnRealTimeStateListener, OnDevEventListener, TextWatcher {
    // IDs of methods handled by commonFragMethod
    public static final int METHOD_ID_SET_EDITABLE = 1;

    /**
     * Makes commonFragMethod call modifySwitchInf, which sends the device name and all channel
     * names and closes the activity on success.
     */
    public static final int METHOD_ID_SAVE = 2;

    protected static final String TAG = "SwitchControlFragment";

    // the activity in which this fragment be embedded
    private Activity mActivity;

    /**
     * Maps channel id to its row view and is filled by initSwitchView. HashMap iteration does not
     * follow the sorted channel order, so setEditable and modifySwitchInf visit channels in no
     * fixed order.
     */
    private Map<String, SwitchChannelView> mSwitchButtonViewMap;

    private RelativeLayout rlDeviceName;

    private Device mDevice;

    private LinearLayout mLLSwitchContainer;
    /**
     * Stays null while the cached status string does not parse. In that case no rows are built and
     * no switch info is requested.
     */
    private SwitchStatus mSwitchStatus;

    /**
     * 切换编辑和查看模式时，若设置为编辑模式，调编辑方法，传该值
     */
    public static final String METHOD_DATA_SET_EDITABLE_TRUE = "true";

    private String mDeviceId;
    private SwitcherDevice switcher;

    private SwitcherInf mSwitcherInf;

    /**
     * Starts as Connected, so channel toggles are allowed until a connection callback for this
     * device reports another state.
     */
    DeviceConnectState mState = DeviceConnectState.Connected;
    private EditText etDeviceName;
    private ImageView ivDel;
    private Toast mToast;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        this.mActivity = getActivity();
        // Requires an arguments bundle holding "deviceId"; the whole setup keys off this id.
        this.mDeviceId = getArguments().getString("deviceId");

        // Kept for the DeviceCenter rename after a successful save.
        mDevice = DeviceCenter.getInstance().getDeviceById(mDeviceId);
        mSwitchButtonViewMap = new HashMap<String, SwitchChannelView>();

        try {
            // The cast throws ClassCastException when the id belongs to a device that is not a
            // SwitcherDevice; the catch shows a toast and skips the rest of the setup.
            this.switcher = (SwitcherDevice) DeviceCenter.getInstance().getDeviceById(mDeviceId);
        } catch (Exception e) {
            doOnInstanceDeviceErr();
            e.printStackTrace();
            return;
        }
        // get mSwitchStatus
        DeviceCenter.getInstance().addOnConnectionChangeListener(this);
        DeviceCenter.getInstance().addOnRealTimeStateListener(this);
        // onActivityCreated runs after onViewCreated, so the row container from initView already
        // exists when rows are added here.
        getDeviceFromCenter();
    }

    @Override
    public BaseController getUIMainController() {
        return null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
        Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_switch_control, container, false);
        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        initView(view);
    }

    // the host activity may implement this interface
    OnMethodListener mMethodListener;

    public interface OnMethodListener {
        void onMethodDo(int method_id);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // If the activity does not implement OnMethodListener, the field stays null and the
            // cast failure is only printed.
            mMethodListener = (OnMethodListener) activity;
        } catch (ClassCastException e) {
            e.printStackTrace();
        }
    }

    /**
     * get device status from center and init view
     */
    private void getDeviceFromCenter() {
        String devStatusStr = DeviceCenter.getInstance().getMonitorDeviceStatus(mDeviceId);
        // A null payload leaves mSwitchStatus at its earlier value.
        ResPayload payload = switcher.transformRealTimeStatus(devStatusStr);
        if (payload != null) {
            mSwitchStatus = (SwitchStatus) payload;
        }
        if (mSwitchStatus != null) {
            LogUtils.d(TAG, "mSwitchStatus from center : " + mSwitchStatus.toString());
            // Sorting happens before rows are built, so row positions and indexes follow the
            // sorted channel order.
            this.mSwitchStatus.reSort();
            initSwitchView(this.mSwitchStatus);
            // Switch info is requested only after the rows exist, because its callback writes
            // names into those rows.
            getSwitcherInf();
        }
    }

    /**
     * 获取开关信息
     */
    private void getSwitcherInf() {
        this.switcher.requestSwitcherInf(new OnCallback<SwitcherInf>() {
            @Override
            public void onResultCallback(int resultCode, SwitcherInf result) {
                // Only code 200 applies the result; any other code leaves the name field and the
                // row labels unchanged.
                if (resultCode == 200) {
                    mSwitcherInf = result;
                    refreshSwitchChannelName(mSwitcherInf);
                }
            }
        });
    }

    private void initView(View v) {

        rlDeviceName = (RelativeLayout) v.findViewById(R.id.rlDeviceName);
        rlDeviceName.setVisibility(View.VISIBLE);

        etDeviceName = (EditText) v.findViewById(R.id.etDeviceName);
        etDeviceName.addTextChangedListener(this);
        ivDel = (ImageView) v.findViewById(R.id.ivDeleteDeviceName);
        ivDel.setOnClickListener(onSwitchClick);

        mLLSwitchContainer = (LinearLayout) v.findViewById(R.id.llSwitchContainer);
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) mLLSwitchContainer.getLayoutParams();
        // Forces the top margin to 10 pixels (setMargins takes pixels) and keeps the other three
        // margins.
        layoutParams.setMargins(layoutParams.leftMargin, 10,
                layoutParams.rightMargin, layoutParams.bottomMargin);
        mLLSwitchContainer.setLayoutParams(layoutParams);

    }

    @Override
    public void onDevEventNotified(CNotification notification) {

    }

    /**
     * 编辑模式下：可修改开关名字 退出编辑模式时：保存各通道名字
     *
     * @param editable
     */
    public void setEditable(boolean editable) {
        // With false, each row's edited name is also stored locally under its channel id. With
        // true, nothing is stored.
        for (Map.Entry<String, SwitchChannelView> entry : mSwitchButtonViewMap.entrySet()) {
            entry.getValue().setEditAble(editable);
            if (!editable) {
                AppSharedData.setSwitchChannelName(entry.getKey(),
                        entry.getValue().getEditChannelName());
            }
        }
    }

    private void initSwitchView(SwitchStatus switchStatus) {
        // Builds one row per channel up to channel_num, so channels must hold at least channel_num
        // entries.
        for (int i = 0; i < switchStatus.channel_num;
                i++) {

            // A null channel list stops the loop before any row is added, and the fragment still
            // enters edit mode below.
            if (switchStatus.channels == null) {
                break;
            }
            SwitchChannelView switchChannelView = null;
            switchChannelView = new SwitchChannelView(mActivity);

            // position: 0 top, 1 middle, 2 bottom, 3 single channel
            int postion =
                    i == 0 ? 0
                            : i + 1 == switchStatus.channel_num ? 2
                                    : 1;
            // For three channels, indexes 0, 1 and 2 give positions 0, 1 and 2. For two channels
            // they give 0 then 2. A single channel gets 3 instead of 0.
            postion = switchStatus.channel_num == 1 ? 3 : postion;
            // A row shows as on only when the channel status is exactly 1.
            switchChannelView.setChannelInf(postion,
                    switchStatus.channels.get(i).status == 1, i);
            // The tag holds the Channel object itself, and onSwitchClick reads it back to know
            // which channel to toggle.
            switchChannelView.setTag(switchStatus.channels.get(i));
            switchChannelView.setClickable(false);

            mLLSwitchContainer.addView(switchChannelView);

            // A duplicate channel id replaces the earlier entry, so only the later row is edited
            // and saved.
            mSwitchButtonViewMap.put(switchStatus.channels.get(i).id, switchChannelView);
        }
        // Rows start in edit mode.
        setEditable(true);// init
    }

    private void switchChange(final SwitchStatus.Channel channel) {
        // requst
        String[] channels = new String[1];
        channels[0] = channel.id;
        // Status 1 means on, so the request is off; any other status requests on.
        if (channel.status==1) {
            this.switcher.off(channels, new OnCallback<Boolean>() {
                @Override
                public void onResultCallback(int resultCode, Boolean result) {
                    // The row, the tagged channel and the cached status change only when the
                    // device reports success.
                    if (result) {
                        // refresh UI
                        mSwitchButtonViewMap.get(channel.id).setON(false);
                        channel.status = 0;
                        // mSwitchStatus may have been replaced by a real-time update since the
                        // row's tag was set. For that reason the new status is also copied into it
                        // by id.
                        refreshSwitchStatus(channel);
                    }
                }
            });
        } else {
            this.switcher.on(channels, new OnCallback<Boolean>() {
                @Override
                public void onResultCallback(int resultCode, Boolean result) {
                    if (result) {
                        // refresh UI
                        mSwitchButtonViewMap.get(channel.id).setON(true);
                        channel.status = 1;
                        refreshSwitchStatus(channel);
                    }
                }
            });
        }
    }

    /**
     * 更新缓存状态中对应通道的开关状态
     * 
     * @param channel
     */
    private void refreshSwitchStatus(SwitchStatus.Channel channel) {
        // Scans all channel_num entries and updates every entry whose id matches, not just the
        // first.
        for (int i = 0; i < this.mSwitchStatus.channel_num; i++) {
            if (mSwitchStatus.channels.get(i).id.equals(channel.id)) {
                mSwitchStatus.channels.get(i).status = channel.status;
            }
        }
    }

    private void refreshSwitchChannelName(SwitcherInf switcherInf) {
        // Both the switch info and the parsed status are needed to match channel names to rows.
        if (switcherInf == null || mSwitchStatus == null) {
            LogUtils.d(TAG, "query switch status or inf exception");
            return;
        }
        // The device name is set before the channel loop, so it shows even if the channel matching
        // below throws.
        etDeviceName.setText(switcherInf.name);
        try {
            // Compares every status channel with every info channel by id. An info channel with an
            // empty name leaves the row's current label.
            for (int i = 0; i < this.mSwitchStatus.channel_num; i++) {
                for (int j = 0; j < switcherInf.channels.size(); j++) {
                    // A failure on one pair is logged and matching continues with the next pair.
                    // The outer catch covers failures outside a single pair, such as a null info
                    // channel list.
                    try {
                        if (mSwitchStatus.channels.get(i).id.equals(switcherInf.channels
                                .get(j).id)
                                && !TextUtils.isEmpty(switcherInf.channels.get(j).channelName)) {
                            mSwitchButtonViewMap.get(mSwitchStatus.channels.get(i).id)
                                    .setChannelName(switcherInf.channels.get(j).channelName);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        LogUtils.d(TAG, "channelView data conflict with switcherInf");
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onRealTimeStateUpdated(Monitorable target, String jsState) {
        LogUtils.d(TAG, target.dev.id + " ## " + jsState);
        // Ignores empty updates and updates for other devices. It re-reads the center's stored
        // status string rather than parsing jsState.
        if (!TextUtils.isEmpty(jsState) && target.dev.id.equals(mDeviceId)) {
            String devStatusStr = DeviceCenter.getInstance().getMonitorDeviceStatus(mDeviceId);
            ResPayload payload = switcher.transformRealTimeStatus(devStatusStr);
            if (payload != null) {
                mSwitchStatus = (SwitchStatus) payload;
                this.mSwitchStatus.reSort();
            }
        }
    }


    /**
     * Sets each row's on state from mSwitchStatus, looking the row up by channel id.
     */
    private void refreshSwitchView() {
        for (int i = 0; i < this.mSwitchStatus.channel_num; i++) {
            mSwitchButtonViewMap.get(mSwitchStatus.channels.get(i).id)
                    .setON((mSwitchStatus.channels.get(i).status == 1));
        }

    }

    private View.OnClickListener onSwitchClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The delete icon clears the name field. Any other view is treated as a channel row
            // whose tag is a SwitchStatus.Channel.
            if (v.getId() == R.id.ivDeleteDeviceName) {
                etDeviceName.setText("");
            } else {
                // Uses the state last reported by onConnectionChanged for this device.
                if (mState==DeviceConnectState.Connected) {
                    SwitchStatus.Channel channel = (SwitchStatus.Channel) v.getTag();
                    switchChange(channel);
                } else {
                    showToast("设备离线，无法操控");
                }
            }
        }
    };

    @Override
    public void onConnectionChanged(Monitorable target, DeviceConnectState state, String jsString,
            Querying.QueryResultType queryError) {
        // Events for other devices are ignored.
        if (target.dev.id.equals(mDeviceId)) {
            mState = state;
        }
    }

    @Override
    public void commonFragMethod(int id, String data) {
        super.commonFragMethod(id, data);
        // For the edit toggle, only the exact text "true" enables editing. Any other value
        // disables it, which also stores the channel names locally.
        if (id == METHOD_ID_SAVE) {
            // 保存设备
            modifySwitchInf();
        } else if (id == METHOD_ID_SET_EDITABLE) {
            // 设置编辑模式
            if (data.equals(METHOD_DATA_SET_EDITABLE_TRUE)) {
                setEditable(true);
            } else {
                setEditable(false);
            }
        }
    }

    /**
     * 保存开关设备信息
     */
    private void modifySwitchInf() {
        // 修改
        final SetSwitcherNamesReq req = new SetSwitcherNamesReq();
        req.device_id = this.mDeviceId;
        // The name is sent as typed and may be empty.
        req.name = etDeviceName.getText().toString();
        req.channels = new ArrayList<ChannelInf>();
        // Adds one entry per row in the map, each holding the row's channel id and its edited
        // name.
        for (Map.Entry<String, SwitchChannelView> entry : mSwitchButtonViewMap.entrySet()) {
            ChannelInf cInf = new ChannelInf();
            cInf.channelName = entry.getValue().getEditChannelName();
            cInf.id = entry.getKey();
            req.channels.add(cInf);
        }

        this.switcher.requestUpdateSwitcherNames(req, new OnCallback<Boolean>() {
            @Override
            public void onResultCallback(int resultCode, Boolean result) {
                // Needs both code 200 and a true result. Otherwise nothing is shown and the
                // activity stays open.
                if (resultCode == 200 && result) {
                    // The local device record is renamed only after the device has accepted the
                    // new names.
                    DeviceCenter.getInstance().modifyDeviceName(mDevice, req.name);
                    Toast.makeText(mActivity, R.string.device_edit_save_success, Toast.LENGTH_SHORT)
                            .show();
                    mActivity.setResult(Activity.RESULT_OK);
                    mActivity.finish();
                }
            }
        });
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    private void showToast(String text) {
        // A single Toast is reused, so repeated offline taps replace its text instead of queuing
        // new toasts.
        if (mToast == null) {
            mToast = Toast.makeText(mActivity, text, Toast.LENGTH_SHORT);
        } else {
            mToast.setText(text);
            mToast.setDuration(Toast.LENGTH_SHORT);
        }
        mToast.show();
    }

    private void doOnInstanceDeviceErr() {
        Toast.makeText(getActivity(), R.string.device_instance_err, Toast.LENGTH_SHORT).show();
    }
}
