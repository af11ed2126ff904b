package com.cydalin.business.device.ipc.spotmau.bean;

import com.cydalin.core.command.bean.ResPayload;

/**
 * Reply to {@link ViewSpVideoPlaybackReq}; the outcome is the reply status.
 */
public class ViewSpVideoPlaybackRes extends ResPayload {
}
