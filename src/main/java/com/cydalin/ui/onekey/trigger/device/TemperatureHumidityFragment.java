/*
 * Edits one smart-mode temperature or humidity condition with two wheels. The left wheel picks a
 * comparison, labelled less-or-equal or greater-or-equal and stored as code 5 or 4; the right
 * wheel picks a value. In onViewCreated, loadArguments chooses the kind and the starting indexes,
 * builds the option arrays and adapters, and writes the condition; initWheels then attaches those
 * adapters, so this order is required. Each wheel change updates one index and overwrites the
 * first entry of the condition list of the IntelligentBean passed in, which is modified in place.
 */
package com.cydalin.ui.onekey.trigger.device;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.base.BaseFragment;
import app.base.BasePresenter;
import com.cydalin.common.log.SpLogger;
import com.cydalin.common.view.wheelselection.ArrayWheelAdapter;
import com.cydalin.common.view.wheelselection.OnWheelChangedListener;
import com.cydalin.common.view.wheelselection.WheelConfig;
import com.cydalin.common.view.wheelselection.WheelView;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.scene.bean.CndBean;
import com.cydalin.spotmau.scene.bean.IntelligentBean;

import java.util.ArrayList;

public class TemperatureHumidityFragment extends BaseFragment implements OnWheelChangedListener {
    @Override
    public BasePresenter getPresenter() {
        return null;
    }


    /**
     * The left wheel, matched by id wvHour in onChanged, shows the two comparison labels and
     * tracks compareIndex; minuteWheel shows the values and tracks valueIndex.
     */
    WheelView hourWheel;
    WheelView minuteWheel;

    ArrayWheelAdapter hourAdapter;
    ArrayWheelAdapter minuteAdapter;

    /**
     * Parallel arrays: labels[i] is the displayed text for values[i].
     */
    private String[] labels;
    private int[] values;

    //具体数值选项
    private boolean isTemperature = true;// 是否是温度
    private int valueIndex = 0;
    /**
     * Maps compareIndex to the stored code: index 0, shown as less-or-equal, is 5, and index 1 is
     * 4.
     */
    private int[] compareOptions = {5, 4};
    private int compareIndex = 0;
    IntelligentBean bean;
    ArrayList<CndBean> cndList;


    /**
     * extend_name only matters for a condition that does not exist yet: "温度" or null selects
     * temperature, and anything else selects humidity.
     */
    public static TemperatureHumidityFragment newInstance(IntelligentBean bean,String bundle) {
        Bundle args = new Bundle();
        args.putSerializable("intelligent_bean", bean);
        args.putString("extend_name", bundle);
        TemperatureHumidityFragment fragment = new TemperatureHumidityFragment();
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
       loadArguments();
       initWheels(view);
    }



    private void initWheels(View view) {

        hourWheel = (WheelView) view.findViewById(R.id.wvHour);
        minuteWheel = (WheelView) view.findViewById(R.id.wvMinute);


        //左边wheel

        hourWheel.setAdapter(hourAdapter);
        WheelConfig leftWheelConfig = new WheelConfig();
        leftWheelConfig.lineWidth = 2;
        leftWheelConfig.textSize = 16;
        leftWheelConfig.selectedTextSize = 20;
        leftWheelConfig.itemOffset = 3;
        leftWheelConfig.showLine = true;
        hourWheel.applyConfig(leftWheelConfig);
        // The comparison wheel does not wrap, while the value wheel below is cyclic. Both start at
        // indexes already set by loadArguments.
        hourWheel.setCyclic(false);
        hourWheel.setLabel("");
        hourWheel.setCurrentItem(compareIndex);
        hourWheel.addChangingListener(this);

        //右边wheel
        WheelConfig rightWheelConfig = new WheelConfig();
        rightWheelConfig.lineWidth = 2;
        leftWheelConfig.textSize = 16;
        leftWheelConfig.selectedTextSize = 20;
        leftWheelConfig.itemOffset = 3;
        leftWheelConfig.showLine = true;
        minuteWheel.applyConfig(leftWheelConfig);
        minuteWheel.setAdapter(minuteAdapter);
        minuteWheel.setCyclic(true);
        minuteWheel.setLabel("");
        minuteWheel.setCurrentItem(valueIndex);

        minuteWheel.addChangingListener(this);
    }

    /**
     * Comparison codes 4 and 2 map to the second option and every other code maps to the first.
     * For a temperature val of 23.0, the value becomes 23 and index 33, because -10 sits at index
     * 0.
     */
    private void readSavedCondition() {

        int op = bean.getCndList().get(0).cmp;
        if (op == 4 || op == 2) {
            compareIndex = 1;
        } else {
            compareIndex = 0;
        }

        // The value is truncated and must then equal a wheel option. For example, humidity 27.7
        // becomes 27, which is not an option, so indexOfValue gives -1 and the nearest option is used.
        String   value = String.valueOf(cndList.get(0).val);
        float valueFloat=Double.valueOf(value).floatValue();
        valueIndex = indexOfValue((int) valueFloat);
        if (valueIndex < 0) {
            valueIndex = nearestIndex(valueFloat);
        }
    }

