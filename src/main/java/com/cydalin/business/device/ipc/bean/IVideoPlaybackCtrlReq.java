package com.cydalin.business.device.ipc.bean;

/**
 * A request that controls the playback of a camera recording.
 */
public interface IVideoPlaybackCtrlReq {
}
