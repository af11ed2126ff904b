/*
 * A callback that hands over an untyped value together with an int id.
 */
package com.cydalin.ui.doorlock.interfaces;

public interface ValueCallback2 {
    public void onValue(Object value, int id);
}
