/*
 * Reads MDB device records into album items, using the MDB request type and each record's path as
 * the URL for both display and duplicate checks.
 */
package com.cydalin.ui.ipc.album.data;

import android.content.Context;

import com.cydalin.spotmau.dev.ipc.IPCFileType;
import com.cydalin.spotmau.dev.ipc.bean.GetMdbRecordsReq;
import com.cydalin.spotmau.dev.ipc.bean.GetSpotmauRecordsReq;
import com.cydalin.spotmau.dev.ipc.bean.MdbRecordInfo;
import com.cydalin.spotmau.dev.ipc.device.IPCPlayer;
import com.cydalin.spotmau.dev.ipc.listener.BaseRecordInfo;
import com.cydalin.ui.album.AlbumTypeMapper;
import com.cydalin.ui.ipc.album.LocationType;

public class RecordAlbumLoader extends AbstractRecordLoader {

	public RecordAlbumLoader(IPCPlayer mDevice,Context context) {
		super(mDevice, context);
		// With no page offset, newer and older requests start exactly at the newest and oldest
		// times held.
		pageSize = 0;
	}

	@Override
	protected AlbumItem toAlbumItem(BaseRecordInfo record) {
		// Every record must be an MdbRecordInfo, or the cast throws.
		MdbRecordInfo recordFile = (MdbRecordInfo) record;
		AlbumItem info = new AlbumItem();
		info.mTime = recordFile.capt_time;
		info.duration = recordFile.getDuration();
		info.fileType = IPCFileType.valueOf(recordFile.type);
		info.setType(info.fileType.type == IPCFileType.MediaType.Video? 2 : 0);
		if(info.fileType != IPCFileType.UNKNOWN){
			info.setTitle(context.getString(AlbumTypeMapper.getAlbumTypeNameRes(info.fileType)));
		}
		info.setFileSize(recordFile.size);

		info.setUrl(recordFile.path);

		info.thumbnail = recordFile.thumb;
        // A null path becomes empty, so the contains check below and later URL comparisons do not
        // fail.
        if(info.getUrl() == null){
                info.setUrl("");
        }
		// Paths containing /sdcard0 get INNER_SD; all others, including empty paths, get OUTER_SD.
		if(info.getUrl().contains("/sdcard0")){
			info.setStorageLocationType(LocationType.INNER_SD.ordinal());
		}else{
			info.setStorageLocationType(LocationType.OUTER_SD.ordinal());
		}

		info.device = device;
		return info;
	}

	@Override
	protected String urlOf(BaseRecordInfo record){
		MdbRecordInfo mdbRecord = (MdbRecordInfo)record;
		if(mdbRecord != null){
			String url = mdbRecord.path;
			if(url != null){
				return url;
			}
		}

		return "";
	}

	@Override
	protected GetSpotmauRecordsReq buildRequest(long timestamp, GetSpotmauRecordsReq.DirectType direct) {
		if(timestamp <0){
			return new GetMdbRecordsReq();
		}
		return new GetMdbRecordsReq(timestamp,direct);
	}

}
