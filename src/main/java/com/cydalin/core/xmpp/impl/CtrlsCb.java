/*
 * Map of pending reply callbacks keyed by thread ID that writes each key's insertion time into the
 * owning client's timeOutCache on put and clears it on remove, so the sweeper thread can find and
 * expire stale requests.
 */
package com.cydalin.core.xmpp.impl;

import com.cydalin.core.net.volleyframe.OnResultCallback;
import com.cydalin.core.xmpp.XmppResponseBean;

import java.util.concurrent.ConcurrentHashMap;

class CtrlsCb extends
        ConcurrentHashMap<String, OnResultCallback<XmppResponseBean>> {
    private static final long serialVersionUID = 1L;
    final XMPPClient client;

    CtrlsCb(XMPPClient client){
        this.client = client;
    }

    @Override
    public OnResultCallback<XmppResponseBean> put(String key,
                                                  OnResultCallback<XmppResponseBean> value) {
        // Stamped before the callback is stored; putting an existing key again resets its age.
        client.timeOutCache.put(key, System.currentTimeMillis());
        return super.put(key, value);
    }

    @Override
    public OnResultCallback<XmppResponseBean> remove(Object key) {
        client.timeOutCache.remove(key);
        return super.remove(key);
    }
}
