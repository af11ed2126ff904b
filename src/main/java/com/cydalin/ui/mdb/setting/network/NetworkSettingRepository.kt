/*
 * Supplies IpcSettingBase's device access for the network setting screen.
 */
package com.cydalin.ui.mdb.setting.network

import com.cydalin.spotmau.dev.ipc.BaseIPC
import com.cydalin.ui.ipc.setting.IpcSettingBase

class NetworkSettingRepository(mDev : BaseIPC) : IpcSettingBase(mDev) {
}
