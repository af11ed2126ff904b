/*
 * Generic ListView adapter over a list the caller supplies. getView creates or reuses a
 * BaseHolder, binds it to the row's position and applies the adapter-wide enabled flag to the view
 * it returns. setItems swaps the list and asks the ListView to refresh.
 */
package com.cydalin.ui.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

public abstract class BaseListAdapter<T> extends BaseAdapter {
    protected List<T> items;
    protected Activity activity;
    protected boolean enabled = true;

    public BaseListAdapter(List<T> items, Activity activity) {

        this.items = items;
        this.activity = activity;
    }

    /**
     * Rows that are already shown keep their old state until they are rebuilt, because this method
     * does not call notifyDataSetChanged.
     */
    public void setItemsEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    @Override
    public int getCount() {
        if (items == null){
            return 0;
        }
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (items == null) return null;
        BaseHolder holder;
        if (convertView == null){
            holder = createHolder(activity);
        }else{
          // The tag is the holder that the BaseHolder constructor stored, so this cast assumes
          // convertView was built by this adapter's holders.
          holder = (BaseHolder) convertView.getTag();
        }
        holder.bind(items, position);

        holder.getView().setEnabled(enabled);
        holder.onEnabledChanged(enabled);
        return holder.getView();
    }

    public void setItems(List<T> items) {
        this.items = items;
        notifyDataSetChanged();
    }


    public abstract BaseHolder createHolder(Activity activity);
}
