/*
 * Keeps a seven-slot weekday selection, shows it as a tappable list, and converts it to and from a
 * comma-separated repeat string. Slot 0 is Sunday and slots 1 to 6 are Monday to Saturday, but the
 * repeat string numbers Sunday as 7. A tap in getView flips one slot, tells the listener and
 * redraws. applyRepeat loads a SceneTimer's string and getRepeatString produces one. The listener
 * receives the adapter's own array, so it sees later changes too.
 */
package com.cydalin.ui.onekey.time;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cydalin.spotmau.R;
import com.cydalin.spotmau.scene.bean.SceneTimer;

public class WeekdaySelectAdapter extends BaseAdapter{

    /**
     * Indexed by list position, 0 for Sunday through 6 for Saturday; getItem returns the slot as a
     * Boolean.
     */
    private boolean[] selected;
    private Context context;
    private OnWeekdaysChangedListener listener;

    public WeekdaySelectAdapter(Context context) {
        this.context = context;
        selected = new boolean[7];
        clearSelection();
    }

    public void selectAll(){
        for(int i=0;i<7;i++){
            selected[i] = true;
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return 7;
    }

    @Override
    public Object getItem(int position) {
        return selected[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        WeekdayViewHolder viewHolder = null;

        if(convertView==null) {
            viewHolder = new WeekdayViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.adapter_item_weekday_sel, null);
            viewHolder.container = (LinearLayout) convertView.findViewById(R.id.llWeekdayContainer);
            viewHolder.weekdayText = (TextView) convertView.findViewById(R.id.tvWeekday);
            viewHolder.selectIcon = (ImageView) convertView.findViewById(R.id.ivSelect);
            convertView.setTag(viewHolder);
        }else{
            viewHolder = (WeekdayViewHolder) convertView.getTag();
        }
        viewHolder.weekdayText.setText(getWeekdayName(position));
        viewHolder.selectIcon.setVisibility(selected[position]?View.VISIBLE:View.GONE);
        // The click listener is replaced on every bind, so a recycled row toggles the slot of the
        // position it currently shows.
        viewHolder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selected[position] = !selected[position];
                if(listener!=null){
                    listener.onWeekdaysChanged(selected);
                }
                notifyDataSetChanged();
            }
        });
        return convertView;
    }

    public void setOnWeekdaysChangedListener(OnWeekdaysChangedListener listener){
        this.listener = listener;
    }

    public String getRepeatString(){
        String week1 = "";
        // Monday to Saturday come first as 1 to 6, each followed by a comma, and Sunday is
        // appended last as 7 without one; Monday, Wednesday and Sunday give "1,3,7".
        for (int i = 1; i < 7; i++) {
            if (selected[i]) {
                week1 = week1 + i + ",";
            } else {
                week1 = week1 + "";
            }
        }
        week1 = week1 + (selected[0] ? 7 : "");

        // Without Sunday the text ends in a comma, so Monday and Tuesday build "1,2," and become
        // "1,2".
        if (week1.length() > 0) {
            String Strlast = week1.substring(week1.length() - 1);
            if (!TextUtils.isEmpty(Strlast) && Strlast.equals(",")) { // 最后一位是逗号
                week1 = week1.substring(0, week1.length() - 1);
            }
        }

        // With no day selected the result is "0", the value applyRepeat reads as no repeat.
        if (TextUtils.isEmpty(week1)) { // 执行周期为""
            week1 = "0";
        }
        return week1;
    }

    public void clearSelection(){
        for(int i=0;i<7;i++){
            selected[i] = false;
        }
        notifyDataSetChanged();
    }

    /**
     * Clears every slot, sets one per listed day, then notifies the listener, even for an empty or
     * "0" string, which leaves every day unselected.
     */
    public void applyRepeat(SceneTimer st) {
        for(int i=0;i<7;i++){
            selected[i] = false;
        }
        String repeat = st.repeat;
        if (TextUtils.isEmpty(repeat) || repeat.equals("0")) {
            if(listener!=null){
                listener.onWeekdaysChanged(selected);
            }
            return;
        }
        // A token of 7 maps to slot 0, and 1 to 6 map to the slot with the same number, so "1,3,7"
        // selects Monday, Wednesday and Sunday. Empty tokens are skipped. A non-numeric token
        // makes parseInt throw, and a number above 7 falls outside the array.
        String[] para = repeat.split(",");
        for (int i = 0; i < para.length; i++) {
            if (TextUtils.isEmpty(para[i]))
                continue;
            int index = Integer.parseInt(para[i]);
            if (index == 7) {
                selected[0] = true;
            } else {
                selected[index] = true;
            }
        }
        if(listener!=null){
            listener.onWeekdaysChanged(selected);
        }
    }

    private String getWeekdayName(int day){
        switch (day){
            case 0:
                return "星期日";
            case 1:
                return "星期一";
            case 2:
                return "星期二";
            case 3:
                return "星期三";
            case 4:
                return "星期四";
            case 5:
                return "星期五";
            case 6:
                return "星期六";
            default:
                return "";
        }
    }

    /**
     * Called after a tap or applyRepeat; selectAll and clearSelection do not call it.
     */
    public interface OnWeekdaysChangedListener{
        void onWeekdaysChanged(boolean[] selected);
    }

    class WeekdayViewHolder {
        public LinearLayout container;
        public TextView weekdayText;
        public ImageView selectIcon;
    }
}
