/*
 * Shows stranger-face records in a grid, each with an image, a status label and an optional
 * checkbox. Each record's own flags control whether its checkbox is shown and whether it is
 * checked. Clicking the checkbox writes the new checked state back into that record.
 * getSelectedRecords then collects the checked records. The records list is the caller's list,
 * held by reference.
 */
package com.cydalin.ui.mdb.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cydalin.business.facerecog.bean.StrangerFaceInfo;
import com.cydalin.core.images.ImageLoader;
import com.cydalin.core.images.options.ImageOptions;
import com.cydalin.spotmau.R;

import java.util.ArrayList;
import java.util.List;

public class StrangeFaceAdapter extends RecyclerView.Adapter<StrangeFaceAdapter.StrangeFaceViewHolder> {
    private LayoutInflater inflater;
    /**
     * Filled from the constructor's "categories" argument; each row binds the record at the same
     * index.
     */
    private List<StrangerFaceInfo> records;
    private Context context;

    public StrangeFaceAdapter(Context context, List<StrangerFaceInfo> categories) {
        inflater = LayoutInflater.from(context);
        this.records = categories;
        this.context = context;
    }

    /**
     * 获取被选中的条目集合
     */
    public List<StrangerFaceInfo> getSelectedRecords() {
        List<StrangerFaceInfo> selectedRecords = new ArrayList<>();
        // Keeps list order and returns a new list, which is empty when no record is checked.
        for (StrangerFaceInfo record : records) {
            if (record.isCheckboxStatus()) {
                selectedRecords.add(record);
            }
        }
        return selectedRecords;
    }

    @Override
    public void onBindViewHolder(StrangeFaceAdapter.StrangeFaceViewHolder holder, int position) {
        final StrangerFaceInfo strangerFaceInfo = records.get(position);
        //显示或隐藏多选框
        holder.checkBox.setVisibility(strangerFaceInfo.isShowCheckbox() ? View.VISIBLE : View.GONE);
        //选中或未选中多选框
        holder.checkBox.setChecked(strangerFaceInfo.isCheckboxStatus());


        // Each of the status values 0, 1 and 2 sets its own text, background and text colour on
        // the label; other values match no case and leave the label as it is.
        int addState = strangerFaceInfo.getStatus();
        switch (addState) {
            case 0:
                holder.title.setText(context.getString(R.string.facerecord_mag_item_status_ing));
                holder.title.setBackgroundResource(R.drawable.shape_tv_solid_orange);
                holder.title.setTextColor(context.getResources().getColor(R.color.public_color_main));
                break;
            case 1:
                holder.title.setText(context.getString(R.string.facerecord_mag_item_status_already));
                holder.title.setBackgroundResource(R.drawable.shape_tv_solid_green);
                holder.title.setTextColor(context.getResources().getColor(R.color.public_color_text_remind));
                break;
            case 2:
                holder.title.setText(context.getString(R.string.facerecord_mag_item_status_unwork));
                holder.title.setBackgroundResource(R.drawable.shape_tv_solid_none);
                holder.title.setTextColor(context.getResources().getColor(R.color.public_color_text_explain));
                break;
        }
        // The same default drawable serves as placeholder, fallback and error image.
        ImageOptions options = new ImageOptions.Builder()
                .placeholder(R.drawable.image_default)
                .fallback(R.drawable.image_default)
                .error(R.drawable.image_default).
                        build();
        ImageLoader.loadImage(context, strangerFaceInfo.getImage(), holder.icon, options);

        //点击多选框时把选中状态写回数据
        holder.checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A CheckBox toggles itself before calling its click listener, so isChecked
                // already gives the new state here.
                CheckBox ck = (CheckBox) v;
                strangerFaceInfo.setCheckboxStatus(ck.isChecked());
                // The position and record are captured at bind time; removing and re-inserting
                // keeps the same record at that index.
                records.remove(position);
                records.add(position,strangerFaceInfo);
            }
        });
    }

    @Override
    public StrangeFaceAdapter.StrangeFaceViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new StrangeFaceAdapter.StrangeFaceViewHolder(inflater.inflate(R.layout.face_strange_category_item_grid, parent, false));
    }

    @Override
    public int getItemCount() {
        return records.size();
    }

    class StrangeFaceViewHolder extends RecyclerView.ViewHolder {
        CheckBox checkBox;
        TextView title;
        ImageView icon;

        public StrangeFaceViewHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.tv_item);
            icon = itemView.findViewById(R.id.image_icon);
            checkBox = itemView.findViewById(R.id.select_check);
        }
    }
}
