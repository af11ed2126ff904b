/*
 * Converts clip record files from devices other than MdbIpcDevice into album items; paging and
 * deletion come from AbstractRecordLoader.
 */
package com.cydalin.ui.ipc.album.data;

import android.content.Context;

import com.cydalin.spotmau.dev.ipc.IPCFileType;
import com.cydalin.spotmau.dev.ipc.bean.RecordFileInfo;
import com.cydalin.spotmau.dev.ipc.device.IPCPlayer;
import com.cydalin.spotmau.dev.ipc.listener.BaseRecordInfo;
import com.cydalin.ui.album.AlbumTypeMapper;
import com.cydalin.ui.ipc.album.LocationType;

public class ClipAlbumLoader extends AbstractRecordLoader {
	
	
	

	public ClipAlbumLoader(IPCPlayer mDevice, Context context) {
		super(mDevice, context);
	}

	@Override
	protected AlbumItem toAlbumItem(BaseRecordInfo record) {
		// Every record must be a RecordFileInfo, or the cast throws.
		RecordFileInfo recordFile = (RecordFileInfo) record;
		AlbumItem info = new AlbumItem();
		info.mTime = recordFile.getStartTime();
		info.duration = recordFile.getDuration();
		info.fileType = IPCFileType.valueOf(recordFile.getType());
		// Video file types get 2; all others get 0.
		info.setType(info.fileType.type == IPCFileType.MediaType.Video? 2 : 0);
		// Items of unknown type keep no title.
		if (info.fileType != IPCFileType.UNKNOWN) {
			info.setTitle(context.getString(AlbumTypeMapper.getAlbumTypeNameRes(info.fileType)));
		}
		info.setFileSize(recordFile.getSize());
		info.setUrl(recordFile.getFile());
		// Every clip gets the IPC location type.
		info.setStorageLocationType(LocationType.IPC.ordinal());

		info.device = this.device;
        return info;
	}
}
