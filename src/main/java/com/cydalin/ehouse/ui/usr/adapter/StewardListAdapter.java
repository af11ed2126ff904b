/*
 * Lists StewardInfo rows, each of which can be expanded or collapsed, with the state kept in
 * mExpandedArray at the same positions as the list. The constructor and changeData build the array
 * with the first row expanded. bindView passes each row its flag and registers this adapter for
 * its clicks. onClick then toggles the clicked row, collapses all others so at most one stays
 * open, and redraws.
 */
package com.cydalin.ehouse.ui.usr.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import com.cydalin.common.util.LogUtils;
import com.cydalin.core.net.bean.StewardInfo;
import com.cydalin.spotmau.R;

import java.util.List;

public class StewardListAdapter extends BaseAdapter implements AbsListView.RecyclerListener,StewardListItem.OnListItemClick{
	
	private static final String TAG = "StewardListAdapter";
	
	private Context mContext;
    private final LayoutInflater mFactory;
    private List<StewardInfo> mStewardInfoList;
    
    /**
     * One flag per list position. The constructor leaves it null when the list is null or empty.
     */
    private boolean[] mExpandedArray=null;// 记录当前列表的展开状态
    
    public StewardListAdapter(Context context,List<StewardInfo> infoList){
    	mContext = context;
    	mFactory = LayoutInflater.from(mContext);
    	mStewardInfoList = infoList; 
    	
    	//初始化mExpandedArray
    	if(mStewardInfoList!=null && mStewardInfoList.size()>0){
    		mExpandedArray = new boolean[mStewardInfoList.size()];
    		// The first steward starts expanded.
    		mExpandedArray[0]=true;
    	}
    }
    
	@Override
	public int getCount() {
		return (mStewardInfoList==null?0:mStewardInfoList.size());
	}

	@Override
	public Object getItem(int position) {
		return (mStewardInfoList==null?null:mStewardInfoList.get(position));
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {  
			convertView = newView(parent);
        }
		
		bindView(convertView,position);
		return convertView;
	}

	@Override
	public void onMovedToScrapHeap(View view) {
		if(view instanceof StewardListItem){
			StewardListItem itemView = (StewardListItem) view;
			itemView.clearViews();
        }
	}
	
	public void bindView(View view,int itemPosition) {
		if (!(view instanceof StewardListItem)) {
            Log.e(TAG, "Unexpected bound view: " + view);
        } else {
        	// The flag is read by position, so the array length must match the list length.
        	LogUtils.d(TAG, "bindView:"+mExpandedArray[itemPosition]);
            StewardListItem itemView = (StewardListItem) view;
            // clearViews empties the recycled row before the new steward and flag are bound.
            itemView.clearViews();
            itemView.bind(mStewardInfoList.get(itemPosition),mExpandedArray[itemPosition]);
            itemView.setOnListItemClickListener(this);
        }
	}

	public View newView(ViewGroup parent) {
		Log.d(TAG, "inflating new view");
        return mFactory.inflate(R.layout.adapter_item_steward, parent, false);
	}

	public void changeData(List<StewardInfo> infoList) {
		mStewardInfoList = infoList;
		//初始化mExpandedArray
    	if(mStewardInfoList!=null && mStewardInfoList.size()>0){
    		mExpandedArray = new boolean[mStewardInfoList.size()];
    		mExpandedArray[0]=true;
    	}
		notifyDataSetChanged();
	}

	@Override
	public void onClick(int item ) {
		// Example: with [true, false, false], clicking 1 gives [false, true, false]; clicking 1
		// again gives all false.
		for(int index=0;index<mExpandedArray.length;index++){
			if(index==item){
				mExpandedArray[index] = !mExpandedArray[index];
			}else{
				mExpandedArray[index]=false;
			}
		}
		
		LogUtils.d(TAG, "mExpandedArray["+item+"]="+mExpandedArray[item]);
		
		// Redrawing makes the visible rows bind again with their new flags.
		notifyDataSetChanged();
	}
}
