/*
 * Lists video entries held as strings for selection, inflating video playback rows and binding
 * each SelectableItem<String> to a VideoPlaybackListItem.
 */
package com.cydalin.ehouse.ui.ipc.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.cydalin.common.util.LogUtils;
import com.cydalin.ehouse.ui.ipc.bean.SelectableItem;
import com.cydalin.spotmau.R;

import java.util.List;

/**
 * 视频回放列表界面Adapter
 */
public class VideoPlaybackListAdapter extends BaseSelectableListAdapter<String> {
	private static final String TAG = "VideoListAdapter";

	public VideoPlaybackListAdapter(Context ctx, List<String> files) {
		super(ctx, files);
	}

	@Override
	protected View newView(ViewGroup parent) {
		return mFactory.inflate(R.layout.adapter_video_playback_list_item, parent, false);
	}

	@Override
	protected void bindView(View v, SelectableItem<String> dataBean) {
		if (!(v instanceof VideoPlaybackListItem)) {
			LogUtils.e(TAG, "Unexpected bound view: " + v);
		} else {
			VideoPlaybackListItem itemView = (VideoPlaybackListItem) v;
			itemView.bind(dataBean);			
		}
	}

	@Override
	protected boolean doWithEachSelectedItem(SelectableItem<String> item) {
		// Returning true with no other action makes doWithAllSelectedItem drop every selected
		// entry from this list only; nothing outside the adapter is touched.
		return true;
	}


}
