/*
 * Shows one row per family search hit, taking rows from a FamilySearchInfo that setSearchResult
 * can swap out. getView inflates a row when none is recycled and hands the hit at that position to
 * bindItem, which clears the row before binding. onMovedToScrapHeap clears rows as the list parks
 * them for reuse.
 */
package com.cydalin.ui.usr.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import com.cydalin.spotmau.R;
import com.cydalin.spotmau.family.bean.FamilySearchInfo;

public class FamilySearchListAdapter extends BaseAdapter implements AbsListView.RecyclerListener{
	private final LayoutInflater inflater;
	private FamilySearchInfo searchResult;
	
	public FamilySearchListAdapter(Context context, FamilySearchInfo result) {
		inflater = LayoutInflater.from(context);
		searchResult = result;
	}
	
	@Override
	public void onMovedToScrapHeap(View view) {
		// Casts without a check, so every scrapped view must be a FamilySearchListItem.
		FamilySearchListItem listItem = (FamilySearchListItem)view;
		listItem.clearItem();
	}
	
	public void bindItem(View item, FamilySearchInfo.SearchInfo si) {
		if (item instanceof FamilySearchListItem) {
			FamilySearchListItem listItem = (FamilySearchListItem) item;
			listItem.clearItem();
			listItem.bindItem(si);
		} else {
			Log.e("FamilySearchListAdapter", "Unexpected bound view: " + item);
		}
	}

	@Override
	public int getCount() {
		// The row count comes from total, not from the size of data. getView reads
		// data.get(position) for each row, so data must hold at least total entries.
		return searchResult != null ? searchResult.total : 0;
	}

	@Override
	public Object getItem(int position) {
		return searchResult != null && searchResult.data != null ? searchResult.data.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null)
			convertView = createItemView(parent);
		
		bindItem(convertView, searchResult.data.get(position));
		
		return convertView;
	}
	
	public View createItemView(ViewGroup parent) {
		Log.d("FamilySearchListAdapter", "inflating new view");
		return inflater.inflate(R.layout.adapter_item_family_search, parent, /* attachToRoot= */false);
	}
	
	public void setSearchResult(FamilySearchInfo searchResult) {
		this.searchResult = searchResult;
		notifyDataSetChanged();
	}

}
