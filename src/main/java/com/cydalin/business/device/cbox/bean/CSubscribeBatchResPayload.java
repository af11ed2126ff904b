package com.cydalin.business.device.cbox.bean;

import com.cydalin.core.command.bean.ResPayload;

/**
 * Reply of the batch subscription of {@link CSubscribeBatchReqPayload}; carries only the reply
 * status of ResPayload.
 */
public class CSubscribeBatchResPayload extends ResPayload {
}
