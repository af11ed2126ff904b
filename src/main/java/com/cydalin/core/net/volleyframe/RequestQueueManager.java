/*
 * Holds one process-wide set of request queues and sweeps the two extended queues for requests
 * that have expired. getInstance must run first, because it stores the application context that
 * getHttpRequestQueue later hands to Volley. check walks the socket queue and then the XMPP queue.
 * For each one, getTimeoutList copies the expired requests into a shared list while holding the
 * queue's lock, and handleTimeoutRequest then fails each of them with a ResponseTimeoutError
 * through that queue's delivery.
 */
package com.cydalin.core.net.volleyframe;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.Volley;
import com.cydalin.common.util.Logger;

import java.util.ArrayList;
import java.util.List;

public class RequestQueueManager {
	private static RequestQueueManager mRequestQueueManager;
	private RequestQueue mHttpRequestQueue;
	private ExRequestQueue mSocketRequestQueue, mXmppRequestQueue;
	private static Context mContext;
	private final static long initNumber = 5000;
	private final static long magicNumber = 10000000;
	Runnable timeoutRunnable;
	private static final int SOCKET_THREAD_SIZE = 2;
	private static String TAG = RequestQueueManager.class.getSimpleName();

	private RequestQueueManager() {
	}

	/**
	 * Only the first call creates the instance and keeps the application context; contexts passed
	 * on later calls are ignored.
	 */
	public static synchronized RequestQueueManager getInstance(Context context) {
		if (null == mRequestQueueManager) {
			mRequestQueueManager = new RequestQueueManager();
			mContext = context.getApplicationContext();
		}
		return mRequestQueueManager;
	}

	/**
	 * Clears list, then fills it with the requests whose getExpiredPeriod() is zero or negative.
	 * It returns the smallest positive period seen, or magicNumber when none is lower; e.g.
	 * periods -3, 400 and 900 give a list holding the -3 request and a return of 400. Every queued
	 * request must be an ExRequest or the cast throws.
	 */
	private long getTimeoutList(List<ExRequest> list, ExRequestQueue queue) {
		list.clear();
		long mindelay = magicNumber;
		if (queue != null) {
			// Locking mCurrentRequests keeps the queue from changing while it is iterated.
			synchronized (queue.mCurrentRequests) {
				for (Request req : queue.mCurrentRequests) {
					ExRequest r = (ExRequest) req;
					long delay = r.getExpiredPeriod();
					if (delay <= 0) {
						Logger.d(TAG, r.toString() + "    Threadid = " + r.getThreadId() + "deviceID:  " + r.getDeviceId());
						list.add(r);
					} else if (delay < mindelay) {
						mindelay = delay;
					}
				}
			}
		}

		return mindelay;
	}

	private void handleTimeoutRequest(List<ExRequest> list, ExRequestQueue queue) {
		if (queue != null) {
			for (final Request request : list) {
				request.addMarker("request-handle-timeout");
				// The cancel runs only after the error response has been delivered, so the
				// listener sees the timeout error before the request is cancelled.
				queue.mDelivery.postResponse(request, Response.error(new ResponseTimeoutError()), new Runnable() {
					@Override
					public void run() {
						request.cancel();
					}
				});
			}
		}
	}

	public void check() {
		List<ExRequest> delayTimeoutRequests = new ArrayList<ExRequest>();
		// The same list serves both queues, and getTimeoutList clears it first, so the XMPP pass
		// never handles socket requests.
		getTimeoutList(delayTimeoutRequests, mSocketRequestQueue);
		handleTimeoutRequest(delayTimeoutRequests, mSocketRequestQueue);
		getTimeoutList(delayTimeoutRequests, mXmppRequestQueue);
		handleTimeoutRequest(delayTimeoutRequests, mXmppRequestQueue);
	}

	public RequestQueue getHttpRequestQueue() {
		if (mHttpRequestQueue == null) {
			mHttpRequestQueue = Volley.newRequestQueue(mContext);
		}
		return mHttpRequestQueue;
	}

	public ExRequestQueue getXmppRequestQueue() {
		return mXmppRequestQueue;
	}
}
