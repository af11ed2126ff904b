/*
 * Runs a CoAP server on the given ports to receive messages that devices push. The constructor
 * builds a two-level resource tree, a root with five child resources that are each handed this
 * server. It then installs a PathMessageDeliverer over that root to route requests by URI path.
 * The server also holds four listener slots that callers fill through the setters and that code
 * holding the server reads through the getters.
 */
package com.cydalin.spotmau.coredev.coap.extend;

import org.eclipse.californium.core.CoapResource;
import org.eclipse.californium.core.CoapServer;

import com.cydalin.spotmau.coredev.coap.callback.OnEventListener;
import com.cydalin.spotmau.coredev.coap.callback.OnNotifyListener;
import com.cydalin.spotmau.coredev.coap.callback.OnReplyListener;
import com.cydalin.spotmau.coredev.coap.callback.OnStatusListener;

/**
 * 接收设备推送消息的 coap 服务端
 */
public class AppCoapServer extends CoapServer {

    /**
     * Each of the four listener fields stays null until its setter is called; the getters return
     * the last value set.
     */
    private OnReplyListener sessionHandler;
    private OnNotifyListener dataHandler;
    private OnEventListener eventHandler;
    private OnStatusListener statusHandler;


    public AppCoapServer(int... ports) {
        super(ports);


        // create resource hierarchy
        CoapResource authResource = new RootMsgResource(this);
        authResource.add(new DevOnlineNotifyResource(this));
        authResource.add(new EventNotifyResource(this));
        authResource.add(new DevStateNotifyResource(this));

        authResource.add(new V4EventNotifyResource(this));
        authResource.add(new V4AttrNotifyResource(this));

        // add resources to the server
        this.setMessageDeliverer(new PathMessageDeliverer(authResource));
    }


    public void setSessionHandler(OnReplyListener sessionHandler) {
        this.sessionHandler = sessionHandler;
    }

    public OnReplyListener getSessionHandler() {
        return sessionHandler;
    }

    public OnStatusListener getStatusHandler() {
        return statusHandler;
    }

    public OnNotifyListener getDataHandler() {
        return dataHandler;
    }

    public OnEventListener getEventHandler() {
        return eventHandler;
    }

    public void setDataHandler(OnNotifyListener dataHandler) {
        this.dataHandler = dataHandler;
    }

    public void setEventHandler(OnEventListener eventHandler) {
        this.eventHandler = eventHandler;
    }

    public void setStatusHandler(OnStatusListener statusHandler) {
        this.statusHandler = statusHandler;
    }
}// class
