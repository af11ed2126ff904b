/*
 * Runtime exception that carries the fixed code 1048 and a caller message.
 */
package com.cydalin.exception;

/**
 * 数据库操作异常
 */
public class SQLOperationException extends BaseRuntimeException {
	private static final long serialVersionUID = 8033973986452830553L;

	public SQLOperationException(String msg) {
		super(1048, msg);
	}
	
}
