/*
 * A dated bundle of album items: a whole day, or one row.
 */
package com.cydalin.ui.ipc.album.data;

import java.util.List;

/**
 * Album group info
 *
 */
public class AlbumGroup {

	public long timestamp;
	
	public List<AlbumItem> items;
	
	public boolean first;

}
