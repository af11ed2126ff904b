/*
 * Renders one album cell: a thumbnail, a play icon and a foreground for videos, a duration label,
 * and an edit/selection hint. bind copies the item's state into the views and loads the thumbnail
 * either from item.label or by asking the item's device to fetch it first. The fetch ends in
 * ThumbnailCallback, which stores the path in the item and draws it only if the view still shows
 * an item with the same URL. Child views are looked up in onFinishInflate, so the view must be
 * inflated from XML before bind.
 */
package com.cydalin.ui.ipc.album;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cydalin.common.log.SpLogger;
import com.cydalin.core.images.ImageLoader;
import com.cydalin.core.images.options.ImageOptions;
import com.cydalin.common.ResultCallback;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.dev.ipc.IPCFileType;
import com.cydalin.spotmau.dev.ipc.device.IPCPlayer;
import com.cydalin.ui.ipc.album.data.AlbumItem;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class AlbumItemView extends RelativeLayout {

    public ImageView screenshotImage;
    public ImageView editHintIcon;
    public ImageView playIcon;
    public TextView durationText;
    public com.cydalin.ui.ipc.album.data.AlbumItem item;
    public View foreground;

    public AlbumItemView(Context context) {
        super(context);
    }


    /**
     * Uses the same no-video drawable as the placeholder, the fallback and the error image.
     */
    private void loadImage(AlbumItem item, ImageView image) {
        ImageOptions options = new ImageOptions.Builder()
                .placeholder(R.drawable.video_background_no)
                .fallback(R.drawable.video_background_no)
                .error(R.drawable.video_background_no)
                .build();

        ImageLoader.load(getContext(), item.label, image, options);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        screenshotImage = (ImageView) this.findViewById(R.id.screenshot_img);
        editHintIcon = (ImageView) this.findViewById(R.id.iv_screenshot_edit_hint);
        playIcon = (ImageView) this.findViewById(R.id.image_video_play);
        durationText = (TextView) this.findViewById(R.id.text_duration);
        foreground = this.findViewById(R.id.video_foreground);
    }

    public AlbumItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void bind(AlbumItem item) {
        this.item = item;
        updateSelection();
        // Reset to GONE first, because a recycled cell may still show a previous video's duration.
        durationText.setVisibility(View.GONE);
        // Duration is shown only for videos with a positive length.
        if (this.item.fileType.type == IPCFileType.MediaType.Video && item.duration > 0) {
            durationText.setText(formatDuration(this.item.duration));
            durationText.setVisibility(View.VISIBLE);
        }

        playIcon.setVisibility(this.item.fileType.type == IPCFileType.MediaType.Video ? View.VISIBLE : View.GONE);
        foreground.setVisibility(this.item.fileType.type == IPCFileType.MediaType.Video ? View.VISIBLE : View.GONE);
        loadThumbnail(this.item, screenshotImage);
    }

    /**
     * Formats the duration as milliseconds since the epoch in GMT, so it reads as elapsed time.
     * 125000 gives 02:05, and 3725000 (one hour or more) gives 01:02:05. Since HH is hour of day,
     * 24 hours or more wrap around.
     */
    protected String formatDuration(long duration) {
        String formatStyle = duration >= 60 * 60 * 1000 ? "HH:mm:ss" : "mm:ss";
        SimpleDateFormat format = new SimpleDateFormat(formatStyle, Locale.getDefault());
        format.setTimeZone(TimeZone.getTimeZone("GMT"));
        return format.format(new Date(duration));
    }

    /**
     * Reads item, so bind must have set it first.
     */
    public void updateSelection() {
        editHintIcon.setVisibility(item.editable ? View.VISIBLE : View.GONE);
        editHintIcon.setImageResource(item.selected ? R.drawable.share_select : R.drawable.share_unselect);
    }

    private void loadThumbnail(AlbumItem item, final ImageView image) {
        // A non-null label is loaded directly; ThumbnailCallback sets it after a successful fetch.
        if (item.label != null) {
            loadImage(item, image);
        } else {
            // The placeholder is shown at once, so a recycled cell does not keep another item's
            // picture while the fetch runs.
            image.setImageResource(R.drawable.video_background_no);

            String url = item.getUrl();

            // For type 2 items, the item's thumbnail field is used when present; otherwise
            // IPCPlayer derives a thumbnail file from the URL.
            if (item.getType() == 2) {
                if (!TextUtils.isEmpty(item.thumbnail)) {
                    url = item.thumbnail;
                } else {
                    url = IPCPlayer.getThumbFile(url);
                }
            }

            item.device.loadImage(url, new ThumbnailCallback(this, item));
        }
    }

    /**
     * Holds the view weakly, so a pending fetch does not keep a discarded cell alive. If the view
     * has been collected, the result is dropped and the label is not saved.
     */
    private static class ThumbnailCallback implements ResultCallback<String> {

        private WeakReference<com.cydalin.ui.ipc.album.AlbumItemView> viewRef;
        private com.cydalin.ui.ipc.album.data.AlbumItem item;

        public ThumbnailCallback(com.cydalin.ui.ipc.album.AlbumItemView view, com.cydalin.ui.ipc.album.data.AlbumItem item) {
            this.viewRef = new WeakReference<com.cydalin.ui.ipc.album.AlbumItemView>(view);
            this.item = item;
        }

        @Override
        public void onResultCallback(int result, String filepath) {
            AlbumItemView view = viewRef.get();
            if (view == null) {
                return;
            }

            SpLogger.logDebug("album", result + " load " + filepath);
            // Only result 200 with a path is used; any other result leaves the placeholder in
            // place.
            if (result == 200 && filepath != null) {
                item.label = filepath;
                // The cell may have been rebound to another item while loading. The URL check
                // stops a late result from drawing over the wrong picture, while the label is
                // still saved for the next bind.
                if (item.getUrl().equals(view.item.getUrl())) {
                    view.loadImage(item, view.screenshotImage);
                }
            }
        }
    }
}
