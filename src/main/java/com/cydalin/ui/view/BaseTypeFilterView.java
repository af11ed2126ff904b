/*
 * Abstract pair of wheel pickers, one for product types and one for device names, bound in
 * onFinishInflate from the inflated layout. Subclasses supply typeIds with matching typeNames,
 * plus the type-to-names maps. While wheelsLinked is true, turning the type wheel rebuilds the
 * name wheel with that type's names, and setSelectedItem positions both wheels from a type id and
 * a name.
 */
package com.cydalin.ui.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.cydalin.common.view.wheelselection.ArrayWheelAdapter;
import com.cydalin.common.view.wheelselection.OnWheelChangedListener;
import com.cydalin.common.view.wheelselection.WheelConfig;
import com.cydalin.common.view.wheelselection.WheelView;
import com.cydalin.spotmau.R;

import java.util.List;
import java.util.Map;

public abstract class BaseTypeFilterView extends LinearLayout implements OnWheelChangedListener {
    private WheelView productTypeWheel;
    /**
     * Lookup that setSelectedItem uses to find a name's position; the name wheel itself is filled
     * from typeToNames.
     */
    protected Map<Integer, String[]> typeToNameArrays;

    protected List<Integer> typeIds;
    protected List<String> typeNames;

    protected Map<Integer, String[]> typeToNames;
    private WheelView devNameWheel;
    private ArrayWheelAdapter wheelAdapter;

    private boolean wheelsLinked;

    protected BaseTypeFilterView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        productTypeWheel = (WheelView) findViewById(R.id.wv_product_type);
        devNameWheel = (WheelView) findViewById(R.id.wv_dev_name);
    }

    private WheelConfig getWheelViewConfig() {
        WheelConfig config = new WheelConfig();
        config.itemHeight = 14;
        config.textSize = 14;
        config.offset = 3;
        config.lineSpacing = 3;
        config.loop = true;
        config.showDivider = false;
        return config;
    }

    /**
     * Falls back to row 0 on either wheel when the type id or the name is not found; for example,
     * typeIds [3, 5, 9] with typeId 5 select type row 1. The Integer element is unboxed for the
     * comparison, so values are compared rather than references.
     */
    public void setSelectedItem(int typeId, String devName) {

        int typeIndex = 0;
        for (int i = 0; i < typeIds.size(); i++) {
            if (typeIds.get(i) == typeId) {
                typeIndex = i;
                break;
            }
        }

        productTypeWheel.setCurrentItem(typeIndex);
        if (wheelsLinked) {
            String[] names = typeToNameArrays.get(typeId);
            if (names != null) {
                int nameIndex = 0;
                for (int i = 0; i < names.length; i++) {
                    String name = names[i];
                    if (!TextUtils.isEmpty(devName) && devName.equals(name)) {
                        nameIndex = i;
                        break;
                    }
                }

                devNameWheel.setCurrentItem(nameIndex);
            }
        }
    }

    private String[] getNamesForType(int typeIdx) {

        int typeId = typeIds.get(typeIdx);

        String[] ret = typeToNames.get(typeId);

        return ret;
    }

    private void updateDevNameWheel(int newValue, int selectValue) {
        String[] names = getNamesForType(newValue);
        // A null or empty list is replaced by one blank entry, so the wheel always has an item to
        // show and select.
        if (names == null || names.length <= 0) {
            names = new String[]{""};
        }

        wheelAdapter = new ArrayWheelAdapter(names);
        devNameWheel.setAdapter(wheelAdapter);
        devNameWheel.setCurrentItem(selectValue);
    }

    @Override
    public void onChanged(WheelView wheel, int oldValue, int newValue) {

        // Only the type wheel drives updates: newValue is its row index, which is mapped to a type
        // id through typeIds, and the name wheel resets to row 0.
        if (wheel.getId() == productTypeWheel.getId()) {
            if (wheelsLinked) {
                updateDevNameWheel(newValue, 0);
            }
        }
    }

    private String[] getTypeArray() {
        String[] types = new String[typeNames.size()];
        types = typeNames.toArray(types);

        return types;
    }

    public void setOnTypeChangedListener(OnTypeChangedListener listener) {
        // Do Nothing
    }

    public void setFixedType(String[] types) {

    }


    public interface OnTypeChangedListener {
    }
}
