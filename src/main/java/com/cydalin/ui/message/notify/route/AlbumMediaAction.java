/*
 * Builds an album player intent from a notification's push JSON, along one of two paths. Messages
 * whose capture or image url contains "dev/" become a single MediaData item opened for
 * notifyData.devId. Any other message is converted to a UMessage and, if it carries media, becomes
 * a single IPCAlbumEntry. Unparsable push data, messages without media, and entries with neither
 * snapshot nor url all yield null.
 */
package com.cydalin.ui.message.notify.route;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.cydalin.business.albumplayer.bean.MediaData;
import com.cydalin.business.message.MessageFields;
import com.cydalin.common.log.SpLogger;
import com.cydalin.common.util.DateUtils;
import com.cydalin.smessage.bean.SMessage;
import com.cydalin.smessage.bean.SMessageBody;
import com.cydalin.spotmau.dev.ipc.IPCFileType;
import com.cydalin.spotmau.family.storage.FamilyStorage;
import com.cydalin.ui.album.AlbumTypeMapper;
import com.cydalin.ui.albumplayer.activity.AlbumPlayerActivity;
import com.cydalin.ui.ipc.album.LocationType;
import com.cydalin.ui.ipc.detail.bean.IPCAlbumEntry;
import com.cydalin.ui.message.data.MessageLoader;
import com.cydalin.ui.message.data.UMessage;
import com.cydalin.ui.message.notify.MessageNotifyManager;
import com.cydalin.ui.message.notify.go.GoAction;
import com.cydalin.ui.message.notify.go.GoMessage;

import java.util.ArrayList;
import java.util.Date;
import java.util.Map;

public class AlbumMediaAction extends GoAction {
    @Override
    public Intent createIntent(Context context, GoMessage notifyData) {
        Intent intent = null;
        // 推送消息
        SMessage sMessage = MessageNotifyManager.fromJson(notifyData.pushData);
        if (sMessage == null) {
            return null;
        }
        Map<String, Object> ex = sMessage.getEx();
        String url = MessageFields.getCapInfo(ex);
        String imgUrl = MessageFields.getImgUrl(ex);

        // Either url containing "dev/" selects the MediaData path, even when the other url is
        // null.
        if ((imgUrl != null && imgUrl.contains("dev/")) || (url != null && url.contains("dev/"))) {
            ArrayList<MediaData> list = new ArrayList<>(1);
            // isOutDate stays true only when extra is Boolean true. A null or false extra clears
            // it, and any non-Boolean extra throws a ClassCastException, which is logged and also
            // clears it.
            boolean isOutDate = true;
            try {
                if (notifyData.extra == null || !(Boolean) notifyData.extra) {
                    isOutDate = false;
                }
            } catch (Exception e) {
                SpLogger.logError(e.getMessage());
                isOutDate = false;
            }
            list.add(buildMediaData(sMessage, url, imgUrl, isOutDate));
            // Index 0 selects the only item in the one-element list.
            return AlbumPlayerActivity.newIntentForDevice(context, notifyData.devId, list, 0);
        }
        // 播放媒体消息
        UMessage uMessage = MessageLoader.toMessage(sMessage);
        if (uMessage.mediaType != UMessage.MediaType.NONE) {
            ArrayList<IPCAlbumEntry> list = new ArrayList<>();
            IPCAlbumEntry albumEntry = new IPCAlbumEntry();
            albumEntry.snapshot = uMessage.previewText;
            albumEntry.setUrl(uMessage.exText);
            // The entry is added to the list before its type and title are set, and later setters
            // still reach it because it is the same object.
            albumEntry.setStorageLocationType(LocationType.NONE.ordinal());
            list.add(albumEntry);
            // 图片
            if (uMessage.mediaType == UMessage.MediaType.IMAGE) {
                albumEntry.setType(6);
                albumEntry.setTitle(context.getString(AlbumTypeMapper.getAlbumTypeNameRes(IPCFileType.SceneCaptureImage)));
            } else if (uMessage.mediaType == UMessage.MediaType.VIDEO) {
                albumEntry.setType(5);
                albumEntry.setTitle(context.getString(AlbumTypeMapper.getAlbumTypeNameRes(IPCFileType.SceneCaptureVideo)));
            }

            // Returning null here discards the list already built.
            if (TextUtils.isEmpty(albumEntry.snapshot) && TextUtils.isEmpty(albumEntry.getUrl())) {
                // 无法播放的消息
                return null;
            }
            intent = AlbumPlayerActivity.newIntentForDevice(context, uMessage.deviceId, list, 0);
        }
        // Stays null when the message has no media type.
        return intent;
    }

    private MediaData buildMediaData(SMessage message, String url, String imgUrl, boolean isOutDate) {
        MediaData data = new MediaData();
        data.setOutDate(isOutDate);
        // A message type of 1 gets type 4 and only a source url. Every other message type gets
        // type 5 plus imgUrl as the thumbnail. Both branches allow face signing only for the
        // family head.
        if (MessageFields.getType(message.getEx()) == 1) {
            data.setType(4);
            data.setSourceUrl(url);
            // 只有家庭拥有者才有此权限
            data.setSignFaceable(FamilyStorage.isFamilyHead());
        } else {
            data.setType(5);
            data.setSourceUrl(url);
            data.setThumbnailUrl(imgUrl);
            data.setSignFaceable(FamilyStorage.isFamilyHead());
        }
        long payloadTime = MessageFields.getPayloadTime(message.getEx());
        // A payload time of -1 means none was found, so the message's own createTime is parsed
        // instead. If that parse also returns null, no create time is set.
        if (payloadTime != -1L) {
            data.setCreateTime(payloadTime);
        } else {
            Date date = DateUtils.parseDate(message.getCreateTime());
            if (date != null) {
                data.setCreateTime(date.getTime());
            }
        }
        data.setTitle(message.getBody().getTitle());
        data.setId(String.valueOf(message.getId()));
        data.setStoreType(3);
        data.setDownloadable(true);
        data.setShareable(true);
        data.setAllDayable(true);
        // The face name is read from the body's text format map and cast to String, so a
        // non-String value there would throw.
        data.setUsername((String) message.getBody().getTextFormat()
                .get(SMessageBody.Companion.getFORMAT_FACE_NAME()));
        return data;
    }

    @Override
    public String[] getMessageTypes() {
        // GoActionRegistry maps each of these five types to the single instance it registers.
        return new String[] {
                "EVENT_CAPT_VIDEO",
                "EVENT_MOTION_DETECT",
                "EVENT_RINGING_MOTION",
                "EVENT_CAPT_IMG",
                "EVENT_MDB_ALARM"};
    }
}
