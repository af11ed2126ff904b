/*
 * Shows one camera's basic setting page as the SetView half of an MVP pair, turning presenter
 * calls into toggle, text, arrow and enabled states on its rows. hasPresenter resolves the camera
 * from the device_id argument through DeviceCenter and keeps it in ipc. createPresenter wraps that
 * camera in an IpcSettingState for an IpcSettingPresenter, and initView binds the rows only when
 * the camera was found. Row and toggle taps go to the presenter, which is started in
 * onActivityCreated and told to reload settings on every onResume. Messages and loading dialogs
 * are passed to the host activity.
 */
package com.cydalin.ui.ipc.setting.camera;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.cydalin.common.util.ResourceUtils;
import com.cydalin.common.util.StringUtils;
import com.cydalin.common.view.ToastUtil;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.coredev.devmgr.DeviceCenter;
import com.cydalin.spotmau.coredev.hal.DeviceBase;
import com.cydalin.spotmau.dev.ipc.BaseIPC;
import com.cydalin.ui.AppNavigator;
import com.cydalin.ui.BaseActivity;
import com.cydalin.ui.BaseMvpFragment;
import com.cydalin.ui.SettingSelectActviity;
import com.cydalin.ui.view.SettingItemView;

public class SetFragment extends BaseMvpFragment<SetPresenter> implements SetView,View.OnClickListener	 {
    private SettingItemView sensItem;
    private SettingItemView recordItem;
    private SettingItemView lightItem;
    private SettingItemView nightViewItem;
    /**
     * Filled by hasPresenter from the fragment arguments. It stays null when the id is missing or
     * names a device that is not a BaseIPC, and then initView binds nothing.
     */
    private BaseIPC ipc;
    private SettingItemView switchItem;

    public static SetFragment newInstance(){
        return new SetFragment();
    }

    @Override
    public void setSwitchEnabled(boolean enabled) {
        if(enabled){
            switchItem.startLoading();
        }else {
            switchItem.stopLoading();
        }
    }

    @Override
    public void openDeviceSelector(DeviceBase ipc, boolean multi) {
        // multi chooses the route: true opens the detection-sensitivity page through AppNavigator,
        // false opens SettingSelectActviity with type code 2 for the same device id.
        if(multi) {
            AppNavigator.openDetectionSensitivity(getActivity(),ipc.id);
        }else {
            startActivity(SettingSelectActviity.createIntent(getContext(), 2, ipc.id));
        }
    }

    @Override
    public void setSwitchState(boolean turnOn, boolean enabled, boolean alpha, boolean synVisible) {
        switchItem.getSwitchToggleButton().setChecked(turnOn);
        switchItem.setItemEnabledWithAlpha(enabled, alpha);
        switchItem.setSynVisible(synVisible);
    }

    @Override
    public void setRecordState(int enable, boolean enabled, boolean alpha, boolean synVisible) {
        // Only the value 1 checks the toggle; 0 or any other value leaves it unchecked.
        boolean on = (1 == enable);
        recordItem.getSwitchToggleButton().setChecked(on);
        recordItem.setItemEnabledWithAlpha(enabled, alpha);
        recordItem.setSynVisible(synVisible);
    }

    @Override
    public void openLinkedDevice(DeviceBase ipc) {
        // Same selector activity as openDeviceSelector, with type code 6 instead of 2.
        startActivity(SettingSelectActviity.createIntent(getContext(), 6, ipc.id));
    }

    @Override
    public void openDetectZone(DeviceBase ipc) {
        // Same selector activity again, with type code 5.
        startActivity(SettingSelectActviity.createIntent(getContext(), 5, ipc.id));
    }

