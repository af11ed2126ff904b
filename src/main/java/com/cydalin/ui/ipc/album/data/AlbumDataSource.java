/*
 * Base for album sources: holds the live item list that subclasses fill and DefaultAlbumStore
 * reads and edits directly, plus the device and context.
 */
package com.cydalin.ui.ipc.album.data;

import android.content.Context;

import com.cydalin.spotmau.dev.ipc.device.IPCPlayer;

import java.util.LinkedList;
import java.util.List;

public abstract class AlbumDataSource {
	protected List<AlbumItem> items = new LinkedList<AlbumItem>();
	protected Context context;
	protected IPCPlayer device;
	

    public AlbumDataSource(IPCPlayer mDevice, Context context) {
    	this.context = context;
    	this.device = mDevice;
    }

	/**
	 * A linear scan by URL, so every held item needs a non-null URL.
	 */
	protected boolean containsUrl(String url){
		for(AlbumItem item:items){
			if(item.getUrl().equals(url)) return true;
		}
		return false;
	}


	List<AlbumItem> getItems() {
		return items;
	}

    /**
     * 删除选择的items
     */
    abstract int deleteSelected();




    abstract int requestRecords(boolean newer);

}
