/*
 * Runtime exception that carries the fixed code 1001 and a caller message.
 */
package com.cydalin.exception;

/**
 * 无效参数异常
 */
public class InvalidParamException extends BaseRuntimeException {
	private static final long serialVersionUID = -298587252694423465L;

	public InvalidParamException(String msg) {
		super(1001, msg);
	}
	
}
