/*
 * Edits two trigger conditions of an IntelligentBean for a door magnet sensor: a security
 * condition and an open or closed state condition, each held as a CndBean. initData loads the
 * option texts and the bean's condition list, or a default pair, and checkCndBeanList orders the
 * list so that index 0 holds security and index 1 the state. It then maps both numbers to their
 * display texts. The two TextViews open popup lists, and a picked index replaces the matching
 * CndBean and refreshes its text.
 */
package com.cydalin.ehouse.ui.onekey.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.cydalin.base.BaseController;
import com.cydalin.base.BaseFragment;
import com.cydalin.spotmau.scene.bean.CndBean;
import com.cydalin.spotmau.scene.bean.IntelligentBean;
import com.cydalin.common.OnCallback;
import com.cydalin.common.util.LogUtils;
import com.cydalin.ehouse.ui.settings.adapter.ShowPopupWindowUtil;
import com.cydalin.spotmau.R;

import java.util.ArrayList;

/**
 * Onekey智能工程添加：添加触发条件-门磁
 */
public class OnekeyTriggerDoorMag extends BaseFragment implements View.OnClickListener {
    protected static final String TAG = "OnekeyTriggerDoorMag";
    private TextView tvDoorState;
    private TextView tvDefenceState;
    private ShowPopupWindowUtil mPopupWindowUtil = null;
    ArrayList<CndBean> mCndBeanList;
    private String strDoorState;
    private String strDefence;
    /**
     * onClick sets this before showing the popup, and doOnSelectItem reads it to choose which slot
     * to overwrite.
     */
    private boolean isSelectDefence = false;
    private int[] mTxtColor2;

    private final String CONDITION_KEY_SECURITY = "security";
    private final String CONDITION_KEY_STATE = "switch_state";

    /**
     * Parallel to conditionValuesSecutiryText: 2, 1 and 0 map to the first, second and third
     * security texts.
     */
    private int[] conditionValuesSecutiry = {2, 1, 0};
    /**
     * Parallel to conditionValuesStateText: 1 is the open text and 0 the closed text.
     */
    private int[] conditionValuesState = {1, 0};
    private String[] conditionValuesSecutiryText;
    private String conditionKey;
    private String[] conditionValuesStateText;
    int valueDefence;
    /**
     * Holds the door state value that checkCndBeanList reads from index 1.
     */
    int valueBody;
    IntelligentBean mIntelligentBean;
    /**
     * The system restores the fragment through this constructor; onViewCreated then takes the bean
     * from the arguments that the other constructor set.
     */
    public OnekeyTriggerDoorMag() {
    }

    /**
     * Stores the bean as the "trigger" argument as well, so it survives the fragment being
     * recreated.
     */
    public OnekeyTriggerDoorMag(IntelligentBean intelligentBean) {
        super();
        mIntelligentBean = intelligentBean;
        Bundle args = new Bundle();
        args.putSerializable("trigger", intelligentBean);
        setArguments(args);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view=inflater.inflate(R.layout.fragment_trigger_doormag, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // After recreation through the no-argument constructor the field is null and only the
        // arguments still hold the bean.
        if (mIntelligentBean == null) {
            mIntelligentBean = (IntelligentBean) getArguments().getSerializable("trigger");
        }
        // Runs before initView because initView displays the strings that initData derives.
        initData();
        initView(view);
    }

    private void initView(View view) {
        tvDoorState = (TextView) view.findViewById(R.id.tvDoorState);
        tvDefenceState = (TextView) view.findViewById(R.id.tvDefenceState);
        tvDefenceState();
        tvDoorState();
        tvDoorState.setOnClickListener(this);
        tvDefenceState.setOnClickListener(this);
    }

    private void initData() {
        conditionValuesSecutiryText = new String[3];
        conditionValuesSecutiryText[0] = getActivity().getResources().getString(R.string.device_body_sensor_defence);
        conditionValuesSecutiryText[1] = getActivity().getResources().getString(R.string.device_body_sensor_non_defence);
        conditionValuesSecutiryText[2] = getActivity().getResources().getString(R.string.device_body_sensor_non_defence_unlimited);
        conditionValuesStateText = new String[2];
        conditionValuesStateText[0] = getActivity().getResources().getString(R.string.device_list_door_magnetic_open);
        conditionValuesStateText[1] = getActivity().getResources().getString(R.string.device_list_door_magnetic_close);

        // Null and empty condition lists both fall back to the defaults.
        if(mIntelligentBean.getCndList()==null||mIntelligentBean.getCndList().size()==0){
            setDefaultCnd();
        }else{
            mCndBeanList=mIntelligentBean.getCndList();
        }
        checkCndBeanList();
    }

    @Override
    public BaseController getUIMainController() {
        return null;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvDefenceState:
                isSelectDefence = true;
                showSelectView(true);
                break;
            case R.id.tvDoorState:
                isSelectDefence = false;
                showSelectView(false);
                break;
            default:
                break;
        }
    }