    @Override
    public void showZoneResult(boolean success) {
        if(success){
            Toast.makeText(getContext(), R.string.zone_setting_suc, Toast.LENGTH_SHORT).show();
        }else {
            Toast.makeText(getContext(), R.string.zone_setting_fail, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void setLightState(int enable, boolean enblae, boolean alpha, boolean synVisible) {
        // One flag drives arrow, clickability and dimming together, so a disabled row can't be
        // tapped through to onLightClick.
        lightItem.setItemArrow(enblae);
        lightItem.setClickable(enblae);
        lightItem.setItemEnabledWithAlpha(enblae, alpha);
        lightItem.setSynVisible(synVisible);
        // Only 0 and 1 change the text; any other value leaves whatever text the row already had.
        switch (enable){
            case 0:
                lightItem.getContentTextView().setText(R.string.guiding_light_close);
                break;
            case 1:
                lightItem.getContentTextView().setText(R.string.guiding_light_open);
                break;
        }
    }

    @Override
    public void showClosed() {
        Toast.makeText(getContext(), R.string.device_close, Toast.LENGTH_SHORT).show();
    }
    @Override
    public void setSensitivity(int sens,int flags,int photos, int seconds,boolean enabled, boolean alpha, boolean synVisible) {
       // As with the other rows, the enabled flag sets arrow, clickability and dimming at once, so
       // a disabled sensitivity row never reaches onSensClick.
       sensItem.setItemArrow(enabled);
       sensItem.setClickable(enabled);
       sensItem.setItemEnabledWithAlpha(enabled, alpha);
       sensItem.setSynVisible(synVisible);
        StringBuilder sb = new StringBuilder();
        // Sensitivity value to label: 8 gives high, 2 gives low, and anything else, such as 5 or
        // 0, falls back to middle.
        switch (sens){
            case 8:
                sb.append(ResourceUtils.getString(R.string.ipc_setting_sens_high));
                break;
            case 2:
                sb.append(ResourceUtils.getString(R.string.ipc_setting_sens_low));
                break;
            default:
                sb.append(ResourceUtils.getString(R.string.ipc_setting_sens_middle));
                break;
        }
       // -1: only the sensitivity is shown; 0: no action is triggered
       switch (flags){
           case-1:
               sensItem.getContentTextView().setText(sb.toString());
               return;
           case 0:
               sb.append(",").append(ResourceUtils.getString(R.string.ipc_setting_detectsens_act_none));
               sensItem.getContentTextView().setText(sb.toString());
               return;
       }
        // Any other flags value, for example 1, lists the actions. photos == 1 adds a fixed photo
        // label, and seconds of 5, 10 or 15 add the matching fixed recording label; each part
        // starts with a comma.
        StringBuilder actions = new StringBuilder();
        if(1==photos){
            actions.append(",").append("\u62cd\u7167");
        }
        switch (seconds){
            case 5:
                actions.append(",").append("\u5f55\u50cf5\u79d2");
                break;
            case 10:
                actions.append(",").append("\u5f55\u50cf10\u79d2");
                break;
            case 15:
                actions.append(",").append("\u5f55\u50cf15\u79d2");
                break;
        }
        // If neither part applied, for example photos 0 and seconds 20, the none-action text is
        // appended instead, so this branch never ends with the sensitivity alone.
        if(StringUtils.isEmpty(actions.toString())){
            actions.append(",").append(ResourceUtils.getString(R.string.ipc_setting_detectsens_act_none));
        }
        // Example: sens 8, flags 1, photos 1 and seconds 10 give the high label, then a comma and
        // the photo label, then a comma and the 10-second recording label.
        sb.append(actions.toString());
        sensItem.getContentTextView().setText(sb.toString());
    }

    @Override
    public void showOffline() {
        Toast.makeText(getContext(), R.string.device_offline, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void setNightViewState(int enable, boolean enabled, boolean alpha, boolean synVisible) {

        // Values 0, 1 and 2 pick the auto, continuous and off texts; other values keep the old
        // text. The arrow, clickability, dimming and sync icon below are applied in every case.
        switch (enable){
            case 0:
                nightViewItem.getContentTextView().setText(R.string.auto_night_view);
                break;
            case 1:
                nightViewItem.getContentTextView().setText(R.string.continue_night_view);
                break;
            case 2:
                nightViewItem.getContentTextView().setText(R.string.close_night_view);
                break;
        }

        nightViewItem.setItemArrow(enabled);
        nightViewItem.setClickable(enabled);
        nightViewItem.setItemEnabledWithAlpha(enabled, alpha);
        nightViewItem.setSynVisible(synVisible);

    }

    @Override
    public void showNoPermission() {
        Toast.makeText(getContext(), R.string.device_no_permission, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void setRecordAvailable(boolean available) {
        // Same pattern as setSwitchEnabled, but on the record row: true starts its loading state
        // and false stops it.
        if (available) {
            this.recordItem.startLoading();
        } else {
            this.recordItem.stopLoading();
        }
    }

    @Override
    public void showMessage(String msg) {
        // Forwarded to the host, which must be a BaseActivity. Nothing happens when getActivity returns
        // null.
        BaseActivity baseActivity = (BaseActivity) getActivity();
        if (baseActivity != null) {
            baseActivity.showMessage(msg);
        }
    }

    @Override
    public void showLoading(String msg) {
        // Same null-checked forwarding to the host BaseActivity as showMessage.
        BaseActivity baseActivity = (BaseActivity) getActivity();
        if (baseActivity != null) {
            baseActivity.showLoading(msg);
        }
    }

    @Override
    public void dismissDialog() {
        BaseActivity baseActivity = (BaseActivity) getActivity();
        if (baseActivity != null) {
            // Closes the dialog opened by showLoading through the host activity.
            baseActivity.dismissLoading();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_ipc_setting_base_set, container, false);
    }

    @Override
    public void onResume() {
        // This step loads settings. presenter.start runs from onActivityCreated instead, so the two are triggered
        // at different points.
        super.onResume();
        // Every call into presenter in this class is behind a null check, so without a presenter a
        // resume does nothing.
        if (null != presenter) {
            presenter.loadSettings();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (null != presenter) {
            presenter.start();
        }
    }

    @Override
    public void onClick(View v) {
        if (null != presenter) {
            // Each row id maps to one presenter call; any id not listed here is ignored.
            switch (v.getId()) {
                case R.id.siv_monitor_detection_sens:
                    presenter.onSensClick();
                    break;
                case R.id.siv_guiding_lights:
                    presenter.onLightClick();
                    break;
                case R.id.siv_night_view:
                    presenter.onNightViewClick();
                    break;
            }
        }

    }

    private void initListener() {
        // The two toggles get listeners on their inner switch button instead of going through
        // onClick, so their taps reach the presenter directly.
        switchItem.getSwitchToggleButton().setOnClickListener(new SettingItemView.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != presenter) {
                    presenter.onSwitchIpcClick();
                }
            }
        });

        recordItem.getSwitchToggleButton().setOnClickListener(new SettingItemView.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != presenter) {
                    presenter.onRecordClick();
                }
            }
        });
    }

    @Override
    protected void initView(View view) {
        // Returns before any findViewById when hasPresenter found no camera, so every row field
        // stays null.
        if (null == ipc) {
            return;
        }
        switchItem = view.findViewById(R.id.siv_setting_switch_ipc);
        recordItem = view.findViewById(R.id.siv_continue_record);
        SettingItemView playNetwork = view.findViewById(R.id.siv_play_network);
        lightItem = view.findViewById(R.id.siv_guiding_lights);
        nightViewItem = view.findViewById(R.id.siv_night_view);
        sensItem = view.findViewById(R.id.siv_monitor_detection_sens);

        // Only the light, night-view and sensitivity rows use the fragment as their listener,
        // matching the ids handled in onClick.
        lightItem.setOnClickListener(this);
        nightViewItem.setOnClickListener(this);
        sensItem.setOnClickListener(this);
        initListener();
    }

    @Override
    protected boolean hasPresenter() {
        // Looks the device_id argument up in DeviceCenter. A missing bundle, an empty id, an
        // unknown id or a non-BaseIPC device leaves ipc null and returns false.
        Bundle bundle = getArguments();
        if (null != bundle) {
            String devId = bundle.getString("device_id");
            if (!TextUtils.isEmpty(devId)) {
                DeviceBase dev = DeviceCenter.getInstance().getDevice(devId);
                if (null != dev && dev instanceof BaseIPC) {
                    ipc = (BaseIPC) dev;
                }
            }
        }
        return ipc != null;
    }

    @Override
    protected SetPresenter createPresenter() {
        // Builds the presenter over the camera that hasPresenter stored in ipc.
        return new IpcSettingPresenter(this, new IpcSettingState(ipc));
    }
    @Override
	public void showMemoryCardError() {
		// Uses ToastUtil for a short toast, while the other messages in this class call Toast
		// directly.
		ToastUtil.showShort(getContext(),R.string.ipc_setting_memory_card_unavailable_to_continue_record_hint);
	}
}
