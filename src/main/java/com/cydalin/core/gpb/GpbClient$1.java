/*
 * Runs a login on its own thread. The constructor captures the client, credentials, auto-login
 * flag and callback, and run wraps the credentials in a GpbUser and passes them with the client's
 * appInfo to gpbService.login.
 */
package com.cydalin.core.gpb;

import com.cydalin.core.gpb.bean.GpbUser;

/*
 * login 方法的线程
 */
class GpbClient$1 extends Thread {

    final GpbClient client;
    final String autologPwd;
    final GpbCallback listener;
    final int autoLogin;
    final String password;
    final String username;

    GpbClient$1(GpbClient gpbclient, String s, String s1, String s2, int i, GpbCallback callback) {
        this.client = gpbclient;
        this.username = s;
        this.password = s1;
        this.autologPwd = s2;
        this.autoLogin = i;
        this.listener = callback;
    }

    @Override
    public void run() {
        client.gpbService.login(client.appInfo, new GpbUser(username, password, autologPwd, autoLogin), listener);
    }
}
