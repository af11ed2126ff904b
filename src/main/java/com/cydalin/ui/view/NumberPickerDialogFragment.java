/*
 * Base for bottom dialogs that let the user pick one string from a wheel picker. The subclass
 * supplies the list and the current value, and receives the chosen value when the finish button is
 * pressed. The list is loaded after the window is sized, with the current value preselected, and
 * either button closes the dialog.
 */
package com.cydalin.ui.view;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.cydalin.common.util.ListUtils;
import com.cydalin.spotmau.R;
import com.cydalin.ui.view.customcalendarview.CustomNumberPickerView;

import java.util.ArrayList;

/**
 * Describe: 从列表中选择一项的对话框基类
 */

public abstract class NumberPickerDialogFragment extends BaseAlertDialogFragment implements View.OnClickListener {

    protected String tag = getClass().getSimpleName();

    private CustomNumberPickerView.OnSelectListener selectListener;

    private CustomNumberPickerView picker;

    /**
     * 确定选择
     */
    private void onConfirm() {
        // The selected string goes first to the subclass, then to the listener if one is set.
        final String newItemData = picker.getSelectData();
        onSelected(newItemData);
        notifyListener(newItemData);
    }

    private void loadData() {
        ArrayList<String> dataList = getDataList();
        String currentData = getCurrentData();
        // An empty list leaves the picker without data.
        if (ListUtils.isEmpty(dataList)) {
            return;
        }

        // A current value not in the list selects index 0; TextUtils.equals also matches a null
        // value to a null entry.
        int index = indexOfValue(dataList, currentData);
        picker.setData(dataList, index);
    }

    /**
     * 通知监听者
     * @param newItemValue 选择后的值
     */
    private void notifyListener(String newItemValue) {
        if (selectListener != null) {
            selectListener.onSelect(newItemValue);
        }
    }

    /**
     * 查找value的位置
     * @param valueList 候选值列表
     * @param value 当前值
     * @return 当前值的位置
     */
    private int indexOfValue(ArrayList<String> valueList, String value) {
        for (int i = 0, n = valueList.size(); i < n; i++) {
            if (TextUtils.equals(value, valueList.get(i))) {
                return i;
            }
        }
        return 0;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after the base class has sized the window, by which time initViews has bound
        // picker.
        loadData();
    }

    @Override
    protected void initViews(View view) {

        picker = (CustomNumberPickerView) view.findViewById(R.id.item_list);
        TextView tvCancle = (TextView) view.findViewById(R.id.tv_settime_cancel);
        TextView tvFinish = (TextView) view.findViewById(R.id.tv_settime_finish);

        tvCancle.setOnClickListener(this);
        tvFinish.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch(view.getId()) {
            case R.id.tv_settime_cancel :
                break;
            case R.id.tv_settime_finish :
                onConfirm();
                break;
        }
        // Runs for both buttons, so cancel just closes without reporting a value.
        dismiss();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.mdb_select_item_dialog;
    }

    @Override
    protected double getWidthRatio() {
        return 1.0;
    }

    @Override
    protected double getHeightRatio() {
        // For example, a 2000-pixel screen gives (int)(906 + 0.5) = 906 pixels; the width ratio of
        // 1.0 fills the screen width.
        return 0.453;
    }

    @Override
    protected int getGravity() {
        return Gravity.BOTTOM;
    }

    protected abstract String getCurrentData();

    protected abstract ArrayList<String> getDataList();

    /**
     * 用户已选择
     * @param newItemValue 新选择的值
     */
    protected abstract void onSelected(String newItemValue);
}
