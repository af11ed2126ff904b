/*
 * Callback contract that delivers one result object together with an integer code.
 */
package com.cydalin.ui.callback;

public interface ObjectIntCallback {
	void onResult(Object object, int code);
}
