/*
 * Two-option indicator light setting for a device. It adds an extra content layout to the base
 * list, shows the current led_status as the selected row, and writes the opposite encoding back
 * when a row is picked. Row 0 stands for led_status 1 and row 1 for led_status 0; toLightStatus
 * and getSelectionIndex hold the two halves of that mapping.
 */
package com.cydalin.ui.ipc.setting.f;

import android.view.LayoutInflater;
import android.view.View;

import com.cydalin.common.log.SpLogger;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.collection.UsageReporter;
import com.cydalin.spotmau.coredev.hal.attr.Attr;
import com.cydalin.ui.BaseSelectFragment;

import java.util.ArrayList;
import java.util.List;

public class GuidingLightFragment extends BaseSelectFragment {
    @Override
    protected void initViews(View view) {
        super.initViews(view);

        // Inflated with a null parent, so the layout root's own layout parameters are not applied;
        // contentLayout comes from the base class and is made visible here.
        View contentView = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_mdb_guidinglight, null, false);
        contentLayout.addView(contentView);
        contentLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public int getSelectedIndex() {
        return getSelectionIndex();
    }

    @Override
    public void onItemSelected(int position) {
        saveAttrs(buildAttributes(position), null);
        String desp = position == 0 ? "shebei-shezhi-sxj-kaizhishideng" : "shebei-shezhi-sxj-guanzhishideng";
        UsageReporter.reportAppBehavior("shebei-shezhi", "shebei-shezhi-sxj", desp, 1, getDevice().id);
    }

    @Override
    public String getTitleText() {
        return "指示灯";
    }

    @Override
    public String[] getItems() {
        return getResources().getStringArray(R.array.guiding_light_status);
    }

    @Override
    public String[] getDescriptions() {
        return null;
    }


    public List<Attr> buildAttributes(int position) {
        List<Attr> attrs = new ArrayList<>();

        attrs.add(new Attr("led_status", toLightStatus(position)));
        return attrs;
    }

    public int getGuidingLightStatus() { // 获取指示灯状态
        int status = getAttrInt("led_status");
        SpLogger.logDebug("GuidingLightSelectFragm", "getGuidingLightsStatus: status=" + status);

        // A -1 from getAttrInt is treated as 1, which getSelectionIndex then turns into row 0.
        return status == -1 ? 1 : status;
    }

    public int toLightStatus(int position) {
        return position == 0 ? 1 : 0;
    }

    public int getSelectionIndex() {
        int status = getGuidingLightStatus();

        // Only 0 maps to row 1; 1 and any other value select row 0.
        return status == 0 ? 1 : 0;
    }
}
