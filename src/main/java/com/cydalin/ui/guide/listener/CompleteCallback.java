/*
 * Listener with a single no-argument method, onComplete, for signalling completion.
 */
package com.cydalin.ui.guide.listener;

public interface CompleteCallback {
    public void onComplete();
}
