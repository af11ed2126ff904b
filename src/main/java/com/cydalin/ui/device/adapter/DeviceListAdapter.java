/*
 * Keeps two parallel lists, keys and values, where index i in one belongs to index i in the other.
 * updateItem is the only writer: it either replaces the value at a known key's index or appends
 * both. updateItem is synchronized, so two updates never interleave between the indexOf and the
 * adds. getView maps a key to its label through getStageName and chooses the result text, colour
 * and dot image from the value.
 */
package com.cydalin.ui.device.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cydalin.common.util.ResourceUtils;
import com.cydalin.spotmau.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Stage results of a CBox system check, one row per stage in the order they arrive. Integer
 * stage values are 1 for passed and anything else for failed; "progress" is a percentage and
 * "onlines" maps each sub-device type to its online devices. A stage reported again updates its
 * row; a null value (timeout, finish) adds no row.
 */
public class DeviceListAdapter extends BaseAdapter {

    private final Context context;
    private final List<String> keys = new ArrayList<String>();
    private final List<Object> values = new ArrayList<Object>();

    public DeviceListAdapter(Context context) {
        this.context = context;
    }

    /**
     * A null value changes nothing but still calls notifyDataSetChanged, so the rows redraw
     * unchanged.
     */
    public synchronized void updateItem(String key, Object value) {
        if (value != null) {
            // For example, the updates dns=1, memory=0 and then dns=0 give two rows, dns failed
            // and memory failed, in the order each key first arrived.
            int index = keys.indexOf(key);
            if (index >= 0) {
                values.set(index, value);
            } else {
                keys.add(key);
                values.add(value);
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return keys.size();
    }

    @Override
    public Object getItem(int position) {
        // The item is the stage key, not its value.
        return keys.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.adapter_cbox_system_check_item, parent, false);
        }
        // The top line is hidden on the first row and the bottom line on the last. Both are set on
        // every bind, because rows are recycled.
        convertView.findViewById(R.id.iv_cbox_child_topline).setVisibility(position == 0 ? View.GONE : View.VISIBLE);
        convertView.findViewById(R.id.iv_cbox_child_bottomline).setVisibility(position == getCount() - 1 ? View.GONE : View.VISIBLE);
        // The layout's device-name text is always hidden for these rows.
        convertView.findViewById(R.id.tv_cbox_child_devname).setVisibility(View.GONE);
        TextView nameText = (TextView) convertView.findViewById(R.id.tv_cbox_child_msg);
        TextView resultText = (TextView) convertView.findViewById(R.id.tv_cbox_child_username);
        ImageView pointView = (ImageView) convertView.findViewById(R.id.iv_cbox_child_avatar);

        String key = keys.get(position);
        Object value = values.get(position);
        nameText.setText(getStageName(key));
        boolean passed;
        if ("progress".equals(key)) {
            // The value is shown with "%" appended, so 80 shows "80%", and progress always counts
            // as passed.
            resultText.setText(value + "%");
            passed = true;
        } else if ("onlines".equals(key)) {
            resultText.setText(ResourceUtils.getString(R.string.cbox_syscheck_onlines_count, countOnline(value)));
            passed = true;
        } else {
            // Only an Integer equal to 1 passes, so a Long 1 or the string "1" shows as failed.
            passed = value instanceof Integer && (Integer) value == 1;
            resultText.setText(ResourceUtils.getString(passed ? R.string.cbox_syscheck_pass : R.string.cbox_syscheck_fail));
        }
        resultText.setTextColor(ResourceUtils.getColor(passed ? R.color.public_color_text_primary : R.color.public_color_text_alert));
        pointView.setImageResource(passed ? R.drawable.magement_systemdiagnosis_point_done : R.drawable.magement_systemdiagnosis_point_deviant);
        return convertView;
    }

    /**
     * Sums the sizes of the list values in the map; non-list entries and a non-map value add
     * nothing. For example, {lock:[a,b], light:[c]} gives 3.
     */
    private static int countOnline(Object value) {
        int count = 0;
        if (value instanceof Map) {
            for (Object devices : ((Map<?, ?>) value).values()) {
                if (devices instanceof List) {
                    count += ((List<?>) devices).size();
                }
            }
        }
        return count;
    }

    /**
     * An unknown key is shown as the raw key, and a null key throws NullPointerException in the
     * switch.
     */
    private static String getStageName(String key) {
        switch (key) {
            case "dns":
                return ResourceUtils.getString(R.string.cbox_syscheck_dns);
            case "innet":
                return ResourceUtils.getString(R.string.cbox_syscheck_innet);
            case "server_conn":
                return ResourceUtils.getString(R.string.cbox_syscheck_server_conn);
            case "memory":
                return ResourceUtils.getString(R.string.cbox_syscheck_memory);
            case "flash":
                return ResourceUtils.getString(R.string.cbox_syscheck_flash);
            case "progress":
                return ResourceUtils.getString(R.string.cbox_syscheck_progress);
            case "onlines":
                return ResourceUtils.getString(R.string.cbox_syscheck_onlines);
            default:
                return key;
        }
    }
}
