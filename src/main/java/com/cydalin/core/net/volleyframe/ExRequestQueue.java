package com.cydalin.core.net.volleyframe;

import com.android.volley.Cache;
import com.android.volley.Network;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.ResponseDelivery;

import java.util.HashSet;
import java.util.Set;

/**
 * A RequestQueue that shows the requests in flight (mCurrentRequests, lock on it to iterate) and
 * its delivery, so that RequestQueueManager can expire them.
 */
public class ExRequestQueue extends RequestQueue {

	final Set<Request<?>> mCurrentRequests = new HashSet<Request<?>>();
	final ResponseDelivery mDelivery;

	public ExRequestQueue(Cache cache, Network network, int threadPoolSize, ResponseDelivery delivery) {
		super(cache, network, threadPoolSize, delivery);
		mDelivery = delivery;
		addRequestFinishedListener(new RequestFinishedListener<Object>() {
			@Override
			public void onRequestFinished(Request<Object> request) {
				synchronized (mCurrentRequests) {
					mCurrentRequests.remove(request);
				}
			}
		});
	}

	@Override
	public <T> Request<T> add(Request<T> request) {
		synchronized (mCurrentRequests) {
			mCurrentRequests.add(request);
		}
		return super.add(request);
	}
}
