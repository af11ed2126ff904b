/*
 * A Runnable posted on the fragment's handler that loads the callback's URL again through
 * showImage.
 */
package com.cydalin.ui.mdb.settings;

class ImageRetryTask implements Runnable {
    final ImageLoadCallback callback;

    ImageRetryTask(ImageLoadCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        callback.fragment.showImage(callback.url);
    }
}
