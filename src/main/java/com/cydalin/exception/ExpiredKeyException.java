/*
 * Runtime exception with the fixed code 413 that also records the id of the device whose key it
 * concerns.
 */
package com.cydalin.exception;

/**
 * <br>  类描述: 密钥过期异常
 */
public class ExpiredKeyException extends BaseRuntimeException {
    private static final long serialVersionUID = -298587252694423465L;
    private String devId;

    public ExpiredKeyException(String devId, String msg) {
        super(413, msg);
        this.devId = devId;
    }
    
    @Override
    public String toString() {
        // Appends the device id to the base text; a null id prints as "null".
        return super.toString() + ", devId:" + devId;
    }
}
