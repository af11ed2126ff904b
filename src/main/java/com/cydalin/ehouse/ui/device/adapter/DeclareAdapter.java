/*
 * Pages an array of DeclareItemBean through a ViewPager, one DeclareViewItem per index. Each page
 * view is cached by position in declareMap and added to the pager only when first created.
 * destroyItem only drops the view's image and leaves it attached, and instantiateItem later
 * reloads that image on the cached view.
 */
package com.cydalin.ehouse.ui.device.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.cydalin.ehouse.ui.device.bean.DeclareItemBean;

import java.util.HashMap;

public class DeclareAdapter extends PagerAdapter{
	private Context context;
	/**
	 * Entries are never removed, so at most getCount views are ever created.
	 */
	private HashMap<Integer,DeclareViewItem> declareMap;
	private DeclareItemBean[] declareAry;
	public DeclareAdapter(Context mContext,DeclareItemBean[] declareAry) {
		context = mContext ;
		this.declareAry = declareAry;
		declareMap = new HashMap<Integer,DeclareViewItem>();
	}
	@Override
	public int getCount() {
		return declareAry.length ;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// instantiateItem returns the view itself as the key object, so an identity check is
		// enough.
		return view == object;
	}

	@Override
	public void destroyItem(ViewGroup container, int position,Object object) {
		DeclareViewItem mdeclareViewItem = (DeclareViewItem)object;
		// The view stays in the container and only its bitmap is released.
		mdeclareViewItem.recycle();
	}

	@Override
	public void finishUpdate(ViewGroup container) {
		super.finishUpdate(container);
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		DeclareViewItem mdeclareViewItem = null ;
		if (declareMap.containsKey(position)) {
			mdeclareViewItem = declareMap.get(position);
			// A cached page gets back the image that recycle cleared.
			mdeclareViewItem.reload();
		}else {
			mdeclareViewItem = new DeclareViewItem(context);
			DeclareItemBean declareItemBean = declareAry[position];
			mdeclareViewItem.setData(declareItemBean);
			declareMap.put(position, mdeclareViewItem);
			((ViewPager)container).addView(mdeclareViewItem);
		}
		return mdeclareViewItem;
	}

}
