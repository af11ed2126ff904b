/*
 * Receives play-status changes for a device, and file-status changes flagged as local or remote.
 */
package com.cydalin.spotmau.dev.ipc.listener;

import com.cydalin.spotmau.dev.ipc.BaseIPC;
import com.cydalin.spotmau.dev.ipc.PlayStatus;

public interface PlayStatusListener {

    void onPlayStatusChanged(BaseIPC ipc, PlayStatus status);

    void onFileStatusChanged(BaseIPC ipc, String file, boolean isLocal);

}
