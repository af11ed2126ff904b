/*
 * Declares a custom device query hook and its result kinds.
 */
package com.cydalin.business.device.interfaces;

/**
 * 实现该接口为了便于实现自定的设备查询功能
 *
 */
public interface Querying {
    enum QueryResultType {
        Success, ErrNetwork, ErrDev, ErrOthers,
    }

    void query();
}
