/*
 * Runtime exception with the fixed code 1324, one above the 1323 used by CloudPackagingException.
 */
package com.cydalin.exception.cloud;

import com.cydalin.exception.BaseRuntimeException;

/**
 * 从CloudPackage对象中提取数据异常
 */
public class CloudUnpackagingException extends BaseRuntimeException {
    
    private static final long serialVersionUID = -2553970468794543740L;

    public CloudUnpackagingException(String msg) {
        super(1324, msg);
    }

}
