/*
 * Turns the loader's flat item list into dated rows of at most four items. The constructor picks
 * RecordAlbumLoader for an MdbIpcDevice and ClipAlbumLoader otherwise. load and refresh each start
 * a thread that makes a blocking source call, regroups every item by calendar day, and posts the
 * result through the Handler. That Handler is created together with the store, so callbacks run on
 * the thread that built it, and that thread needs a Looper. rebuildRows and deleteEntries are
 * synchronized because both rebuild the shared groups map from the source list.
 */
package com.cydalin.ui.ipc.album.data;

import android.content.Context;
import android.os.Handler;

import com.cydalin.common.ResultCallback;
import com.cydalin.common.log.SpLogger;
import com.cydalin.spotmau.dev.ipc.device.IPCPlayer;
import com.cydalin.spotmau.dev.ipc.device.MdbIpcDevice;
import com.cydalin.ui.ipc.detail.bean.IPCAlbumEntry;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class DefaultAlbumStore extends AlbumStore<AlbumGroup> {

	/**
	 * Keyed by the formatted day string, so all items from the same local day share one group.
	 */
	private HashMap<String,AlbumGroup> groups = new HashMap<>();
	private AlbumDataSource source;
	private IPCPlayer device;
	private Context context;
	Handler handler = new Handler();
	
	
	public DefaultAlbumStore(IPCPlayer mDevice,Context context) {
		device = mDevice;
		this.context = context.getApplicationContext();

		if (mDevice instanceof MdbIpcDevice) {
			source = new RecordAlbumLoader(device, this.context);
		}else{
			source = new ClipAlbumLoader(device, this.context);
		}
	}
	
	
	private void addToGroups(List<AlbumItem> albumItemList){

		if (albumItemList != null) {
			for (AlbumItem item : albumItemList) {
				// Items keep their source-list order within each day.
				AlbumGroup group = getOrCreateGroup(item.mTime);
				group.items.add(item);
			}
		}
	}

	@Override
	public int countSelected(List<AlbumGroup> items) {
		int counter =0;
		for(AlbumGroup group:items){
			for(AlbumItem item:group.items){
				if(item.selected){
					counter ++;
				}
			}
		}
		return counter;
	}

	/**
	 * Uses the default time zone, so day boundaries follow the device's settings; the result
	 * begins with a space.
	 */
	public static String formatDate(long timestamp){
		return new SimpleDateFormat(" yyyy年M月d日").format(new Date(timestamp));
	}

	@Override
	public void load(final boolean newer, final ResultCallback<List<AlbumGroup>> callback) {
		



			new Thread() {

				@Override
				public void run() {
					// Blocks this worker thread until the device answers.
					final int status = source.requestRecords(newer);

					if (status == 200) {
						final List<AlbumGroup> rows = rebuildRows();
						handler.post(new Runnable() {
							
							@Override
							public void run() {
								callback.onResultCallback(200, rows);
							}
						});
					} else {
						handler.post(new Runnable() {
							@Override
							public void run() {
								// On failure the callback gets null rows, not the previous list.
								callback.onResultCallback(status, null);
							}
						});
					}

				}

			}.start();

		
	}

	/**
	 * Regroups the source items by day and splits them into rows.
	 */
	private synchronized List<AlbumGroup> rebuildRows() {
		List<AlbumItem> list = source.getItems();
		// Cleared first, so each rebuild reflects only the current source list.
		groups.clear();
		addToGroups(list);
		return toRows(groups);
	}

	@Override
	public int countItems(List<AlbumGroup> items) {
		int counter = 0;
		for(AlbumGroup group:items){
			counter += group.items.size();
		}
		return counter;
		
	}

	private List<AlbumGroup> toRows(HashMap<String, AlbumGroup> groups) {
		//sort groups

		List<AlbumGroup> sortedGroups = new ArrayList<>();
		sortedGroups.addAll(groups.values());
		Collections.sort(sortedGroups, new Comparator<AlbumGroup>() {
			@Override
			public int compare(AlbumGroup lhs, AlbumGroup rhs) {
				// Sorts groups with the newest day first.
				return Long.valueOf(rhs.timestamp).compareTo(lhs.timestamp);
			}
		});

		List<AlbumGroup> rows = new ArrayList<>();

		for(int index = 0; index<sortedGroups.size(); index ++ ){

			final AlbumGroup srcRow = sortedGroups.get(index);

			int remainCount = srcRow.items.size();
			// Splits a day into rows of four: 9 items give rows of 4, 4 and 1, and only the first
			// row has first set to true.
			for (int i = 0; i < remainCount; i += 4) {
				AlbumGroup row = new AlbumGroup();
				row.timestamp = srcRow.timestamp;
				int count = remainCount - i > 4 ? 4 : remainCount - i;

				row.items = new ArrayList<>(count);

				for (int j = 0; j < count; j++) {
					AlbumItem item = srcRow.items.get(i + j);
					row.items.add(item);
				}
					row.first = i == 0;
				rows.add(row);
			}
		}
		SpLogger.logDebug("album","childInfoList  size = "+rows.size() );
		return rows;
	}

	private AlbumGroup getOrCreateGroup(long timestamp) {
		String label =formatDate(timestamp);
		
		// A new group takes the time of the first item seen for that day.
		AlbumGroup group = groups.containsKey(label) ? groups.get(label): new AlbumGroup();
		
		if(!groups.containsKey(label)){
			group.timestamp = timestamp;
			group.items = new ArrayList<>();
			groups.put(label, group);
		}
		
		return group;
	}

	@Override
	public void refresh(final ResultCallback<List<AlbumGroup>> callback) {

		new Thread() {

			@Override
			public void run() {

				// Deletes the selected items on the device, then rebuilds rows even if a batch
				// failed, so the rows show what is left.
				final int status = source.deleteSelected();
				final List<AlbumGroup> rows = rebuildRows();
				
				handler.post(new Runnable() {
					
					@Override
					public void run() {

						callback.onResultCallback(status, rows);
					}
				});

			}

		}.start();
	}

	@Override
	public synchronized List<AlbumGroup> deleteEntries(List<IPCAlbumEntry> entries) {
        // Removes matching entries from the local list only; no device request is made.
        List<AlbumItem> deletedItems = new ArrayList<>();
		for(IPCAlbumEntry entry:entries){
			for(AlbumItem item: source.getItems()){
				if(entry.getUrl().equals(item.getUrl()))
                    deletedItems.add(item);
			}
		}

        source.getItems().removeAll(deletedItems);

		return rebuildRows();
	}

}
