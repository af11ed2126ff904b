/*
 * Renders one time bucket as a list row, made of an index label and a text summary of its weekly
 * repeat days and its begin and end times. The repeat text comes from fixed cases: none, every
 * day, every day but one, workdays 1 to 5, or a listed set. The time text depends on whether both
 * values are times of day under 24 hours, timestamps ending in 2099 or later, or a bounded date
 * range.
 */
package com.cydalin.ui.doorlock.privilege.time;

import android.app.Activity;
import android.view.View;

import com.cydalin.common.util.ResourceUtils;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.dev.door.bean.DlockPrivilegeTimeInfo;
import com.cydalin.ui.base.BaseViewHolder;
import com.cydalin.ui.doorlock.view.DoorLockTimeBucketView;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class DoorlockTimeBucketItemHolder extends BaseViewHolder<DlockPrivilegeTimeInfo> {

    private DoorLockTimeBucketView bucketView;
    /**
     * Timestamps are formatted in the device's default zone, unlike the UTC format used for
     * time-of-day values.
     */
    private final DateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd");
    private final DateFormat timeFormat = new SimpleDateFormat("HH:mm");

    public DoorlockTimeBucketItemHolder(Activity activity) {
        super(activity);
    }

    @Override
    public View createView() {
        bucketView = new DoorLockTimeBucketView(activity);
        return bucketView;
    }

    @Override
    public void bindItem(DlockPrivilegeTimeInfo data, int position) {
        //设置为第1项，第2项
        bucketView.setIndexText(activity.getString(R.string.dlock_auth_manager_time_explain, position + 1));
        // Begin and end both zero or negative means the bucket was never set, so only the
        // placeholder is shown.
        if (data.begin_time <= 0 && data.end_time <= 0) {
            bucketView.setTimeBucketInfo(ResourceUtils.getString(R.string.dlock_auth_manager_unset));//从来没有设置过
            return;
        }

        Date startDate = new Date(data.begin_time);
        Date endDate = new Date(data.end_time);

        //首先第一部分拼接循环有效期信息
        String repeat = "";
        String[] days = ResourceUtils.getStringArray(R.array.dlock_auth_manager_week_valid_days);
        if (data.week_valid == null || data.week_valid.isEmpty()) {
            repeat = ResourceUtils.getString(R.string.dlock_auth_manager_valid_repeat_null);
        } else if (data.week_valid.size() == 7) {
            repeat = ResourceUtils.getString(R.string.dlock_auth_manager_week_valid_everyday);
        } else if (data.week_valid.size() == 6) {
            // With exactly six days, the first day from 1 to 7 that is missing is named as the
            // exception; for example, {1,2,3,4,5,7} stops at i = 6 and uses days[5].
            int i = 1;
            for (; i <= 7; i++) {
                if (!data.week_valid.contains(i)) {
                    break;
                }
            }
            repeat = ResourceUtils.formatString(R.string.dlock_auth_manager_week_valid_except, new Object[]{days[i - 1]});
        } else if (data.week_valid.size() == 5 && data.week_valid.contains(1) && data.week_valid.contains(2) && data.week_valid.contains(3) && data.week_valid.contains(4) && data.week_valid.contains(5)) {
            repeat = ResourceUtils.getString(R.string.dlock_auth_manager_week_valid_workday);
        } else {
            // Any other set lists its days in stored order, with 0 treated as 7, so day n uses
            // weekDays[n - 1].
            StringBuffer weekSB = new StringBuffer("每周");
            String[] weekDays = ResourceUtils.getStringArray(R.array.scene_week_days);
            for (int i = 0; i < data.week_valid.size(); i++) {
                Integer weekDay = data.week_valid.get(i);
                if (weekDay == 0) {
                    weekDay = 7;
                }
                weekSB.append(weekDays[weekDay - 1]);
                if (i < data.week_valid.size() - 1) {
                    weekSB.append(" ");
                }
            }
            repeat = weekSB.toString();
        }

        //第二部分拼接具体呢的时间段信息
        StringBuilder sb = new StringBuilder();
        // Both values must be positive and below one day in ms for anything to be written; if only
        // one is, the summary stays empty.
        if (data.begin_time < 86400000L || data.end_time < 86400000L) {//小于一天的毫秒数表示只设置了时间，并非时间戳
            if (data.begin_time > 0 && data.begin_time < 86400000L && data.end_time > 0 && data.end_time < 86400000L) {
                //此时两者小于单位时间全部按照时间处理
                DateFormat dayTimeFormat = new SimpleDateFormat("HH:mm");
                // UTC keeps an offset such as 28,800,000 ms showing as 08:00 whatever the device's
                // zone is.
                dayTimeFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
                sb.append(repeat);
                sb.append("\n");
                sb.append(dayTimeFormat.format(startDate));
                sb.append(" - ");
                sb.append(dayTimeFormat.format(endDate));
            }
        } else {
            // The year is read from the yyyy/MM/dd text. An end year of 2099 or later, as in the
            // fragment's default workday bucket, marks an open-ended bucket, so only the repeat
            // and the daily hours are shown.
            int endYear = Integer.valueOf(dateFormat.format(endDate).split("/")[0]);
            if (endYear >= 2099) {
                sb.append(repeat);
                sb.append("\n");
                sb.append(timeFormat.format(startDate));
                sb.append(" - ");
                sb.append(timeFormat.format(endDate));
            } else {
                // A bounded range puts the date span on the first line, then the repeat text with
                // the daily hours.
                sb.append(dateFormat.format(startDate));
                sb.append(" - ");
                sb.append(dateFormat.format(endDate));
                sb.append("\n");
                sb.append(repeat);
                sb.append(" ");
                sb.append(timeFormat.format(startDate));
                sb.append(" - ");
                sb.append(timeFormat.format(endDate));
            }
        }

        bucketView.setTimeBucketInfo(sb.toString());
    }
}
