/*
 * Volley Network base that can report results through a listener callback instead of only
 * returning them. It also carries a flag marking the network as asynchronous. setResultCallback
 * must be called before onResultCallback, which invokes the listener with no null check.
 */
package com.cydalin.core.net.volleyframe;

import com.android.volley.Network;

public abstract class ExNetwork<T> implements Network {
	/**
	 * False by default; only setIsAsync changes it.
	 */
	protected boolean isAsync = false;

	public interface ResultListener<T> {
		public void onCallback(String funcName, T result);
	}

	protected ResultListener<T> listener;

	/** Sets resultCallback. @param listener */
	public void setResultCallback(ResultListener<T> listener) {
		this.listener = listener;
	}

	/** Callback with results */
	public void onResultCallback(String action, T response) {
		// Throws NullPointerException if no listener has been set yet.
		listener.onCallback(action, response);
	}

	public boolean isAsync() {
		return isAsync;
	}

	public void setIsAsync(boolean isAsync) {
		this.isAsync = isAsync;
	}

}
