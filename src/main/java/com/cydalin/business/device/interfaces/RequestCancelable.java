package com.cydalin.business.device.interfaces;

/**
 * 为方便取消用户的一些请求，主要用户处理对象取消等操作
 *
 *
 */
public interface RequestCancelable {

    /**
     * 取消用户的所有请求
     *
     * @param flag
     */
    void cancelRequest(Object flag);
}
