/*
 * Backs a grid of selectable scene icons that always shows at least 16 cells, padding a short list
 * with blank cells. Labels and drawables come from SceneUtils by position, while each IconItem
 * supplies only its isSelect flag, which updateData rewrites so that a single cell is highlighted.
 */
package com.cydalin.ehouse.ui.onekey.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cydalin.business.scene.utils.SceneUtils;
import com.cydalin.ehouse.ui.onekey.activity.OneKeyIconSelectActivity;
import com.cydalin.spotmau.R;

import java.util.List;

public class OneKeyIconListAdapter extends BaseAdapter {
	private Context mContext;
	List<OneKeyIconSelectActivity.IconItem> mList;

	public OneKeyIconListAdapter(Context ctx, List<OneKeyIconSelectActivity.IconItem> list) {
		this.mContext = ctx;
		this.mList = list;
	}
	
	/**
	 * Marks only the item at position as selected and clears the rest; a position outside the list
	 * clears every item.
	 */
	public void updateData(int position){
		for(int index = 0; index <mList.size(); index++){
			if(index == position){
				mList.get(index).isSelect = true;
			}else{
				mList.get(index).isSelect = false;
			}
		}
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// Example: 5 items give 16 cells, with positions 5 to 15 blank; 20 items give 20 cells.
		return mList.size() >= 16 ? mList.size() : 16;
	}

	@Override
	public Object getItem(int position) {
		if(mList.size() < 16 && position >= mList.size()){
			return null;
		}
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.adapter_onekeyicon_listitem, null);
			viewHolder = new ViewHolder();
			viewHolder.mTvScene = (TextView) convertView.findViewById(R.id.tv_onekeyicon);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// Blank cells reset background, text and drawable, so a recycled view that held an icon
		// shows nothing.
		if(position >= mList.size()){
			viewHolder.mTvScene.setBackgroundResource(R.drawable.icon_onekey_griditem_bg);
			viewHolder.mTvScene.setText("");
			viewHolder.mTvScene.setCompoundDrawables(null, null, null, null);
		
		}else{
			OneKeyIconSelectActivity.IconItem info = mList.get(position);
			viewHolder.mTvScene.setText(SceneUtils.getCNameByPosition(position));
			Drawable d =mContext.getResources().getDrawable((Integer) SceneUtils.getIconListIds().get(position));
			// setCompoundDrawables draws nothing without bounds, so the drawable is first sized to
			// its minimum dimensions.
			d.setBounds(0, 0, d.getMinimumWidth(), d.getMinimumHeight());
			viewHolder.mTvScene.setCompoundDrawables(null, d, null, null);
			if(info.isSelect){
				viewHolder.mTvScene.setBackgroundResource(R.drawable.btn_onekey_select_sel);
			}else{
				viewHolder.mTvScene.setBackgroundResource(R.drawable.icon_onekey_griditem_bg);
			}
		}
		return convertView;
	}
	
	private static class ViewHolder {
		public TextView mTvScene;
	}
}
