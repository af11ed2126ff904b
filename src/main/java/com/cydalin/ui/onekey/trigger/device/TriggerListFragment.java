/*
 * Shows the trigger options for one IntelligentBean in an ExpandableListView whose groups always
 * stay expanded. newInstance stores the bean in the arguments under "intelligent_bean". After the
 * view is inflated, initView reads the bean back and hands it to OneKeyOperationAdapter, and each
 * child click toggles that child in the adapter. When DeviceCenter resolves the bean's dev_id to a
 * DoorLockV4, an extra footer view is added below the list.
 */
package com.cydalin.ui.onekey.trigger.device;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import app.base.BaseFragment;
import app.base.BasePresenter;

import com.cydalin.spotmau.R;
import com.cydalin.spotmau.coredev.devmgr.DeviceCenter;
import com.cydalin.spotmau.dev.door.DoorLockV4;
import com.cydalin.spotmau.scene.bean.IntelligentBean;

public class TriggerListFragment extends BaseFragment {
    private OneKeyOperationAdapter adapter;
    private IntelligentBean intelligentBean;

    /**
     * Runs only from onViewCreated, because it looks up the list inside the inflated
     * fragment_trigger_public layout. The bean comes only from the arguments set by newInstance,
     * and the door-lock check below reads intelligentBean.dev_id, so the fragment needs those
     * arguments.
     */
    private void initView(View view) {
        if (getArguments() != null)
            intelligentBean = (IntelligentBean) getArguments().getSerializable("intelligent_bean");
        ExpandableListView elvOnekeyAddtriggerlist = (ExpandableListView) view.findViewById(R.id.elv_onekey_addtriggerlist);
        adapter = new OneKeyOperationAdapter(view.getContext(), elvOnekeyAddtriggerlist, intelligentBean);
        elvOnekeyAddtriggerlist.setAdapter(adapter);
        adapter.expandAll();
        // Returning true consumes group clicks, so groups opened by expandAll can't collapse. The
        // group indicator is hidden below because groups never change state.
        elvOnekeyAddtriggerlist.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                return true;
            }
        });
        elvOnekeyAddtriggerlist.setGroupIndicator(null);
        // Returning false leaves the click unconsumed after the adapter has flipped that child's
        // selection.
        elvOnekeyAddtriggerlist.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                adapter.toggleChildStatus(groupPosition, childPosition);
                return false;
            }
        });
        // The device type decides whether the footer layout is shown; no other device type gets
        // it.
        if (DeviceCenter.getInstance().getDevice(intelligentBean.dev_id) instanceof DoorLockV4) {
            View foot = LayoutInflater.from(getActivity()).inflate(R.layout.view_scene_condition_foot, null);
            elvOnekeyAddtriggerlist.addFooterView(foot);
        }

    }


    public static TriggerListFragment newInstance(IntelligentBean intelligentBean) {
        Bundle args = new Bundle();
        args.putSerializable("intelligent_bean", intelligentBean);
        TriggerListFragment fragment = new TriggerListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_trigger_public, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView(view);
    }

    @Override
    public BasePresenter getPresenter() {
        return null;
    }
}
