/*
 * Edits the single temperature-or-humidity condition of a linkage rule held in an IntelligentBean,
 * using two scroll pickers: a comparator on the left and a value on the right. onViewCreated loads
 * the bean, initData turns any stored first condition into a comparator index and a value index,
 * and changeFragTab then builds the label arrays and binds both pickers. Each picker change, and
 * initData itself, calls setCnd, which rewrites element 0 of the bean's condition list. Tapping
 * the two tab labels switches between the temperature and humidity scales.
 */
package com.cydalin.ehouse.ui.onekey.fragment;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cydalin.base.BaseController;
import com.cydalin.base.BaseFragment;
import com.cydalin.spotmau.scene.bean.CndBean;
import com.cydalin.spotmau.scene.bean.IntelligentBean;
import com.cydalin.common.view.scrolltimeview.Adapter;
import com.cydalin.common.view.scrolltimeview.DataAdapter;
import com.cydalin.common.view.scrolltimeview.ScrollDataView;
import com.cydalin.spotmau.R;

import java.util.ArrayList;

public class OnekeyTriggerHumidTemper extends BaseFragment implements View.OnClickListener {
    private final String TAG = "OneKeyTriggerActivity";
    private final String CONDITION_KEY_HUMI = "humi";
    private final String CONDITION_KEY_TEMP = "temp";
    private String[] conditionValuesText;
    private String[] conditionCamparesText;
    View parent;
    private boolean isTemp=true;
    private TextView tvTemper;
    private TextView tvHumid;
    private ScrollDataView mScrollViewLeft, mScrollViewRight;
    private Adapter mAdapterLeft, mAdapterRight;
    /**
     * Maps a left picker row to the stored comparator code; rows 0 and 4 are the blank padding
     * rows built in updateUIData, and rows 1 to 3 map to codes 1 to 3, so a stored cmp can be read
     * back directly as a row index.
     */
    private int[] conditionCampareValue=new int[]{1, 1, 2, 3, 1};
    private String conditionKey;
    /**
     * Scale origins: temperature row 0 is -10 in steps of 1, humidity row 0 is 20 in steps of 5.
     */
    private float valueTempStart=-10;
    private float valueHumiStart=20;
    private float valueHumiStep=5;
    private int camparePosition=2;
    private String unit;
    private int valuePosition;
    ArrayList<CndBean> mCndBeanList;
    IntelligentBean mIntelligentBean;
    
    /**
     * The system restores the fragment through this constructor; onViewCreated then takes the bean
     * from the arguments that the other constructor set.
     */
    public OnekeyTriggerHumidTemper() {
    }

