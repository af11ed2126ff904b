/*
 * A Runnable whose run method does nothing.
 */
package com.cydalin.spotmau.dev.ipc;

class IpcTask implements Runnable {
    @Override
    public void run() {
    }
}
