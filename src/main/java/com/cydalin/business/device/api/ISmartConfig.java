package com.cydalin.business.device.api;

/**
 * Sends the Wi-Fi name and password to a device in pairing mode, until stopped or timed out.
 */
public interface ISmartConfig {

    void setTimeout(long time);

    void start(String ssid, String password);

    void stop();
}
