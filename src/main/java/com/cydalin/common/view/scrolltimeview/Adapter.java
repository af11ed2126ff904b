package com.cydalin.common.view.scrolltimeview;

import android.view.View;

/***-
 * to create view
 */
public abstract class Adapter {
	/***-
	 * get view content
	 */
	public abstract View getView(View convertView, int position);

	/**
	 * Item count; views are requested for positions 0 to count minus one.
	 */
	public abstract int getCount();

}
