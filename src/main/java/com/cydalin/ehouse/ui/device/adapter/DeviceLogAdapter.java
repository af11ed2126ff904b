/*
 * Shows a list of device log entries, each row with its time, date, message and a device or user
 * name. resetData swaps in a new list and refreshes the view. getView formats each entry's ctime,
 * replaces the ":scene_id" token in C-Box messages with the scene name found through SceneManger,
 * and hides the divider on the last row. Rows reuse their child views through a ViewHolder kept in
 * the view's tag.
 */
package com.cydalin.ehouse.ui.device.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.cydalin.business.family.bean.FamilyDevLog;
import com.cydalin.business.family.bean.FamilyScene;
import com.cydalin.business.product.bean.ProductType;
import com.cydalin.business.scene.bean.ControlScene;
import com.cydalin.business.scene.impl.SceneManger;
import com.cydalin.common.util.StringUtils;
import com.cydalin.spotmau.R;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class DeviceLogAdapter extends BaseAdapter {

    private Context mContext;
    private List<FamilyDevLog> mList;
    private SceneManger manger;
    /**
     * Shared by all rows, but every branch of the scene replacement sets it before it is read, so
     * no row shows another row's scene name.
     */
    private String placeHolder = "";


    public DeviceLogAdapter(Context context,  List<FamilyDevLog> list) {
        this.mContext = context;
        this.mList = list;
        manger = SceneManger.getInstance();
    }

    /**
     * Keeps the given list itself rather than a copy and redraws at once.
     */
    public void resetData (List<FamilyDevLog> list) {
        this.mList = list;
        notifyDataSetChanged();
    }



    @Override
    public int getCount() {
        // A null or empty list counts as zero rows.
        return null != mList && mList.size() > 0 ? mList.size() : 0;
    }

    @Override
    public Object getItem(int i) {
        // Returns null for a null list or for an index past the end.
        return null != mList && mList.size() > 0 && i < mList.size() ? mList.get(i) : null;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reads mList directly, so the position must be inside the current list.
        FamilyDevLog info = (FamilyDevLog) mList.get(position);
        if (info != null) {
            ViewHolder viewHolder;
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = LayoutInflater.from(mContext).inflate(R.layout.adapter_devicelog_listitem, parent, false);
                viewHolder.mTime = (TextView) convertView.findViewById(R.id.tv_devlog_time);
                viewHolder.mDate = (TextView) convertView.findViewById(R.id.tv_devlog_date);
                viewHolder.mContent = (TextView) convertView.findViewById(R.id.tv_devlog_msg);
                viewHolder.mDevName = (TextView) convertView.findViewById(R.id.tv_devlog_devname);
                viewHolder.mLineBottom = (ImageView) convertView.findViewById(R.id.view_line_bottom);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            // Both branches set the divider because a reused view may come from any position; only
            // the final row hides it.
            if (position == mList.size() - 1) {
                viewHolder.mLineBottom.setVisibility(View.GONE);
            }else {
                viewHolder.mLineBottom.setVisibility(View.VISIBLE);
            }

            // ctime must match "yyyy-MM-dd HH:mm:ss"; if it does not parse, the date and time
            // views are left as they were. The day label is cut straight from the text, with
            // characters 5–6 as the month and 8–9 as the day. Hours and minutes are padded with a
            // zero, so 9:05 shows as "09:05".
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            ParsePosition pos = new ParsePosition(0);
            Date date = formatter.parse(info.ctime, pos);
            if (date != null) {
                String day = info.ctime.substring(5, 7) + "月" + info.ctime.substring(8, 10) + "日";
                String time = (date.getHours() < 10 ? "0" + date.getHours() : date.getHours()) + ":" + (date.getMinutes() < 10 ? "0" + date.getMinutes() : date.getMinutes());
                viewHolder.mDate.setText(day);
                viewHolder.mTime.setText(time);
            }

            String msg = info.msg;
            if (msg != null) {
                // Only C-Box entries have the token replaced. The scene id comes from turning
                // info.data into text and parsing it as FamilyScene JSON. An unknown scene, a null
                // scene name or missing data all replace the token with an empty string.
                if (info.product_id == ProductType.CBox.id && msg.contains(":scene_id")) {
                    if (info != null && info.data != null) {
                        Gson gson = new Gson();
                        FamilyScene sc = gson.fromJson(info.data.toString(), FamilyScene.class);
                        if (sc != null) {
                            int scene_id = sc.scene_id;
                            ControlScene s = manger.getSceneBy(scene_id);
                            if (s != null) {
                                placeHolder = s.name == null ? "" : s.name;
                            } else {
                                placeHolder = "";
                            }
                        } else {
                            placeHolder = "";
                        }
                    } else {
                        placeHolder = "";
                    }

                    viewHolder.mContent.setText(info.msg.replace(":scene_id", placeHolder));
                }else {
                    viewHolder.mContent.setText(info.msg);

                }
            }else {
                viewHolder.mContent.setText(info.msg);
            }

            // An entry with a non-empty id shows the device name; otherwise it shows the user
            // name.
            if (!StringUtils.stringEmpty(info.id)) {
                viewHolder.mDevName.setText(info.name);
            } else {
                viewHolder.mDevName.setText(info.username);
            }
        }
        return convertView;
    }

    /**
     * Child views found once when the row is inflated and stored in the row's tag.
     */
    class ViewHolder {
        public TextView mDate;
        public TextView mTime;
        public TextView mContent;
        public TextView mDevName;
        public ImageView mLineBottom;

    }
}
