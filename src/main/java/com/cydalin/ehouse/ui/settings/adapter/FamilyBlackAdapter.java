/*
 * Backs a list of blacklisted family members, showing each one's name, bracketed phone and a
 * remove button that passes the member's user_id to FamilyBlackController.delBlackUser. The list
 * is held by reference and swapped through resetData, which refreshes the view, and rows are
 * recycled through a ViewHolder kept as the view tag.
 */
package com.cydalin.ehouse.ui.settings.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cydalin.business.family.bean.FamilyMemberInfo;
import com.cydalin.ehouse.ui.settings.controller.FamilyBlackController;
import com.cydalin.spotmau.R;

import java.util.List;

/**
 * Listview item:黑名单
 */
public class FamilyBlackAdapter extends BaseAdapter {

	private FamilyBlackController mController;

	private Context mContext;
	private List<FamilyMemberInfo> mListData;

	public FamilyBlackAdapter(Context context, List<FamilyMemberInfo> list, FamilyBlackController controller) {
		this.mContext = context;
		this.mListData = list;
		this.mController = controller;
	}

	public void resetData(List<FamilyMemberInfo> list) {
		this.mListData = list;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// A null list and an empty list both give 0 rows.
		return (mListData != null && mListData.size() > 0) ? mListData.size()
				: 0;
	}

	@Override
	public Object getItem(int position) {
		// Positions past the end return null instead of throwing.
		return (mListData != null && mListData.size() > 0
				&& position < mListData.size()) ? mListData.get(position)
				: null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// For an empty list or a null entry the view is returned exactly as passed in.
		if (mListData != null && mListData.size() > 0) {
			final FamilyMemberInfo info = mListData.get(position);
			if (info != null) {
				ViewHolder holder;

				if (convertView == null) {
					convertView = LayoutInflater.from(mContext)
							.inflate(R.layout.adapter_blacklist_listitem, null);
					holder = new ViewHolder();
					holder.mDelBtn = (TextView) convertView
							.findViewById(R.id.tv_blacklist_moveout);
					holder.mName = (TextView) convertView
							.findViewById(R.id.tv_blacklist_name);
					holder.mPhone = (TextView) convertView
							.findViewById(R.id.tv_blacklist_phone);

					convertView.setTag(holder);
				} else {
					holder = (ViewHolder) convertView.getTag();
				}

				holder.mName.setText(info.name);
				holder.mPhone.setText("(" + info.phone + ")");

				// The listener is replaced on every bind, so a recycled row removes the member it
				// now shows rather than the one it was created for.
				holder.mDelBtn.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						mController.delBlackUser(info.user_id);
					}
				});
			}
		}

		return convertView;
	}

	/**
	 * Caches the three child views so recycled rows skip findViewById.
	 */
	private class ViewHolder {
		public TextView mDelBtn;
		public TextView mName;
		public TextView mPhone;
	}

}
