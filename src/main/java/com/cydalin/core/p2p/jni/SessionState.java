/*
 * Holds the relay and p2p states from a connection check; toString prints each as whether it
 * equals 2.
 */
package com.cydalin.core.p2p.jni;

public class SessionState {
	public int relayState;
	public int p2pState;

	@Override
	public String toString() {
		final StringBuilder sb = new StringBuilder("Session{");
		sb.append("relay=").append(relayState == 2);
		sb.append(", p2p=").append(p2pState == 2);
		sb.append('}');
		return sb.toString();
	}
}
