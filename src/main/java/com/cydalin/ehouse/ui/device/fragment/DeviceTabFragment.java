/*
 * Hosts the device tab: a title bar whose add button opens device scanning only for the family's
 * header user, and a two-button radio group that switches between a control list and a monitor
 * list, each a DeviceListFragment placed in device_list_content. A list is created and tagged the
 * first time it is selected; later selections hide every existing list and show the chosen one, so
 * each instance keeps its state. onActivityCreated looks up lists restored with the activity by
 * tag and then checks the control button, which the radio listener turns into showing the control
 * list.
 */
package com.cydalin.ehouse.ui.device.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.cydalin.business.family.utils.FamilyUtils;
import com.cydalin.common.util.LogUtils;
import com.cydalin.common.util.ResourceUtils;
import com.cydalin.common.view.CustomTitlebar;
import com.cydalin.ehouse.ui.device.activity.ScanDeviceActivity;
import com.cydalin.spotmau.R;

public class DeviceTabFragment extends Fragment {


    private CustomTitlebar mTitleBarView;  // 标题栏

    private Activity mActivity;
    /**
     * These tags name the two lists in the activity's FragmentManager, both when they are added
     * and when restored ones are looked up.
     */
    public static final String TAG_DEV_TYPE_MONITOR = "dev_monitor";
    public static final String TAG_DEV_TYPE_CTRL = "dev_ctrl";

    /**
     * Each value is passed to DeviceListFragment, which lists a device only when its product
     * layer's second-to-last entry parses to that number.
     */
    public final static int TYPE_DEV_CTRL = 4;
    public final static int TYPE_DEV_MONITOR = 3;


    private RadioGroup mRadioGroup;
    private RadioButton mDevCtrlBtn;
    private RadioButton mDevMonitorBtn;
    private FragmentManager mFragmentManager;
    private Fragment mDevCtrlListFragment;
    private Fragment mDevMonitorFragment;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.main_tab_fragment_device, container, false);
        return view;
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView(view);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mActivity = getActivity();
        // Uses the activity's FragmentManager, so the lists live in the activity beside this
        // fragment and are found there by tag.
        mFragmentManager = getActivity().getFragmentManager();
        // Lists that the system restored with the activity are found by their tags, so none is
        // added a second time.
        mDevCtrlListFragment = mFragmentManager.findFragmentByTag(TAG_DEV_TYPE_CTRL);
        mDevMonitorFragment = mFragmentManager.findFragmentByTag(TAG_DEV_TYPE_MONITOR);
        // Checking happens here rather than in initView because the radio listener needs
        // mFragmentManager, which is set only a few lines above.
        mDevCtrlBtn.setChecked(true);
    }

    private void initView(View rootView) {

        mTitleBarView = (CustomTitlebar) rootView.findViewById(R.id.tbv_dev_ls_titlebarview);
        mTitleBarView.initViewNoRightTxt("设备",
                -1, R.drawable.btn_title_icon_add_selector);
        mTitleBarView.setButtonOnClickCallback(new CustomTitlebar.ButtonCallback() {
            @Override
            public void OnClickResultCallback(CustomTitlebar.ButtonType buttonType, View v) {
                switch (buttonType) {
                    // The left image button closes the host activity.
                    case LeftimgBtn:
                        mActivity.finish();
                        break;
                    case RightimgBtn:
                        // Only the family's header user may add devices; anyone else gets a denial
                        // toast.
                        if(FamilyUtils.isCurrenUsrHeader()){
                            startActivity(new Intent(getActivity(),
                                    ScanDeviceActivity.class));
                        }else {
                            Toast.makeText(mActivity,R.string.add_device_deny_tip,Toast.LENGTH_SHORT).show();
                        }
                        break;
                    default:
                        break;
                }
            }
        });

        mRadioGroup = (RadioGroup) rootView.findViewById(R.id.dev_type_radioGroup);
        // The listener reads the two buttons, which are found only below; this works because it
        // first runs from onActivityCreated, after initView has finished.
        mRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                Drawable drawable = getResources().getDrawable(R.drawable.tab_green_line);
                Drawable drawableEmpty = getResources().getDrawable(R.drawable.transparent);
                // setCompoundDrawables draws with the drawable's own bounds, so the green
                // underline needs bounds set first; the selected button gets green text and this
                // underline, the other gets gray text and the transparent drawable.
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                if (checkedId == R.id.rd_type_dev_ctrl) {
                    setDevTypeSelection(TYPE_DEV_CTRL);
                    mDevCtrlBtn.setTextColor(ResourceUtils.getResourcesColor(R.color.text_green_nomal));
                    mDevMonitorBtn.setTextColor(ResourceUtils.getResourcesColor(R.color.text_gray_color));

                    mDevCtrlBtn.setCompoundDrawables(null, null, null, drawable);
                    mDevMonitorBtn.setCompoundDrawables(null, null, null, drawableEmpty);
                } else if (checkedId == R.id.rd_type_dev_monitor) {
                    setDevTypeSelection(TYPE_DEV_MONITOR);
                    mDevMonitorBtn.setTextColor(ResourceUtils.getResourcesColor(R.color.text_green_nomal));
                    mDevCtrlBtn.setTextColor(ResourceUtils.getResourcesColor(R.color.text_gray_color));
                    mDevMonitorBtn.setCompoundDrawables(null, null, null, drawable);
                    mDevCtrlBtn.setCompoundDrawables(null, null, null, drawableEmpty);
                }
            }
        });
        mDevCtrlBtn = (RadioButton) rootView.findViewById(R.id.rd_type_dev_ctrl);
        mDevMonitorBtn = (RadioButton) rootView.findViewById(R.id.rd_type_dev_monitor);


    }

    //---------------------- FragmentManager 相关
    private void setDevTypeSelection(int type) {

        FragmentTransaction transaction = mFragmentManager.beginTransaction();
        // Hiding every existing list first leaves only the selected one visible after the commit.
        hiddenFrament(transaction);

        switch (type) {
            case TYPE_DEV_CTRL:  // 设备控制
                LogUtils.d("DeviceTabFragment","TYPE_DEV_CTRL");
                // The first selection creates the list and adds it with its tag; later selections,
                // or one restored with the activity, are only shown.
                if (mDevCtrlListFragment == null) {
                    mDevCtrlListFragment = new DeviceListFragment(TYPE_DEV_CTRL);
                    transaction.add(R.id.device_list_content, mDevCtrlListFragment, TAG_DEV_TYPE_CTRL);
                } else {
                    transaction.show(mDevCtrlListFragment);
                }
                break;
            case TYPE_DEV_MONITOR:  // 设备监控
                LogUtils.d("DeviceTabFragment", "TYPE_DEV_MONITOR");
                if (mDevMonitorFragment == null) {
                    mDevMonitorFragment = new DeviceListFragment(TYPE_DEV_MONITOR);
                    transaction.add(R.id.device_list_content, mDevMonitorFragment, TAG_DEV_TYPE_MONITOR);
                } else {
                    transaction.show(mDevMonitorFragment);
                }
                break;
            default:
                break;
        }
        transaction.commit();
    }

    /**
     * 将所有的Fragment都置为隐藏状态。
     *
     * @param transaction
     *            用于对Fragment执行操作的事务
     */
    private void hiddenFrament(FragmentTransaction transaction) {
        // Either list may still be null, because it exists only after its first selection or a
        // restore.
        if (mDevCtrlListFragment != null) {
            transaction.hide(mDevCtrlListFragment);
        }
        if (mDevMonitorFragment != null) {
            transaction.hide(mDevMonitorFragment);
        }
    }

}
