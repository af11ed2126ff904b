/*
 * Stand-in for the OPPO push SDK (com.coloros.mcssdk, not served by any registry): the type of
 * the app's push callback objects. The stand-in's push service never calls back, so it has no
 * methods.
 */
package com.coloros.mcssdk.callback;

public interface PushCallback {
}
