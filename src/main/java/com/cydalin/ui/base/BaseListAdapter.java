/*
 * Generic list adapter that reuses row views through a view holder kept in each row's tag. When no
 * recycled view exists, getView asks the subclass's createViewHolder for a new holder; otherwise
 * it takes the holder back from the tag. It then binds the current item and applies the
 * adapter-wide enabled flag. setItems copies new data into the adapter's own list and triggers a
 * redraw.
 */
package com.cydalin.ui.base;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseListAdapter<T> extends BaseAdapter {

    protected List<T> items;
    protected Activity activity;
    protected boolean enabled = true;
    private boolean selected = false;

    public BaseListAdapter(List<T> items, Activity activity) {
        this.items = items;
        this.activity = activity;
    }

    public void setEnabled(boolean enabled){
        this.enabled=enabled;
    }


    @Override
    public int getCount() {
        // A null list counts as empty, so the list view asks for no rows.
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position serves as the id, so after setItems the same id can refer to a
        // different item.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (items == null)
            return null;
        BaseViewHolder<T> holder;
        if (convertView == null) {
            holder = createViewHolder(activity);
        } else {
            // The tag holds the holder because BaseViewHolder tags its own itemView with itself in
            // its constructor.
            holder = (BaseViewHolder<T>) convertView.getTag();
        }
        holder.bind(items, position);
        holder.getItemView().setEnabled(enabled);
        // selected is never assigned in this class, so holders always receive false here.
        holder.setSelected(selected);
        return holder.getItemView();
    }

    /**
     * 用新的数据替换当前列表并刷新.
     * @param items
     */
    public void setItems(List<T> items){
        if (items == null)
            return;
        if (this.items == null){
            this.items = new ArrayList<>();
        }
        // If the caller passes the list already held, clearing it would empty it before addAll, so
        // the copy is skipped and only the refresh runs.
        if (this.items != items) {
            this.items.clear();
            this.items.addAll(items);
        }
        notifyDataSetChanged();
    }

    public abstract BaseViewHolder createViewHolder(Activity activity);

}
