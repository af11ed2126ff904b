package com.cydalin.core.coap.extend;

import com.cydalin.common.log.Logger;

import java.util.concurrent.ExecutorService;

import org.eclipse.californium.core.CoapClient;
import org.eclipse.californium.core.CoapResponse;
import org.eclipse.californium.core.coap.MessageObserver;
import org.eclipse.californium.core.coap.MessageObserverAdapter;
import org.eclipse.californium.core.coap.Response;

/**
 * A CoapClient whose post reports timeouts and rejects through ExCoapHandler.onFailed with an int
 * code.
 */
public class ExCoapClient extends CoapClient {

	private static final String TAG = "CoapPx";

	/** Runs the handlers; null runs them on the receiving thread. */
	private ExecutorService executor;

	@Override
	public ExCoapClient setExecutor(ExecutorService executor) {
		super.setExecutor(executor);
		this.executor = executor;
		return this;
	}

	public ExecutorService getExecutor() {
		return executor;
	}

	/**
	 * With a null handler the request is still sent, but nothing observes its outcome.
	 */
	public void post(ExCoapHandler handler, ExRequest request) {
		if (handler != null) {
			MessageObserver callback = new CoapObserver(this, handler);
			request.addMessageObserver(callback);
		}

		Logger.info(TAG,"send request"+request.getDevId()+"-"+request.getMID());
		send(request);
	}

	/**
	 * An observer waiting for a CoAP response.
	 */
	class CoapObserver extends MessageObserverAdapter {
		final ExCoapClient client;
		/** The handler for the response. */
		protected ExCoapHandler handler;

		/**
		 * Instantiates a new response callback.
		 * 
		 * @param client the client
		 * @param handler the handler to notify
		 */
		CoapObserver(final ExCoapClient client, final ExCoapHandler handler) {
			this.client = client;
			this.handler = handler;
		}

		@Override
		public void onResponse(final Response response) {
			// A null response reaches onLoad as null, so handlers must allow for it.
			CoapResponse r = null;
			if (response != null) {
				r = new CoapResponse(response) {
				};
			}
			succeeded(r);
		}

		@Override
		public void onTimeout() {
			// Handlers tell failures apart by code: 1000 for a timeout, -1 for a reject.
			failed(1000);
		}

		@Override
		public void onReject() {
			failed(-1);
		}

		/**
		 * Calls the handler's respective method with the response.
		 * 
		 * @param response the response
		 */
		private void succeeded(final CoapResponse response) {
			// With no executor the handler runs on the receiving thread and its exceptions
			// propagate. With one, they are caught and logged.
			ExecutorService executor = client.getExecutor();

			if (executor == null) {
				// run immediately in the same thread

				handler.onLoad(response);
			} else {
				// make sure that the handler is not invoked by the receiver
				// thread but from other thread

				executor.execute(new Runnable() {

					@Override
					public void run() {
						try {
							handler.onLoad(response);
						} catch (Throwable t) {
							Logger.error(TAG,"Exception while handling response", t);
						}
					}
				});
			}
		}

		/**
		 * Calls the handler's onFailed() method with the error code.
		 */
		private void failed(final int errCode) {
			// Same threading rule as succeeded: an inline call without an executor, otherwise a
			// task whose exceptions are logged.
			ExecutorService executor = client.getExecutor();

			if (executor == null) {
				// run immediately in the same thread
				handler.onFailed(errCode);
			} else {
				// make sure that the handler is not invoked by the receiver
				// thread but from other thread

				executor.execute(new Runnable() {

					@Override
					public void run() {
						try {
							handler.onFailed(errCode);
						} catch (Throwable t) {
							Logger.error(TAG,"Exception while handling failure", t);
						}
					}
				});
			}
		}
	}
}
