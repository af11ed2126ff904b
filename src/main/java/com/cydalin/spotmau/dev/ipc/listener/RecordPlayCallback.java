/*
 * Notified after a record has played, with the device, the player and the recording duration.
 */
package com.cydalin.spotmau.dev.ipc.listener;

import com.cydalin.spotmau.dev.ipc.BaseIPC;

public interface RecordPlayCallback {
    void onRecordPlayed(BaseIPC ipc, IPCPlayer player, final long recordDuration) ;
}
