/*
 * Holds a channel's timeout, buffer size and retry limit as read-only values, set once through the
 * constructor. OptionsBuilder collects a timeout and passes its fields to that constructor in
 * build.
 */
package com.cydalin.spotmau.communication.gpb.net.config;

/**
 * 功能： 配置选项
 */
public class ChannelOptions {
    private long timeout;
    private int bufferSize;
    /**
     * How many times ResendHandler resends on timeout before the request expires; 0 sends once.
     */
    private int maxRetries;

    public ChannelOptions(int bufferSize, long timeout) {
        this.bufferSize = bufferSize;
        this.timeout = timeout;
    }

    public int getBufferSize() {
        return bufferSize;
    }

    public long getTimeout() {
        return timeout;
    }

    public int getMaxRetries() {
        return maxRetries;
    }


    public static class OptionsBuilder {
        private long timeout;
        private int bufferSize;

        public OptionsBuilder setTimeout(long timeout) {
            this.timeout = timeout;
            return this;
        }

        public ChannelOptions build() {
            // Constructor order is buffer size then timeout, the reverse of the order in which the
            // builder declares its fields.
            return new ChannelOptions(bufferSize, timeout);
        }
    }
}
