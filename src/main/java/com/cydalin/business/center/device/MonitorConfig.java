/*
 * Constants placed into every subscription request MonitorDevice builds, both local and cloud.
 */
package com.cydalin.business.center.device;

/**********************************************************************************************************************
 * @file    MonitorConfig.java
 * @brief    监控配置
 *
 *********************************************************************************************************************/
public class MonitorConfig {

    /**
     * Port passed to CSubscribeReqPayload next to the NetworkUtils.getIp address.
     */
    public static final short SUB_APP_PORT = 9090;
    public static final short SUB_SESSION_TIME = 300;

}
