/*
 * Base for the bottom-sheet pickers that change one IPC setting. loadArguments resolves the
 * "deviceId" argument to an MdbIpcDevice in ipc, and onAttach stores the host activity for loading
 * hints and toasts. initViews fills the picker with getItemLabels and preselects getCurrentIndex.
 * Finish sends the chosen index to applySelection and dismisses at once, while the device reply
 * arrives later through the subclass callback.
 */
package com.cydalin.ui.mdb.dialog;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.cydalin.common.log.SpLogger;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.coredev.devmgr.DeviceCenter;
import com.cydalin.spotmau.coredev.hal.DeviceBase;
import com.cydalin.spotmau.dev.ipc.BaseIPC;
import com.cydalin.spotmau.dev.ipc.device.MdbIpcDevice;
import com.cydalin.ui.BaseActivity;
import com.cydalin.ui.view.BaseAlertDialogFragment;
import com.cydalin.ui.view.customcalendarview.CustomNumberPickerView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 选择项对话框抽象类
 *
 */
public abstract class MdbBaseItemSelectDialog extends BaseAlertDialogFragment implements View.OnClickListener{
    /**
     * The type argument says which setting the result is for; each subclass passes its own fixed
     * number. The success flag comes from HttpStatusChecker.
     */
    public interface SelectCallback{
        public void onResult(int type,boolean success);
    }

    private CustomNumberPickerView picker;
    private TextView cancelButton;
    private TextView finishButton;

    /**
     * -1 means the user has not moved the picker since it opened.
     */
    private int selectedIndex = -1;
    private ArrayList<String> options;

    /**
     * Set from getActivity in onAttach. Subclass callbacks still use it after dismiss to hide the
     * loading hint and show toasts.
     */
    public BaseActivity loadingHost;
    /**
     * Stays null when the argument is missing or names a device that is not an MdbIpcDevice; the
     * subclass getters and setters all call it without a check.
     */
    protected MdbIpcDevice ipc;
    protected SelectCallback callback;

    /**
     *  加载字符串数组
     * @return
     */
    public abstract String[] getItemLabels();

    /**
     * 应用设置
     * @param index
     */
    public abstract void applySelection(int index);

    /**
     * 获取当前设置对应的选项下标
     * 确定选择器的默认位置
     * @return
     */
    public abstract int getCurrentIndex();


    @Override
    protected int getLayoutId() {
        return R.layout.mdb_select_item_dialog;
    }

    @Override
    protected double getWidthRatio() {
        return 1;
    }

    @Override
    protected double getHeightRatio() {
        return 0.4530;
    }

    @Override
    protected int getGravity() {
        return Gravity.BOTTOM;
    }

    /**
     * Only status 200 counts as success here; other codes, including other success codes, show the
     * failure toast.
     */
    protected void showResultToast(int code){
        if(200 == code){
            Toast.makeText(loadingHost,R.string.zone_setting_suc,Toast.LENGTH_SHORT).show();
        }else{
            Toast.makeText(loadingHost,R.string.zone_setting_fail,Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * Keeps a copy of the labels in options so the select listener can turn the chosen text back
     * into an index.
     */
    private void populatePicker() {
        List<String> items = Arrays.asList(getItemLabels());
        options = new ArrayList<>(items);
        picker.setData(options, getCurrentIndex());
    }

    private void bindViews(View view) {
        cancelButton = view.findViewById(R.id.tv_settime_cancel);
        finishButton = view.findViewById(R.id.tv_settime_finish);
        cancelButton.setOnClickListener(this);
        finishButton.setOnClickListener(this);
        picker = view.findViewById(R.id.item_list);
        picker.setOnSelectListener(new CustomNumberPickerView.OnSelectListener() {
            @Override
            public void onSelect(String text) {
                // indexOf returns the first match, so with duplicate labels the earlier index is
                // used. Text that is not in the list gives -1, which Finish treats as "unchanged".
                selectedIndex = options.indexOf(text);
            }
        });
    }

    /**
     * 初始化控件
     * @param view
     */
    @Override
    protected void initViews(View view) {
        bindViews(view);
        populatePicker(); // 默认选中 getCurrentIndex() 对应的项
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tv_settime_cancel:
                dismiss();
                break;
            case R.id.tv_settime_finish:
                // With no selection, the current setting is sent again instead of being skipped.
                if(selectedIndex == -1) {
                    applySelection(getCurrentIndex());
                }else{
                    applySelection(selectedIndex);
                }
                dismiss();
                break;
            default:
                break;
        }
    }

    @Override
    protected void loadArguments() {
        setCancelable(true);

        Bundle data = getArguments();
        if (data != null) {
            String deviceId = data.getString("deviceId");
            if (!TextUtils.isEmpty(deviceId)) {
                DeviceBase device = DeviceCenter.getInstance().getDevice(deviceId);
                SpLogger.logDebug("MdbBaseItemSelectDialog","device:"+device);
                if (device instanceof MdbIpcDevice) {
                    ipc = (MdbIpcDevice) device;
                }
            }
        }
    }

    /**
     * Returns the same ipc object typed as BaseIPC; subclasses call it to reach that device.
     */
    public BaseIPC resetFragmentFlags(){
        return ipc;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        loadingHost = (BaseActivity) getActivity();
    }


    /**
     * Both overloads set the same field, so loadingHost is set whichever one the framework calls.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        loadingHost = (BaseActivity) getActivity();
    }

    public void setCallback(SelectCallback callback) {
        this.callback = callback;
    }

}
