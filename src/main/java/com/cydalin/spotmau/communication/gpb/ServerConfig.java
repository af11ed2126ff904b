/*
 * Single shared holder for the server host, account and port. It is created eagerly and filled
 * through plain setters. Reads return whatever was last set, except that the port falls back to a
 * default.
 */
package com.cydalin.spotmau.communication.gpb;

public class ServerConfig {

    private static ServerConfig instance = new ServerConfig();

    public static ServerConfig getInstance() {
        return instance;
    }

    private String host;

    private String account;

    private int port;

    public String getHost() {
        return host;
    }

    /**
     * The port set from the flavor's serverPort; 5333 while none is set.
     */
    public int getPort() {
        // Any value of zero or below, not just an unset field, yields 5333.
        return port > 0 ? port : 5333;
    }

    public void setPort(final int port) {
        this.port = port;
    }

    public void setHost(final String host) {
        this.host = host;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(final String account) {
        this.account = account;
    }
}
