/*
 * Empty interface with no methods, so implementing it requires nothing.
 */
package com.cydalin.spotmau.dev.lock.callback;

public interface LockCallback {
}
