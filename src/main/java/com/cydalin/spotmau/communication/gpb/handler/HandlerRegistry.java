/*
 * Maps protocol message type names to MessageHandler classes and builds a new handler instance by
 * reflection for each lookup. The map is static and is filled only when getInstance first creates
 * the instance, so lookups must go through getInstance. An unknown type yields null, leaving the
 * caller to fall back to createDefaultHandler.
 */
package com.cydalin.spotmau.communication.gpb.handler;

import java.util.HashMap;
import java.util.Map;

public class HandlerRegistry {
	private static HandlerRegistry instance;
	
	private static Map<String,Class<? extends MessageHandler>> handlerMap = new HashMap<>();

	public static HandlerRegistry getInstance(){
		if (instance == null){
			instance = new HandlerRegistry();
			instance.registerHandlers();
		}
		return instance;
	}
	
	private void registerHandlers(){
		handlerMap.put("ezAppApp.QueryLoginServReply", QueryLoginServReplyHandler.class);
		handlerMap.put("ezAppApp.ServInitReply", ServInitReplyHandler.class);
		handlerMap.put("ezAppApp.ServNegotiateReply", ServNegotiateReplyHandler.class);
		handlerMap.put("ezAppApp.ServLoginReply", ServLoginReplyHandler.class);
		handlerMap.put("ezAppApp.KickOffApp", KickOffAppHandler.class);
		handlerMap.put("ezAppApp.HeartBeatReply", HeartBeatReplyHandler.class);
		handlerMap.put("ezAppApp.DeliverMessage", DeliverMessageHandler.class);
        handlerMap.put("ezAppApp.NotifyDeviceOnline", NotifyDeviceOnlineHandler.class);
		
		handlerMap.put("ezAppApp.UpdateBindDeviceReply", UpdateBindDeviceReplyHandler.class);
		handlerMap.put("ezAppApp.QueryDeviceStatusReply", QueryDeviceStatusReplyHandler.class);
		
		handlerMap.put("ezAppApp.ValidSharePermReply", ValidSharePermReplyHandler.class);
		
		handlerMap.put("ezAppApp.PushMessage", PushMessageHandler.class);
		handlerMap.put("ezAppApp.OffLineMessageReply", OffLineMessageReplyHandler.class);
        handlerMap.put("ezAppApp.HeartBeat", ServerHeartbeatCloseHandler.class);
        // This is the only key outside the ezAppApp prefix.
        handlerMap.put("spAsynMsg.Message", PassMessageHandler.class);

	}
	
	public MessageHandler createHandler(String type) {
		try {
			Class<? extends MessageHandler> clazz = handlerMap.get(type);
			// An unregistered type gives a null class, so newInstance throws NullPointerException.
			// That error and any reflection failure are caught and returned as null. No handler
			// instance is reused across calls.
			return clazz.newInstance();
		} catch (Exception e) {
			return null;
		}
	}
	
	public MessageHandler createDefaultHandler() {
		return new DefaultMessageHandler();
	}
}
