/*
 * Backs a list of family members in which one row can be marked as chosen for a grant. getView
 * reuses or inflates a row, and bindItem fills it with the member plus first-row, last-row and
 * selected flags. setMembers and setSelectedPosition both trigger a redraw, and getSelectedMember
 * reads the same selection index back.
 */
package com.cydalin.ui.usr.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.cydalin.spotmau.R;
import com.cydalin.spotmau.family.bean.FamilyMemberInfo;

import java.util.List;

public class FamilyHeaderGrantAdapter extends BaseAdapter {
	private final LayoutInflater inflater;
	private List<FamilyMemberInfo> members;

	/**
	 * Index into members of the chosen row. -1 means none, so no row matches it in bindItem and
	 * getSelectedMember returns null.
	 */
	private int selectedPosition = -1;// 默认为-1，把家庭成员都置为没有选择

	public FamilyHeaderGrantAdapter(Context context, List<FamilyMemberInfo> members) {
		inflater = LayoutInflater.from(context);
		this.members = members;
	}

	public void bindItem(View item, int position) {
		if (item instanceof FamilyHeaderGrantListItem) {
			FamilyMemberInfo mem = members.get(position);
			FamilyHeaderGrantListItem listItem = (FamilyHeaderGrantListItem) item;
			listItem.clearItem();
			// The flags are recomputed on every bind because rows are recycled; with 3 members,
			// position 0 is first and position 2 is last.
			listItem.bindItem(mem, position == 0, position == (getCount() - 1), position == selectedPosition);
		} else {
			Log.e("FamilySearchListAdapter", "Unexpected bound view: " + item);
		}
	}

	@Override
	public int getCount() {
		return members != null ? members.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return members != null ? members.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null)
			convertView = createItemView(parent);
		
		bindItem(convertView, position);
		
		return convertView;
	}
	
	public View createItemView(ViewGroup parent) {
		Log.d("FamilySearchListAdapter", "inflating new view");
		return inflater.inflate(R.layout.adapter_list_item_family_header_auth, parent, /*attachToRoot=*/false);
	}

	public void setMembers(List<FamilyMemberInfo> members) {
		this.members = members;
		// A selection past the new end is dropped: a selection of 4 with a new list of 3 becomes
		// -1, so getSelectedMember does not index beyond the list.
		if (selectedPosition >= getCount()) {
			selectedPosition = -1;
		}
		notifyDataSetChanged();
	}

	public void setSelectedPosition(int selectedPosition) {
		this.selectedPosition = selectedPosition;
		notifyDataSetChanged();
	}

	public FamilyMemberInfo getSelectedMember() {
		if (members != null && !members.isEmpty() && selectedPosition >= 0) {
			return members.get(selectedPosition);
		} else {
			return null;
		}
	}
}
