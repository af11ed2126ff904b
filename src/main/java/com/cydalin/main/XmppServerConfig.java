package com.cydalin.main;

import com.cydalin.spotmau.main.App;

/**
 * Address of the XMPP (talk) server, taken from the flavor's talkServer setting as
 * "host" or "host:port". Without a port the standard XMPP client port is used.
 */
public class XmppServerConfig {

    /** Standard XMPP client-to-server port. */
    public static final int DEFAULT_PORT = 5222;
    /** Pause of the heartbeat loop between two heartbeats, in milliseconds. */
    public static final long HEARTBEAT_INTERVAL = 30 * 1000L;

    public String getHost() {
        String server = getServer();
        int colon = server.lastIndexOf(':');
        return colon < 0 ? server : server.substring(0, colon);
    }

    public int getPort() {
        String server = getServer();
        int colon = server.lastIndexOf(':');
        if (colon < 0) {
            return DEFAULT_PORT;
        }
        try {
            return Integer.parseInt(server.substring(colon + 1).trim());
        } catch (NumberFormatException e) {
            return DEFAULT_PORT;
        }
    }

    public long getHeartbeatInterval() {
        return HEARTBEAT_INTERVAL;
    }

    private String getServer() {
        String server = App.getInstance().getConfig().getTalkServer();
        return server != null ? server.trim() : "";
    }
}
