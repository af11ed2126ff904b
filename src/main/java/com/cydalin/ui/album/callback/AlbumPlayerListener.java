package com.cydalin.ui.album.callback;

/**
 * Told when records shown in an album list were deleted, so the host can refresh.
 */
public interface AlbumPlayerListener {
    void onRecordsDeleted();
}
