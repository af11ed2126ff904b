/*
 * Receives the outcome of one cached download, identified by its task key.
 */
package com.cydalin.ui.allday.callback;

public interface CacheCallback {
    void onSuccess(String key, String path);

    void onError(String key, int ret);
}
