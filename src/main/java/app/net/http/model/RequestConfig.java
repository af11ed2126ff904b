/*
 * Holds the settings HttpHelper reads when building one Retrofit client: the host choice, scheme,
 * timeouts, converter, RxJava support, debug logging and extra query parameters. Values are set on
 * the nested Builder and copied into the fields once by the constructor. Later changes to a
 * Builder therefore do not reach an existing RequestConfig, except through the queryParams map,
 * which is shared by reference.
 */
package app.net.http.model;

import java.util.Map;

import retrofit2.Converter;
import retrofit2.converter.gson.GsonConverterFactory;

public class RequestConfig {
    // 默认请求App模块
    public final static int APP_API = 0;
    // 请求区服模块
    public final static int OCS_API = 1;
    // 请求用户中心模块
    public final static int USER_CENTER = 2;

    private final int baseUrlType;
    private final String apiVersion;
    private final boolean isHttps;
    private final boolean debug;
    /**
     * Timeouts in seconds; 0, the Builder default, leaves OkHttp's own default in place.
     */
    private final long connectTimeout;
    private final long readTimeout;
    private final long writeTimeout;
    /**
     * When non-empty, this overrides baseUrlType in buildBaseUrl and must not include a scheme.
     */
    private final String baseUrl;
    private final Converter.Factory converterFactory;
    private final boolean isRxJava;
    /**
     * Stored by reference from the Builder; only QueryParamInterceptor reads it.
     */
    private Map<String, String> queryParams;

    public RequestConfig(Builder builder) {
        this.baseUrlType = builder.baseUrlType;
        this.apiVersion = builder.apiVersion;
        this.isHttps = builder.isHttps;
        this.debug = builder.debug;
        this.baseUrl = builder.baseUrl;

        this.connectTimeout = builder.connectTimeout;
        this.readTimeout = builder.readTimeout;
        this.writeTimeout = builder.writeTimeout;
        this.converterFactory = builder.converterFactory;
        this.isRxJava = builder.isRxjava;
        this.queryParams = builder.queryParams;
    }


    public String getApiVersion() {
        return apiVersion;
    }


    public long getConnectTimeout() {
        return connectTimeout;
    }


    public long getReadTimeout() {
        return readTimeout;
    }


    public long getWriteTimeout() {
        return writeTimeout;
    }

    public boolean isHttps() {
        return isHttps;
    }

    public boolean isDebug() {
        return debug;
    }

    public boolean isRxJava() {
        return isRxJava;
    }

    public Converter.Factory getConverterFactory() {
        return converterFactory;
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    public int getBaseUrlType() {
        return baseUrlType;
    }

    public Map<String, String> getQueryParams() {
        return queryParams;
    }

    public static class Builder {
        /**
         * Defaults are the APP_API host, API version 1.0.0, plain http, no debug logging, no
         * RxJava adapter and a Gson converter.
         */
        private int baseUrlType = APP_API;
        private String apiVersion = "1.0.0";
        private String baseUrl;
        private boolean isHttps = false;
        private boolean debug = false;
        private long connectTimeout;
        private long readTimeout;
        private long writeTimeout;
        private boolean hasErrorBody = false;
        private boolean isRxjava = false;
        private Converter.Factory converterFactory = GsonConverterFactory.create();
        private Map<String, String> queryParams;


        public Builder() {
        }

        /**
         * 请求云端的API版本号
         */
        public Builder apiVersion(String version) {
            this.apiVersion = version;
            return this;
        }

        /**
         * 区服地址Type标记
         */
        public Builder ocsApi() {
            this.baseUrlType = OCS_API;
            return this;
        }

        /**
         * UC地址
         */
        public Builder userCenter() {
            this.baseUrlType = USER_CENTER;
            return this;
        }

        /**
         * 网络请求连接超时
         */
        public Builder connectTimeout(long timeOut) {
            // Seconds; HttpHelper ignores values of 0 or below.
            this.connectTimeout = timeOut;
            return this;
        }

        /**
         * 网络请求读取超时
         */
        public Builder readTimeout(long timeOut) {
            this.readTimeout = timeOut;
            return this;
        }

        public Builder writeTimeout(long timeOut) {
            this.writeTimeout = timeOut;
            return this;
        }

        /**
         * 设置https请求
         */
        public Builder https(boolean isHttps) {
            this.isHttps = isHttps;
            return this;
        }

        /**
         * 开启调试模式
         */
        public Builder debug() {
            // Turns on body-level HTTP logging in the built client; this Builder has no way to
            // turn it back off.
            this.debug = true;
            return this;
        }

        public Builder baseUrl(String url) {
            this.baseUrl = url;
            return this;
        }

        public Builder rxjava() {
            this.isRxjava = true;
            return this;
        }

        public Builder converterFactory(Converter.Factory factory) {
            this.converterFactory = factory;
            return this;
        }

        /**
         * 查询方式的参数
         */
        public Builder queryParams(Map<String, String> queryParams) {
            // The map is kept, not copied, so later edits to it change the parameters that already
            // built clients send, because the interceptor reads it on each request.
            this.queryParams = queryParams;
            return this;
        }

        /**
         * Can be called repeatedly; each call creates a new RequestConfig from the Builder's
         * current values.
         */
        public RequestConfig build() {
            return new RequestConfig(this);
        }
    }


}
