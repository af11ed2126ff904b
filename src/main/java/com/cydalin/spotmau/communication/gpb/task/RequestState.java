/*
 * Bundles one outgoing request: its channel options, its message and the callback for the result.
 * It also carries a shared attempt counter that callers can increment safely from several threads.
 * The one-argument constructor leaves the options and the message null.
 */
package com.cydalin.spotmau.communication.gpb.task;

import java.util.concurrent.atomic.AtomicInteger;

import com.cydalin.spotmau.communication.gpb.api.IGpbClient;
import com.cydalin.spotmau.communication.gpb.bean.GpbMessage;
import com.cydalin.spotmau.communication.gpb.net.config.ChannelOptions;

public class RequestState {
    private AtomicInteger attempts = new AtomicInteger(0);//请求次数
    private ChannelOptions request;
    private GpbMessage data;
    private IGpbClient.Callback<GpbMessage> callback;

    public RequestState(IGpbClient.Callback<GpbMessage> callback) {
        this.callback = callback;
    }

    public AtomicInteger getAttempts() {
        return attempts;
    }

    public IGpbClient.Callback<GpbMessage> getCallback() {
        return callback;
    }

    public GpbMessage getData() {
        return data;
    }

    public ChannelOptions getRequest() {
        return request;
    }

    public RequestState(ChannelOptions request, GpbMessage data, IGpbClient.Callback<GpbMessage> callback) {
        this.request = request;
        this.data = data;
        this.callback = callback;
    }
}
