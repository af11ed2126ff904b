/*
 * Checked exception that carries an arbitrary response object in its public resp field.
 */
package com.cydalin.core.xmpp.exception;

public class XException extends Exception {
	
	private static final long serialVersionUID = 726794751273122234L;
	
	public Object resp;
	
	public XException(Object obj) {
		resp = obj;
	}

}
