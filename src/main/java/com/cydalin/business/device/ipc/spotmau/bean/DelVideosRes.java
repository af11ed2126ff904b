package com.cydalin.business.device.ipc.spotmau.bean;

import com.cydalin.core.command.bean.ResPayload;

/**
 * Reply to {@link DelVideosReq}; the outcome is the reply status.
 */
public class DelVideosRes extends ResPayload {
}
