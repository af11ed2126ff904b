package com.cydalin.spotmau.communication.gpb;

public class ServerConfig {

    /**
     * Created eagerly, so getInstance never returns null.
     */
    private static ServerConfig instance = new ServerConfig();

    public static ServerConfig getInstance() {
        return instance;
    }

    /**
     * Host and account stay null until their setters are called.
     */
    private String host;

    private String account;

    public String getHost() {
        return host;
    }

    /**
     * The port is fixed and cannot be set.
     */
    public int getPort() {
        return 5333;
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