    private void showSelectView(boolean isDefenceState) {
        mPopupWindowUtil = new ShowPopupWindowUtil(getActivity());
        if (isDefenceState) {
            mPopupWindowUtil.initPopupWindow(conditionValuesSecutiryText, null, R.layout.view_custom_popwindow_listview_item,
                    mTxtColor2);
        } else {
            mPopupWindowUtil.initPopupWindow(conditionValuesStateText, null, R.layout.view_custom_popwindow_listview_item,
                    mTxtColor2);
        }
        // The popup is anchored to tvDefenceState for both lists.
        mPopupWindowUtil.showBottom(tvDefenceState);
        // The callback's data is the picked row index in the list that was shown.
        mPopupWindowUtil.setOnCallback(new OnCallback<Integer>() {

            @Override
            public void onResultCallback(int status, Integer data) {
                LogUtils.d(TAG, data + "");
                doOnSelectItem(data);
            }
        });
        mPopupWindowUtil.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
            }
        });
    }

    /**
     * The same index selects value and text; e.g. position 0 in the state popup stores
     * switch_state 1 and shows the open text. Index 0 is security and index 1 the state, as
     * checkCndBeanList arranged.
     */
    private void doOnSelectItem(int position) {
        if (isSelectDefence ) {
            mCndBeanList.set(0,new CndBean(CONDITION_KEY_SECURITY, 1, conditionValuesSecutiry[position]));
            strDefence = conditionValuesSecutiryText[position];
            tvDefenceState();
        } else {
            mCndBeanList.set(1,new CndBean(CONDITION_KEY_STATE, 1, conditionValuesState[position]));
            strDoorState = conditionValuesStateText[position];
            tvDoorState();
        }
    }

    private void checkCndBeanList(){
        // One entry is treated as the state, and a security entry of 0 is put before it:
        // [switch_state=1] becomes [security=0, switch_state=1].
        if(mCndBeanList.size()<2){
            mCndBeanList.add(0,new CndBean(CONDITION_KEY_SECURITY,1,conditionValuesSecutiry[2]));
        }else{
            // Swaps the first two entries, assuming security sits at index 1: [state, security]
            // becomes [security, state, security] and then, after removing index 2, [security,
            // state].
            if(!(mCndBeanList.get(0).key.equals(CONDITION_KEY_SECURITY))){
                mCndBeanList.add(0,mCndBeanList.get(1));
                mCndBeanList.remove(2);
            }
        }
        // Going through String and Double accepts numeric values in either number or string form;
        // 1.0 becomes 1.
        valueDefence=Double.valueOf(String.valueOf(mCndBeanList.get(0).val)).intValue();
        valueBody=Double.valueOf(String.valueOf(mCndBeanList.get(1).val)).intValue();

        for(int i=0;i<conditionValuesSecutiry.length;i++){
            if(conditionValuesSecutiry[i]==valueDefence){
                strDefence=conditionValuesSecutiryText[i];
                break;
            }
        }
        // valueBody 0 matches index 1 and picks the closed text; an unmatched value keeps the
        // earlier text.
        for(int i=0;i<conditionValuesState.length;i++){
            if(conditionValuesState[i]==valueBody){
                strDoorState=conditionValuesStateText[i];
                break;
            }
        }
    }
    /**
     * Defaults to security 0 (third security text) and switch_state 0 (closed) and gives the list
     * to the bean.
     */
    private void setDefaultCnd(){
        mCndBeanList=new ArrayList<>();
        CndBean cndBean=new CndBean(CONDITION_KEY_SECURITY, 1, conditionValuesSecutiry[2]);
        mCndBeanList.add(0,cndBean);
        CndBean cndBean2=new CndBean(CONDITION_KEY_STATE, 1, conditionValuesState[1]);
        mCndBeanList.add(1,cndBean2);
        mIntelligentBean.setCndList(mCndBeanList);
    }
    private void tvDoorState() {
        tvDoorState.setText(strDoorState);
    }
    private void tvDefenceState() {
        tvDefenceState.setText(strDefence);
    }
}
