/*
 * Creates Retrofit service proxies. Each call builds a fresh Retrofit and OkHttp client through
 * HttpHelper.buildRetrofit, and the four methods differ only in the interceptor code they pass.
 * Nothing is cached, so each call gets its own client.
 */
package app.net.http;

import app.net.http.model.RequestConfig;

import retrofit2.Retrofit;

public class ServiceFactory {

    public static <T> T createService(Class<T> serviceClz, RequestConfig requestConfig) {
        // -1 matches no interceptor case, so this client gets only the configured timeouts and, if
        // enabled, debug logging.
        Retrofit retrofit = HttpHelper.buildRetrofit(requestConfig, -1);
        return retrofit.create(serviceClz);
    }

    public static <T> T createSignedService(Class<T> serviceClz, RequestConfig requestConfig) {
        Retrofit retrofit = HttpHelper.buildRetrofit(requestConfig, HttpHelper.INTERCEPTOR_VC_V4);
        return retrofit.create(serviceClz);
    }

    public static <T> T createTokenService(Class<T> serviceClz, RequestConfig requestConfig) {
        Retrofit retrofit = HttpHelper.buildRetrofit(requestConfig, HttpHelper.INTERCEPTOR_AUTH_TOKEN_V5);
        return retrofit.create(serviceClz);
    }

    public static <T> T createQueryService(Class<T> serviceClz, RequestConfig requestConfig) {
        Retrofit retrofit = HttpHelper.buildRetrofit(requestConfig, HttpHelper.INTERCEPTOR_QUERY_PARAMS);
        return retrofit.create(serviceClz);
    }
}
