/*
 * Feeds a RecyclerView grid of scene icons. Each list position is also the index passed to
 * SceneIcon.getSceneIcon for that cell's label and images. Each SceneIconItem's selected flag
 * picks the highlighted or plain look. selectItem rewrites those flags and redraws the grid. A tap
 * reports only the cell's position to the registered listener.
 */
package com.cydalin.ui.onekey.add;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.ui.ScreenUtil;

import com.cydalin.spotmau.R;

import java.util.List;

/**
 * 场景图标的 grid 列表 adapter
 */
public class SceneIconAdapter extends RecyclerView.Adapter<SceneIconAdapter.IconViewHolder> {

    private Context context;
    private List<SceneIconItem> items;
    private OnIconSelectListener listener;

    /**
     * Subtracted from each cell's height, which is a third of the screen's short side.
     */
    private int itemOffset;

    /**
     * 构造方法.
     * @param context  构造器要求的 Context 上下文
     * @param items     集合
     * @param offset   每个单元格的 gap
     */
    public SceneIconAdapter(Context context, List<SceneIconItem> items, int offset) {
        this.context = context;
        this.items = items;
        this.itemOffset = offset;
    }

    static class IconViewHolder extends RecyclerView.ViewHolder {
        public TextView title;
        public LinearLayout container;

        public IconViewHolder(View view) {
            super(view);
        }
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so ids follow positions and not the icons.
        return position;
    }

    /**
     * 只选中指定位置的图标.
     */
    public void selectItem(int position) {
        // Leaves exactly one item selected when position is in range. An out-of-range position
        // clears every flag.
        for(int demoTag = 0; demoTag < items.size(); demoTag ++) {
            items.get(demoTag).selected = demoTag == position;
        }
        // The whole data set is refreshed because the old and new selections can each be anywhere.
        notifyDataSetChanged();
    }

    @Override
    public IconViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.adapter_onekeyicon_listitem, parent, false);
        IconViewHolder holder = new IconViewHolder(view);
        holder.title = (TextView) view.findViewById(R.id.tv_onekeyicon);
        holder.container = (LinearLayout) view.findViewById(R.id.ll_onekeyicon);
        ViewGroup.LayoutParams params = holder.container.getLayoutParams();
        // For example, a short side of 1080 and an offset of 12 give 1080 / 3 - 12 = 348 pixels.
        params.height = ScreenUtil.screenShortSide / 3 - itemOffset;
        holder.container.setLayoutParams(params);
        return holder;
    }

    /**
     * 显示场景图标选择
     */
    @Override
    public void onBindViewHolder(IconViewHolder holder, int position) {

        if(position >= items.size()) {
            holder.container.setBackgroundResource(R.color.public_color_bg_protrude);
            holder.title.setText("");
            holder.title.setCompoundDrawables(null, null, null, null);
            return;
        }

        final SceneIconItem item = items.get(position);
        // The label and both drawables come from SceneIcon at the same position, so items must be
        // ordered like the SceneIcon entries.
        holder.title.setText(SceneIcon.getSceneIcon(position).getShowName());
        Drawable drawable;
        if (item.selected) {
            drawable = context.getResources().getDrawable(SceneIcon.getSceneIcon(position).getIconBigSelect());
            holder.container.setBackgroundResource(R.drawable.scene_icon_select);
        } else {
            drawable = context.getResources().getDrawable(SceneIcon.getSceneIcon(position).getIconBigUnSelect());
            // Clearing the background matters because recycled holders may still carry the
            // selected background.
            holder.container.setBackground(null);
        }
        holder.title.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);

        // Position is captured at bind time, but listener is read at click time, so a listener set
        // after binding still receives taps.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener != null) listener.onIconSelected(position);
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list shows an empty grid instead of throwing.
        return items ==null? 0 : items.size();
    }

    /**
     * @param listener 设置选择图标后的通知监听
     */
    public void setListener(OnIconSelectListener listener) {
        this.listener = listener;
    }

    public interface OnIconSelectListener {
        void onIconSelected(int index);
    }
}
