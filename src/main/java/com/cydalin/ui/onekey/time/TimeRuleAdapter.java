/*
 * Shows the current scene's timing ranges as list rows, each with a title, an optional date window
 * and a time plus repeat description. setItems copies the given list into the adapter's own list,
 * refreshes, and sizes the ListView to hold every row at once. A row's delete button, shown only
 * to the family head, removes that position from the scene's list, calls updateSceneMode, reloads
 * the adapter and notifies the scene-changed listener.
 */
package com.cydalin.ui.onekey.time;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.cydalin.common.log.SpLogger;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.family.storage.FamilyStorage;
import com.cydalin.spotmau.scene.bean.ControlScene;
import com.cydalin.spotmau.scene.bean.TimingRange;
import app.component.AppServices;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class TimeRuleAdapter extends BaseAdapter {
    private Context context;
    private ListView listView;
    private static final String[] CHINESE_WEEK_NAMES = new String[]{"一", "二", "三", "四", "五", "六", "日"};
    /**
     * The adapter's own copy; changes to the scene's list appear only after setItems.
     */
    private List<TimingRange> timeItems = new LinkedList<>();

    public TimeRuleAdapter(Context context, ListView listView) {
        this.context = context;
        this.listView = listView;
    }

    @Override
    public int getCount() {
        return timeItems.size();
    }

    @Override
    public TimingRange getItem(int position) {
        return timeItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (null == convertView) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.adapter_timepoint, null);
            holder.deleteButton = convertView.findViewById(R.id.image_delete);
            holder.dateText = (TextView) convertView.findViewById(R.id.text_date);
            holder.timeText = (TextView) convertView.findViewById(R.id.text_time);
            holder.lineView = convertView.findViewById(R.id.line);
            holder.lineMarginView = convertView.findViewById(R.id.line_margin);
            holder.nameText = (TextView) convertView.findViewById(R.id.text_name);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Only the last row shows the full divider line; the others show the margin line.
        holder.lineMarginView.setVisibility(position == getCount() - 1 ? View.GONE : View.VISIBLE);
        holder.lineView.setVisibility(position == getCount() - 1 ? View.VISIBLE : View.GONE);
        TimingRange range = getItem(position);
        SpLogger.logDebug("scene_time", range.toString());
        // The listener is reattached on every bind, so a recycled row deletes the position it is
        // now showing.
        holder.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ControlScene scene = AppServices.getDeviceDataService().getCurrentScene();
                List<TimingRange> timingRanges = scene.getTimingRanges();
                // Removes by row position, which matches the scene list because setItems copies it
                // in order.
                timingRanges.remove(position);
                scene.updateSceneMode();
                setItems(scene.getTimingRanges());
                if (sceneChangedListener != null) {
                    sceneChangedListener.onSceneChanged(scene);
                }
            }
        });
        // The title depends on the rule's mode and carries the 1-based position, e.g. the third
        // row ends in 3.
        String name = context.getString(isPointMode(range) ? R.string.scene_time_point_title : R.string.scene_time_range_title)
                + (position + 1);
        holder.nameText.setText(name);
        holder.deleteButton.setVisibility(FamilyStorage.isFamilyHead() ? View.VISIBLE : View.GONE);
        String dateText = getRangeText(range);
        // The date line is hidden for point rules and for ranges without both dates.
        holder.dateText.setVisibility(isPointMode(range) || TextUtils.isEmpty(dateText) ? View.GONE : View.VISIBLE);
        holder.dateText.setText(dateText);
        holder.timeText.setText(getTimeDescription(range));
        return convertView;
    }

    public void setItems(List<TimingRange> timingRanges) {
        timeItems.clear();
        if (timingRanges != null) {
            timeItems.addAll(timingRanges);
        }
        notifyDataSetChanged();
        updateListHeight();
    }

    static class ViewHolder {
        View deleteButton;
        TextView dateText;
        TextView timeText;
        View lineView;
        View lineMarginView;
        TextView nameText;
    }

    private String getTimeDescription(TimingRange range) {
        //点模式
        if (isPointMode(range)) {
            // A point rule shows only its start time, prefixed by its begin date if set, or else
            // by its repeat description.
            String time = TimeFormatUtils.formatTime(range.trig_bgn_time * 1000L);
            if (range.repeat != null) {
                if (range.repeat.begin_time != null) {
                    time = TimeFormatUtils.formatDate(range.repeat.begin_time * 1000L) + " " + time;
                } else {
                    String date = getRepeatDescription(range);
                    if (!TextUtils.isEmpty(date)) {
                        time = date + " " + time;
                    }
                }
            }
            return time;
        } else {
            //范围模式
            long timeStart = range.trig_bgn_time * 1000L;
            long timeEnd = range.trig_end_time * 1000L;
            String timeEndText = TimeFormatUtils.formatTime(timeEnd);
            // An end past a day, or at or before the start, gets 次日; stored 79,200 and 21,600
            // seconds read 22:00-次日06:00 after the repeat text.
            if (timeEnd >= 24 * 60 * 60 * 1000 || timeEnd <= timeStart) {
                timeEndText = "次日" + timeEndText;
            }
            String time = TimeFormatUtils.formatTime(timeStart) + "-" + timeEndText;
            String date = getRepeatDescription(range);
            if (!TextUtils.isEmpty(date)) {
                time = date + " " + time;
            }
            return time;
        }
    }

    private String getRepeatDescription(TimingRange range) {
        if (range.repeat != null && range.repeat.week_valid != null) {
            // Sorts the range's own weekday list in place, so the checks below can read by
            // position.
            Collections.sort(range.repeat.week_valid);
        }
        if (range.repeat != null && range.repeat.week_valid != null && !range.repeat.week_valid.isEmpty()) {
            // Six days name the missing one, e.g. [1,2,3,4,6,7]: findFirstMissingWeekday returns
            // 4, giving 除周五外.
            if (range.repeat.week_valid.size() == 6) {
                int firstMissing = TimeFormatUtils.findFirstMissingWeekday(range.repeat.week_valid);
                return String.format("除周%s外", CHINESE_WEEK_NAMES[firstMissing]);
            } else if (range.repeat.week_valid.size() == 5) {
                // Five sorted days ending at 5 are 1 through 5 when distinct, so they read as 工作日.
                if (range.repeat.week_valid.get(4) == 5) {
                    return "工作日";
                }
            } else if (range.repeat.week_valid.size() == 2) {
                // Two sorted days starting at 6 are 6 and 7, read as 周末; other sizes fall through.
                if (range.repeat.week_valid.get(0) == 6) {
                    return "周末";
                }
            }
        }
        // No repeat, no days or all seven days read as 每天.
        if (range.repeat == null || range.repeat.week_valid == null || range.repeat.week_valid.isEmpty()
                || range.repeat.week_valid.size() == 7) {
            return "每天";
        }
        // Otherwise 每周 plus the resource name for each day (index day - 1), space-separated with
        // the trailing space trimmed.
        String[] weekDay = context.getResources().getStringArray(R.array.scene_week_days);
        String date = "每周";
        for (int i = 0; i < range.repeat.week_valid.size(); i++) {
            date += weekDay[range.repeat.week_valid.get(i) - 1] + " ";
        }
        return date.endsWith(" ") ? date.substring(0, date.length() - 1) : date;
    }

    private boolean isPointMode(TimingRange range) {
        return ControlScene.getTimeMode(range) == ControlScene.TimeMode.POINT;
    }

    private void updateListHeight() {
        // An empty list collapses the ListView to zero height.
        if (getCount() <= 0) {
            ViewGroup.LayoutParams params = listView.getLayoutParams();
            params.height = 0;
            listView.setLayoutParams(params);
            return;
        }
        int rowHeight = (int) context.getResources().getDimension(R.dimen.scene_add_hint_height);
        int count = getCount();
        // Rows times row height plus one divider between each pair, e.g. 3 rows of 50 px with 1 px
        // dividers give 152 px.
        int dividerHeight = rowHeight * count + listView.getDividerHeight() * (count - 1);
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        params.height = dividerHeight;
        listView.setLayoutParams(params);
    }

    private String getRangeText(TimingRange range) {
        // A date window is shown only when both dates are present.
        if (range.repeat == null || range.repeat.end_time == null || range.repeat.begin_time == null) {
            return "";
        }
        return TimeFormatUtils.formatDate(range.repeat.begin_time * 1000L) + "-" + TimeFormatUtils.formatDate(range.repeat.end_time * 1000L);
    }

    /**
     * Optional; the delete handler checks it for null.
     */
    private OnSceneChangedListener sceneChangedListener;

    public interface OnSceneChangedListener {
        void onSceneChanged(ControlScene scene);
    }

    public void setSceneChangedListener(OnSceneChangedListener listener) {
        sceneChangedListener = listener;
    }
}
