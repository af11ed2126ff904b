/*
 * Draws one screenshot row in the playback list: the image file is loaded as a thumbnail and,
 * outside edit mode, labelled with its modification time. bind takes a SelectableItem wrapping the
 * File and uses editMode to choose between the time label and the inherited check mark.
 * onFinishInflate must bind the three views, including the base class's checkBox, before bind
 * runs.
 */
package com.cydalin.ehouse.ui.ipc.adapter;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.download.ImageDownloader;
import com.cydalin.common.util.Logger;
import com.cydalin.ehouse.ui.ipc.bean.SelectableItem;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ScreenshotPlaybackListItem extends SelectableListItem<File> {

    private ImageView thumbnailView;

    private TextView timeView;

    public ScreenshotPlaybackListItem(Context context) {

        super(context);
    }

    public ScreenshotPlaybackListItem(Context context, AttributeSet attrs) {

        super(context, attrs);
    }

    private void showTime(long time) {
        // SimpleDateFormat uses the default locale and time zone; month and day have no leading
        // zero and hours use the 24-hour clock, so 9:05:07 PM appears as 21:05:07.
        String show_time = new SimpleDateFormat(" M 月 d 日     HH:mm:ss").format(new Date(time));
        timeView.setText(show_time);
        timeView.setVisibility(View.VISIBLE);
        // Alpha 50 on the 0 to 255 scale leaves the label background mostly transparent.
        timeView.getBackground().setAlpha(50);
    }

    private void showImage(String imgPath) {
        // Images are cached in memory and on disk and rotated according to EXIF data, and one
        // placeholder covers both an empty path and a failed load.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .cacheInMemory(true).cacheOnDisk(true)
                .considerExifParams(true)
                .showImageForEmptyUri(2130838274)
                .showImageOnFail(2130838274)
                .build();

        Logger.d("ScreenshotListItem", "showScreenshotImg:path=" + imgPath);
        ImageLoader.getInstance().displayImage(
                ImageDownloader.Scheme.FILE.wrap(imgPath), thumbnailView, options);
    }

    @Override
    protected void onItemOpened() {
    }

    public void bind(SelectableItem<File> item) {
        Logger.d("ScreenshotListItem", "bind..........");
        this.item = item;

        showImage(item.dataBean.getPath());
        if (editMode) {
            // edit mode: show check mark only when selected, hide time
            if (item.isSelected) {
                checkBox.setVisibility(View.VISIBLE);
            } else {
                checkBox.setVisibility(View.GONE);
            }

            timeView.setVisibility(View.GONE);
        } else {

            // File.lastModified returns 0 when the file does not exist, and the label then shows
            // the epoch in local time.
            showTime(item.dataBean.lastModified());
            checkBox.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        thumbnailView = (ImageView) findViewById(2131362688);
        timeView = (TextView) findViewById(2131362689);
        checkBox = (ImageView) findViewById(2131362690);
    }
}
