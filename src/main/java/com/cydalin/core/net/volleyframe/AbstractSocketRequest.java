/*
 * Base for requests that exchange data over a TCP socket instead of HTTP. It adds a target ip and
 * port and a receive timeout to GenericRequest. The two constructors differ only in whether a
 * custom URL is passed up to GenericRequest. Setters can retarget the request after construction.
 */
package com.cydalin.core.net.volleyframe;

import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;

/**
 * 使用 TCP Socket 进行数据交互的请求
 */
public abstract class AbstractSocketRequest<K, V> extends GenericRequest<K, V> {

	/**
	 * TCP服务端的Ip, 端口
	 */
	protected String ip;
	protected int port;
    /**
     * Socket reveived data time out
     **/
	protected int mSocketReceviedTimeout = 5000;

	public AbstractSocketRequest(String ip, int port, K jsonRequest, Listener<V> listener, ErrorListener errorListener) {
		super(jsonRequest, listener, errorListener);
		this.ip = ip;
		this.port = port;
	}

	/**
	 * 自定义的URL
	 * 
	 * @param customURL
	 */
	public AbstractSocketRequest(String ip, int port, String customURL, K jsonRequest, Listener<V> listener, ErrorListener errorListener) {
		// Same as the other constructor, but customURL is handed to GenericRequest along with the
		// payload and listeners.
		super(customURL, jsonRequest, listener, errorListener);
		this.ip = ip;
		this.port = port;
	}

	public String getIp() {
		return ip;
	}

	public int getPort() {
		return port;
	}

	/**
	 * @return Socket reveived data time out
	 */
	public int getReceivedTimeout() {
		return mSocketReceviedTimeout;
	}

	/**
	 * The ip and port setters take effect on whatever later reads them through getIp and getPort.
	 */
	public void setIp(String ip) {
		this.ip = ip;
	}

	public void setPort(int port) {
		this.port = port;
	}

	public void setReceivedTimeout(int receivedTimeout) {
		this.mSocketReceviedTimeout = receivedTimeout;
	}
}
