/*
 * IMediaPlayer for IPC streams that adds a render callback carrying the view and device, an
 * explicit release, and a play-status notification.
 */
package com.cydalin.spotmau.dev.ipc.listener;

import android.view.View;

import com.cydalin.core.av.interfaces.IMediaPlayer;
import com.cydalin.spotmau.dev.ipc.BaseIPC;

public interface IPCPlayer extends IMediaPlayer {

    interface OnRenderListener {
        void onRender(View v, BaseIPC ipc);
    }

    void setOnRenderListener(OnRenderListener listener);

    /**
     * 释放
     */
    void release();

    /**
     * 播放器状态
     */
    void onPlayStatus(BaseIPC ipc, int status);
}
