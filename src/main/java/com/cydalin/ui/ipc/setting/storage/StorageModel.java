/*
 * Storage values for one camera: total SD capacity comes from getSdTotalSize and used capacity
 * from getStorageState, both read on the inherited ipc.
 */
package com.cydalin.ui.ipc.setting.storage;

import com.cydalin.spotmau.dev.ipc.BaseIPC;
import com.cydalin.ui.ipc.setting.IpcSettingBase;

public class StorageModel extends IpcSettingBase {
    public StorageModel(BaseIPC ipc) {
        super(ipc);
    }

    public int getSdTotalCap() {
        return ipc.getSdTotalSize();
    }

    public int getSdUsedCap() {
        return ipc.getStorageState();
    }

}
