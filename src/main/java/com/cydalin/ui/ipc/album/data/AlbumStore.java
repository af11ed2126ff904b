/*
 * Contract for an album screen's data: load newer or older pages, refresh after deletion, remove
 * entries, and count items or selected items across rows of TData.
 */
package com.cydalin.ui.ipc.album.data;

import com.cydalin.common.ResultCallback;
import com.cydalin.ui.ipc.detail.bean.IPCAlbumEntry;

import java.util.List;

/**
 * Album data provider
 *
 * 相册数据提供者
 *
 */
public abstract class AlbumStore<TData> {


	public abstract void refresh(ResultCallback<List<TData>> callback);

	/**
	 * load newer or older items
	 *
	 * 加载图片列表
	 *
	 */
	public abstract void load(boolean newer, ResultCallback<List<TData>> callback);

	public abstract List<TData> deleteEntries(List<IPCAlbumEntry> entries);

	public abstract int countItems(List<TData> items);

	public abstract int countSelected(List<TData> items);
}
