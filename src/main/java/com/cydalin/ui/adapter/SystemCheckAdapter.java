/*
 * Shows system-check results as a list of key/value rows. addItem appends a key to an ordered list
 * and stores its value in a map, and getView reads them back by position. bindCheckItem chooses
 * the label and value text from the key: "sst" is a date in seconds, "rt" is a duration in
 * seconds, and "elws" and "pvrws" are pass/fail codes with a status icon. formatDuration turns
 * seconds into day/hour/minute/second text. Rows reuse views through a CheckItemHolder stored in
 * the view tag.
 */
package com.cydalin.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cydalin.common.log.SpLogger;
import com.cydalin.common.util.ResourceUtils;
import com.cydalin.spotmau.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public class SystemCheckAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;
    /**
     * keys fixes display order while values holds the data. A repeated key adds a second list
     * entry but overwrites the single map entry, so both rows show the latest value.
     */
    protected List<String> keys = new ArrayList<String>();
    protected ConcurrentHashMap<String, Object> values = new ConcurrentHashMap<String, Object>();

    public SystemCheckAdapter(Context context){
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    /**
     * Null values are dropped, yet the list is still notified. The head argument is not read.
     * synchronized orders concurrent adds among themselves, but getView reads keys without that
     * lock.
     */
    public synchronized void  addItem(String key, Object value, boolean head) {
        if (value != null) {
            values.put(key, value);
            keys.add(key);
        }
        this.notifyDataSetChanged();
    }


    @Override
    public int getCount() {
        return keys != null ? keys.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return keys.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CheckItemHolder checkItemHolder = null;
        if(convertView == null){
            convertView = inflater.inflate(R.layout.adapter_cbox_system_check_item, parent, false);
            checkItemHolder = new CheckItemHolder();
            checkItemHolder.avatar = (ImageView) convertView.findViewById(R.id.iv_cbox_child_avatar);
            checkItemHolder.topLine = (ImageView) convertView.findViewById(R.id.iv_cbox_child_topline);
            checkItemHolder.bottomLine = (ImageView) convertView.findViewById(R.id.iv_cbox_child_bottomline);
            checkItemHolder.msg = (TextView) convertView.findViewById(R.id.tv_cbox_child_msg);
            checkItemHolder.userName = (TextView) convertView.findViewById(R.id.tv_cbox_child_username);
            checkItemHolder.devName = (TextView) convertView.findViewById(R.id.tv_cbox_child_devname);
             convertView.setTag(checkItemHolder);
        }
        else{
            checkItemHolder = (CheckItemHolder) convertView.getTag();
        }

        String key = (String) getItem(position);
        if (key == null) {
            return convertView;
        }

        // Position checks use the map size, the count of distinct keys, which equals getCount only
        // when no key was added twice.
        if(values.size() == 1) { //只有一项 上下分割线全不显示
            checkItemHolder.topLine.setVisibility(View.GONE);
            checkItemHolder.bottomLine.setVisibility(View.GONE);

        } else if(position == 0) { //第一项 单独设置上分割线不显示
            checkItemHolder.topLine.setVisibility(View.GONE);
            checkItemHolder.bottomLine.setVisibility(View.VISIBLE);
        } else if(position == values.size() - 1) { //最后一项 单独设置下分割线不显示
            checkItemHolder.topLine.setVisibility(View.VISIBLE);
            checkItemHolder.bottomLine.setVisibility(View.GONE);
        } else {//中间项 上下分割线全显示
            checkItemHolder.topLine.setVisibility(View.VISIBLE);
            checkItemHolder.bottomLine.setVisibility(View.VISIBLE);
        }
        // The device-name field is never used by these rows, so it is always hidden.
        checkItemHolder.devName.setVisibility(View.GONE);

        bindCheckItem(checkItemHolder, key, values.get(key));
        return convertView;
    }

    private void bindCheckItem(CheckItemHolder item, String key, Object value) {
        SpLogger.logDebug("SmartCheckDialogFragment", key);
        // Clearing the icon first keeps a recycled row from showing an old status icon, because
        // only the pass/fail keys set one.
        item.avatar.setImageDrawable(null);
        if (key.equals("sst")){//开始时间
            item.msg.setText(ResourceUtils.getString(R.string.sm_door_check_start_time));
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd");
            // The value must be a Long of seconds; multiplying by 1000 gives the milliseconds Date
            // expects, formatted in the device's default time zone.
            String time = sdf.format(new Date(((Long) value) * 1000L));
            item.userName.setText(time);
            item.userName.setTextColor(context.getResources().getColorStateList(R.color.public_color_text_primary));
        } else if(key.equals("rt")){
            item.msg.setText(ResourceUtils.getString(R.string.sm_door_check_run_time));
            String duration = formatDuration((Long)value);
            item.userName.setText(duration);
            item.userName.setTextColor(context.getResources().getColorStateList(R.color.public_color_text_primary));
        } else if(key.equals("elws")){
            item.msg.setText(ResourceUtils.getString(R.string.sm_door_check_motor_lock_status));

            // The value must be an Integer; exactly 1 shows success with the done icon, and any
            // other code shows failure in the offline colour with the deviant icon.
            int result = (Integer)value;
            if (result == 1){
                item.userName.setText(ResourceUtils.getString(R.string.sm_door_check_suc));
                item.userName.setTextColor(context.getResources().getColorStateList(R.color.public_color_text_primary));
                item.avatar.setImageResource(R.drawable.magement_systemdiagnosis_point_done);
            } else {
                item.userName.setText(ResourceUtils.getString(R.string.sm_door_check_fail));
                item.userName.setTextColor(context.getResources().getColorStateList(R.color.public_color_text_offline));
                item.avatar.setImageResource(R.drawable.magement_systemdiagnosis_point_deviant);
            }
        } else if(key.equals("pvrws")){
            item.msg.setText(ResourceUtils.getString(R.string.sm_door_check_plam_status));

            int result = (Integer)value;
            if (result == 1){
                item.userName.setText(ResourceUtils.getString(R.string.sm_door_check_suc));
                item.userName.setTextColor(context.getResources().getColorStateList(R.color.public_color_text_primary));
                item.avatar.setImageResource(R.drawable.magement_systemdiagnosis_point_done);
            } else {
                item.userName.setText(ResourceUtils.getString(R.string.sm_door_check_fail));
                item.userName.setTextColor(context.getResources().getColorStateList(R.color.public_color_text_offline));
                item.avatar.setImageResource(R.drawable.magement_systemdiagnosis_point_deviant);
            }
        }
    }

    // 将秒数格式化为 天/时/分/秒 文本
    public String formatDuration(long duration) {
        // Zero or negative input yields an empty string.
        if (duration <= 0) {
            return "";
        }
        long second, minute, hour, days;
        // Below a minute only seconds are shown (45 gives "45秒"), and exactly 60 is special-cased
        // to "1分".
        if (duration < 60)
            return duration + "秒";
        else if (duration == 60)
            return "1分";
        StringBuffer time = new StringBuffer();

        // Total hours, the minutes left over, and the seconds remainder. For example, 3725 gives
        // hour=1, minute=2, second=5; days is then derived from total hours.
        hour = duration / 3600;
        minute = (duration - hour * 3600) / 60;
        second = duration % 60;
        days = hour / 24;
        // With at least one day, seconds are not printed and hours are taken modulo 24. So 86400
        // gives "1天", 90000 gives "1天1时", and 90061 gives "1天1时1分".
        if (days > 0){
            time.append(days+"天");
            if (minute == 0){
                hour = hour % 24;
                if (hour == 0){
                    return time.toString();
                }else{
                    time.append(hour+"时");
                    return time.toString();
                }
            }else{
                time.append((hour % 24)+"时");
                time.append(minute + "分");
                return time.toString();
            }
        }else if(hour > 0){
            time.append(hour+"时");
            if (second == 0){
                if (minute == 0){
                    return time.toString();
                }else{
                    time.append(minute+"分");
                    return time.toString();
                }
            }else{
                time.append(minute +"分");
                time.append(second+"秒");
                return time.toString();
            }
        }else{
            time.append(minute == 0 ? "" : minute + "分");
            time.append(second ==  0 ? "" : second +"秒");
            return time.toString();
        }
    }

    private class CheckItemHolder {
        public ImageView avatar;
        public ImageView topLine;
        public ImageView bottomLine;
        public TextView msg;
        public TextView userName;
        public TextView devName;
    }
}
