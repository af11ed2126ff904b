/*
 * Declares no members and carries no data.
 */
package com.cydalin.core.xmpp.bean;

public class SHRequest {
}
