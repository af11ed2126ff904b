/*
 * Lists the lock's users in a pull-to-refresh ListView and routes taps to the header,
 * privilege-edit and add-user activities, then updates the list from their results. initView
 * builds the list, creates DoorPrivilegeListController, registers as the activity's UI callback
 * and, 200 ms later, switches the swipe layout into its refreshing state through message 104. The
 * refresh listener disables the items and calls presenter.refresh; setUserList fills the list and
 * ends the refresh. Before opening the header or edit page, the chosen entry is stored in the
 * DoorLockManager singleton, and onActivityResult clears it on every return. Request codes 1315,
 * 1316 and 1318 tell the returning pages apart.
 */
package com.cydalin.ui.smartdoor.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import app.base.BasePresenter;

import com.aspsine.swipetoloadlayout.OnRefreshListener;
import com.cydalin.common.util.ResourceUtils;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.coredev.hal.DeviceConnectState;
import com.cydalin.spotmau.dev.door.bean.DLockAdapterInfo;
import com.cydalin.spotmau.dev.smartdoor.DoorLockManager;
import com.cydalin.spotmau.dev.smartdoor.SmartDoorDevice;
import com.cydalin.spotmau.dev.lock.model.LockStatus;
import com.cydalin.ui.doorlock.privilege.add.DoorlockAddActivity;
import com.cydalin.ui.smartDoor.activity.SmDoorPrivilegeEditActivity;
import com.cydalin.ui.smartDoor.activity.SmartDoorHeaderActivity;
import com.cydalin.ui.adapter.DLockAdapter;
import com.cydalin.ui.callback.ObjectIntCallback;
import com.cydalin.ui.callback.ViewCallback;
import com.cydalin.ui.doorlock.privilege.DoorPrivilegeListController;
import com.cydalin.ui.view.swipetoload.CustomSwipeToLoadLayout;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 智能门锁用户列表详情页
 */
public class DoorUserListFragment extends SmartDoorBaseFragment implements ViewCallback {
    private DoorPrivilegeListController presenter;
    private CustomSwipeToLoadLayout swipeLayout;
    private DLockAdapter adapter;
    /**
     * Owned copy of the loaded users; setUserList clears and refills this same instance and hands
     * it to adapter.setItems, and delete results remove rows from it by index.
     */
    private ArrayList<DLockAdapterInfo> userList;
    /**
     * 20 opens the add-user page, 21 the header page for row 0, and 22 the edit page for
     * selectedIndex.
     */
    private int actionType;
    /**
     * Row of the last tap; the edit page is opened for it, and it is removed when the edit page
     * reports type 1.
     */
    private int selectedIndex;
    /**
     * Used as the activity's UI callback and to start activities, so results come back to this
     * fragment's onActivityResult.
     */
    private DoorUserListFragment self = this;

    /**
     * Create instances with newInstance; the system also needs this constructor to restore it.
     */
    @SuppressLint("ValidFragment")
    public DoorUserListFragment() {}

    public static DoorUserListFragment newInstance(String id) {
        DoorUserListFragment fragment = new DoorUserListFragment();
        Bundle bundle = new Bundle();
        bundle.putString("deviceId", id);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_doorlock_userlist;
    }

    @Override
    public BasePresenter getPresenter() {
        // Stays null until initView calls initPresenter.
        return presenter;
    }

    @Override
    public void initData() {
    }

    public void initPresenter() {
        presenter = new DoorPrivilegeListController(this, device);
    }

