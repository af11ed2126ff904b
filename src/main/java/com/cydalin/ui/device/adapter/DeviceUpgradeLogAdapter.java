/*
 * Supplies the text and styling for each upgrade record in the expandable log list. Each getter
 * fetches the child through getChild, casts it to DeviceUpgradeInfo and maps one field to display
 * text, returning an empty string when the child is null. Summary and extra are always empty, and
 * every row uses the same icon and white text.
 */
package com.cydalin.ui.device.adapter;

import android.content.Context;
import android.graphics.Color;

import com.cydalin.common.util.ResourceUtils;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.coredev.cloud.bean.DeviceUpgradeInfo;
import com.cydalin.spotmau.family.bean.DataPage;

import java.util.List;

/**
 * Upgrade history rows; groups come from paged log data and each child is one DeviceUpgradeInfo.
 */
public class DeviceUpgradeLogAdapter extends BaseLogExpandableAdapter<DeviceUpgradeInfo> {

    public DeviceUpgradeLogAdapter(Context context, List<DataPage<DeviceUpgradeInfo>> listItems) {
        super(context, listItems);
    }

    @Override
    public CharSequence getChildStatus(int groupPosition, int childPosition) {
        // The cast assumes the base adapter's groups hold DeviceUpgradeInfo children, as the
        // generic type declares.
        DeviceUpgradeInfo item = (DeviceUpgradeInfo) getChild(groupPosition, childPosition);

        if(item == null) {
            return "";
        }else{
            // Only result 1 gives the success text. Any other value, such as 0 or -1, gives the
            // failure text.
            return item.result == 1 ?
                    ResourceUtils.getString(R.string.devupgrade_log_info_succ_hint) :
                    ResourceUtils.getString(R.string.devupgrade_log_info_failed_hint);
        }
    }

    @Override
    public String getChildTime(int groupPosition, int childPosition) {
        DeviceUpgradeInfo item = (DeviceUpgradeInfo) getChild(groupPosition, childPosition);

        return item == null ? "" : item.ctime;
    }

    @Override
    public String getChildMessage(int groupPosition, int childPostion) {
        DeviceUpgradeInfo item = (DeviceUpgradeInfo) getChild(groupPosition,childPostion);
        // new_version is the single argument substituted into the version message format string.
        return item == null ? "" : ResourceUtils.formatString(R.string.devupgrade_log_new_version_msg, new Object[]{item.new_version});
    }

    @Override
    public String getChildSummary(int groupPosition, int childPostion) {
        // No summary or extra line is shown for upgrade records.
        return "";
    }

    @Override
    public String getChildExtra(int groupPosition, int childPostion) {
        return "";
    }

    @Override
    public int getChildIconId(int groupPosition, int childPostion) {
        return R.drawable.share_cloudalbum;
    }

    @Override
    public int getChildTextColor(int groupPosition, int childPostion) {
        return Color.WHITE;
    }
}
