/*
 * Shows a list of devices in a modal drop-down anchored to a view and reports the tapped row's
 * index to an optional listener. The constructor sizes and places the popup from the screen width
 * and the list length. It also wires an item-click handler that notifies the listener and then
 * dismisses the popup. The inner adapter turns each device into a row that shows its name, and it
 * reuses row views through a holder stored in the view tag.
 */
package com.cydalin.ui.mdb.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListPopupWindow;
import android.widget.TextView;

import com.cydalin.spotmau.R;
import com.cydalin.spotmau.coredev.hal.DeviceBase;
import com.cydalin.common.util.ScreenUtils;

import java.util.List;

public class DeviceListPopup extends ListPopupWindow  {

    /**
     * Optional; with no listener set, taps still close the popup but are not reported.
     */
    private OnItemSelectListener listener;

    /**
     * Kept so the inner adapter can inflate rows with the popup's own context.
     */
    private Context context;

    public DeviceListPopup(Context context, View anchorView, List<DeviceBase> devices) {
        super(context);
        this.context = context;
        this.setAdapter(new DeviceAdapter(devices));
        this.setAnchorView(anchorView);
        this.setModal(true);
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // The popup is half the screen width, and the horizontal offset below is a quarter, so it
        // starts a quarter of the screen to the right of the anchor's left edge.
        this.setWidth(1 * metrics.widthPixels / 2);
        // Up to three rows, or a null list, wrap their content; longer lists get a fixed 162dp
        // height and scroll inside it.
        if (devices == null || devices.size() <= 3) {
            setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        } else {
            setHeight(ScreenUtils.dip2px(162));
        }
        this.setHorizontalOffset(1 * metrics.widthPixels / 4);
        // Uses the anchor's height at construction time, so an anchor that has not been laid out
        // yet gives an offset of 0.
        this.setVerticalOffset(anchorView.getHeight() / 2);
        this.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.device_peephole_img_line));
        this.setListSelector(new ColorDrawable(Color.TRANSPARENT));
        this.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The listener runs before dismissal, so it can still read the popup's state.
                notifyItemSelected(position);
                dismiss();
            }
        });
    }

    @Override
    public void show() {
        // The list view only exists once the popup is shown, so the scroll bar can only be turned
        // off after super.show(), and the null check covers the case where it is still absent.
        super.show();
        if (this.getListView() != null) {
            this.getListView().setVerticalScrollBarEnabled(false);
        }
    }

    /**
     * Passes only the row index, so the listener must look the device up in its own copy of the
     * list.
     */
    private void notifyItemSelected(int position) {
        if (listener != null) {
            listener.onItemSelected(position);
        }
    }

    public void setListener(OnItemSelectListener listener) {
        this.listener = listener;
    }

    public interface OnItemSelectListener {
        public void onItemSelected(int position);
    }

    public class ViewHolder {
        TextView label;
    }

    /**
     * Non-static inner class, so rows are inflated with the outer popup's context.
     */
    public class DeviceAdapter extends BaseAdapter {
        List<DeviceBase> devices;

        public DeviceAdapter(List<DeviceBase> devices) {
            this.devices = devices;
        }


        @Override
        public int getCount() {
            // A null list counts as empty, which also keeps getView from being called on it.
            return devices != null ? devices.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            // Returns null for a null list or an out-of-range index, so it never throws.
            return (devices != null && (position >= 0 && position < devices.size())) ? devices.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Needs no null check, because a null list reports a count of 0 and no row is ever
            // requested.
            DeviceBase device = devices.get(position);
            ViewHolder holder;
            // A new row is inflated and its label cached in a holder; recycled rows reuse the
            // holder from their tag and skip the findViewById lookup.
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.doorlock_mode_menu_item, parent, false);
                holder = new ViewHolder();
                holder.label = (TextView) convertView.findViewById(R.id.menu_view);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.label.setText(device.getName());
            return convertView;
        }
    }
}
