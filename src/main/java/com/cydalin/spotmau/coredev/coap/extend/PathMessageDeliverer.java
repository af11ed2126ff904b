package com.cydalin.spotmau.coredev.coap.extend;

import org.eclipse.californium.core.coap.Request;
import org.eclipse.californium.core.observe.ObserveManager;
import org.eclipse.californium.core.observe.ObserveRelation;
import org.eclipse.californium.core.observe.ObservingEndpoint;
import java.net.InetSocketAddress;
import java.util.concurrent.Executor;

import org.eclipse.californium.core.coap.CoAP;
import org.eclipse.californium.core.coap.Response;
import org.eclipse.californium.core.network.Exchange;
import org.eclipse.californium.core.server.ServerMessageDeliverer;
import org.eclipse.californium.core.server.resources.Resource;

import com.cydalin.common.log.SpLogger;

/**
 * 根据资源树， 做到消息的精准达
 */
public class PathMessageDeliverer extends ServerMessageDeliverer {
    // The library keeps its root and observe bookkeeping private, so this deliverer keeps its own.
    private final Resource root;
    private final ObserveManager observeManager = new ObserveManager();

    public PathMessageDeliverer(org.eclipse.californium.core.server.resources.Resource root) {
        super(root);
        this.root = root;
    }

    /**
     * A GET with observe 0 on an observable resource opens an observe relation; observe 1 cancels
     * the one this source has for the token.
     */
    private void checkForObserveOption(Exchange exchange, Resource resource) {
        Request request = exchange.getRequest();
        if (request.getCode() != CoAP.Code.GET || !request.getOptions().hasObserve() || !resource.isObservable()) {
            return;
        }
        InetSocketAddress source = new InetSocketAddress(request.getSource(), request.getSourcePort());
        if (request.getOptions().getObserve() == 0) {
            ObservingEndpoint remote = observeManager.findObservingEndpoint(source);
            ObserveRelation relation = new ObserveRelation(remote, resource, exchange);
            remote.addObserveRelation(relation);
            exchange.setRelation(relation);
        } else if (request.getOptions().getObserve() == 1) {
            ObserveRelation relation = observeManager.getRelation(source, request.getToken());
            if (relation != null) {
                relation.cancel();
            }
        }
    }

    /**
     * 得到指定子目录， 若目录不存在,使用根目录
     *
     * @param resId 请求的 uri path
     * @return 匹配到的资源
     */
    private Resource findResource(final String resId) {
        // Lookup order is the full path as a child name, then its first segment, then root. While
        // root is set this never returns null, so unknown paths reach the root resource instead of
        // NOT_FOUND.
        Resource resource = root.getChild(resId);
        if (resource != null) return resource;

        final String rootId = extractRootPath(resId);
        if (rootId != null) {
            resource = root.getChild(rootId);
        }
        if (resource != null) return resource;
        return root;
    }

    private String extractRootPath(final String resPath) {
        if (resPath == null) return null;
        int idx = resPath.indexOf('/');
        // With no slash or a leading slash the whole path is kept, e.g. "a/b" gives "a" but "/a"
        // stays "/a".
        if (idx <= 0) return resPath;
        return resPath.substring(0, idx);
    }

    @Override
    public void deliverRequest(final Exchange exchange) {
        final String resId = exchange.getRequest().getOptions().getUriPathString();
        Resource resource = findResource(resId);
        if (resource != null) {
            // Observe handling runs on the delivering thread, before any executor dispatch.
            checkForObserveOption(exchange, resource);
            // When inheriting from the Resource class, it is possible to get the
            // Executor with which this Resource was added to the server.
            // This code makes sure that the Exchange is processed by that Executor.
            Executor executor = resource.getExecutor();
            // Resources added with an executor handle the exchange on it; otherwise it runs on the
            // delivering thread.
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
        } else {
            // Reached only when findResource returns null.
            SpLogger.logDebug("CoapPx", "Did not find resource " + resId);
            exchange.sendResponse(new Response(CoAP.ResponseCode.NOT_FOUND));
        }

    }// deliverRequest


}// class
