/*
 * Shows the unlock methods (password list and fingerprint list) of one lock user in a vertical
 * RecyclerView, using the DLockAdapterInfo passed in through newInstance. The base class calls
 * initData from onCreate, and it reads that argument back; if the argument is missing, the
 * fragment queues its own removal. initView later builds the list only when the data is present,
 * and hides the title when there are no methods to show. Device status and connection callbacks
 * are ignored here.
 */
package com.cydalin.ui.smartdoor.fragment;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.base.BasePresenter;

import com.cydalin.common.log.SpLogger;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.coredev.hal.DeviceConnectState;
import com.cydalin.spotmau.dev.door.bean.DLockAdapterInfo;
import com.cydalin.spotmau.dev.lock.model.LockStatus;
import com.cydalin.ui.adapter.OpenMethodAdapter;
import com.cydalin.ui.doorlock.privilege.DoorPrivilegeDummyController;

public class DoorOpenMethodFragment extends SmartDoorBaseFragment {

    private RecyclerView recyclerView;
    private OpenMethodAdapter adapter;
    private DoorPrivilegeDummyController presenter;
    private DLockAdapterInfo adapterInfo;

    /**
     * The Parcelable is stored under "doorlock_cur_user_info", the same key initData reads, so the
     * two strings must stay equal.
     */
    public static DoorOpenMethodFragment newInstance(DLockAdapterInfo info) {
        DoorOpenMethodFragment fragment = new DoorOpenMethodFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("doorlock_cur_user_info", info);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public BasePresenter getPresenter() {
        // The controller is built on the first request and then reused, so every caller gets the
        // same instance bound to the base class's device.
        if (presenter == null) {
            presenter = new DoorPrivilegeDummyController(this, device);
        }
        return presenter;
    }


    @Override
    public void initData() {
        Bundle args = getArguments();
        if (args != null) {
            adapterInfo = args.getParcelable("doorlock_cur_user_info");
        }

        // 如果智能门锁数据为空，则直接关闭该Fragment
        if (adapterInfo == null) {
            SpLogger.logError("SmDoorOpenMethodFragment", "DoorlockOpenMethodFragment info null err !!! ");
            // The removal is committed asynchronously and allows state loss, so it cannot throw
            // after the host has saved state, but the view may still be created afterwards.
            FragmentTransaction fragmentManager = getFragmentManager().beginTransaction();
            fragmentManager.remove(this);
            fragmentManager.commitAllowingStateLoss();
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_smdoor_openmethod;
    }

    @Override
    public void initView(View view) {
        // This guard pairs with the removal in initData: without data there is nothing to bind,
        // and dereferencing adapterInfo would fail.
        if (adapterInfo == null) {
            return;
        }
        recyclerView = view.findViewById(R.id.rv_smlock_open_list);
        LinearLayoutManager layoutManager = new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false);
        // The adapter gets the user's base enable flag together with the password and fingerprint
        // lists straight from adapterInfo.
        adapter = new OpenMethodAdapter(adapterInfo.base.enable, adapterInfo.unlockMethod.pwdList, adapterInfo.unlockMethod.fpList);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        // Nested scrolling and focus are turned off on the list.
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setFocusable(false);

        View title = view.findViewById(R.id.tv_smlock_open_title);

        // The title is shown only when unlockMethod reports at least one method.
        if (adapterInfo.unlockMethod.isEmpty()) {
            title.setVisibility(View.GONE);
        } else {
            title.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onDeviceStatusChanged(LockStatus status) {

    }

    @Override
    public void onDeviceStateChanged(DeviceConnectState connectState) {

    }
}
