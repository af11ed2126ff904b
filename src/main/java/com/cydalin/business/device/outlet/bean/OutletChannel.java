package com.cydalin.business.device.outlet.bean;

/**
 * One channel of an outlet: its number ch ("1", "2" ...) and state chstatus
 * ({@link OutletStatusResPayload#STATUS_OFF} / {@link OutletStatusResPayload#STATUS_ON}).
 * Channels sort by number.
 */
public class OutletChannel implements Comparable<OutletChannel> {

	public String ch;
	public int chstatus;

	@Override
	public int compareTo(OutletChannel other) {
		try {
			return Integer.compare(Integer.parseInt(ch), Integer.parseInt(other.ch));
		} catch (NumberFormatException e) {
			return String.valueOf(ch).compareTo(String.valueOf(other.ch));
		}
	}

	@Override
	public String toString() {
		return "OutletChannel [ch=" + ch + ", chstatus=" + chstatus + "]";
	}
}
