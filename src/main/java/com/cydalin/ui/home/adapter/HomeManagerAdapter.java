/*
 * Shows a list of FamilyInfo entries in a RecyclerView, one inflated row per family with its name,
 * a marker icon and a divider line. setFamilies replaces the backing list and redraws every row;
 * until it is called the list is null and getItemCount reports zero. A tap on a row is passed to
 * an AdapterView.OnItemClickListener with a null parent view, the row's view, its position and the
 * family's id.
 */
package com.cydalin.ui.home.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cydalin.spotmau.R;
import com.cydalin.spotmau.family.bean.FamilyInfo;

import java.util.List;

public class HomeManagerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<FamilyInfo> familyList;
    private Context context;
    private AdapterView.OnItemClickListener itemClickListener;

    public HomeManagerAdapter(Context context) {
        this.context = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.view_home_manager_dialog_item, parent, false);
        return new FamilyViewHolder(view);
    }

    /**
     * Reads straight from the list given to setFamilies, so it needs that call first and a
     * position below getItemCount.
     */
    public FamilyInfo getItem(int position) {
        return familyList.get(position);
    }

    private static class FamilyViewHolder extends RecyclerView.ViewHolder {
        private TextView nameText;
        private ImageView icon;
        private View bottomLine;

        public FamilyViewHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.imv_icon);
            nameText = itemView.findViewById(R.id.tv_home_name);
            bottomLine = itemView.findViewById(R.id.view_bottom_line);
        }
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        this.itemClickListener = listener;
    }

    public void setFamilies(List<FamilyInfo> familyList) {
        this.familyList = familyList;
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
        if (viewHolder instanceof FamilyViewHolder) {
            final FamilyViewHolder holder = (FamilyViewHolder) viewHolder;
            // Only the first row shows the marker icon. The other rows use INVISIBLE rather than
            // GONE, so the icon still takes up space and the names stay aligned.
            if (position == 0) {
                holder.icon.setVisibility(View.VISIBLE);
                holder.icon.setBackgroundResource(R.drawable.share_selected_n);
            } else {
                holder.icon.setVisibility(View.INVISIBLE);
            }
            final FamilyInfo info = familyList.get(position);
            String name = info.name;
            holder.nameText.setText(name);
            // A new listener is set on each bind and captures this row's position and info, so a
            // recycled row reports the item it was last bound to.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemClickListener != null) {
                        itemClickListener.onItemClick(null, holder.itemView, position, info.id);
                    }
                }
            });
            // The divider is hidden on the last row only. With three families, positions 0 and 1
            // show it and position 2 (getItemCount() - 1) does not.
            holder.bottomLine.setVisibility(position == getItemCount() - 1 ? View.INVISIBLE : View.VISIBLE);
        }
    }

    @Override
    public int getItemCount() {
        // Before setFamilies the list is null, so a count of zero keeps the RecyclerView empty
        // instead of failing.
        return familyList != null ? familyList.size() : 0;
    }

}
