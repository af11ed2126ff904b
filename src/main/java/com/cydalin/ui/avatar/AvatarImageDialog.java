/*
 * Shows an avatar image in a centered, cancelable dialog, taken either from a Bitmap or from a
 * URL. Each factory method stores one of the two in the argument bundle. loadArguments reads both
 * keys back into fields. initViews finds the image view and then calls resetFragmentFlags, which
 * needs those fields already read so it can show whichever source is present.
 */
package com.cydalin.ui.avatar;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;

import com.cydalin.common.util.StringUtils;
import com.cydalin.core.images.ImageLoader;
import com.cydalin.core.images.options.ImageOptions;
import com.cydalin.spotmau.R;
import com.cydalin.ui.view.BaseAlertDialogFragment;

public class AvatarImageDialog extends BaseAlertDialogFragment {

    private ImageView avatarView;
    private ImageOptions imageOptions;
    private Bitmap bitmap;
    private String url;

    public AvatarImageDialog() {
        // One drawable serves as placeholder, fallback and error image, and URL loads skip the
        // memory cache and are not written to the disk cache.
        imageOptions = new ImageOptions.Builder()
                .placeholder(R.drawable.chcd_headimage_logged)
                .fallback(R.drawable.chcd_headimage_logged)
                .error(R.drawable.chcd_headimage_logged)
                .skipMemoryCache(true)
                .cacheOnDisk(false)
                .build();
    }

    public static AvatarImageDialog newInstanceWithUrl(String url) {
        Bundle args = new Bundle();

        args.putString("url", url);

        AvatarImageDialog fragment = new AvatarImageDialog();
        fragment.setArguments(args);
        return fragment;
    }

    public static AvatarImageDialog newInstanceWithBitmap(Bitmap bitmap) {
        Bundle args = new Bundle();

        args.putParcelable("bitmap", bitmap);

        AvatarImageDialog fragment = new AvatarImageDialog();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * When both sources are set, the bitmap is shown at once and the URL load then targets the
     * same view; when neither is set, the view keeps whatever the layout gives it.
     */
    private void resetFragmentFlags() {
        if (bitmap != null) {
            avatarView.setImageBitmap(bitmap);
        }

        if (!StringUtils.isEmpty(url)) {
            ImageLoader.load(this, url, avatarView, imageOptions);
        }
    }

    @Override
    protected void initViews(View view) {
        avatarView = (ImageView) view.findViewById(R.id.avatar_view);
        resetFragmentFlags();
    }

    @Override
    protected void loadArguments() {
        setCancelable(true);
        // Only one factory key is normally present, so the other field stays null and
        // resetFragmentFlags skips it.
        bitmap = getArguments().getParcelable("bitmap");
        url = getArguments().getString("url");
    }

    @Override
    protected int getLayoutId() {
        return R.layout.view_avatar;
    }

    @Override
    protected int getGravity() {
        return Gravity.CENTER;
    }

    @Override
    protected double getHeightRatio() {
        return -1.0;
    }

    @Override
    protected double getWidthRatio() {
        return -1.0;
    }
}
