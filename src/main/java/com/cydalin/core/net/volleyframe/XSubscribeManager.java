/*
 * Keeps a table of session ids per device in a Bundle, behind a single synchronized instance, and
 * mints new ids from the clock and a SecureRandom. A caller reads an id with getSessionId(devId),
 * stores one with setSessionId and drops it with cancelSession. All three reject a null or empty
 * devId.
 */
package com.cydalin.core.net.volleyframe;

import android.os.Bundle;
import android.text.TextUtils;

import com.cydalin.common.util.Logger;

import java.security.SecureRandom;

public class XSubscribeManager{
	
	private XSubscribeManager(){
		
	}
	private static XSubscribeManager subManager;
	public static synchronized XSubscribeManager getInstance(){
		if(subManager == null){
			subManager = new XSubscribeManager();
		}
		return subManager;
	}

	private String tag = "subManager";

	private Bundle ids = new Bundle();

	private final SecureRandom random = new SecureRandom();


	public synchronized void cancelSession(String devId){

		if( devId == null || TextUtils.isEmpty(devId)){
			Logger.i(tag, "devId | sessionId is error");
			return;
		}

		ids.remove(devId);
	}


	/**
	 * Adds the whole seconds of the current time to a random int, so the result can be negative;
	 * e.g. 10,000 ms and a random 7 give "17".
	 */
	public synchronized String getSessionId(){
		long time = System.currentTimeMillis();
		int randomNum = random.nextInt();
		String sessionId = (time/1000 + randomNum)+"";
		Logger.i(tag, "[sessionId="+sessionId+"]");

		return sessionId ;
	}

	
	public synchronized String getSessionId(String devId){

		if( devId == null || TextUtils.isEmpty(devId)){
			Logger.i(tag, "devId | sessionId is error");
			return null;
		}
		String sessionId = ids.getString(devId) ;
		// A generated id is not stored, so each call returns a fresh one until setSessionId saves
		// it.
		if ( null == sessionId ){
			sessionId = getSessionId();
		}
		return sessionId;
	}

	
	public synchronized boolean setSessionId(String devId,String sessionId ){
		boolean result = true;
		if( devId == null || TextUtils.isEmpty(devId) || sessionId == null || TextUtils.isEmpty(sessionId)){
			Logger.i(tag, "devId | sessionId is error");
			result = false;
		}else{
			ids.putString(devId, sessionId);
		}
		return result ;
	}
}
