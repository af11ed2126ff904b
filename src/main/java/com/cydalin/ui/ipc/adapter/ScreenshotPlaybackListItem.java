/*
 * Shows one screenshot file as a playback list entry. bind stores the item and has the image
 * library draw the file straight into the ImageView. In edit mode it shows the selection state and
 * hides the time label. Outside edit mode it hides the icon and shows the file's modification
 * time, but only when layoutMode is 0. The views come from onFinishInflate, so bind must run after
 * inflation.
 */
package com.cydalin.ui.ipc.adapter;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.download.ImageDownloader;
import com.cydalin.common.util.Logger;
import com.cydalin.spotmau.R;
import com.cydalin.ehouse.ui.ipc.bean.SelectableItem;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 截屏回放页面播放列表条目
 */
public class ScreenshotPlaybackListItem extends SelectableListItem<File> {

    private ImageView screenshot;
    private TextView timeLabel;

    public ScreenshotPlaybackListItem(Context context) {
        super(context);
    }

    public ScreenshotPlaybackListItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private void showTime(long timestamp) {
        // Example: a file last modified at 14:05:09 on 7 March gives " 3 月 7 日     14:05:09".
        // Alpha 50 out of 255 leaves the label background mostly transparent.
        DateFormat df = new SimpleDateFormat(" M 月 d 日     HH:mm:ss");
        String time = df.format(new Date(timestamp));
        timeLabel.setText(time);
        timeLabel.setVisibility(VISIBLE);
        timeLabel.getBackground().setAlpha(50);
    }

    private void showScreenshot(String path) {
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .showImageForEmptyUri(R.drawable.bg_ipc_screen)
                .showImageOnFail(R.drawable.bg_ipc_screen)
                .build();
        Logger.log("ScreenshotListItem", "showScreenshotImg:path=" + path);
        // displayImage ties the load to this ImageView, so the library keeps a reused entry from
        // showing an earlier request's image, and a failed load shows the placeholder.
        ImageLoader.getInstance().displayImage(ImageDownloader.Scheme.FILE.wrap(path), screenshot, options);
    }

    @Override
    protected void onNormalClick() {

    }

    public void bind(SelectableItem<File> item) {
        Logger.log("ScreenshotListItem", "bind..........");
        this.item = item;
        showScreenshot(item.dataBean.getPath());
        if (editMode) {
            if (item.isSelected) {
                selectIcon.setVisibility(VISIBLE);
            } else {
                selectIcon.setVisibility(GONE);
            }
            timeLabel.setVisibility(GONE);
        } else {
            // In other layout modes the label's visibility is left as it was.
            if (layoutMode == 0) {
                // lastModified returns milliseconds since the epoch, which is what Date expects.
                showTime(item.dataBean.lastModified());
            }
            selectIcon.setVisibility(GONE);
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        screenshot = (ImageView) findViewById(R.id.ipc_playback_screenshot_img);
        timeLabel = (TextView) findViewById(R.id.ipc_playback_screenshot_time_label);
        selectIcon = (ImageView) findViewById(R.id.ipc_playback_screenshot_select_icon);
    }
}
