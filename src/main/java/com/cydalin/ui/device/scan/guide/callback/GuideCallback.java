/*
 * Host-side hooks the guide pages call to advance or open settings.
 */
package com.cydalin.ui.device.scan.guide.callback;

/**
 * 引导回调
 *
 */
public interface GuideCallback {

    void onNextStep();

    void onSettingsRequested();
}