    public OnekeyTriggerHumidTemper(IntelligentBean _intelligentBean) {
        this.mIntelligentBean = _intelligentBean;
        Bundle args = new Bundle();
        args.putSerializable("trigger", _intelligentBean);
        setArguments(args);
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_trigger_temperhumid, container, false);
        return view;
    }
    
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Only a fragment built through the no-argument constructor reaches this, so the arguments
        // must hold the bean or initData fails on null.
        if (mIntelligentBean == null) {
            mIntelligentBean = (IntelligentBean) getArguments().getSerializable("trigger");
        }
        this.parent = view;
        // initData can run before the views exist because it only sets indices and the condition;
        // changeFragTab must follow initView since it touches the tab labels and pickers.
        initData();
        initView(view);
        changeFragTab(isTemp);
    }
    
    private void initView(View view) {
        tvTemper = (TextView) view.findViewById(R.id.tvTemper);
        tvHumid = (TextView) view.findViewById(R.id.tvHumid);
        tvTemper.setOnClickListener(this);
        tvHumid.setOnClickListener(this);
        mScrollViewLeft = (ScrollDataView) parent.findViewById(R.id.id_scrollview);
        mScrollViewRight = (ScrollDataView) parent.findViewById(R.id.id_scrollviewMiniute);
                
        mScrollViewLeft.setOnDataChangeListener(new ScrollDataView.OnDataChangeListener() {
            @Override
            public void OnDataChange(int index) {
                Log.d(TAG, "left: " + index);
                // The index is the comparator row, which setCnd maps through
                // conditionCampareValue.
                camparePosition = index;
                setCnd();
            }
        });
        
        mScrollViewRight.setOnDataChangeListener(new ScrollDataView.OnDataChangeListener() {
            @Override
            public void OnDataChange(int index) {
                Log.d(TAG, "right: " + index);
                valuePosition = index;
                setCnd();
            }
        });
    }
    
    private void initData() {
        //判断一个智能联动是否存的着  
        if (mIntelligentBean.getCndList() == null || mIntelligentBean.getCndList().size() == 0) {
            // With no stored condition the pickers start on the temperature tab at the middle
            // comparator row and value row 2, which setCnd turns into -10 + 2 = -8.
            isTemp = true;
            camparePosition = 2;
            valuePosition = 2;
        } else {
            mCndBeanList = mIntelligentBean.getCndList();
            checkCndValue();
        }
        
        // Writing the condition here gives a fresh bean a complete temperature condition even if
        // the user never scrolls.
        setCnd();
    }
    private void checkCndValue() {

        //获取当前温度的类型  
        if (mIntelligentBean.getCndList().get(0).key.equals(CONDITION_KEY_HUMI)) {
            isTemp = false;
        } else {
            isTemp = true;
        }
        
        // The stored comparator code is used directly as the left row index, as
        // conditionCampareValue allows.
        camparePosition = mIntelligentBean.getCndList().get(0).cmp;
        
        // Converts val to a float through its string form.
        float value = Double.valueOf(String.valueOf(mCndBeanList.get(0).val)).floatValue();
        if (isTemp) {
            // Inverts setCnd: a stored 25 gives row 25 - (-10) = 35, and humidity 60 gives (60 -
            // 20) / 5 = 8; the int cast truncates values that fall between steps.
            valuePosition = (int)(value - valueTempStart);
        } else {
            valuePosition = (int)((value - valueHumiStart) / valueHumiStep);
        }
    }
    
    /***
     * 初始化温度Ui, 温湿度的切换
     */
    private void updateUIData() {
        String[] conditionCamparesTextSet;
        if (isTemp) {
            unit = getResources().getString(R.string.temperhumid_temper_degree_simple);
            conditionKey = CONDITION_KEY_TEMP;
            conditionCamparesTextSet = getResources().getStringArray(R.array.onkey_trigger_condition_compare_temp);
            // 56 entries cover -10 through 45 inclusive, one per degree, matching valueTempStart.
            conditionValuesText = new String[56];
            for (int i = -10, j = 0; i <= 45; i++) {
                conditionValuesText[j++] = i + unit;
            }
        } else {
            // 湿度
            unit = getResources().getString(R.string.temperhumid_humid_degree_simple);
            conditionKey = CONDITION_KEY_TEMP;
            conditionCamparesTextSet = getResources().getStringArray(R.array.onkey_trigger_condition_compare_humi);
            // 15 entries cover 20 through 90 in steps of 5, matching valueHumiStart and
            // valueHumiStep.
            conditionValuesText = new String[15];
            for (int i = 20, j = 0; i <= 90; i += 5) {
                conditionValuesText[j++] = i + unit;
            }
        }
        
        // The comparator strings fill rows 1 to 3 with an empty row at each end, which is why
        // conditionCampareValue has five entries.
        conditionCamparesText = new String[5];
        // Copies only the first three strings, so each resource array needs at least three
        // entries.
        System.arraycopy(conditionCamparesTextSet, 0, conditionCamparesText, 1, 3);
        conditionCamparesText[0] = "";
        conditionCamparesText[4] = "";
    }
    
    @Override
    public BaseController getUIMainController() {
        return null;
    }
    
    private void refreshScrollDataView() {
        // 刷新左边比较符区域
        mAdapterLeft = new DataAdapter(getActivity(), conditionCamparesText);
        mScrollViewLeft.setAdapter(mAdapterLeft);
        // Restores the comparator row chosen in initData or by earlier scrolling.
        mScrollViewLeft.setCurIndex(camparePosition);
        mScrollViewLeft.setCycle(false);
        mScrollViewLeft.resetView();
        // 更新右边值的区域
        mAdapterRight = new DataAdapter(getActivity(), conditionValuesText);
        mScrollViewRight.setAdapter(mAdapterRight);
        // valuePosition carries over when switching tabs, held within the new list, but its meaning
        // changes. For example, index 5 is -5 on the temperature list and 45 on the humidity list.
        valuePosition = Math.min(valuePosition, conditionValuesText.length - 1);
        mScrollViewRight.setCurIndex(valuePosition);
        mScrollViewRight.setMiddle(2);
        mScrollViewRight.resetView();
    }
    
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvTemper:
                changeFragTab(true);
                break;
                
            case R.id.tvHumid:
                changeFragTab(false);
                break;
            
            default:
                break;
        }
    }
    
    /**
     * The parameter shadows the field; the field is set before updateUIData so the label arrays
     * are built for the new scale.
     */
    private void changeFragTab(boolean isTemp) {
        if (isTemp) {
            tvTemper.setSelected(true);
            tvHumid.setSelected(false);
            unit = getResources().getString(R.string.temperhumid_temper_degree_simple);
        } else {
            tvTemper.setSelected(false);
            tvHumid.setSelected(true);
            unit = getResources().getString(R.string.temperhumid_humid_degree_simple);
        }
        this.isTemp = isTemp;
        updateUIData();// 根据温湿度的不同,更新数据
        refreshScrollDataView();// 更新适配器
    }
    private void setCnd() {
        // A bean with no conditions gets a new list, attached through setCndList, whose
        // placeholder entry is overwritten just below.
        if(mCndBeanList == null){
            mCndBeanList = new ArrayList<CndBean>();
            mCndBeanList.add(new CndBean("1",0,"1"));
            mIntelligentBean.setCndList(mCndBeanList);
        } 
        
        if(isTemp){
            // Temperature row 35 is stored as -10 + 35 = 25.0 together with the mapped comparator
            // code.
            mCndBeanList.set(0, new CndBean(CONDITION_KEY_TEMP, conditionCampareValue[camparePosition], valueTempStart+valuePosition));
        }else{
            // Humidity row 8 is stored as 20 + 8 * 5 = 60.0.
            mCndBeanList.set(0, new CndBean(CONDITION_KEY_HUMI, conditionCampareValue[camparePosition], valueHumiStart+valuePosition*valueHumiStep));
        }
    }
}
