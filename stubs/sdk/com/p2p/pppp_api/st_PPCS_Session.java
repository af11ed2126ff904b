/*
 * Stand-in for the PPCS P2P connection library (com.p2p.pppp_api, not served by any registry):
 * what PPCS_Check tells about an open session.
 */
package com.p2p.pppp_api;

public class st_PPCS_Session {
    public String deviceId;
    public String remoteAddress;
    public int mode;
    public int connectTime;

    @Override
    public String toString() {
        return "st_PPCS_Session{deviceId=" + deviceId + ", remoteAddress=" + remoteAddress
                + ", mode=" + mode + ", connectTime=" + connectTime + "}";
    }
}