    private void initSwipeLayout(View view) {
        view.findViewById(R.id.ll_userlist_count).setVisibility(View.GONE);
        swipeLayout = (CustomSwipeToLoadLayout) view.findViewById(R.id.swipe_load_layout);
        // Touch is off until the first list arrives; setUserList turns it back on.
        swipeLayout.setTouchAble(false);
        ListView mSwipeTarget = (ListView) view.findViewById(R.id.swipe_target);

        // The adapter starts with no items; setUserList supplies them later.
        adapter = new DLockAdapter(null, activity);
        mSwipeTarget.setAdapter(adapter);
        adapter.setListener(new ObjectIntCallback() {
            @Override
            public void onResult(Object item, int position) {
                // Taps are ignored while swipeLayout is refreshing.
                if (swipeLayout.isRefreshing()) {
                    return;
                }
                selectedIndex = position;
                // For example, tapping position 3 sets selectedIndex 3 and actionType 22, while
                // position 0 always leads to the header page.
                actionType = (position == 0) ? 21 : 22;
                dispatchAction();
            }
        });

        mSwipeTarget.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {
            }

            @Override
            public void onScroll(AbsListView absListView, int i, int i1, int i2) {
            }
        });

        swipeLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Items stay disabled while refreshing and are re-enabled only when setUserList
                // receives a non-empty list.
                adapter.setItemsEnabled(false);
                adapter.notifyDataSetChanged();
                presenter.refresh();
            }
        });
    }

    @Override
    public void initView(View view) {
        SmartDoorDevice device = this.device;
        LockStatus status = (LockStatus) device.transformRealTimeStatus(device.getRealTimeStatus());
        initSwipeLayout(view);
        // The presenter is created before the delayed message 104 is sent, so it exists once the
        // refresh state is shown.
        initPresenter();
        activity.setUiCallback(self);
        handler.sendEmptyMessageDelayed(104, 200);
    }

    @Override
    public void onDeviceStateChanged(DeviceConnectState connectState) {

    }

    @Override
    public void onDeviceStatusChanged(LockStatus status) {

    }

    @Override
    public void onView(View view) {
        // The host activity forwards clicks through setUiCallback; only the title-bar right icon
        // is handled, and it opens the add-user page.
        if (view.getId() == R.id.iv_titlebar_right) {
            actionType = 20;
            dispatchAction();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results other than RESULT_OK skip the switch, but the shared adapter info is still
        // cleared below.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 1315:
                    adapter.notifyDataSetChanged();
                    break;
                case 1316:
                    if (null == data) {
                        break;
                    }
                    // Type 1 drops the row at selectedIndex locally without reloading; type 2 with
                    // mark true schedules a refresh after 500 ms, otherwise it only redraws.
                    int type = data.getIntExtra("doorlock_from_type", -1);
                    if (type == 1) {
                        userList.remove(selectedIndex);
                        adapter.notifyDataSetChanged();
                    } else if (type == 2) {
                        boolean mark = data.getBooleanExtra("mark", false);
                        if (mark) {
                            handler.sendEmptyMessageDelayed(104, 500);

                        } else {
                            adapter.notifyDataSetChanged();
                        }
                    }
                    break;
                case 1318:
                    // After the add-user page returns OK, the list is refreshed after 500 ms.
                    handler.sendEmptyMessageDelayed(104, 500);
                    break;
                default:
                    break;
            }
        }
        // Clears the entry stored by dispatchAction whatever the result, so the next page does not
        // see a stale selection.
        DoorLockManager.getInstance().setAdapterInfo(null);
    }

    private void dispatchAction() {
        switch (actionType) {
            case 20:
                openAddUserPage();
                break;
            case 21:
                // The selected entry travels through DoorLockManager; the intent itself carries
                // only deviceId.
                DoorLockManager.getInstance().setAdapterInfo(userList.get(0));
                openHeaderPage();
                break;
            case 22:
                DoorLockManager.getInstance().setAdapterInfo(userList.get(selectedIndex));
                openEditPrivilegePage();
                break;
            default:
                break;
        }
    }

    private void openAddUserPage() {
        // Keys are temp_id as a string when it is positive (for example 7 gives "7"), otherwise
        // temp_phone when non-empty; entries without temp, or with neither key, are skipped, and a
        // repeated key overwrites the earlier value.
        HashMap tempMap = new HashMap<>();
        HashMap lockIdMap = new HashMap<>();
        // A null userList gives an empty loop, so both maps are sent empty.
        for (DLockAdapterInfo adapterInfo : userList != null ? userList : new ArrayList<DLockAdapterInfo>()) {
            if (!adapterInfo.temp.hasTemp()) {
                continue;
            }

            if (adapterInfo.temp.temp_id > 0) {
                tempMap.put(adapterInfo.temp.temp_id + "", adapterInfo.temp.temp_status);
                if (adapterInfo.base.hasLockId()) {
                    lockIdMap.put(adapterInfo.temp.temp_id + "", adapterInfo.base.lock_id);
                }
            } else if (!TextUtils.isEmpty(adapterInfo.temp.temp_phone)) {
                tempMap.put(adapterInfo.temp.temp_phone, adapterInfo.temp.temp_status);
                if (adapterInfo.base.hasLockId()) {
                    lockIdMap.put(adapterInfo.temp.temp_phone, adapterInfo.base.lock_id);
                }
            }
        }
        Intent intent = new Intent(activity, DoorlockAddActivity.class);
        intent.putExtra("deviceId", device.id);
        intent.putExtra("temp_map", tempMap);
        intent.putExtra("lock_id_map", lockIdMap);
        self.startActivityForResult(intent, 1318);
    }

    private void openHeaderPage() {
        Intent intent = new Intent(activity, SmartDoorHeaderActivity.class);
        intent.putExtra("deviceId", device.id);
        self.startActivityForResult(intent, 1315);
    }

    private void openEditPrivilegePage() {
        Intent intent = new Intent(activity, SmDoorPrivilegeEditActivity.class);
        intent.putExtra("deviceId", device.id);
        self.startActivityForResult(intent, 1316);
    }

    @Override
    public void onDestroyView() {
        // Cancels a pending refresh message so the handler does not touch swipeLayout after the
        // view is gone.
        handler.removeMessages(104);
        super.onDestroyView();
    }

    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 104) {
                swipeLayout.setRefreshing(true);
            }
        }
    };

    /**
     * Every call ends the refresh and enables touch; a null or empty list only shows the
     * doorlock_timeout message and keeps the previous rows, with items still disabled if a pull
     * started the refresh.
     */
    public void setUserList(ArrayList<DLockAdapterInfo> userList) {
        swipeLayout.setTouchAble(true);
        swipeLayout.setRefreshing(false);
        if (userList == null || userList.isEmpty()) {
            activity.showMessage(ResourceUtils.getString(R.string.doorlock_timeout));
            return;
        }
        if (this.userList == null) {
            this.userList = new ArrayList<>(userList.size());
        }

        this.userList.clear();
        this.userList.addAll(userList);
        adapter.setItemsEnabled(true);
        adapter.setItems(this.userList);
    }
}
