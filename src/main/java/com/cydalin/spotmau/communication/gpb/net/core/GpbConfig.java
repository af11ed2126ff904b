/*
 * Process-wide defaults, created eagerly as a singleton: a 1024-byte buffer size and a timeout of
 * 5 * 1000 = 5000. The fields are public, so a change made through getInstance() is seen by every
 * caller.
 */
package com.cydalin.spotmau.communication.gpb.net.core;

/**
 * 功能： GPB通信配置类
 */
public class GpbConfig {
    private static GpbConfig instance = new GpbConfig();
    public long timeout;
    public int bufferSize;

    public GpbConfig() {
        int cpu = Runtime.getRuntime().availableProcessors();
        bufferSize = 1024;
        timeout = 5 * 1000;
    }


    public static GpbConfig getInstance() {
        return instance;
    }
}
