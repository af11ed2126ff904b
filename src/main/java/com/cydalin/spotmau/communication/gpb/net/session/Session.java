/*
 * Common contract for connections, which each expose a numeric session identifier.
 */
package com.cydalin.spotmau.communication.gpb.net.session;

public interface Session {

    long getSessionId();
}
