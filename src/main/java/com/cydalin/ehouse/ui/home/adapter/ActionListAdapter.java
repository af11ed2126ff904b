/*
 * Shows a list of FamilyDevLog entries with one ActionListItem row each. getView reuses a recycled
 * convertView when the list passes one in and otherwise inflates a new row through newView;
 * bindView then clears the row with unbind before binding the entry. As the list's recycler
 * listener, onMovedToScrapHeap unbinds rows that leave the screen. setActionList swaps the backing
 * list and calls notifyDataSetChanged so the list redraws from the new data.
 */
package com.cydalin.ehouse.ui.home.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import com.cydalin.business.family.bean.FamilyDevLog;
import com.cydalin.spotmau.R;

import java.util.List;

/**
 * 记录列表adapter
 */
public class ActionListAdapter extends BaseAdapter implements
        AbsListView.RecyclerListener {
    private static final String TAG = "ActionListAdapter";
    private Context mContext;
    private final LayoutInflater mFactory;
    private List<FamilyDevLog> mActionList;

    public ActionListAdapter(Context context,
            List<FamilyDevLog> actionList) {
        this.mContext = context;
        this.mActionList = actionList;
        // The inflater is created once from the given context and reused for every new row.
        this.mFactory = LayoutInflater.from(mContext);
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.widget.Adapter#getCount()
     */
    @Override
    public int getCount() {
        // A null list reports zero rows, so getView, which indexes the list directly, is only
        // asked for positions of a non-null list.
        return mActionList != null ? mActionList.size() : 0;
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.widget.Adapter#getItem(int)
     */
    @Override
    public Object getItem(int position) {
        return mActionList != null ? mActionList.get(position) : null;
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.widget.Adapter#getItemId(int)
     */
    @Override
    public long getItemId(int position) {
        // Row ids are plain positions, so an entry's id changes when entries before it are
        // inserted or removed.
        return position;
    }

    /**
     * Binds the given View (which was previously returned by
     * {@link #newView(ViewGroup)}) to the given log entry.
     * 
     * @param view The previously created view.
     * @param dev The data from which the view should be bound.
     */
    public void bindView(View view, FamilyDevLog dev) {
        // A view that is not an ActionListItem is only logged and keeps whatever it showed before.
        if (!(view instanceof ActionListItem)) {
            Log.e(TAG, "Unexpected bound view: " + view);
            return;
        } else {
            ActionListItem layout = (ActionListItem)view;
            // Unbinding first drops the state of the entry the recycled row showed before the new
            // entry is bound.
            layout.unbind();
            layout.bind(dev);
        }

    }

    public View newView(ViewGroup parent) {
        Log.d(TAG, "inflating new view");
        // Passing the parent with attachToRoot false applies the parent's layout params while
        // leaving it to the list to add the view.
        View v = mFactory.inflate(R.layout.action_list_item, parent, false);
        return v;
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.widget.Adapter#getView(int, android.view.View,
     * android.view.ViewGroup)
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = newView(parent);
        }
        // convertView may be a row recycled from another position, so it is always rebound to this
        // position's entry.
        bindView(convertView, mActionList.get(position));
        return convertView;
    }

    @Override
    public void onMovedToScrapHeap(View view) {
        if (view instanceof ActionListItem) {
            ActionListItem playlistList = (ActionListItem)view;
            playlistList.unbind();
        }
    }

    /**
     * 设置mActionList
     * 
     * @param actionList
     */
    public void setActionList(List<FamilyDevLog> actionList) {
        // The given list is kept by reference rather than copied.
        this.mActionList = actionList;
        notifyDataSetChanged();
    }
}
