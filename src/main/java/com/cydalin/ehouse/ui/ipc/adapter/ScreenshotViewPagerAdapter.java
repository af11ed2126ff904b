/*
 * Pages through screenshot files with one ImageView per page, loading each file through the image
 * loader and reporting taps to an OnItemClickListener. removeItem deletes the file on disk before
 * it drops the entry from the data.
 */
package com.cydalin.ehouse.ui.ipc.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.download.ImageDownloader;
import com.cydalin.common.util.LogUtils;
import com.cydalin.common.view.AbstractViewPagerAdapter;

import java.io.File;
import java.util.List;

/**
 * 视频截屏工程的ViewPager Adapter
 */
public class ScreenshotViewPagerAdapter extends AbstractViewPagerAdapter<File> {
	private static final String TAG = "ScreenshotViewPagerAdapter";

	private Context mContext;
	
	private OnItemClickListener mOnItemClickListener;
	
	/**
	 * 数据源
	 * @param data
	 */
	public ScreenshotViewPagerAdapter(Context ctx, List<File> data) {
		super(data);
		mContext = ctx;
	}
	
	@Override
	public View newView(final int position) {
		LogUtils.d(TAG, "newView:position=" + position);
		ImageView v = new ImageView(mContext);
		File item = getItem(position);
		// A null file or an empty path leaves the page blank instead of handing the loader an
		// empty URI.
		if(item != null && !TextUtils.isEmpty(item.getPath())) {
			ImageLoader.getInstance().displayImage(ImageDownloader.Scheme.FILE.wrap(item.getPath()), v);
		}
		
		//添加点击监听
		v.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(mOnItemClickListener != null) {
					// The position is captured when the page is created, so the reported index
					// refers to the data as it was at that moment.
					mOnItemClickListener.onItemClick(position);
				}
			}
		});
		
		return v;
	}
	
	/**
	 * 设置点击事件监听
	 * 
	 * @param l
	 */
	public void setOnItemClickListener(OnItemClickListener l) {
		mOnItemClickListener = l;
	}
	
	@Override
	public void removeItem(int position) {
		if(mData != null && !mData.isEmpty()) {
			boolean isDel = mData.get(position).delete();
			// The entry leaves the pager only if the file was deleted; on failure the data and
			// pages stay unchanged.
			if(isDel) {
				super.removeItem(position);
			}
		}
	}
	
	/**
	 * 视频截屏浏览界面视图项点击事件监听
	 * 
	 */
	public interface OnItemClickListener {
		/**
		 * 点击
		 * 
		 * @param position
		 */
		public void onItemClick(int position);
	}
}
