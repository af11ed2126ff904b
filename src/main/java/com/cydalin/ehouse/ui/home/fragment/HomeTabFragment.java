/*
 * Hosts the home tab: it inflates the home layout, looks up its section containers, and once the
 * activity is created adds a OneKeyCtrlFragment into onekey_fragment_layout. It uses the
 * activity's FragmentManager, and shows the fragment instead if this instance already created it.
 * refreshDevLog passes a refresh on to an ActionsFragment when one is held, and otherwise logs an
 * error.
 */
package com.cydalin.ehouse.ui.home.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.cydalin.common.util.LogUtils;
import com.cydalin.spotmau.R;

public class HomeTabFragment extends Fragment {
    private final String TAG = "HomeTabFragment";

    /**
     * This view is static, so it is shared by fragment instances until onDestroyView clears it.
     */
    private static View view; //保存父窗口

    private RelativeLayout mTopLayout;
    private LinearLayout mEnvLayout;
    private LinearLayout mOnekeyLayout;
    private LinearLayout mDevLayout;
    private LinearLayout mIpcLayout;

    private Activity mActivity;
    private OneKeyCtrlFragment mOneKeyCtrlFragment;
    private ActionsFragment mActionsFragment;
    private FragmentManager mFragmentManager = null;

    public HomeTabFragment() {
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A View can have only one parent, so the view from an earlier instance is detached before
        // the field is pointed at a new inflation.
        if (view != null) {
            ViewGroup parent = (ViewGroup) view.getParent();
            if (parent != null) {
                parent.removeView(view);
            }
        }

        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.main_tab_fragment_home, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView(view);

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mActivity = getActivity();
        // Uses the activity-level FragmentManager, not a child manager, so the one-key fragment is
        // added through the activity.
        mFragmentManager = getActivity().getFragmentManager();
        showChildFragments();
    }

    public ActionsFragment getActionsFragment(){
        return mActionsFragment;
    }

    /**
     * Reloads the ActionsFragment's data when there is one; otherwise it only logs an error.
     */
    public void refreshDevLog() {
        if(mActionsFragment != null) {
            mActionsFragment.initData();
        }
        else {
            LogUtils.e(TAG, "action fragment is null");
        }
    }

    private void updateData() {
        if(mOneKeyCtrlFragment != null) {
            mOneKeyCtrlFragment.requestOnekeyData();
        }
        else {
            LogUtils.e(TAG, "onekey fragment is null");
        }
    }

    private void initView(View v) {
        mTopLayout = (RelativeLayout)v.findViewById(R.id.rl_top_layout);
        mEnvLayout = (LinearLayout)v.findViewById(R.id.ll_env);
        mDevLayout = (LinearLayout)v.findViewById(R.id.dev_fragment_layout);
        mIpcLayout = (LinearLayout)v.findViewById(R.id.ipc_fragment_layout);
    }

    private void showChildFragments() {
        FragmentTransaction transaction = mFragmentManager.beginTransaction();

        // The first call creates and adds the fragment; a later call on the same instance shows
        // the existing one. commit() schedules the transaction, it does not run it at once.
        if (mOneKeyCtrlFragment == null) {
            mOneKeyCtrlFragment = new OneKeyCtrlFragment();
            transaction.add(R.id.onekey_fragment_layout, mOneKeyCtrlFragment);
        } else {
            transaction.show(mOneKeyCtrlFragment);
        }

        transaction.commit();
    }



    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        LogUtils.d(TAG, "hidden:" + hidden);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing the field here means the next onCreateView has no old view to detach.
        view = null;
    }
}
