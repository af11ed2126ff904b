/*
 * Shows the user list of one door lock with pull-to-refresh and passes user actions to the
 * presenter, which runs its checks and opens the next screen. Row taps, popup menu items and the
 * title bar's right button each become one presenter call carrying request code 3101, 3102 or
 * 3103. Results from those screens come back through onActivityResult and are dispatched by the
 * same codes. The presenter answers through setLoading and showUserList. The row picked for
 * deletion is kept in selectedIndex so a 3101 result can resume deleting it.
 */
package com.cydalin.ui.doorlock.userlist;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.aspsine.swipetoloadlayout.OnRefreshListener;
import com.cydalin.common.ActivityCallback;
import com.cydalin.common.log.SpLogger;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.dev.door.bean.DLockAdapterInfo;
import com.cydalin.ui.doorlock.interfaces.OnPopwindowClickListener;
import com.cydalin.ui.doorlock.interfaces.ValueCallback2;
import com.cydalin.ui.base.PresenterFragment;
import com.cydalin.ui.view.swipetoload.CustomSwipeToLoadLayout;

import app.base.BasePresenter;

import java.util.ArrayList;

public class DoorLockUserListFragment extends PresenterFragment<DoorLockUserListPresenter> implements ActivityCallback, OnPopwindowClickListener, DoorLockUserListView {

    private CustomSwipeToLoadLayout swipeLayout;
    private ListView listView;
    private TextView countText;
    private ProgressBar progressBar;
    private DoorlockUserListAdapter adapter;
    private View hintView;
    private String deviceId;
    /**
     * Row index remembered when delete is chosen from the popup, so a successful 3101 validation
     * result deletes that same row.
     */
    private int selectedIndex;

    /**
     * The id is stored under the "deviceId" key, which initData reads back.
     */
    public static DoorLockUserListFragment newInstance(String deviceId) {
        DoorLockUserListFragment f = new DoorLockUserListFragment();
        Bundle bdl = new Bundle();
        bdl.putString("deviceId", deviceId);
        f.setArguments(bdl);
        return f;
    }

    @Override
    public void initData() {
        if (getArguments() != null) {
            deviceId = getArguments().getString("deviceId");
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_doorlock_userlist;
    }

    /**
     * Only the false case re-enables pulling, so the swipe gesture stays off from initViews until
     * the first load finishes and stays on after that.
     */
    @Override
    public void setLoading(boolean loading) {
        if (!loading) {
            swipeLayout.setTouchAble(true);
        }
        swipeLayout.setRefreshing(loading);
    }

    @Override
    public BasePresenter getPresenter() {
        return null;
    }

    /**
     * The footer is added as non-selectable and hidden; showUserList makes it visible once the
     * first list arrives.
     */
    private void addHintFooter(View v) {
        hintView = View.inflate(activity, R.layout.view_dlock_list_hint, null);
        listView.addFooterView(hintView, null, false);
        hintView.setVisibility(View.GONE);
    }

    private void initViews(View v) {
        swipeLayout = (CustomSwipeToLoadLayout) v.findViewById(R.id.swipe_load_layout);
        swipeLayout.setTouchAble(false);
        listView = (ListView) v.findViewById(R.id.swipe_target);
        countText = (TextView) v.findViewById(R.id.tv_userlist_number);
        progressBar = (ProgressBar) v.findViewById(R.id.pb_userlist_capacity);
        // The adapter starts with no items and takes deviceId, so initData must have filled
        // deviceId before this runs.
        adapter = new DoorlockUserListAdapter(null, activity, deviceId);
        listView.setAdapter(adapter);
        adapter.setPopupListener(this);
        adapter.setClickListener(new ValueCallback2() {
            @Override
            public void onValue(Object o, int index) {
                // Taps are ignored while a refresh is running, so an edit never works on rows that
                // are about to be replaced.
                if (swipeLayout.isRefreshing()) {
                    return;
                }
                // Row 0 always holds the administrator (the model puts user id 1 first), so it
                // uses 3102 for the header screen; every other row uses 3103.
                presenter.editUser(index, index == 0 ? 3102 : 3103);
            }
        });
        swipeLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {
                presenter.refreshUsers();
            }
        });
    }

    @Override
    public void initView(View v) {
        initViews(v);
        addHintFooter(v);
        activity.setTitleBar(this);
    }

    @Override
    protected DoorLockUserListPresenter createPresenter() {
        // The presenter is built from the host activity's intent, which its model reads the lock
        // from.
        return new DoorLockUserListPresenterImpl(activity.getIntent(), this);
    }

    @Override
    public void onPopwindowClick(OnPopwindowClickListener.DoWhat doWhat, int position) {
        presenter.setCurrentUser(position);
        // For row 0, openSetPwd opens the default edit screen and ignores this code, so 0 has no
        // effect there.
        int reqInfo = position == 0 ? 0 : 3103;
        switch (doWhat) {
            case go2SetPwd:
                presenter.openSetPwd(position, reqInfo);
                break;
            case go2EditUser:
                int reqEdit = position == 0 ? 3102 : 3103;
                presenter.editUser(position, reqEdit);
                break;
            case go2DeletUser:
                // Kept for onActivityResult: if the presenter first opens the validation screen,
                // its 3101 result must know which row to delete.
                selectedIndex = position;
                presenter.confirmDeleteUser(position, 3101);
                break;
        }
    }

    @Override
    public void showUserList(ArrayList<DLockAdapterInfo> userList) {
        // The hint footer appears with the first list and stays visible from then on.
        if (! hintView.isShown()) {
            hintView.setVisibility(View.VISIBLE);
        }
        adapter.setEnabled(true);
        if (userList != null) {
            adapter.setItems(userList);
            // The bar takes the row count, and the label reads count over a fixed 100; for 7 users
            // the text is "7/100".
            progressBar.setProgress(userList.size());
            StringBuffer buffer = new StringBuffer();
            buffer.append(userList.size()).append("/").append(100);
            countText.setText(buffer);
        }
        // Loading stops even when the list is null, so a failed load still ends the refresh
        // spinner.
        setLoading(false);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_titlebar_right) {
            presenter.addUser(3103);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        SpLogger.logDebug("DlockUserListFragment", "setResult,requestCode == " + requestCode + ",resultCode == " + resultCode);
        // Only successful results act; a cancelled screen just falls through to clearing the
        // current user.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 3101:
                    // Validation passed, so deletion resumes for the remembered row with the same
                    // request code.
                    presenter.confirmDeleteUser(selectedIndex, 3101);
                    break;
                case 3102:
                    // The header edit screen returns no data here, so the rows are only redrawn
                    // from the adapter's current items.
                    adapter.notifyDataSetChanged();
                    break;
                case 3103:
                    // The presenter reads the add or delete type from the returned intent and
                    // updates its cached list.
                    presenter.handleIntent(data);
                    break;
            }
        }
        // Runs on every result, including cancelled ones, so the shared current-user slot never
        // outlives the screen that used it.
        presenter.setCurrentUser(-1);
    }
}
