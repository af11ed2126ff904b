/*
 * Requests playback of one recorded file on a device, named by its file name, and declares
 * ViewSpVideoPlaybackRes as the reply type.
 */
package com.cydalin.business.device.ipc.spotmau.bean;

import com.cydalin.business.device.ipc.bean.IVideoPlaybackCtrlReq;
import com.cydalin.core.command.bean.ReqPayload;
import com.cydalin.core.command.bean.ResPayload;

/**
 * Description：SpotMau录像回放请求(UBOX)
 */
public class ViewSpVideoPlaybackReq extends ReqPayload implements IVideoPlaybackCtrlReq {

    public String file;

    public ViewSpVideoPlaybackReq(String file) {
        this.file = file;
    }

    @Override
    public ResPayload newResPayload() {
        // Each call returns a fresh reply object for the caller to fill.
        return new ViewSpVideoPlaybackRes();
    }

    @Override
    public int valid() {
        return 0;
    }
}
