/*
 * Turns a notification's push JSON into a one-item album player list and returns the intent that
 * opens it. If the push data does not parse, it returns null.
 */
package com.cydalin.ui.message.notify.route;

import android.content.Context;
import android.content.Intent;

import com.cydalin.business.albumplayer.bean.MediaData;
import com.cydalin.smessage.bean.SMessage;
import com.cydalin.ui.albumplayer.activity.AlbumPlayerActivity;
import com.cydalin.ui.message.data.MessageLoader;
import com.cydalin.ui.message.data.UMessage;
import com.cydalin.ui.message.notify.MessageNotifyManager;
import com.cydalin.ui.message.notify.go.GoAction;
import com.cydalin.ui.message.notify.go.GoMessage;

import java.util.ArrayList;

public class SceneAlbumAction extends GoAction {
    @Override
    public Intent createIntent(Context context, GoMessage message) {
        // 消息
        SMessage sMessage = MessageNotifyManager.fromJson(message.pushData);
        if (sMessage == null) {
            return null;
        }
        // The UMessage supplies the title, device id and the display text used as the source url
        // for the single item.
        UMessage uMessage = MessageLoader.toMessage(sMessage);
        ArrayList<MediaData> list = new ArrayList<>();
        MediaData data = new MediaData();
        data.setTitle(uMessage.title);
        // Type 6 is fixed here, whatever media type the message carries.
        data.setType(6);
        data.setDevId(uMessage.deviceId);
        data.setSourceUrl(uMessage.displayText);
        data.setDownloadable(true);
        list.add(data);
        // This uses AlbumPlayerActivity.newIntent, not the device-specific variant, so no device
        // id or start index is passed beyond what the item holds.
        return AlbumPlayerActivity.newIntent(context, list);
    }

}
