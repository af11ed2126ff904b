/*
 * Final MessageTarget subclass that adds no fields or behaviour.
 */
package com.cydalin.smessage.bean;

public final class DefaultMessageTarget extends MessageTarget {

}
