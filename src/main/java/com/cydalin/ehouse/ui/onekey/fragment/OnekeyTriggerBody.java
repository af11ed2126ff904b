/*
 * Edits two trigger conditions of an IntelligentBean for a body sensor: a security condition and a
 * presence condition, each held as a CndBean. initData loads the option texts and the bean's
 * condition list, or a default pair when the bean has none. checkCndBeanList then orders the list
 * so that index 0 holds security and index 1 the sensor value, and derives the shown texts from
 * their numbers. Tapping either TextView opens a popup list, and the chosen index writes a new
 * CndBean into the matching slot and updates that text.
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
 * 人体传感器
 */
public class OnekeyTriggerBody extends BaseFragment implements View.OnClickListener {
    protected static final String TAG = "OneKeyTriggerActivity";
    private TextView tvBodyState;
    private TextView tvDefenceState;
    private ShowPopupWindowUtil mPopupWindowUtil = null;
    int valueDefence;
    int valueBody;
    ArrayList<CndBean> mCndBeanList;
    private String strBodyState;
    private String strDefence;
    /**
     * Set in onClick before the popup opens, so the selection callback knows which condition to
     * replace.
     */
    private boolean isSelectDefence = false;
    private int[] mTxtColor2;

    private final String CONDITION_KEY_SECURITY = "security";
    private final String CONDITION_KEY_BODY = "value";

    /**
     * Parallel to conditionValuesSecutiryText: value 2 pairs with the first text, 1 with the
     * second and 0 with the third.
     */
    private int[] conditionValuesSecutiry = {2, 1, 0};
    /**
     * Parallel to conditionValuesBodyText: 1 pairs with the somebody text and 0 with the nobody
     * text.
     */
    private int[] conditionValuesBody = {1, 0};
    private String[] conditionValuesSecutiryText;
    private String[] conditionValuesBodyText;
    IntelligentBean mIntelligentBean;
    /**
     * The system restores the fragment through this constructor; onViewCreated then takes the bean
     * from the arguments that the other constructor set.
     */
    public OnekeyTriggerBody() {
    }

    /**
     * Keeps the bean in the field and also as the "trigger" argument, so that a recreated fragment
     * can read it back.
     */
    public OnekeyTriggerBody(IntelligentBean intelligentBean) {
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
        // The field is null after the system recreates the fragment through the no-argument
        // constructor.
        if (mIntelligentBean == null) {
            mIntelligentBean = (IntelligentBean) getArguments().getSerializable("trigger");
        }
        // initData must run first, because it fills the text arrays and the strings that initView
        // shows.
        initData();
        initView(view);
    }

    private void initView(View view) {
        // The layout is shared with the door sensor screen, so the presence text sits in the view
        // with id tvDoorState.
        tvBodyState = (TextView) view.findViewById(R.id.tvDoorState);
        tvDefenceState = (TextView) view.findViewById(R.id.tvDefenceState);
        tvDefenceState();
        tvDoorState();
        tvBodyState.setOnClickListener(this);
        tvDefenceState.setOnClickListener(this);
    }

    private void initData() {
        conditionValuesSecutiryText = new String[3];
        conditionValuesSecutiryText[0] = getActivity().getResources().getString(R.string.device_body_sensor_defence);
        conditionValuesSecutiryText[1] = getActivity().getResources().getString(R.string.device_body_sensor_non_defence);
        conditionValuesSecutiryText[2] = getActivity().getResources().getString(R.string.device_body_sensor_non_defence_unlimited);
        conditionValuesBodyText = new String[2];
        conditionValuesBodyText[0] = getActivity().getResources().getString(R.string.device_body_sensor_status_somebody);
        conditionValuesBodyText[1] = getActivity().getResources().getString(R.string.device_body_sensor_status_nobody);

        // A null list and an empty list both get the default pair.
        if(mIntelligentBean.getCndList()==null||mIntelligentBean.getCndList().size()==0){
            setDefaultCnd();
        }else{
            mCndBeanList= mIntelligentBean.getCndList();
        }
        checkCndBeanList();
    }
    private void checkCndBeanList(){
        // A single entry is taken to be the sensor value, and a security entry of 0 is put in
        // front: [value=1] becomes [security=0, value=1].
        if(mCndBeanList.size()<2){
            mCndBeanList.add(0,new CndBean(CONDITION_KEY_SECURITY,1,conditionValuesSecutiry[2]));
        }else{
            // Assumes security is then at index 1 and swaps the first two entries: [value,
            // security] becomes [security, value, security] and then [security, value].
            if(!(mCndBeanList.get(0).key.equals(CONDITION_KEY_SECURITY))){
                mCndBeanList.add(0,mCndBeanList.get(1));
                mCndBeanList.remove(2);
            }
        }
        // val passes through its string form and Double, so a number or a numeric string such as
        // 2.0 becomes an int, here 2.
        valueDefence=Double.valueOf(String.valueOf(mCndBeanList.get(0).val)).intValue();
        valueBody=Double.valueOf(String.valueOf(mCndBeanList.get(1).val)).intValue();

        // The first match sets the text, e.g. valueDefence 0 matches index 2 and picks the third
        // security text; a value with no match leaves the earlier text.
        for(int i=0;i<conditionValuesSecutiry.length;i++){
            if(conditionValuesSecutiry[i]==valueDefence){
                strDefence=conditionValuesSecutiryText[i];
                break;
            }
        }
        for(int i=0;i<conditionValuesBody.length;i++){
            if(conditionValuesBody[i]==valueBody){
                strBodyState=conditionValuesBodyText[i];
                break;
            }
        }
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
            mPopupWindowUtil.initPopupWindow(conditionValuesBodyText, null, R.layout.view_custom_popwindow_listview_item,
                    mTxtColor2);
        }
        // Both popups are anchored to tvDefenceState, whichever text was tapped.
        mPopupWindowUtil.showBottom(tvDefenceState);
        // data is the index picked in the popup, which points into the same array pair that the
        // popup showed.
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
     * Builds security 0 (third text) and sensor value 0 (nobody text) and gives the list to the
     * bean.
     */
    private void setDefaultCnd(){
        mCndBeanList=new ArrayList<>();
        CndBean cndBean=new CndBean(CONDITION_KEY_SECURITY, 1, conditionValuesSecutiry[2]);
        mCndBeanList.add(0,cndBean);
        CndBean cndBean2=new CndBean(CONDITION_KEY_BODY, 1, conditionValuesBody[1]);
        mCndBeanList.add(1,cndBean2);
        mIntelligentBean.setCndList(mCndBeanList);
    }

    /**
     * position indexes both the value and the text array; e.g. position 1 in the security popup
     * stores security value 1 with the second text. Writing slot 0 or 1 depends on
     * checkCndBeanList having put security first.
     */
    private void doOnSelectItem(int position) {
        if (isSelectDefence ) {
            mCndBeanList.set(0,new CndBean(CONDITION_KEY_SECURITY, 1, conditionValuesSecutiry[position]));
            strDefence = conditionValuesSecutiryText[position];
            tvDefenceState();
        } else {
            mCndBeanList.set(1,new CndBean(CONDITION_KEY_BODY, 1, conditionValuesBody[position]));
            strBodyState = conditionValuesBodyText[position];
            tvDoorState();
        }
    }

    private void tvDoorState() {
        tvBodyState.setText(strBodyState);
    }
    private void tvDefenceState() {
        tvDefenceState.setText(strDefence);
    }
}
