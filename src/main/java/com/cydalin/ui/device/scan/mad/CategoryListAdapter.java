/*
 * Feeds a RecyclerView with device categories and puts one header row at adapter position 2,
 * between the first two categories and the rest. getItemViewType gives position 2 the type 1,
 * onCreateViewHolder builds a styled TextView header for that type and inflates the item layout
 * otherwise, and onBindViewHolder maps every later position back by one to index categoryTypes.
 * Items above the header get a larger icon and text than those below it. A click on an item passes
 * its CategoryType to the listener set through setOnCategoryClickListener.
 */
package com.cydalin.ui.device.scan.mad;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cydalin.common.util.ResourceUtils;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.coredev.hal.CategoryType;
import com.cydalin.spotmau.coredev.product2.ProductManager;
import com.cydalin.ui.device.bean.DeviceIcon;

public class CategoryListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    private CategoryType[] categoryTypes;

    public interface OnCategoryClickListener {
        void onCategoryClick(CategoryType categoryType);
    }

    /**
     * May stay null. It is read at click time, not at bind time, so it can be set before or after
     * rows are bound.
     */
    private OnCategoryClickListener categoryClickListener;

    public CategoryListAdapter(Context context, CategoryType[] categoryTypes) {
        this.context = context;
        this.categoryTypes = categoryTypes;
    }

    static class CategoryHeaderHolder extends RecyclerView.ViewHolder {

        CategoryHeaderHolder(View itemView) {
            super(itemView);
        }
    }

    protected static class CategoryItemHolder extends RecyclerView.ViewHolder {
        ImageView iconView;
        TextView nameView;

        private CategoryItemHolder(View itemView) {
            super(itemView);
            iconView = itemView.findViewById(R.id.imv_category_icon);
            nameView = itemView.findViewById(R.id.tv_category_name);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Type 1 is produced only by getItemViewType for position 2, so exactly one header holder
        // is created from this branch.
        if (viewType == 1) {
            // The header is built in code and gets its fixed title here, so onBindViewHolder has
            // nothing to bind for it.
            TextView textView = new TextView(context);
            textView.setGravity(Gravity.BOTTOM);
            textView.setBackgroundColor(ResourceUtils.getColor(R.color.public_color_bg_normal));
            textView.setHeight(ResourceUtils.getDimensionPixelSize(R.dimen.public_explain_height));
            textView.setPadding(ResourceUtils.getDimensionPixelSize(R.dimen.public_list_margin), 0, 0, ResourceUtils.getDimensionPixelSize(R.dimen.public_explain_paddingBottom));
            textView.setTextColor(ResourceUtils.getColor(R.color.public_color_text_explain));
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ResourceUtils.getDimension(R.dimen.public_text_size_secondary));
            textView.setText(ResourceUtils.getString(R.string.add_device_subdev_title));
            return new CategoryHeaderHolder(textView);
        }

        View view = LayoutInflater.from(context).inflate(R.layout.adapter_item_manually_add, parent, false);
        return new CategoryItemHolder(view);
    }

    public void setOnCategoryClickListener(OnCategoryClickListener categoryClickListener) {
        this.categoryClickListener = categoryClickListener;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Position 2 is the sub-device header
        if (position == 2) {
            // The header row has no category, so binding stops before the array lookup below.
            return;
        }


        // Removes the header's slot from the index, for example positions 0 and 1 map to indices 0
        // and 1, and position 3 maps to index 2.
        int pos = position < 2 ? position : position - 1;
        final CategoryType category = categoryTypes[pos];
        DeviceIcon icon = DeviceIcon.getDeviceIcon(category);
        // The category's addId drawable is the icon shown in the row.
        int normalIconId = icon.addId;

        // The two rows above the header use the normal icon height and support text size, and
        // every row below uses the smaller add-icon height and secondary text size.
        if (position < 2) {
            ((CategoryItemHolder)holder).iconView.setMaxHeight(ResourceUtils.getDimensionPixelSize(R.dimen.public_icon_width_normal));
            ((CategoryItemHolder)holder).nameView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ResourceUtils.getDimension(R.dimen.public_text_size_support));
        } else {
            ((CategoryItemHolder)holder).iconView.setMaxHeight(ResourceUtils.getDimensionPixelSize(R.dimen.device_add_icon_small_width));
            ((CategoryItemHolder)holder).nameView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ResourceUtils.getDimension(R.dimen.public_text_size_secondary));
        }
        ((CategoryItemHolder)holder).iconView.setImageResource(normalIconId);
        ((CategoryItemHolder)holder).nameView.setText(ProductManager.Companion.getInstance().getCategoryName(category.id));
        // Each bind replaces the row's click listener, so a recycled view always reports the
        // category it currently shows.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (categoryClickListener != null) {
                    categoryClickListener.onCategoryClick(category);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // One row is added for the header, so 5 categories give 6 rows. A null array gives no
        // rows.
        return categoryTypes != null ? categoryTypes.length + 1 : 0;
    }

    @Override
    public int getItemViewType(int position) {
        // Must agree with the header checks in onBindViewHolder, which also treat position 2 as
        // the header.
        return position == 2 ? 1 : 0;
    }
}
