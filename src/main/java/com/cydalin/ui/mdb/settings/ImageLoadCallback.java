/*
 * Reacts to the outcome of one image load for the call fragment. A success hides the loading
 * overlay, and a failure schedules another load of the same URL after 500 ms.
 */
package com.cydalin.ui.mdb.settings;

import android.graphics.drawable.Drawable;

import com.cydalin.core.images.callback.ImageResultListener;

class ImageLoadCallback implements ImageResultListener<Drawable> {
    final MdbCalledFragment fragment;
    final String url;

    ImageLoadCallback(MdbCalledFragment fragment, String url) {
        this.fragment = fragment;
        this.url = url;
    }

    @Override
    public void onSuccess(Object o, Drawable drawable) {
        // Both callbacks check isAdded, so a load that ends after the fragment has left its
        // activity touches no views and posts nothing.
        if (fragment.isAdded()) {
            fragment.hideLoading();
        }
    }

    @Override
    public void onFailure(Object o, Throwable throwable, String s) {
        // Retries repeat every 500 ms for as long as loads keep failing and the fragment stays
        // added.
        if (fragment.isAdded()) {
            fragment.handler.postDelayed(new ImageRetryTask(this), 500);
        }
    }
}