    /**
     * A non-empty saved list means editing: the key "humi" selects humidity and any other key
     * selects temperature. New conditions default to index 40 (30 degrees) or index 10 (70
     * percent). saveCondition always runs, so the bean holds a complete condition even if the
     * wheels are never moved.
     */
    private void loadArguments() {
        if( getArguments() ==null){
            return ;
        }
        bean = (IntelligentBean) getArguments().getSerializable("intelligent_bean");
        String extend_name = getArguments().getString("extend_name");
        boolean firstTime;

        // 没有intelligentBean表示是新建智能
        if (bean == null) {
            return;
        }

        ArrayList<CndBean> tempCnd = bean.getCndList();
        if (tempCnd == null || bean.getCndList().size() == 0) {// 首次进入
            firstTime = true;
        } else {
            firstTime = false;
            cndList = bean.getCndList();
            String DeviceKey = bean.getCndList().get(0).key;
            isTemperature = !DeviceKey.equals("humi");
        }

        if(firstTime){
            if("温度".equals(extend_name) || extend_name==null){
                isTemperature = true;
                compareIndex = 0;
                valueIndex=40;
            }else{
                isTemperature = false;
                compareIndex = 0;
                valueIndex=10;
            }
        }

        buildOptions();

        if (!firstTime) {
            readSavedCondition();
        }

         saveCondition();
    }

    /**
     * Temperature runs from -10 to 45 in steps of 1, which is exactly 56 entries. Humidity runs
     * from 20 to 90 in steps of 5, which is exactly 15 entries. Changing a range therefore means
     * changing the array size with it.
     */
    private void buildOptions() {
        String[] compareStrings = new String[2];

        if (isTemperature) {
            String temperature = requireContext().getString(com.cydalin.spotmau.R.string.temperhumid_temper_degree_simple);
            compareStrings[0] = "温度小于等于";
            compareStrings[1] = "温度大于等于";
            labels = new String[56];
            values = new int[56];
            int degree = -10;
            int index = 0;
            while (degree <= 45) {
                labels[index] = degree + temperature;
                values[index] = degree;
                degree++;
                index++;
            }
        } else {
            String humidity = requireContext().getString(com.cydalin.spotmau.R.string.temperhumid_humid_degree_simple);
            compareStrings[0] = "湿度小于等于";
            compareStrings[1] = "湿度大于等于";
            labels = new String[15];
            values = new int[15];
            int degree = 20;
            int index = 0;
            while (degree <= 90) {
                labels[index] = degree + humidity;
                values[index] = degree;
                degree += 5;
                index++;
            }
        }

       hourAdapter = new ArrayWheelAdapter(compareStrings);
        minuteAdapter = new ArrayWheelAdapter(labels);
    }

    /**
     * On first use, a placeholder list is created and attached to the bean so that set(0) has an
     * entry to replace. For example, humidity with compareIndex 1 and valueIndex 10 stores
     * ("humi", 4, 70).
     */
    private void saveCondition() {
        if (cndList == null) {
            cndList = new ArrayList<>();
            cndList.add(new CndBean("1", 1, "1"));
            bean.setCndList(cndList);
        }

        cndList.set(0, new CndBean(isTemperature ? "temp" : "humi", compareOptions[compareIndex], values[valueIndex]));
    }
    /**
     * Looks for an exact match by linear search and returns -1 if there is none.
     */
    private int indexOfValue(int value) {
        for (int i = 0; i < values.length; i++) {
            if (values[i] == value) {
                return i;
            }
        }
        return -1;
    }

    /**
     * The strict comparison keeps the lower index on a tie. A humidity of 27.7 is 2.7 from 25 and
     * 2.3 from 30, so it picks 30 at index 2.
     */
    private int nearestIndex(float value) {
        int best = 0;
        for (int i = 1; i < values.length; i++) {
            if (Math.abs(values[i] - value) < Math.abs(values[best] - value)) {
                best = i;
            }
        }
        return best;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_trigger_temperhumid, container, false);
    }

    /**
     * Any wheel other than wvHour is treated as the value wheel; newValue is used directly as an
     * array index.
     */
    @Override
    public void onChanged(WheelView wheelView, int oldValue, int newValue) {
        if (wheelView.getId() == R.id.wvHour) {
            SpLogger.logVerbose("OneKeyTriggerActivity", "left: " + newValue);
            compareIndex=newValue;
            saveCondition();
        } else {
            SpLogger.logVerbose("OneKeyTriggerActivity", "right: " + newValue);
            valueIndex=newValue;
            saveCondition();

        }
    }
}
