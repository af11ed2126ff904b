/*
 * Turns a list of FamilyInfo into FamilySearchListItem rows. getView inflates a row only when no
 * recycled view is passed in, then bindView unbinds the old family and binds the new one.
 * onMovedToScrapHeap unbinds rows as they leave the screen, and changeData swaps the whole list
 * and notifies the view.
 */
package com.cydalin.ehouse.ui.usr.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import com.cydalin.business.family.bean.FamilyInfo;
import com.cydalin.spotmau.R;

import java.util.List;

public class FamilySearchListAdapter extends BaseAdapter implements AbsListView.RecyclerListener{

	private static final String TAG = "FamilySearchListAdapter";
	
	private Context mContext;
    private final LayoutInflater mFactory;
    
    /**
     * Held by reference as passed in; getItemList returns this same list, and null counts as
     * empty.
     */
    private List<FamilyInfo> mFamilyList;
    
    public FamilySearchListAdapter(Context context,List<FamilyInfo> familyList){
		mContext = context;
		mFactory = LayoutInflater.from(context);
		mFamilyList = familyList;
	}
    
    public List<FamilyInfo> getItemList(){
    	return mFamilyList;
    }
	@Override
	public int getCount() {
		return (mFamilyList==null?0:mFamilyList.size());
	}

	@Override
	public Object getItem(int ctrl_position) {
		return (mFamilyList==null?null:mFamilyList.get(ctrl_position));
	}

	@Override
	public long getItemId(int ctrl_position) {
		return ctrl_position;
	}
	
	@Override
    public View getView(int ctrl_position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = newView(parent);
        }
        bindView(convertView, mFamilyList.get(ctrl_position));
        return convertView;
    }

    public void bindView(View view, FamilyInfo family) {
        // A view of any other class is logged and left unbound.
        if (!(view instanceof FamilySearchListItem)) {
            Log.e(TAG, "Unexpected bound view: " + view);
        } else {
            FamilySearchListItem itemView = (FamilySearchListItem) view;
            // Unbinding first clears whatever family a recycled row was still showing before the
            // new one is bound.
            itemView.unbind();
            itemView.bind(family);
        }
    }

    public View newView(ViewGroup parent) {
        Log.d(TAG, "inflating new view");
        View view = mFactory.inflate(R.layout.adapter_item_family_search, parent, false);
        return view;
    }
    
	@Override
	public void onMovedToScrapHeap(View view) {
		FamilySearchListItem headerView = (FamilySearchListItem) view;
        headerView.unbind();
	}

	public void changeData(List<FamilyInfo> familyList) {
		// Replaces the list reference rather than copying it; notifyDataSetChanged makes the list
		// view ask for rows again.
		mFamilyList = familyList;
		notifyDataSetChanged();
	}

}
