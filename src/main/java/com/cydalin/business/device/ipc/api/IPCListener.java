package com.cydalin.business.device.ipc.api;

import com.cydalin.business.device.ipc.bean.IPCTutk;

/**
 * Told of a camera's playing state and of finished snapshots.
 */
public interface IPCListener {

    void onPlayStatusChanged(IPCTutk.PlayStatus status);

    void onSnapshotCompleted(IPCTutk ipc, String snapshotPath);
}
