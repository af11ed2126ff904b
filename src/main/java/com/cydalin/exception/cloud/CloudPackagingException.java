/*
 * Runtime exception with the fixed code 1323, one below the 1324 used by
 * CloudUnpackagingException.
 */
package com.cydalin.exception.cloud;

import com.cydalin.exception.BaseRuntimeException;

/**
 * 打包数据为CloudPackage对象异常
 */
public class CloudPackagingException extends BaseRuntimeException {
    
    private static final long serialVersionUID = 6270760015865154668L;

    public CloudPackagingException(String msg) {
        super(1323, msg);
    }

}
