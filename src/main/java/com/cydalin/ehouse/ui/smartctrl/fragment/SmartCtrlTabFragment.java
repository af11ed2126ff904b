/*
 * Hosts two lists below a titled radio-button tab bar, OneKeyListFragment and SmartCtrlFragment,
 * both placed in R.id.smartctrl_list_content. Each child is created and added under a fixed tag
 * the first time its tab is selected, and after that it is only hidden and shown, so its state
 * survives tab switches. Selecting a tab resets both buttons to gray with no underline, hides each
 * existing child, then highlights the chosen button and shows or adds its list, all in one
 * transaction. When this fragment is hidden, both children stop editing; when it is shown, the
 * one-key list refreshes its network data.
 */
package com.cydalin.ehouse.ui.smartctrl.fragment;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.cydalin.base.BaseController;
import com.cydalin.base.BaseFragment;
import com.cydalin.common.util.LogUtils;
import com.cydalin.common.util.ResourceUtils;
import com.cydalin.common.view.CustomTitlebar;
import com.cydalin.spotmau.R;

/**
 * @Package 包名：com.cydalin.ehouse.ui.smartctrl.fragment
 * @ClassName 类名: SmartCtrlTabFragment.java
 * @Description 类描述: 智控标签页，切换一键与智能列表
 */
public class SmartCtrlTabFragment extends BaseFragment {

    private static final String TAG = "SmartCtrlTabFragment";
    private CustomTitlebar mTitlebar;
    private RadioGroup mGroup;
    private RadioButton mOneKey;
    private RadioButton mSmartCtrl;
    /**
     * These are the tab ids passed to setSmartTypeSelection; the tags below let the fragment
     * manager find the children again.
     */
    private static final int TYPE_ONEKEY = 0;
    private static final int TYPE_SMARTCTRL = 1;
    private static final String TAG_ONEKEY_LIST = "smartctrl_onekey_list";
    private static final String TAG_SMARTCTRL_LIST = "smartctrl_smart_list";
    private Drawable drawable;
    private Drawable drawableEmpty;
    private FragmentManager mFragmentManager;
    private OneKeyListFragment mOneKeyListFragment;
    private SmartCtrlFragment mSmartCtrlFragment;
    @Override
    public BaseController getUIMainController() {
        return null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The last two arguments ensure LayoutParams are inflated
        // properly.


        View rootView = inflater.inflate(
                R.layout.main_tab_fragment_smartctrl, container, false);



        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView(view);
    }
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Children are looked up and added in the activity's fragment manager, not as nested
        // fragments of this one.
        mFragmentManager = getActivity().getFragmentManager();
        // Children restored by the FragmentManager are reused instead of being added again.
        mOneKeyListFragment = (OneKeyListFragment) mFragmentManager.findFragmentByTag(TAG_ONEKEY_LIST);
        mSmartCtrlFragment = (SmartCtrlFragment) mFragmentManager.findFragmentByTag(TAG_SMARTCTRL_LIST);
        // When the check changes, the group listener fires and selects the first tab; this comes
        // after the tag lookup so that a restored child is shown rather than added a second time.
        mOneKey.setChecked(true);
    }

    private void initView(View v) {
        mTitlebar = (CustomTitlebar) v.findViewById(R.id.tb_smartctrl_titlebar);
        mTitlebar.initViewOnlyTitle("智控");
        mGroup = (RadioGroup) v.findViewById(R.id.smartctrl_type_radioGroup);
        mOneKey = (RadioButton) v.findViewById(R.id.rd_type_smartctrl_onekey);
        mSmartCtrl = (RadioButton) v.findViewById(R.id.rd_type_smartctrl_smart);
        mGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.rd_type_smartctrl_onekey:
                        setSmartTypeSelection(TYPE_ONEKEY);
                        break;
                    case R.id.rd_type_smartctrl_smart:
                        setSmartTypeSelection(TYPE_SMARTCTRL);
                        break;
                }
            }
        });
        drawable = getResources().getDrawable(R.drawable.tab_green_line);
        drawableEmpty = getResources().getDrawable(R.drawable.transparent);
        // setCompoundDrawables draws with the drawable's own bounds, so the underline gets its
        // minimum size here or it would not appear.
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());

    }

    private void setSmartTypeSelection(int type){
        LogUtils.d(TAG,"TYPE_ONEKEY");
        // Both tabs are reset and both children hidden first, so only the chosen tab ends up
        // highlighted and visible.
        setOrignalStatus();
        FragmentTransaction transaction = mFragmentManager.beginTransaction();
        hiddenFrament(transaction);
        switch (type) {
            case TYPE_ONEKEY:
                mOneKey.setTextColor(ResourceUtils.getResourcesColor(R.color.text_green_nomal));
                mOneKey.setCompoundDrawables(null,null,null,drawable);
                // A null reference means this child has not been added yet and the tag lookup in
                // onActivityCreated found none, so it is created and added under its tag.
                if(mOneKeyListFragment == null){
                    mOneKeyListFragment = new OneKeyListFragment();
                    transaction.add(R.id.smartctrl_list_content,mOneKeyListFragment,TAG_ONEKEY_LIST);
                }else{
                    transaction.show(mOneKeyListFragment);

                }
                break;
            case TYPE_SMARTCTRL:
                mSmartCtrl.setTextColor(ResourceUtils.getResourcesColor(R.color.text_green_nomal));
                mSmartCtrl.setCompoundDrawables(null,null,null,drawable);
                if(mSmartCtrlFragment == null){
                    mSmartCtrlFragment = new SmartCtrlFragment();
                    transaction.add(R.id.smartctrl_list_content,mSmartCtrlFragment,TAG_SMARTCTRL_LIST);
                }else{
                    transaction.show(mSmartCtrlFragment);
                }
                break;
        }
        // A single commit applies the hides and the show or add together.
        transaction.commit();
    }

    private void setOrignalStatus(){
        mOneKey.setTextColor(ResourceUtils.getResourcesColor(R.color.text_gray_color));
        mSmartCtrl.setTextColor(ResourceUtils.getResourcesColor(R.color.text_gray_color));
        mOneKey.setCompoundDrawables(null,null,null,drawableEmpty);
        mSmartCtrl.setCompoundDrawables(null,null,null,drawableEmpty);
    }

    private void hiddenFrament(FragmentTransaction transaction){
        if(mOneKeyListFragment!=null){
            transaction.hide(mOneKeyListFragment);
        }
        if(mSmartCtrlFragment!=null){
            transaction.hide(mSmartCtrlFragment);
        }
    }


    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        LogUtils.d(TAG,"onHidden:"+hidden);
        // Hiding the tab container ends editing in each child that exists.
        if(hidden&&mOneKeyListFragment!=null){
            mOneKeyListFragment.stopEdit();
        }
        if(hidden&&mSmartCtrlFragment!=null){
            mSmartCtrlFragment.stopEdit();
        }

        // Becoming visible again refreshes only the one-key list; the smart list updates through
        // its own scene-change listener.
        if(!hidden&&mOneKeyListFragment!=null){
            mOneKeyListFragment.updateNetData();

        }


    }

}
