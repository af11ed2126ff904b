package com.cydalin.common;

/**
 * Generic result callback; T fixes the type of object delivered with each status code.
 */
public interface OnCallback<T> {

    /**
     * 结果回调
     *
     * @param code 状态码
     * @param obj  返回对象
     */
    void onResultCallback(int code, T obj);
}
