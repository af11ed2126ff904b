package com.cydalin.core.js;

/**
 * The data of a request from a web page: the page's JSON {"params": {...}}, read with gson into
 * the type the action carries.
 */
public class JsParams<T> {
    public T params;
}
