/*
 * Base request object whose constructor gives each new instance the next value of a class-wide
 * counter as its session id, with a default version of 1.0.
 */
package com.cydalin.core.js;

public class JsRequest {
    String action;
    String request_mode;
    String session_id = "0"; // 为每个请求生成唯一值，累加 1,2,3...
    String version = "1.0";

    /**
     * Shared by all instances and only ever incremented, so ids grow 1, 2, 3 over the process
     * lifetime.
     */
    private static int session = 0;

    public JsRequest(){
        // The counter is incremented before formatting, so the first request gets "1" and the
        // field default "0" is overwritten.
        session++;
        session_id = Integer.toString(session);
    }

    public String getAction() {
        return action;
    }

    public String getRequest_mode() {
        return request_mode;
    }

    public String getSession_id() {
        return session_id;
    }

    public String getVersion() {
        return version;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public void setRequest_mode(String request_mode) {
        this.request_mode = request_mode;
    }

    public void setSession_id(String session_id) {
        this.session_id = session_id;
    }

    public void setVersion(String version) {
        this.version = version;
    }
}
