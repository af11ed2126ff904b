package com.cydalin.ui.device.view;

import android.content.Context;
import android.util.AttributeSet;

import com.cydalin.spotmau.coredev.hal.CategoryType;

import java.util.List;

/**
 * Filter view over device categories. Selection is matched by category id, not by object identity.
 */
public class CategoryFilterView extends BaseFilterView<CategoryType> {

	
	public CategoryFilterView(Context context) {
		super(context);
	}

	public CategoryFilterView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	/**
	 * 重写移除选中项逻辑  按 id 匹配要移除的分类
	 * @param item 所要进行移除逻辑的分类
	 */
	@Override
	public void onItemUnchecked(CategoryType item) {
		int position = -1;
		//遍历查找要移除的item 对应pos
		for (int i = 0; i < checkedItems.size(); i++) {
			// The loop does not stop at a match, so with duplicate ids the last one is removed,
			// and only one entry per call.
			if (item.id == checkedItems.get(i).id) {
				position = i;
			}
		}
		
		if(position != -1){
			checkedItems.remove(position);
		}
	}

	@Override
	public String getItemText(int pos) {
		// Returns an empty name when no categories are loaded. Otherwise pos must be a valid index
		// into items.
		if(items == null || items.isEmpty()){
			return "";
		}
		
		return items.get(pos).getCategoryName();
	}

	/**
	 * 重写选中逻辑 决定分类选中状态
	 */
	@Override
	public boolean isItemChecked(int pos) {
		if(checkedItems == null || checkedItems.isEmpty()){
			return false;
		}
		
		CategoryType temp = items.get(pos);
		for (CategoryType item : checkedItems) {
			if(temp.id == item.id){
				return true;
			}
		}
		
		return false;
	}

	
	@Override
	public List<CategoryType> getItemList() {
		// A new list of the supported categories is built on every call.
		return CategoryType.getSupportedCategories();
	}

	@Override
	public int getTitleName() {
		return 2131099820;
	}

	
}
