/*
 * Renders an image or video attachment row on top of the base bindings. bind takes the video path
 * only when content_type is video, and everything else is treated as an image. Images come from a
 * remote http URL in content once sent, or else from localPath, and a tap opens the cloud image
 * viewer. Videos read a JSON VideoInfo from content and show its thumbnail with the status
 * overlay, and a tap starts the album player with a single media entry.
 */
package com.cydalin.ui.message.feedback.holder;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.google.gson.Gson;
import com.cydalin.business.albumplayer.bean.MediaData;
import com.cydalin.business.feedback.model.VideoInfo;
import com.cydalin.core.images.ImageLoader;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.main.App;
import com.cydalin.ui.AppNavigator;
import com.cydalin.ui.albumplayer.activity.AlbumPlayerActivity;
import com.cydalin.ui.message.feedback.model.MessageItem;

import java.util.ArrayList;

/**
 * 多媒体ViewHolder
 */
public class MediaViewHolder extends BaseViewHolder {

    private ImageView mediaView;
    private ImageView statusView;

    public MediaViewHolder(View itemView) {
        super(itemView);
        mediaView = itemView.findViewById(R.id.imv_media);
        statusView = itemView.findViewById(R.id.imv_status);
    }

    private void bindImage(Context context, final MessageItem item) {
        // The status overlay is hidden for images and shown for videos, and it is reset on each
        // bind because rows are recycled.
        statusView.setVisibility(View.GONE);

        String source = null;
        // A remote URL wins over the local file: content starting with http is shown even when
        // localPath is also set.
        if (!TextUtils.isEmpty(item.data.content) && item.data.content.startsWith("http")) {
            //发送后显示远程图片
            source = item.data.content;
        } else if (!TextUtils.isEmpty(item.data.localPath)) {
            //显示本地图片
            source = item.data.localPath;
        }

        if (!TextUtils.isEmpty(source)) {
            ImageLoader.loadWithPlaceholder(context, source, mediaView, R.drawable.video_background_2);
            final String url = source;
            mediaView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AppNavigator.openCloudImage(context, url);
                }
            });
        } else {
            // With no source, the previous row's click handler and image are cleared, so a
            // recycled view shows only the placeholder.
            mediaView.setOnClickListener(null);
            mediaView.setImageResource(R.drawable.video_background_2);
        }
    }

    private void bindVideo(Context context,final MessageItem item) {
        statusView.setVisibility(View.VISIBLE);

        final VideoInfo videoInfo = new Gson().fromJson(item.data.content, VideoInfo.class);
        if (videoInfo != null) {
            String source;
            if(!videoInfo.getUrl().startsWith("http")){
                source = "https://"+App.getInstance().getConfig().getHost() + videoInfo.getThumbnail();
            }else{
                source=videoInfo.getThumbnail();
            }
            ImageLoader.loadWithPlaceholder(context, source, mediaView, R.drawable.video_background_2);
            mediaView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MediaData data = new MediaData();
                    // The play URL gets the same host prefix when it lacks an http start, and it
                    // is rebuilt on each tap from the captured VideoInfo.
                    data.setSourceUrl(videoInfo.getUrl().startsWith("http")?videoInfo.getUrl():
                            "https://"+App.getInstance().getConfig().getHost() + videoInfo.getUrl());
                    data.setDuration(videoInfo.getTime());
                    data.setSize(videoInfo.getSize());
                    data.setStoreType(3);
                    data.setTitle(context.getResources().getString(R.string.feedback_video_detail_title));
                    data.setType(5);

                    // The player takes a list, which here holds only this one video.
                    ArrayList<MediaData> items = new ArrayList<>();
                    items.add(data);
                    Intent intent = AlbumPlayerActivity.newIntent(context, items);
                    context.startActivity(intent);
                }
            });

        } else {
            mediaView.setOnClickListener(null);
            mediaView.setImageResource(R.drawable.video_background_2);
        }
    }

    @Override
    public void bind(Context context, MessageItem item) {
        super.bind(context, item);
        if ("video".equals(item.data.content_type)) {
            bindVideo(context,item);
        } else {
            bindImage(context, item);
        }
    }
}
