package com.cydalin.ui.cbox;

import com.cydalin.ui.devicesetting.detail.base.DevDetailView;

/**
 * View for CBox.
 */
public interface CboxView extends DevDetailView {
    /**
     * Show CBox online status.
     */
    void showOnline();

    /**
     * Show CBox offline status.
     */
    void showOffline();
}
