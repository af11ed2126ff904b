/*
 * Shows a single-choice settings list for an IPC device hosted in SettingSelectActviity. In
 * onCreate the device is resolved from the "deviceId" argument; if that fails, the host is closed.
 * onViewCreated wires the title bar and a SelectAdapter, which reads rows, descriptions and the
 * checked index from the abstract getters on every bind. Row taps go to onItemSelected, and
 * subclasses persist choices with saveAttrs, which closes the host once the device answers.
 */
package com.cydalin.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.cydalin.common.ResultCallback;
import com.cydalin.common.log.SpLogger;
import com.cydalin.common.util.ResourceUtils;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.coredev.devmgr.DeviceCenter;
import com.cydalin.spotmau.coredev.hal.DeviceBase;
import com.cydalin.spotmau.coredev.hal.attr.Attr;
import com.cydalin.spotmau.dev.ipc.BaseIPC;
import com.cydalin.spotmau.dev.ipc.bean.IpcSetting;
import com.cydalin.ui.view.CustomTitlebar;

import java.util.List;

import app.base.BaseFragment;

/**
 * 基础选择界面
 */
public abstract class BaseSelectFragment extends BaseFragment implements CustomTitlebar.ButtonClickCallback,
        AdapterView.OnItemClickListener {
    private CustomTitlebar titleBar;
    private ListView listView;
    /**
     * 内容载体
     */
    protected LinearLayout contentLayout;
    /**
     * 所属的SettingSelectActviity
     */
    public SettingSelectActviity activity;
    /**
     * Null when the arguments carry no deviceId or the id does not resolve to a BaseIPC.
     */
    private BaseIPC device;
    private SelectAdapter adapter;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The context is cast to SettingSelectActviity, so hosting this fragment in any other
        // activity throws ClassCastException.
        this.activity = (SettingSelectActviity) getContext();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loadDevice();
        // A missing or non-IPC device closes the whole host activity, not just this fragment.
        if (device == null) {
            Toast.makeText(activity, R.string.ipc_invalid_hint, Toast.LENGTH_SHORT).show();
            activity.finish();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        onItemSelected(position);
    }

    /**
     * 判断设备是否在线
     */
    public boolean checkOnline() {
        // Shows the offline toast as a side effect whenever it returns false; a null device counts
        // as offline.
        if (!isDeviceOnline()) {
            Toast.makeText(activity, R.string.device_offline, Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    /**
     * 获取当前设备
     * @return 当前设备
     */
    public BaseIPC getDevice() {
        return device;
    }

    /**
     * 获取设备配置数据，未加载时先读取本地数据
     */
    public IpcSetting getDeviceData() {
        // Falls back to readLocalData only when config is not yet set, then returns whatever
        // config holds; the device must already be non-null here.
        if (device.config == null) {
            device.readLocalData();
        }
        return device.config;
    }

    /**
     * 加载设备
     */
    public void loadDevice() {
        Bundle bundle = getArguments();
        if (bundle == null) {
            return;
        }
        String devId = bundle.getString("deviceId");
        if (TextUtils.isEmpty(devId)) {
            return;
        }
        DeviceBase tempDevice = DeviceCenter.getInstance().getDevice(devId);
        SpLogger.logDebug("BaseSelectFragment", "device:" + tempDevice);
        // A device that exists but is not a BaseIPC still leaves the field null, which onCreate
        // treats as invalid.
        if (tempDevice instanceof BaseIPC) {
            device = (BaseIPC) tempDevice;
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Both onAttach overloads assign the same field, so the reference is set whichever one the
        // framework calls.
        this.activity = (SettingSelectActviity) getContext();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_base_select, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
    }

    protected void initViews(View view) {
        titleBar = view.findViewById(R.id.tb_select_titlebar);
        listView = view.findViewById(R.id.lv_setting_select_info);
        contentLayout = view.findViewById(R.id.ll_setting_select_contain);
        // This fragment receives both title bar clicks and row taps; the adapter is attached last,
        // so rows are built only after the click wiring is in place.
        titleBar.setButtonOnClickCallback(this);
        listView.setOnItemClickListener(this);
        titleBar.showBackAndTitle(getTitleText());
        adapter = new SelectAdapter();
        listView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }


    /**
     * 获取设备属性的整数值
     * @param key 属性的Key
     * @return 属性值，不存在时返回-1
     */
    public int getAttrInt(String key) {
        // Unboxes the stored value; a missing attribute gives -1, which never equals a list
        // position (0 and up). For example, an absent key returns -1 and a stored 3 returns 3.
        Integer value = device.getAttrIntValue(key);
        if (value != null) {
            return value;
        }
        return -1;
    }

    /**
     * 获取title文本
     */
    public abstract String getTitleText();

    /**
     * 获取选项列表内容
     */
    public abstract String[] getItems();

    /**
     * 获取选项描述内容
     */
    public abstract String[] getDescriptions();

    /**
     * 获取当前配置选项数据
     * @return 0~N
     */
    public abstract int getSelectedIndex();

    /**
     * 选择项目
     */
    public abstract void onItemSelected(int position);

    /**
     * 获取当前设备连接状态
     * @return 是否在线（远程已连）
     */
    private boolean isDeviceOnline() {
        return device != null && device.isRemoteConnected();
    }

    /**
     * Shows a loading dialog, sends the attributes, and dismisses the dialog when the answer
     * arrives. Only status 200 forwards to callback, saves local data and shows success. Any other
     * status shows failure and never calls callback.
     */
    protected void saveAttrs(List<Attr> attrs, ResultCallback<Boolean> callback) {
        this.activity.showLoading(ResourceUtils.getString(R.string.zone_setting_hint));
        getDevice().reqSetAttrs(attrs, new ResultCallback<Boolean>() {
            @Override
            public void onResultCallback(int status, Boolean data) {
                BaseSelectFragment.this.activity.dismissLoading();
                SpLogger.logDebug("BaseSelectFragment", "onResultCallback: status=" + status);
                if (status == 200) {
                    if (callback != null) {
                        callback.onResultCallback(status, data);
                    }
                    // Runs after the caller's callback, so local changes that callback makes are
                    // saved as well.
                    getDevice().saveLocalData();
                    Toast.makeText(BaseSelectFragment.this.activity, R.string.zone_setting_suc, Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(BaseSelectFragment.this.activity, R.string.zone_setting_fail, Toast.LENGTH_SHORT).show();
                }
                // Finishes on success and on failure alike, so the screen always closes once the
                // device answers.
                BaseSelectFragment.this.activity.finish();
            }
        });
    }

    @Override
    public void onButtonClick(CustomTitlebar.ButtonType buttonType, View view) {
        // Only the back image button is handled; any other button type is ignored.
        switch (buttonType) {
            case LeftimgBtn:
                activity.finish();
                break;
        }
    }

    @Override
    public app.base.BasePresenter getPresenter() {
        return null;
    }

    /**
     * Calls the abstract getters again for every count, item and row instead of caching them, so
     * each bind reflects their current return values.
     */
    class SelectAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return getItems() == null ? 0 : getItems().length;
        }

        @Override
        public Object getItem(int position) {
            return getItems() == null ? null : getItems()[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (getItems() == null && getItems().length == 0) {
                return null;
            }
            ItemViewHolder holder = null;
            // A fresh row caches its child views in a holder stored as the row's tag; recycled
            // rows reuse that holder.
            if (convertView == null) {
                convertView = LayoutInflater.from(activity).inflate(R.layout.item_setting_setting_data, parent, false);
                holder = new ItemViewHolder();
                holder.titleView = convertView.findViewById(R.id.tv_select_data);
                holder.infoView = convertView.findViewById(R.id.tv_select_info);
                holder.hintView = convertView.findViewById(R.id.iv_select_hint);
                holder.lineNoMargin = convertView.findViewById(R.id.view_line_no_margin);
                holder.lineMargin = convertView.findViewById(R.id.view_line_margin);
                convertView.setTag(holder);
            } else {
                holder = (ItemViewHolder) convertView.getTag();
            }
            if (getItems() != null) {
                holder.titleView.setText(getItems()[position]);
            }

            // The description line is shown only when the array exists and its entry for this row
            // is non-empty. Otherwise it is hidden, so a recycled row does not keep text from
            // another position.
            if (getDescriptions() != null && !TextUtils.isEmpty(getDescriptions()[position])) {
                holder.infoView.setText(getDescriptions()[position]);
                holder.infoView.setVisibility(View.VISIBLE);
            } else {
                holder.infoView.setVisibility(View.GONE);
            }

            // The last row uses the divider without margin and every other row uses the one with
            // margin. For example, with 3 items only position 2 gets lineNoMargin.
            if (getItems() != null && getItems().length - 1 == position) {
                holder.lineMargin.setVisibility(View.GONE);
                holder.lineNoMargin.setVisibility(View.VISIBLE);
            } else {
                holder.lineMargin.setVisibility(View.VISIBLE);
                holder.lineNoMargin.setVisibility(View.GONE);
            }
            // Reset before the check because convertView may be a recycled row that previously
            // showed the marker; only the row equal to getSelectedIndex shows it.
            holder.hintView.setVisibility(View.GONE);
            if (getSelectedIndex() == position) {
                holder.hintView.setVisibility(View.VISIBLE);
            }
            return convertView;
        }
    }

    /**
     * Holds the row's child views so recycled rows skip findViewById.
     */
    class ItemViewHolder {
        private TextView titleView;
        private TextView infoView;
        private ImageView hintView;
        private View lineNoMargin;
        private View lineMargin;

    }

}
