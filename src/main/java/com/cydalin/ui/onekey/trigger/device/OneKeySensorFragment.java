/*
 * Lets the user pick at most one trigger status for a water, gas or smoke sensor and stores it as
 * the scene's only condition. The scene bean comes from the fragment arguments. Its device's
 * category selects the sensor tag, and the tag gives the list of statuses. One item view per
 * status is inflated into the fragment's root view, and the status from the scene's first
 * condition starts checked. A click makes the tapped item the only checked one, or unchecks it,
 * then rewrites the scene's conditions to match.
 */
package com.cydalin.ui.onekey.trigger.device;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cydalin.common.util.ListUtils;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.coredev.devmgr.DeviceCenter;
import com.cydalin.spotmau.coredev.hal.CategoryType;
import com.cydalin.spotmau.scene.bean.CndBean;
import com.cydalin.spotmau.scene.bean.IntelligentBean;
import com.cydalin.ui.onekey.trigger.SceneTrigger;
import com.cydalin.ui.view.SettingItemView;

import app.base.BaseFragment;
import app.base.BasePresenter;

import java.util.ArrayList;
import java.util.List;

/**
 * 一键执行 -传感器
 */
public class OneKeySensorFragment extends BaseFragment {

    private List<SettingItemView> settingItems;

    private IntelligentBean intelligentBean;

    /**
     * The bean is stored serialized under "intelligent_bean", the key buildSettingItems reads
     * back.
     */
    public static OneKeySensorFragment newInstance(IntelligentBean intelligentBean) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("intelligent_bean" , intelligentBean);
        OneKeySensorFragment fragment = new OneKeySensorFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public BasePresenter getPresenter() {
        return null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_onekey_sensor, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        buildSettingItems(view);
    }

    private void buildSettingItems(View root) {
        if (getArguments() != null) {
            intelligentBean = (IntelligentBean) getArguments().getSerializable("intelligent_bean");
        }
        if (intelligentBean == null) {
            return;
        }
        // The device must be registered in the device center; its category decides which sensor
        // statuses are offered.
        final CategoryType category = DeviceCenter.getInstance().getDevice(intelligentBean.dev_id).category;
        final String tag = getSensorTag(category);
        final List<String> triggerStatusList = SceneTrigger.getTriggerStatusList(category, tag);

        final int itemCount = triggerStatusList.size();
        settingItems = new ArrayList<>(itemCount);

        // Only the scene's first condition decides which item starts checked; if it maps to no
        // trigger, nothing starts checked.
        String checkedTigger = getSelectedStatus(category, tag);

        for (int i = 0; i < itemCount; i++) {
            final SettingItemView itemView = (SettingItemView) LayoutInflater.from(getContext()).inflate(R.layout.view_trgger_lock_select_item, (ViewGroup) root, false);
            settingItems.add(itemView);

            itemView.getTitleTextView().setText(triggerStatusList.get(i));
            // The first item hides its separator line.
            if (i == 0)
                itemView.setItemLine(false);

            if (triggerStatusList.get(i).equals(checkedTigger)) {
                itemView.setCheck(true);
            }
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SettingItemView item = (SettingItemView) v;
                    toggleItemCheck(v, item);
                    // The check state is flipped before saving, so the save sees the new state.
                    saveSelectedTrigger(item, category, tag);
                }
            });
            ((ViewGroup) root).addView(itemView);
        }
    }

    /**
     * Flips the clicked item and unchecks every other one, so at most one item is checked at any
     * time.
     */
    private void toggleItemCheck(View view, SettingItemView item) {
        item.setCheck(!item.getCheck());

        for (SettingItemView itemView : settingItems) {
            if (!itemView.equals(view)) {
                itemView.setCheck(false);
            }
        }
    }

    private String getSelectedStatus(CategoryType category, String tag) {
        String triggerStatus = "";
        List<CndBean> cndBeanList = intelligentBean.getCndList();
        if (ListUtils.isNotEmpty(cndBeanList)) {
            CndBean cndBean = cndBeanList.get(0);
            if (cndBean == null)
                return "";

            SceneTrigger sceneTrigger = SceneTrigger.getSceneTrigger(category, tag, String.valueOf(cndBean.key), cndBean.cmp, cndBean.val);
            if (sceneTrigger != null) {
                return triggerStatus = sceneTrigger.getTriggerStatus();
            }
        }
        return triggerStatus;
    }

    private void saveSelectedTrigger(SettingItemView item, CategoryType category, String tag) {
        // All conditions are cleared first. A checked item then adds its single condition, while
        // an unchecked one leaves the scene with none, as does a status with no matching trigger.
        intelligentBean.clearCndBean();
        if (item.getCheck()) {
            String triggerStatus = item.getTitleTextView().getText().toString();
            SceneTrigger sceneTrigger = SceneTrigger.getSceneTrigger(category, tag, triggerStatus);
            if (sceneTrigger == null) {
                return;
            }
            intelligentBean.addCndBean(sceneTrigger.getTriggerKey(), sceneTrigger.getTriggerCmp(), sceneTrigger.getTriggerValue());
        }
    }

    /**
     * 传感器类型
     */
    private String getSensorTag(CategoryType category) {
        // Categories other than the three sensors get an empty tag.
        String tag = "";
        switch (category) {
            case WaterSensor:
                tag = SceneTrigger.SENSOR_WATER_1.tag;
                break;
            case GasSensor://可燃气体
                tag = SceneTrigger.SENSOR_GAS_1.tag;
                break;
            case SmokeSensor:// 烟雾
                tag = SceneTrigger.SENSOR_SMOKE_1.tag;
                break;
            default:
                break;
        }
        return tag;
    }

}
