/*
 * Routes each incoming CoAP request to one child of a root resource, chosen by the request's uri
 * path. It then runs that resource's handler on the resource's own executor when it has one, or on
 * the delivering thread otherwise. findResource does the matching for deliverRequest, and
 * deliverResponse stores each response on the request it answers.
 */
package com.cydalin.core.coap.extend;

import com.cydalin.common.log.Logger;

import java.util.concurrent.ExecutorService;

import org.eclipse.californium.core.coap.CoAP.ResponseCode;
import org.eclipse.californium.core.coap.Response;
import org.eclipse.californium.core.network.Exchange;
import org.eclipse.californium.core.server.MessageDeliverer;
import org.eclipse.californium.core.server.resources.Resource;

/**
 * Delivers device requests to the child of root whose name is the whole uri path ("serv/dev_nfy",
 * "ctrl/query_status"), or the start of it ("event" for "event/open"). Other paths go to the root.
 */
public class ExServerMessageDeliverer implements MessageDeliverer {

	private static final String TAG = "CoapPx";

	private final Resource root;

	public ExServerMessageDeliverer(Resource root) {
		this.root = root;
	}

	Resource findResource(String path) {
		if (path != null) {
			Resource prefixMatch = null;
			// An exact name match returns at once, but a prefix match only records the child and
			// keeps scanning. So for "event/open", with children "serv/dev_nfy" and "event", the
			// loop ends holding "event". The added "/" keeps "eventlog" from matching "event".
			for (Resource child : root.getChildren()) {
				String name = child.getName();
				if (path.equals(name)) {
					return child;
				}
				if (path.startsWith(name + "/")) {
					prefixMatch = child;
				}
			}
			if (prefixMatch != null) {
				return prefixMatch;
			}
		}
		// A null path, or one that matches no child by name or prefix, falls back to the root
		// itself.
		return root;
	}

	@Override
	public void deliverRequest(final Exchange exchange) {
		String path = exchange.getRequest().getOptions().getUriPathString();
		final Resource resource = findResource(path);
		if (resource == null) {
			Logger.info(TAG, "no resource for " + path);
			exchange.sendResponse(new Response(ResponseCode.NOT_FOUND));
			return;
		}
		// With an executor the handler runs on that executor's thread and this call returns at
		// once; without one the handler runs before deliverRequest returns.
		ExecutorService executor = resource.getExecutor();
		if (executor != null) {
			executor.execute(new Runnable() {
				@Override
				public void run() {
					resource.handleRequest(exchange);
				}
			});
		} else {
			resource.handleRequest(exchange);
		}
	}

	@Override
	public void deliverResponse(Exchange exchange, Response response) {
		// Missing parts end in an exception rather than a response silently dropped.
		if (exchange == null || response == null || exchange.getRequest() == null) {
			throw new NullPointerException("no exchange or response");
		}
		exchange.getRequest().setResponse(response);
	}
}
