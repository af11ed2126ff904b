/*
 * Callback that HttpHelper calls whenever a handled status is 401.
 */
package app.net.http;

/**
 * Token过期监听
 */
public interface TokenExpiredListener {
    void onUnauthorized();
}
