package com.cydalin.ui.device.adapter;

/**
 * Told by an image pager when its images have finished loading.
 */
public interface PagerListener {

    void hideLoading();
}
