/*
 * Shows a zone's detail as one mixed list of section titles, members, devices, scenes and add
 * buttons. The caller builds ZoneDetailItem entries, each carrying a type code, a data object, a
 * divider flag and optionally a checked flag and click listener, and passes the list to setItems.
 * getItemViewType returns each item's type, onCreateViewHolder maps that type to a holder class,
 * and onBindViewHolder dispatches on the holder class and casts the data to what that holder
 * expects.
 */
package com.cydalin.ui.zone.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.cydalin.spotmau.R;
import com.cydalin.spotmau.zone.bean.ZoneMember;
import com.cydalin.ui.zone.holder.ZoneAddButtonHolder;
import com.cydalin.ui.zone.holder.GroupMemberViewHolder;
import com.cydalin.ui.zone.holder.ZoneMemberHolder;
import com.cydalin.ui.zone.holder.ZoneTitleHolder;

import java.util.List;

public class ZoneDetailAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<ZoneDetailItem> items;
    public Context context;
    /**
     * Zone id handed to the member and device/scene holders so their actions target this zone.
     */
    private int groupId;

    public ZoneDetailAdapter(Context context, int groupId) {
        this.context = context;
        this.groupId = groupId;
    }

    public void setItems(List<ZoneDetailItem> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        switch (viewType) {
            case ZoneDetailItem.TYPE_MEMBER:
                View memberView = LayoutInflater.from(context).inflate(R.layout.item_zone_detail_member, parent, false);
                // The context must be an Activity here, since the member holder takes one; any
                // other Context fails this cast.
                return new GroupMemberViewHolder(memberView, (Activity) context, groupId);
            case ZoneDetailItem.TYPE_DEVICE:
            // Devices and scenes share one holder, which decides by the data object's runtime
            // class how to draw the row.
            case ZoneDetailItem.TYPE_SCENE:
                View view = LayoutInflater.from(context).inflate(R.layout.item_zone_devscene_detail, parent, false);
                return new ZoneMemberHolder(context, view, groupId);
            case ZoneDetailItem.TYPE_ADD:
                View btnView = LayoutInflater.from(context).inflate(R.layout.item_zone_btn, parent, false);
                return new ZoneAddButtonHolder(btnView);
            // Any type other than 1 to 4, for example 0 on an item built for a section heading,
            // gets the title holder.
            default:
                View titleView = LayoutInflater.from(context).inflate(R.layout.item_zone_title, parent, false);
                return new ZoneTitleHolder(titleView);

        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The data cast must match the type code chosen when the item was built: a member item
        // must carry a ZoneMember, and title and add items use data.toString() as their text.
        ZoneDetailItem item = items.get(position);
        if (holder instanceof GroupMemberViewHolder) {
            ((GroupMemberViewHolder) holder).bind((ZoneMember) item.getData(), item.isShowDivider());
        } else if (holder instanceof ZoneMemberHolder) {
            ((ZoneMemberHolder) holder).bind(item.getData(), item.showDivider);
        } else if (holder instanceof ZoneTitleHolder) {
            ((ZoneTitleHolder) holder).bind(item.getData().toString(), item.checked, item.clickListener);
        } else if (holder instanceof ZoneAddButtonHolder) {
            ((ZoneAddButtonHolder) holder).bind(item.getData().toString(), item.clickListener, item.showDivider);
        }
    }

    @Override
    public int getItemViewType(int position) {
        ZoneDetailItem item = items.get(position);
        return item.getType();
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    /**
     * One row of the detail list; the type code picks the holder, the checked flag is read only by
     * title rows, and the click listener only by title and add rows.
     */
    public static class ZoneDetailItem {

        private Object data;

        private int type;

        private boolean showDivider;//显示分割线

        private boolean checked;//是否选中

        private View.OnClickListener clickListener;

        public static final int TYPE_MEMBER = 1;
        public static final int TYPE_DEVICE = 2;
        public static final int TYPE_SCENE = 3;
        public static final int TYPE_ADD = 4;

        public ZoneDetailItem(int type, boolean showDivider, Object data) {
            this.type = type;
            this.showDivider = showDivider;
            this.data = data;
        }

        public Object getData() {
            return data;
        }

        public int getType() {
            return type;
        }

        public boolean isShowDivider() {
            return showDivider;
        }

        public void setChecked(boolean checked) {
            this.checked = checked;
        }

        public void setClickListener(View.OnClickListener clickListener) {
            this.clickListener = clickListener;
        }
    }
}
