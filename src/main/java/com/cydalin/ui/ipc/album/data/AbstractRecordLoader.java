/*
 * Loads a device's record list page by page into the shared items list and deletes selected items
 * on the device. Each asynchronous device callback becomes a blocking call through a
 * CountDownLatch. requestRecords builds a request from the newest or oldest time seen so far and
 * drops records whose URL is already held. It converts the rest through the subclass's toAlbumItem
 * and places them at the front or back of the list. Both requestRecords and deleteSelected wait
 * for their callbacks and report through the shared status field: 200 for success, -1 for failure.
 */
package com.cydalin.ui.ipc.album.data;

import android.content.Context;

import com.cydalin.common.ResultCallback;
import com.cydalin.common.log.SpLogger;
import com.cydalin.spotmau.coredev.coap.payload.CapacityRes;
import com.cydalin.spotmau.dev.ipc.bean.GetSpotmauRecordsReq;
import com.cydalin.spotmau.dev.ipc.bean.RecordListProvider;
import com.cydalin.spotmau.dev.ipc.device.IPCPlayer;
import com.cydalin.spotmau.dev.ipc.listener.BaseRecordInfo;

import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

/**
 *
 * 录像列表基类。
 */
public abstract class AbstractRecordLoader extends AlbumDataSource {


	/**
	 * Newest and oldest record times seen so far; 0 means none yet, so the first converted item
	 * sets both.
	 */
	private long latestTime = 0;

	private long oldestTime = 0;
	/**
	 * Added to or subtracted from the edge time when paging: with latestTime 5000, a newer request
	 * starts at 6000.
	 */
	protected int pageSize = 1000;
	
	private int status;

	public AbstractRecordLoader(IPCPlayer mDevice,Context context) {
		super(mDevice, context);
	}

	/**
	 * Key for duplicate checks; a null record or null file maps to the empty string.
	 */
	protected String urlOf(BaseRecordInfo record){
		if(record != null && record.getFile() != null){
			return record.getFile();
		}

		return "";
	}


	@Override
	int requestRecords(final boolean newer) {
		//创建请求。(新录像或者老录像)
		GetSpotmauRecordsReq record = items.isEmpty() ? buildRequest(-1,null) : newer ? buildRequest(latestTime + pageSize,
				GetSpotmauRecordsReq.DirectType.newer)
				: buildRequest(oldestTime - pageSize,
				GetSpotmauRecordsReq.DirectType.older);
		// Released by the callback; the await below makes this method synchronous for its caller.
		final CountDownLatch countDownLatch = new CountDownLatch(1);// 倒计数锁存器

		device.reqSpotmauRecords(record, new ResultCallback<RecordListProvider>() {

			@Override
			public void onResultCallback(final int status, final RecordListProvider data) {
				SpLogger.logDebug("album","reqRecordList  status = "+status );
				// A 200 with null data or a null list still counts as success and adds nothing.
				if (status == 200) {
					if(data != null && data.getRecordList() != null){
						SpLogger.logDebug("album",data.getRecordList().size()+"  "+data.getRecordList().toString());
						addRecords(newer, filterNew(data.getRecordList()));
					}
					AbstractRecordLoader.this.status = 200;
				} else {
					AbstractRecordLoader.this.status = -1;
				}
				countDownLatch.countDown();// 计数器减1
			}

		});
		try {
			// If the thread is interrupted, the wait ends early and whatever status was last
			// stored is returned.
			countDownLatch.await();
		} catch (InterruptedException e1) {
			e1.printStackTrace();
		}
		return status;
	}

	protected GetSpotmauRecordsReq buildRequest(long timestamp, GetSpotmauRecordsReq.DirectType direct) {
		// A negative timestamp means there is no paging anchor, so the request is built without a
		// time or direction.
		if(timestamp <0){
			return new GetSpotmauRecordsReq();
		}
		return new GetSpotmauRecordsReq(timestamp,direct);
	}

	/**
	 * 过滤重复数据
	 * @param list
	 * @return
	 */
	private List<BaseRecordInfo> filterNew(List<BaseRecordInfo> list){
		List<BaseRecordInfo> newList = new LinkedList<>();

		// Only records already in items are dropped; two records that share a URL in one response
		// both pass.
		for (BaseRecordInfo recordFile : list) {
			if (!containsUrl(urlOf(recordFile))) {
				newList.add(recordFile);
			}
		}
		return newList;
	}

	/**
	 * 添加数据到本地
	 * @param newer
	 * @param list
	 */
	private void addRecords(boolean newer,List<BaseRecordInfo> list){
		if(list != null){
			List<AlbumItem> newItems = newer ? (new LinkedList<AlbumItem>()) : new LinkedList<AlbumItem>();
			for (BaseRecordInfo recordFile : list) {
				AlbumItem info = toAlbumItem(recordFile);
				// The edge times widen over every converted item, whichever direction was
				// requested.
				if (info.mTime > latestTime || latestTime == 0) {
					latestTime = info.mTime;
				}
				if (info.mTime < oldestTime || oldestTime == 0) {
					oldestTime = info.mTime;
				}
				newItems.add(info);
			}
			if(newer){
				// Newer items go to the front in response order; older ones are appended at the
				// end.
				items.addAll(0,newItems);
			}else{
				items.addAll(newItems);
			}
		}
	}

	protected abstract AlbumItem toAlbumItem(BaseRecordInfo record);

    @Override
    int deleteSelected() {
        // Reset to success first; any failing batch callback sets -1, so a single failure makes
        // the whole call report -1.
        status = 200;
            List<AlbumItem> deletedItems = new LinkedList<AlbumItem>();
            for (AlbumItem item : items) {
                if (item.selected) {
                    deletedItems.add(item);
                }
            }
            if (!deletedItems.isEmpty()) {
                // delete in batches of 10 files
                int batch = deletedItems.size() / 10;
                if ((deletedItems.size()) % 10 > 0) {
                    batch++;
                }
                CountDownLatch countDownLatch = new CountDownLatch(batch);
                for (int i = 0; i < batch; i++) {
                    List<AlbumItem> subItems = new LinkedList<AlbumItem>();
                    for (int j = i * 10; j < deletedItems.size() && j < 10 * (i + 1); j++) {
                        subItems.add(deletedItems.get(j));
                    }
                    // Batches are sent without waiting in between; the single await below covers
                    // all of them.
                    deleteBatch(countDownLatch, subItems);
                }
                try {

                    countDownLatch.await();
                } catch (InterruptedException e1) {
                    e1.printStackTrace();
                }
            }
        return status;
    }



    /**
     * Sends one batch's URLs to the device and, on 200, removes exactly those items locally; the
     * latch counts down on both success and failure.
     */
    private void deleteBatch(final CountDownLatch countDownLatch,final List<AlbumItem> subItems) {
        String[] files = new String[subItems.size()];
        for (int j = 0; j < files.length; j++) {
            files[j] = subItems.get(j).getUrl();
        }
        SpLogger.logDebug("album","reqDelete   = "+subItems.size());
        device.reqDeviceInfos(files, new ResultCallback<CapacityRes>() {

            @Override
            public void onResultCallback(int status, final CapacityRes model) {

                if (200 == status) {
                    items.removeAll(subItems);
                } else {
                    AbstractRecordLoader.this.status = -1;
                }
                countDownLatch.countDown();// 计数器减1
            }
        });
    }
}
