/*
 * Lists the operations available for one device in an expandable list. The device id arrives in
 * the "device_id" extra, as sent by IntelligentEditActivity.openAddOperation. It is passed to
 * OneKeyOperationAdapter together with the list view itself. Group and child taps go to
 * GroupClickListener and ChildClickListener, and title taps to OperationTitleCallback.
 */
package com.cydalin.ehouse.ui.onekey.activity;

import android.annotation.SuppressLint;
import android.widget.ExpandableListView;

import com.cydalin.base.BaseActivity;
import app.base.BasePresenter;
import com.cydalin.common.view.CustomTitlebar;
import com.cydalin.ehouse.R;
import com.cydalin.ehouse.ui.onekey.adapter.OneKeyOperationAdapter;

/**
 * @brief 执行操作界面
 */
@SuppressLint("HandlerLeak")
public class OneKeyAddOperationActivity extends BaseActivity {

    private CustomTitlebar titleBar;

    OneKeyOperationAdapter operationAdapter;

    @Override
    public int getLayoutId() {
        return R.layout.activity_onekey_add_operation;
    }

    @Override
    public BasePresenter getPresenter() {
        return null;
    }

    @Override
    public void initData() {
        titleBar = (CustomTitlebar)findViewById(R.id.add_ops_header);

        ExpandableListView operationListView =
                (ExpandableListView)findViewById(R.id.add_ops_list);

        // getStringExtra yields null when "device_id" is missing, and the adapter then receives
        // null.
        operationAdapter = new OneKeyOperationAdapter(
                this, operationListView, getIntent().getStringExtra("device_id"));

        operationListView.setAdapter(operationAdapter);

        //刷新列表
        operationAdapter.refresh();

        // Group taps are handled by GroupClickListener instead of being left to the list alone.
        operationListView.setOnGroupClickListener(new GroupClickListener(this));

        // A null indicator hides the default expand and collapse arrow on group rows.
        operationListView.setGroupIndicator(null);

        operationListView.setOnChildClickListener(new ChildClickListener(this));
        titleBar.showBackAndRightText("选择一个操作", "完成");
        titleBar.setRightTxtColor(getResources().getColor(R.color.color_4d4d4d));
        titleBar.setButtonOnClickCallback(new OperationTitleCallback(this));
    }

    @Override
    public void initView() {

    }

}
