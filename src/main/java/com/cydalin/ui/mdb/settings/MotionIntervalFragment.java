/*
 * Offers a two-choice selection for the motion detection interval: index 0 saves
 * motion_detect_interval as 60 and index 1 as 120. getSelectedIndex maps the stored value back, so
 * 120 selects index 1 and any other value, such as 60 or 30, selects index 0.
 */
package com.cydalin.ui.mdb.settings;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.cydalin.common.util.ResourceUtils;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.coredev.hal.attr.Attr;
import com.cydalin.ui.BaseSelectFragment;

import java.util.ArrayList;
import java.util.List;

@Deprecated
public class MotionIntervalFragment extends BaseSelectFragment {


    @Override
    protected void initViews(View view) {
        super.initViews(view);
        // The tip is inflated without a parent and then added to contentLayout, which is made
        // visible so the tip shows under the choices.
        TextView tipView = (TextView) LayoutInflater.from(getActivity()).inflate(R.layout.fragment_mdb_remotecall_interval, null, false);
        tipView.setText(getString(R.string.mdb_monitor_detection_notice_content));
        contentLayout.addView(tipView);
        contentLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public int getSelectedIndex() {
        int interval = getAttrInt("motion_detect_interval");
        return interval == 120 ? 1 : 0;
    }

    @Override
    public String getTitleText() {
        return ResourceUtils.getString(R.string.mdb_monitor_detection_notice);
    }

    @Override
    public void onItemSelected(int position) {
        saveAttrs(buildIntervalList(position), null);
    }

    @Override
    public String[] getItems() {
        return ResourceUtils.getStringArray(R.array.mdb_monitor_detection_notice_level);
    }

    @Override
    public String[] getDescriptions() {
        return null;
    }

    /**
     * Any position other than 0 or 1 yields an empty list, so onItemSelected would pass saveAttrs
     * no attributes.
     */
    public List<Attr> buildIntervalList(int selected) {
        List<Attr> interlvalList = new ArrayList<>();
        switch (selected) {
            case 0:
                interlvalList.add(new Attr("motion_detect_interval", 60));
                break;
            case 1:
                interlvalList.add(new Attr("motion_detect_interval", 120));
                break;
            default:
                break;
        }
        return interlvalList;
    }
}
