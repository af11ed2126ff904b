/*
 * Callback interface with one method that receives a boolean when visibility changes.
 */
package com.cydalin.ui.ipc.monitor;

public interface VisibilityListener {
    void onVisibilityChanged(boolean visibility);
}
