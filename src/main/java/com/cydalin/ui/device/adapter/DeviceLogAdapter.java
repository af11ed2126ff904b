/*
 * Supplies the per-row text, icon and colour that the shared expandable log adapter asks for,
 * reading each value from the FamilyDevLog at a group and child position. Every getter fetches the
 * log through getLog and falls back to an empty string, or to the normal icon and colour, when
 * that log is null. Status and extra text are always empty, so rows show only time, message,
 * summary, icon and colour.
 */
package com.cydalin.ui.device.adapter;

import android.content.Context;
import android.graphics.Color;

import com.cydalin.business.family.bean.FamilyDevLog;
import com.cydalin.business.family.bean.FamilyDevLogList;
import com.cydalin.common.util.StringUtils;
import com.cydalin.spotmau.R;

import java.util.List;

/**
 * Device log rows of the family, one group per day. Alarm logs (level 3) show in the alert colour.
 */
public class DeviceLogAdapter extends BaseLogExpandableAdapter<FamilyDevLog> {

    public DeviceLogAdapter(Context context, List<FamilyDevLogList> listItems) {
        super(context, listItems);
    }

    /**
     * Casts whatever the base adapter holds at this position, so each group is expected to hold
     * FamilyDevLog children.
     */
    private FamilyDevLog getLog(int groupPosition, int childPosition) {
        return (FamilyDevLog) getChild(groupPosition, childPosition);
    }

    @Override
    public CharSequence getChildStatus(int groupPosition, int childPosition) {
        return "";
    }

    @Override
    public String getChildTime(int groupPosition, int childPosition) {
        FamilyDevLog log = getLog(groupPosition, childPosition);
        return log == null ? "" : log.ctime;
    }

    @Override
    public String getChildMessage(int groupPosition, int childPosition) {
        FamilyDevLog log = getLog(groupPosition, childPosition);
        // A null message becomes an empty string, while the time getter above returns ctime as it
        // is.
        return log == null || log.msg == null ? "" : log.msg;
    }

    /**
     * A log with an id comes from a device and shows its name; otherwise it shows the user name.
     */
    @Override
    public String getChildSummary(int groupPosition, int childPosition) {
        FamilyDevLog log = getLog(groupPosition, childPosition);
        if (log == null) {
            return "";
        }
        // Whatever StringUtils.stringEmpty reports as empty for the id selects the user name
        // instead of the device name.
        return !StringUtils.stringEmpty(log.id) ? log.name : log.username;
    }

    @Override
    public String getChildExtra(int groupPosition, int childPosition) {
        return "";
    }

    @Override
    public int getChildIconId(int groupPosition, int childPosition) {
        FamilyDevLog log = getLog(groupPosition, childPosition);
        // Icon and text colour test the same condition, so a level-3 log gets both the alarm icon
        // and red text, and any other level or a null log gets the normal icon and white text.
        return log != null && log.level == FamilyDevLog.LEVEL_3 ? R.drawable.ic_device_log_alarm : R.drawable.ic_device_log_normal;
    }

    @Override
    public int getChildTextColor(int groupPosition, int childPosition) {
        FamilyDevLog log = getLog(groupPosition, childPosition);
        return log != null && log.level == FamilyDevLog.LEVEL_3 ? Color.RED : Color.WHITE;
    }
}
