/*
 * Lists the family's zones followed by one extra row that shows the zone count and a hint.
 * getItemCount adds one to the zone count, getItemViewType marks that last position as type 0 and
 * every earlier one as type 1, and onCreateViewHolder turns those types into the summary holder
 * and the zone row holder. The summary row reads the adapter's own items list when it is bound, so
 * its count follows whatever setItems last stored.
 */
package com.cydalin.ui.zone.adapter;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.cydalin.common.util.ResourceUtils;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.zone.bean.ZoneGroup;
import com.cydalin.spotmau.family.storage.FamilyStorage;
import com.cydalin.ui.zone.holder.ZoneManageViewHolder;

import java.util.List;

public class ZoneManageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<ZoneGroup> items;
    private Context context;

    public ZoneManageAdapter(Context context, List<ZoneGroup> items) {
        this.context = context;
        this.items = items;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Type 0 is the summary row at the end of the list, type 1 a zone row.
        if (viewType == 0) {
            View view = LayoutInflater.from(context).inflate(R.layout.header_zone_manage, parent, false);
            return new ZoneManageHeaderHolder(view);
        } else if (viewType == 1) {
            View view = LayoutInflater.from(context).inflate(R.layout.zone_manage_list_item, parent, false);
            return new ZoneManageViewHolder(context, view);
        }
        return null;
    }

    public void setItems(List<ZoneGroup> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ZoneManageViewHolder) {
            // With no zones the count is 1 and its only position is the summary row.
            if (items == null || items.isEmpty()) {
                return;
            }
            ((ZoneManageViewHolder) holder).bind(items.get(position), position == 0);
        } else if (holder instanceof ZoneManageHeaderHolder) {
            ((ZoneManageHeaderHolder) holder).updateHeader();
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Example: three zones give a count of 4, so position 3 is the summary row and positions 0
        // to 2 are zones.
        if (position == getItemCount() - 1) {
            return 0;
        }
        return 1;
    }

    @Override
    public int getItemCount() {
        int count = (items == null || (items.isEmpty()) ? 0 : items.size());
        return count + 1;
    }

    public class ZoneManageHeaderHolder extends RecyclerView.ViewHolder {
        private TextView countView,hintView;

        public ZoneManageHeaderHolder(View view) {
            super(view);
            countView = (TextView) view.findViewById(R.id.zone_manager_header_count);
            hintView = (TextView) view.findViewById(R.id.zone_manager_header_hint);
        }

        public void updateHeader() {
            int count = 0;
            if (items != null) {
                count = items.size();
            }
            // Fills the count into the formatted string, then finds the first occurrence of the
            // count's digits in that text and colors just those characters; for a count of 12 the
            // span covers the two characters of "12" where they first appear.
            countView.setText(ResourceUtils.formatString(R.string.region_detail_hint, new Object[]{count}));
            SpannableString spannableString = new SpannableString(countView.getText());
            String strCount = count + "";
            int index = countView.getText().toString().indexOf(strCount);
            if (index != -1) {
                spannableString.setSpan(new ForegroundColorSpan(ResourceUtils.getColor(R.color.public_color_main)), index, index + strCount.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            countView.setText(spannableString);
            // The hint shows only when there is at least one zone and the current user is the
            // family head.
            if (items == null || items.isEmpty() || !FamilyStorage.isFamilyHead()) {
                hintView.setVisibility(View.GONE);
            } else {
                hintView.setVisibility(View.VISIBLE);
            }
        }
    }
}
