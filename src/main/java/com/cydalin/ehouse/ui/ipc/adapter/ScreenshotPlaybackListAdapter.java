/*
 * Lists screenshot files for selection and deletion, inflating playback list rows and binding each
 * SelectableItem<File> to a ScreenshotPlaybackListItem.
 */
package com.cydalin.ehouse.ui.ipc.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.cydalin.common.util.LogUtils;
import com.cydalin.ehouse.ui.ipc.bean.SelectableItem;
import com.cydalin.spotmau.R;

import java.io.File;
import java.util.List;

/**
 * 视频截屏列表界面Adapter
 */
public class ScreenshotPlaybackListAdapter extends BaseSelectableListAdapter<File> {
	private static final String TAG = "ScreenshotListAdapter";

	public ScreenshotPlaybackListAdapter(Context ctx, List<File> dataBeans) {
		super(ctx, dataBeans);
		
		//初始化状态
		ScreenshotPlaybackListItem.setEditMode(false);
		resetSelectAllState();
	}

	@Override
	protected View newView(ViewGroup parent) {
		return mFactory.inflate(R.layout.adapter_screenshot_playback_list_item, parent, false);
	}

	@Override
	protected void bindView(View v, SelectableItem<File> dataBean) {
		if (!(v instanceof ScreenshotPlaybackListItem)) {
			LogUtils.e(TAG, "Unexpected bound view: " + v);
		} else {
			ScreenshotPlaybackListItem itemView = (ScreenshotPlaybackListItem) v;
			itemView.bind(dataBean);			
		}
	}

	@Override
	protected boolean doWithEachSelectedItem(SelectableItem<File> item) {
		// Returns the result of File.delete, so only files actually deleted leave the list; the
		// rest stay selected.
		return item.dataBean.delete();
	}
	
}
