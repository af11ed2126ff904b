/*
 * Service connection for GpbClient: on connect it stores the bound service on the client and
 * installs a forwarding listener, and on disconnect it only clears that listener.
 */
package com.cydalin.core.gpb;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/*
 * gpbclient 的服务连接，连接后监听gpb 服务事件
 */
class GpbClient$3 implements ServiceConnection {

    final GpbClient client;

    GpbClient$3(GpbClient gpbclient) {
        this.client = gpbclient;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder iBinder) {
        // Assumes the binder is a GpbBinder.
        client.gpbService = ((GpbBinder) iBinder).getService();
        client.gpbService.setListener(new GpbClient$3$1(this));
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        if (client.gpbService != null) {
            client.gpbService.clearListener();
        }

    }
}
