/*
 * Fragment that hosts the lock user list and wires the swipe layout, adapter and presenter
 * together. Row taps and the title-bar add button are ignored while a refresh runs. Otherwise they
 * go to the presenter with request codes 1315 for the head row, 1316 for other rows and 1318 for
 * adding a user. The presenter pushes results back through setLoading and showUsers.
 * onActivityResult routes each code's result and then clears the selected user.
 */
package com.cydalin.ui.doorlock.privilege2;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.aspsine.swipetoloadlayout.OnRefreshListener;
import com.cydalin.common.ActivityCallback;
import com.cydalin.common.util.ResourceUtils;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.dev.door.bean.DLockAdapterInfo;
import com.cydalin.ui.doorlock.interfaces.ValueCallback2;
import com.cydalin.ui.base.PresenterFragment;
import com.cydalin.ui.view.swipetoload.CustomSwipeToLoadLayout;

import java.util.ArrayList;

public class UserListFragment extends PresenterFragment<UserListPresenter> implements ActivityCallback, PrivilegeListState
{
    private CustomSwipeToLoadLayout swipeLayout;

    private UserListAdapter adapter;

    /**
     * The device id travels in the fragment arguments, so it is available again when initViews
     * reads it.
     */
    public static UserListFragment newInstance(String deviceId) {
        UserListFragment fragment = new UserListFragment();

        Bundle args = new Bundle();
        args.putString("deviceId", deviceId);
        fragment.setArguments(args);
        return fragment;
    }

    private void initViews(View rootView) {
        rootView.findViewById(R.id.tv_userlist_hint).setVisibility(View.GONE);
        rootView.findViewById(R.id.ll_userlist_count).setVisibility(View.GONE);
        rootView.findViewById(R.id.view_userlist_top_line).setVisibility(View.VISIBLE);

        // Touch stays disabled until the first load ends, when setLoading(false) enables it.
        swipeLayout = (CustomSwipeToLoadLayout) rootView.findViewById(R.id.swipe_load_layout);

        //锁定
        swipeLayout.setTouchAble(false);
        //ListView列表
        ListView listView = (ListView) rootView.findViewById(R.id.swipe_target);
        // The adapter starts with no items; showUsers fills it once the presenter delivers data.
        adapter = new UserListAdapter(null, activity, getArguments().getString("deviceId"));
        listView.setAdapter(adapter);
        adapter.setListener(new ValueCallback2() {
            @Override
            public void onValue(Object value, final int position) {
                if (swipeLayout.isRefreshing()) {
                    return;
                }

                // Position 0 is treated as the head row and opens with code 1315. Other rows use
                // 1316, whose result onActivityResult passes to the presenter.
                presenter.startPrivilegeAction(position, position == 0 ? 1315 : 1316);
            }
        });

        //下拉刷新
        swipeLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Rows stay disabled during a refresh and are re-enabled only when showUsers
                // receives a non-empty list.
                adapter.setEnabled(false);
                presenter.refreshUsers();
            }
        });
    }

    @Override
    public void setLoading(boolean loading) {
        // Turning loading off also unlocks pull-to-refresh, but turning it on does not lock it
        // again.
        if (!loading) {
            swipeLayout.setTouchAble(true);
        }

        swipeLayout.setRefreshing(loading);
    }

    @Override
    public void initView(View view) {
        initViews(view);
        activity.setTitleBar(this);
    }

    @Override
    protected UserListPresenter createPresenter() {
        // Built from the hosting activity's intent, from which the presenter creates its model.
        return new UserListPresenterImpl(activity.getIntent(), this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_titlebar_right:
                if (swipeLayout.isRefreshing()) {
                    return;
                }

                presenter.addUser(1318);
                break;
        }
    }

    @Override
    public void showUsers(ArrayList<DLockAdapterInfo> users) {
        setLoading(false);
        // A null or empty result is reported as a timeout. The previous rows stay, and so does the
        // adapter's disabled state.
        if (users == null || users.isEmpty()) {
            activity.showMessage(ResourceUtils.getString(R.string.doorlock_timeout));
            return;
        }

        adapter.setEnabled(true);
        adapter.setItems(users);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // After adding a user the layout is set refreshing, after editing the result intent goes
        // to the presenter, and after the head page the rows are redrawn.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 1318:
                    swipeLayout.setRefreshing(true);
                    break;
                case 1316:
                    if (data != null) {
                        presenter.handleResult(data);
                    }
                    break;
                case 1315:
                    adapter.notifyDataSetChanged();
                    break;
            }
        }

        // This runs for every result, including cancellations, so the user stored in
        // DoorlockManager is cleared on every return.
        presenter.clearSelection();
    }

    @Override
    public app.base.BasePresenter getPresenter() {
        return null;
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_doorlock_userlist;
    }

    @Override
    public void initData() {

    }
}
