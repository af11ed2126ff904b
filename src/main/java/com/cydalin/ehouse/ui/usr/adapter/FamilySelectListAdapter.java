/*
 * Shows a mixed list of FamilyInfo and FamilyApplyInfo objects, choosing the row layout and row
 * class from each object's class. newView inflates the select or the apply layout, and bindView
 * casts the view to the matching row class before binding. Apply rows get this adapter as their
 * removal listener, so onAppyRemoved drops the entry from the shared list and redraws. ListItem
 * pairs either kind of object with a type tag.
 */
package com.cydalin.ehouse.ui.usr.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import com.cydalin.business.family.bean.FamilyApplyInfo;
import com.cydalin.business.family.bean.FamilyInfo;
import com.cydalin.spotmau.R;

import java.util.List;

public class FamilySelectListAdapter extends BaseAdapter implements AbsListView.RecyclerListener,FamilyApplyListItem.OnApplyFamilyRemoveListener{

	private static final String TAG = "FamilySelectListAdapter";
	
	private Context mContext;
    private final LayoutInflater mFactory;
    
    private List<Object> mFamilyInfoList;
    
    public static class ListItem{
    	public static final int TYPE_ITEM_FAMILY = 1;
    	public static final int TYPE_ITEM_APPLY = 2;
    	
    	/**
    	 * Stays 0 unless one of the two constructors sets it.
    	 */
    	public int type=0;
    	public Object itemData;
    	public ListItem(FamilyApplyInfo obj) {
    		itemData = obj;
    		type = TYPE_ITEM_APPLY;
    	}
    	
    	public ListItem(FamilyInfo obj) {
    		itemData = obj;
    		type = TYPE_ITEM_FAMILY;
    	}
    }

    public FamilySelectListAdapter(Context context,List<Object> infoList){
		mContext = context;
		mFactory = LayoutInflater.from(mContext);
		
		mFamilyInfoList = infoList;
	}
    
	@Override
	public int getCount() {
		return (mFamilyInfoList==null?0:mFamilyInfoList.size());
	}

	@Override
	public Object getItem(int position) {
		return (mFamilyInfoList==null?null:mFamilyInfoList.get(position));
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Object obj = getItem(position);
		
		if (convertView == null
				|| !(obj instanceof FamilyInfo)
				|| !(convertView instanceof FamilySelectListItem)
				|| !(obj instanceof FamilyApplyInfo)
				|| !(convertView instanceof FamilyApplyListItem)) {
			convertView = newView(parent,position);
		}
		
		// bindView picks its cast from the item's class, so the view must have been inflated by
		// newView for the same kind of item.
		bindView(convertView, position);
		
		return convertView;
	}

	@Override
	public void onMovedToScrapHeap(View view) {
		// Rows of any other class are ignored.
		if(view instanceof FamilySelectListItem){
			FamilySelectListItem headerView = (FamilySelectListItem) view;
	        headerView.unbind();
		}else if(view instanceof FamilyApplyListItem){
			FamilyApplyListItem headerView = (FamilyApplyListItem) view;
	        headerView.unbind();
		}
	}

	public void bindView(View view,int position) {
		Object obj = getItem(position);
		
		// Items that are neither class leave the view untouched.
		if (obj instanceof  FamilyInfo) {
			FamilySelectListItem itemViewSelect = (FamilySelectListItem) view;
			itemViewSelect.unbind();
			itemViewSelect.bind((FamilyInfo)obj);
		}else if(obj instanceof FamilyApplyInfo){
			FamilyApplyListItem itemViewApply = (FamilyApplyListItem) view;
			itemViewApply.unbind();
			itemViewApply.bind((FamilyApplyInfo)obj);
			// Registering here means a removal on this row calls onAppyRemoved below.
			itemViewApply.setOnApplyFamilyRemoveListener(this);
		}
	}

	public View newView(ViewGroup parent,int position) {
		Log.d(TAG, "inflating new view");
		
		View view = null;
		
		Object obj = getItem(position);
		
		// For an object that is neither class, view stays null.
		if(obj instanceof FamilyInfo){
			view = mFactory.inflate(R.layout.adapter_item_family_select_list, parent, false);
		}else if(obj instanceof FamilyApplyInfo){
			view = mFactory.inflate(R.layout.adapter_item_family_apply, parent, false);
		}
		
		return view;
	}

	public void changeData(List<Object> infoList) {
		mFamilyInfoList = infoList;
		notifyDataSetChanged();
	}
    
	@Override
	public void onAppyRemoved(FamilyApplyInfo info) {
		// The list is the one passed in, held by reference, so this also changes the caller's
		// list; List.remove takes out only the first entry equal to info.
		mFamilyInfoList.remove(info);
		notifyDataSetChanged();
	}
}
