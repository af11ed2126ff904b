/*
 * Each page is an ImageView created in instantiateItem, added to the container and filled by Glide
 * from the URL at that position; destroyItem removes it again. Glide's listener calls reportLoaded
 * on success and on failure alike. The loadReported flag makes hideLoading run at most once per
 * URL list, for whichever page finishes first. setUrls clears the flag, so a new list reports
 * again.
 */
package com.cydalin.ui.device.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import java.util.ArrayList;
import java.util.List;

/**
 * Pages of motion-detection captures, one image per URL. The listener hears when the first page
 * has loaded or failed, so the screen can drop its loading dialog.
 */
public class DetectImagePagerAdapter extends PagerAdapter {

    private final Context context;
    private List<String> urls;
    private PagerListener pagerListener;
    private boolean loadReported;

    public DetectImagePagerAdapter(Context context, List<String> urls) {
        this.context = context;
        this.urls = urls != null ? urls : new ArrayList<String>();
    }

    public void setPagerListener(PagerListener pagerListener) {
        this.pagerListener = pagerListener;
    }

    public void setUrls(List<String> urls) {
        this.urls = urls != null ? urls : new ArrayList<String>();
        loadReported = false;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return urls.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public int getItemPosition(Object object) {
        // Returning POSITION_NONE makes the pager destroy and re-create every page after
        // notifyDataSetChanged, so a new URL list replaces the images already on screen.
        return POSITION_NONE;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        container.addView(imageView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        Glide.with(context).load(urls.get(position)).listener(new RequestListener<Drawable>() {
            @Override
            public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                reportLoaded();
                // Returning false lets Glide go on to show its error state in the target as usual.
                return false;
            }

            @Override
            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                reportLoaded();
                // Returning false lets Glide set the loaded drawable into the ImageView itself.
                return false;
            }
        }).into(imageView);
        return imageView;
    }

    private void reportLoaded() {
        // While no listener is set, the flag stays false, so a load finishing after
        // setPagerListener can still report once.
        if (!loadReported && pagerListener != null) {
            loadReported = true;
            pagerListener.hideLoading();
        }
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The object is the ImageView returned by instantiateItem, which isViewFromObject compares
        // by identity.
        container.removeView((View) object);
    }
}
