/*
 * Supplies the rows of a popup action list: one text label per entry, an optional icon, a text
 * color per position and a clickable flag per position. ShowPopupWindowUtil builds one adapter per
 * initPopupWindow call and reads getClickables when an item is tapped. It also forwards
 * setItemClickable and updateTexts here.
 */
package com.cydalin.ehouse.ui.settings.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cydalin.spotmau.R;

public class PopupWindowAdapter extends BaseAdapter {

	private String[] contentData = null;// 列表项文字数据
	private int[] iconData = null;//图片数据
	private LayoutInflater layoutInflater;

	private int[] textColor;

	@SuppressLint("UseSparseArrays")
	private SparseArray<Boolean> clickables = new SparseArray<Boolean>(6);

	private Context context;
	/**
	 * Reassigned on every getView call; it only holds the holder of the row being bound.
	 */
	private ViewHolder viewholder;

	private int resource;

	public PopupWindowAdapter(Context context, String[] name, int[] icon, int resource) {

		this.context = context;
		this.resource = resource;
		contentData = name;
		iconData = icon;

		// Every initial label starts clickable.
		initClickables(name);
	}

	/**
	 * 设置弹出框列表项文字颜色
	 * @param color
	 */
	public void setTextColor(int[] color) {
		textColor = color;
	}

	/**
	 * 更新字符串数据集
	 * 
	 * @param aNames	数据集合
	 */
	public void updateContentData(String[] aNames) {
		// Replaces labels only. clickables keeps its old keys, and new positions without a key
		// count as clickable.
		contentData = aNames;
		notifyDataSetChanged();
	}

	/**
	 * 初始化可选项状态
	 * 
	 * @param text	列表项文字
	 */
	private void initClickables(String[] text) {

		if (null == text || text.length <= 0) { return; }

		for (int i = 0; i < text.length; i++) {
			clickables.put(i, true);
		}
	}

	/**
	 * 设定指定项是否可点击
	 * 
	 * @param index			索引
	 * @param isclickable	是否可点击
	 */
	public void setItemClickable(int index, boolean isclickable) {
		// Only negative indices are ignored; an index past the labels is stored but never shown.
		if (index >= 0) {

			clickables.put(index, isclickable);
			notifyDataSetChanged();
		}
	}

	@Override
	public int getCount() {
		return contentData == null ? 0 : contentData.length;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		if (contentData == null || contentData.length == 0) {	return convertView;}

		if (convertView == null) {

			if (layoutInflater == null) {
				layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			}
			convertView  = layoutInflater.inflate(resource, null, false);
			
			viewholder = new ViewHolder();
			viewholder.item_icon = (ImageView) convertView.findViewById(R.id.popupwindow_item_icon);
			viewholder.item_name = (TextView) convertView.findViewById(R.id.popupwindow_item_text);
			
			convertView.setTag(viewholder);
		}else {
			viewholder = (com.cydalin.ehouse.ui.settings.adapter.PopupWindowAdapter.ViewHolder) convertView.getTag();
		}

		if (iconData == null || iconData.length == 0) {
			viewholder.item_icon.setVisibility(View.GONE);
		}else {
			// Icons use the same position as labels, so a non-empty icon array must be at least as
			// long as the label array.
			viewholder.item_icon.setImageResource(iconData[position]);
		}
		viewholder.item_name.setText(contentData[position]);

		// The icon's selected state mirrors clickability: only an explicit false deselects it.
		if (null != clickables.get(position)
				&& false == clickables.get(position)) {
			viewholder.item_icon.setSelected(false);
		} else {
			viewholder.item_icon.setSelected(true);
		}

		// Uses the default color whenever the color array does not reach this position. For
		// example, with two colors, position 2 gives 2 < 3 and gets the default.
		if (null == textColor || textColor.length <= 0 || textColor.length < position+1) {
			viewholder.item_name.setTextColor(context.getResources().getColorStateList(R.color.popupwindow_item_text_css));
		} else {
			viewholder.item_name.setTextColor(context.getResources().getColorStateList(textColor[position]));
		}

		return convertView;
	}
	
	public SparseArray<Boolean> getClickables() {
		return clickables;
	}

	private class ViewHolder{
		public ImageView item_icon;
		public TextView item_name;
	}
}
