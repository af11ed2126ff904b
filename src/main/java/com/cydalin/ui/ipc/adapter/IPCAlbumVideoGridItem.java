/*
 * Shows one video file as a grid cell: bind stores the SelectableItem, loads a 100x100 thumbnail
 * from the .jpg stored beside the video, and sets the select icon from the edit flag and the
 * item's selection state. The views are looked up in onFinishInflate, so bind must only run after
 * inflation. Grid cells are reused, so the target URI is kept as the ImageView tag. Each load
 * callback writes to the view only when its URI still matches that tag.
 */
package com.cydalin.ui.ipc.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.download.ImageDownloader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.cydalin.spotmau.R;
import com.cydalin.ehouse.ui.ipc.bean.SelectableItem;

import java.io.File;

public class IPCAlbumVideoGridItem extends SelectableListItem<File> {

    ImageView thumbnail;

    public IPCAlbumVideoGridItem(Context context) {
        super(context);
    }

    public IPCAlbumVideoGridItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private void loadThumbnail(String path) {
        if (path == null) {
            thumbnail.setImageResource(R.drawable.bg_ipc_screen);
            return;
        }
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
                .build();
        // the thumbnail is stored beside the video with a .jpg extension
        thumbnail.setTag(ImageDownloader.Scheme.FILE.wrap(path.replace(".flv", ".jpg")));
        // The tag is set before the load starts, so callbacks from an earlier bind of this
        // recycled cell see a different tag and leave the view alone.
        ImageLoader.getInstance().loadImage(ImageDownloader.Scheme.FILE.wrap(path.replace(".flv", ".jpg")), new ImageSize(100, 100), options, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String s, View view) {
                // This callback shows the placeholder without a tag check, which clears whatever
                // image the reused cell held.
                thumbnail.setImageResource(R.drawable.bg_ipc_screen);
            }

            @Override
            public void onLoadingFailed(String s, View view, FailReason failReason) {
                if (thumbnail.getTag().equals(s)) {
                    thumbnail.setImageResource(R.drawable.bg_ipc_screen);
                }
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
                // Only the bitmap whose URI equals the current tag is shown; results for an
                // earlier bind are dropped.
                if (thumbnail.getTag().equals(imageUri)) {
                    thumbnail.setImageBitmap(bitmap);
                }
            }

            @Override
            public void onLoadingCancelled(String s, View view) {
                if (thumbnail.getTag().equals(s)) {
                    thumbnail.setImageResource(R.drawable.bg_ipc_screen);
                }
            }
        });
    }

    @Override
    protected void onNormalClick() {

    }

    public void bind(SelectableItem<File> item) {
        this.item = item;
        loadThumbnail(item.dataBean.getPath());
        // The select icon is visible only in edit mode and only for a selected item.
        if (editMode) {
            if (item.isSelected) {
                selectIcon.setVisibility(VISIBLE);
            } else {
                selectIcon.setVisibility(GONE);
            }
        } else {
            selectIcon.setVisibility(GONE);
        }

    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        thumbnail = (ImageView) findViewById(R.id.ipc_album_video_thumbnail);
        selectIcon = (ImageView) findViewById(R.id.ipc_album_video_select_icon);
    }
}
