/*
 * Listener contract that additionally signals when an image request starts.
 */
package com.cydalin.core.images.callback;

public interface ImageLoadCallback<T> extends ImageResultListener<T> {

    void onStart();

}
