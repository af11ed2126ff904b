/*
 * Wraps each data bean in a SelectableItem and keeps a list of selected positions in step with the
 * items' isSelected flags. Subclasses supply the row views (newView, bindView) and the action
 * applied to each selected item (doWithEachSelectedItem). Rows that are SelectableListItem views
 * report clicks back through onListItemClicked, which updates the position list and passes the new
 * count to the OnSelectItemChangedListener. The select-all flag is static, so every instance of
 * every subclass shares it, and changeData reapplies it to newly loaded data.
 */
package com.cydalin.ehouse.ui.ipc.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.cydalin.common.util.LogUtils;
import com.cydalin.ehouse.ui.ipc.bean.SelectableItem;

import java.util.ArrayList;
import java.util.List;

/**
 * 可选列表Adapter<br>
 * 负责维护列表中各项的状态，包括全选、正常模式下
 * T dataBean
 */
public abstract class BaseSelectableListAdapter<T> extends BaseAdapter 
								implements SelectableListItem.OnListItemClickedListener {
	private static final String TAG = "BaseSelectableListAdapter";
	
	/**
	 * Static, so one value is shared by all adapters of this type; setAllItemSelectedState writes
	 * it and changeData reads it back.
	 */
	private static boolean sIsSelectAll;//全选状态
	
	//------ 内部类 ---------
	/**
	 * 选项被改变的监听
	 */
	public interface OnSelectItemChangedListener {
		/**
		 * 选择项改变
		 * 
		 * @param selectItemsCount	选择项总数
		 */
		void onSelectItemChanged(int selectItemsCount);
	}
	
	//---- 成员变量 ------------
	protected List<SelectableItem<T>> mItemList = null;  //数据源
	protected LayoutInflater mFactory;
	/**
	 * Holds positions in mItemList, not data ids, so it goes stale whenever the list changes;
	 * doWithAllSelectedItem and markAllItemSelectState rebuild it for that reason.
	 */
	private List<Integer> mSelectedIdList = new ArrayList<Integer>();//选择项ID列表
	private OnSelectItemChangedListener mOnSelectItemChangedListener;
		
	public BaseSelectableListAdapter(Context ctx, List<T> dataBeans) {
		mFactory = LayoutInflater.from(ctx);
		
		mItemList = convertToSelectableItem(dataBeans);
	}
	
	/**
	 * 数据模型转换成可选项数据模型
	 * 
	 * @param dataBeans
	 * @return
	 */
	private List<SelectableItem<T>> convertToSelectableItem(List<T> dataBeans) {
		// Returns null rather than an empty list for null or empty input, which makes getCount
		// report 0 and doWithAllSelectedItem return early.
		List<SelectableItem<T>> itemList = null;
		if(dataBeans != null && dataBeans.size() != 0) {
			itemList = new ArrayList<SelectableItem<T>>();
			SelectableItem<T> item ;
			for(T dataBean : dataBeans) {
				item = new SelectableItem<T>();
				item.dataBean = dataBean;
				itemList.add(item);
			}
		}
		
		return itemList;
	}
	
	public static void resetSelectAllState() {
		sIsSelectAll = false;
	}

	@Override
	public int getCount() {
		int count = 0;
		if(mItemList != null) {
			count = mItemList.size();
		}
		return count;
	}

	@Override
	public Object getItem(int position) {
		Object obj = null;
		if(mItemList != null) {
			obj = mItemList.get(position);
		}
		return obj;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// 如果本地缓存为空，则为新建item view
		if (convertView == null) {
			convertView = newView(parent);
			// Only a SelectableListItem gets this adapter as its click listener; other views from
			// newView are not wired to onListItemClicked here.
			if(convertView instanceof SelectableListItem) {
				SelectableListItem<T> itemView = (SelectableListItem<T>) convertView;
				itemView.setOnListItemClickedListener(this);
			}
		}
		// bind the data efficiently with the holder
		bindView(convertView, mItemList.get(position));
		return convertView;
	}
	
	@Override
	public void onListItemClicked(int position) {
		// This method does not change item.isSelected; it copies whatever the flag already holds
		// into mSelectedIdList and then reports the resulting count.
		SelectableItem<T> item = mItemList.get(position);
		onItemSelectedChanged(item, position);//在此维护选择状态
		
		if(mOnSelectItemChangedListener != null) {
			mOnSelectItemChangedListener.onSelectItemChanged(mSelectedIdList.size());
		}
	}
	
	/**
	 * 项选择状态改变时调用
	 * 
	 * @param item	被选中的项
	 * @param p		被选中的项的位置
	 */
	public void onItemSelectedChanged(SelectableItem<T> item,int p) {		
		// Boxing matters here: remove(tp) with an Integer calls List.remove(Object) and drops the
		// value p, while an int would drop the entry at index p. The contains check keeps a
		// position from being added twice.
		Integer tp = Integer.valueOf(p);
		if(item.isSelected && !mSelectedIdList.contains(tp)) {//选中
			mSelectedIdList.add(tp);
		} else if(!item.isSelected) {//撤销选中
			mSelectedIdList.remove(tp);
		}
	}
	
	
	/**
	 * 设置编辑模式
	 * 
	 * @param edit	编辑模式：true；正常模式：false
	 */
	public void setEditMode(boolean edit) {
		LogUtils.d(TAG, "setEditMode:edit=" + edit);
		SelectableListItem.setEditMode(edit);
		if(!edit) {//退出编辑模式，则复位数据模型状态和选择状态数据
			mSelectedIdList.clear();
			if(mItemList != null) {//NPE protecting
				for(SelectableItem<T> item : mItemList) {
					item.isSelected = false;
				}
			}
		}
		
		notifyDataSetChanged();
	}
	
	/**
	 * 处理单个选中项
	 * 
	 * @return 该项是否需要从列表中移除
	 */
	protected abstract boolean doWithEachSelectedItem(SelectableItem<T> item);
	
	
	public void changeData(List<T> dataBeans) {
		// Positions from the old list mean nothing for the new one; markAllItemSelectState clears
		// them and, if select-all is on, marks every new item selected.
		mItemList = convertToSelectableItem(dataBeans);
		//重置状态
		markAllItemSelectState(sIsSelectAll);
		
		notifyDataSetChanged();
	}
	
	public void addData() {
		
	}
	/**
	 * 执行选中项操作
	 */
	public void doWithAllSelectedItem() {
		if(mItemList == null || mItemList.isEmpty()) {
			return;
		}
		
		List<SelectableItem<T>> delList = new ArrayList<SelectableItem<T>>();
		SelectableItem<T> item;
		boolean isDel = false;
		// Positions are read while the list is still unchanged; matching items are collected and
		// removed together afterwards so no index shifts during the loop.
		for(Integer p : mSelectedIdList) {
			item = mItemList.get(p.intValue());
			
			isDel = doWithEachSelectedItem(item);
			LogUtils.d(TAG, "doWithAllSelectedItem:isDel=" + isDel + " p=" + p);
			if(isDel) {
				delList.add(item);
			}
		}
		mItemList.removeAll(delList);
		// The list is rebuilt from isSelected because removal shifts positions. With five items
		// and [1, 3] selected, if only item 1 is deleted, the old item 3 now sits at 2 and the
		// list becomes [2]. Items whose action returned false stay selected.
		mSelectedIdList.clear();
		for(int i = 0; i < mItemList.size(); i++) {
			if(mItemList.get(i).isSelected) {
				mSelectedIdList.add(Integer.valueOf(i));
			}
		}

		notifyDataSetChanged();
	}
	
	public void setOnSelectItemChangedListener(OnSelectItemChangedListener l) {
		mOnSelectItemChangedListener = l;
	}
	
	/**
	 * 设置所有选项项的选择状态
	 * 
	 * @param isSelected	true:全部选择;false:取消全部选择
	 */
	public void setAllItemSelectedState(boolean isSelected) {
		// Stored before the empty check, so a later changeData still applies the choice to data
		// that arrives afterwards.
		sIsSelectAll = isSelected;
		
		if(mItemList == null || mItemList.isEmpty()) {
			return;
		}
		markAllItemSelectState(isSelected);
		
		// Only deselecting reports a count (0); selecting all does not notify the listener.
		if(!isSelected && mOnSelectItemChangedListener != null) {		
			mOnSelectItemChangedListener.onSelectItemChanged(0);
		}
		
		notifyDataSetChanged();
	}
	
	/**
	 * 标记所有项的选择状态
	 * 
	 * @param isSelected
	 */
	private void markAllItemSelectState(boolean isSelected) {
		mSelectedIdList.clear();
		SelectableItem<T> item;
		
		// For 3 items selected together, mSelectedIdList becomes [0, 1, 2]. A null mItemList (no
		// data) leaves it empty.
		for(int i = 0; mItemList != null && i < mItemList.size(); i++) {
			item = mItemList.get(i);
			item.isSelected = isSelected;
			if(isSelected) {//全选时，选择项列表数据更新
				mSelectedIdList.add(Integer.valueOf(i));
			}
		}
	}
	
	public int countSelectedItems() {
		return mSelectedIdList.size();
	}
	
	/**
	 * 创建新的Item View
	 * 
	 * @return
	 */
	protected abstract View newView(ViewGroup parent);
	/**
	 * 通过数据绑定到Item View来展示
	 * 
	 * @param v
	 * @param item 
	 */
	protected abstract void bindView(View v, SelectableItem<T> item);
}
