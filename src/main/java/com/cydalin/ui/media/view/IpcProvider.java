/*
 * Gives a presenter's IPC device to the view that needs to build a matching player.
 */
package com.cydalin.ui.media.view;

import com.cydalin.spotmau.dev.ipc.BaseIPC;

public interface IpcProvider {

    BaseIPC getIpc();
}
