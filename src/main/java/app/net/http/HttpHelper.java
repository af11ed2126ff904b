/*
 * Builds Retrofit instances whose OkHttp client gets one of three request-rewriting interceptors,
 * chosen by an int code, and keeps the process-wide login state those interceptors read. init must
 * run first, because the interceptors, buildBaseUrl and buildCommonParams dereference the stored
 * AppConfig and LogSink. Each interceptor adds a User-Agent, rewrites the URL, logs, and passes a
 * status to handleStatusCode, which calls the one registered TokenExpiredListener on 401.
 * resolveErrorCode turns a failure into an int code, preferring the error_code field of a JSON
 * error body over the HTTP status.
 */
package app.net.http;

import android.net.ParseException;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.jakewharton.retrofit2.adapter.rxjava2.HttpException;
import com.jakewharton.retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import com.cydalin.common.util.Md5Util;
import com.cydalin.spotmau.main.AppConfig;

import net.jalvovia.logging.LogSink;
import app.net.http.model.ApiResponse;
import app.net.http.model.ErrorBody;
import app.net.http.model.RequestConfig;

import java.io.IOException;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import okhttp3.ConnectionPool;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.logging.HttpLoggingInterceptor;

import okio.Buffer;
import okio.BufferedSource;

import org.json.JSONException;

import retrofit2.Retrofit;

public class HttpHelper {
    private static final Charset charset = Charset.forName("UTF-8");
    private static final String TAG = "HttpHelper";
    /**
     * These codes are matched in buildClient; any other value, such as -1, gives a client with no
     * rewriting interceptor.
     */
    static final int INTERCEPTOR_VC_V4 = 4;
    static final int INTERCEPTOR_AUTH_TOKEN_V5 = 5;
    static final int INTERCEPTOR_QUERY_PARAMS = 2; // 附加查询参数的请求
    /**
     * Because these are AtomicReferences, a value set on one thread is visible to interceptors
     * running on OkHttp threads; all three start as null.
     */
    public static final AtomicReference<String> token = new AtomicReference<>(null);
    public static final AtomicReference<String> userId = new AtomicReference<>(null);
    private static final AtomicReference<String> authToken = new AtomicReference<>(null);
    /**
     * Set only by init and null until then, while the logging calls below dereference it.
     */
    private static LogSink logger;
    // 缓存config
    private static AppConfig appConfig;
    private static TokenExpiredListener unauthorizedListener;


    /**
     * Both HttpException classes are unwrapped the same way through resolveResponseCode; other
     * failures map by exception type to fixed codes, and anything unmatched, including a null
     * argument, returns -1.
     */
    public static int resolveErrorCode(Throwable t) {
        if (t instanceof HttpException) { // 既可能是403/401错误,也可能是数据解析错误
            retrofit2.Response<?> resp = ((HttpException) t).response();
            return resolveResponseCode(resp);
        } else if (t instanceof retrofit2.HttpException) {
            retrofit2.Response<?> resp = ((retrofit2.HttpException) t).response();
            return resolveResponseCode(resp);
        } else if (t instanceof java.net.ConnectException) {
            return 1002;
        } else if (t instanceof java.net.SocketTimeoutException) {
            return 1000;
        } else if (t instanceof JsonParseException || t instanceof JSONException
                || t instanceof ParseException) {
            return 1007;
        }
        return -1;
    }


    /**
     * Returns null when Gson throws; Gson also returns null for an empty string, so callers must
     * check for null in either case.
     */
    public static ErrorBody parseErrorBody(String body) {
        ErrorBody error = null;
        try {
            error = new Gson().fromJson(body, ErrorBody.class);
        } catch (Exception e) {
            logger.error(TAG, "parse error body error:" + e.toString());
        }
        return error;
    }


    /**
     * Starts from the HTTP status and replaces it with error_code when the error body parses, so a
     * 403 whose body is {"error_code":2001} yields 2001. A body that parses but lacks error_code
     * yields 0, since the int field keeps its default. errBody.string() consumes the body, so it
     * cannot be read again afterwards.
     */
    private static int resolveResponseCode(retrofit2.Response<?> resp) {
        int code = resp.code();
        try {
            ResponseBody errBody = resp.errorBody();
            if (errBody != null) {
                ErrorBody error = parseErrorBody(errBody.string());
                if (error != null) {
                    code = error.errorCode;
                }
            }
        } catch (Exception e) {
            logger.error(TAG, e.toString());
        }
        return code;
    }


    /**
     * Requires init to have run, because appConfig is dereferenced directly.
     */
    public static String getUserAgent() {
        return appConfig.getUserAgent();
    }

    public static void setUserId(String id) {
        userId.set(id);
    }

    public static String getUserId() {
        return userId.get();
    }

    public static void setToken(String newToken) {
        token.set(newToken);
    }

    public static String getToken() {
        return token.get();
    }

    public static void setAuthToken(String token) {
        authToken.set(token);
    }

    public static String getAuthToken() {
        return authToken.get();
    }

    /**
     * The interceptor code is passed straight to buildClient; the converter factory comes from the
     * config, and the RxJava2 adapter is added only when the config asked for it. A malformed base
     * URL makes builder.baseUrl throw here.
     */
    public static Retrofit buildRetrofit(RequestConfig requestConfig, int interceptor) {
        Retrofit.Builder builder = new Retrofit.Builder();
        builder.client(buildClient(requestConfig, interceptor));
        builder.baseUrl(buildBaseUrl(requestConfig));
        builder.addConverterFactory(requestConfig.getConverterFactory());
        // Callbacks on the main thread, as Retrofit gives them on Android (also on a JVM host).
        builder.callbackExecutor(new Handler(Looper.getMainLooper())::post);
        if (requestConfig.isRxJava()) {
            builder.addCallAdapterFactory(RxJava2CallAdapterFactory.create());
        }
        return builder.build();
    }


    /**
     * Must be called before any request is built or sent. A second call replaces both values for
     * every client, including ones already built, because the interceptors read these static
     * fields on each request.
     */
    public static void init(AppConfig config, LogSink logSink) {
        appConfig = config;
        logger = logSink;
    }


    /**
     * 拼接baseUrl: 优先使用配置中的baseUrl, 否则按地址类型选择
     */
    private static String buildBaseUrl(RequestConfig requestConfig) {
        StringBuilder baseUrl = new StringBuilder();
        String header = requestConfig.isHttps() ? "Https://" : "Http://";
        baseUrl.append(header);

        // An empty string counts the same as null here and falls back to the host chosen by type.
        if (!TextUtils.isEmpty(requestConfig.getBaseUrl())) {
            baseUrl.append(requestConfig.getBaseUrl());
        } else {
            // Any baseUrlType other than OCS_API or USER_CENTER, including APP_API, uses
            // getApiHost.
            if (requestConfig.getBaseUrlType() == RequestConfig.OCS_API) {
                // 1、OcsApi地址
                baseUrl.append(appConfig.getOcsApiHost());
            } else if (requestConfig.getBaseUrlType() == RequestConfig.USER_CENTER) {
                // 2、UserCenter地址
                baseUrl.append(appConfig.getUcHost());
            } else {
                // 默认地址
                baseUrl.append(appConfig.getApiHost());
            }
        }
        return baseUrl.toString();
    }


    private static OkHttpClient buildClient(RequestConfig requestConfig, int interceptor) {
        OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder();
        Interceptor interceptors = null;
        // At most one rewriting interceptor is chosen; the VC_V4 case also gives the client its
        // own ConnectionPool that keeps at most 5 idle connections, each for 5 seconds.
        switch (interceptor) {
            case INTERCEPTOR_AUTH_TOKEN_V5: {
                interceptors = new AuthInterceptor(requestConfig);
            }
            break;
            case INTERCEPTOR_VC_V4: {
                interceptors = new SignedRequestInterceptor(requestConfig.getApiVersion());
                ConnectionPool spool = new ConnectionPool(5, 5, TimeUnit.SECONDS);
                clientBuilder.connectionPool(spool);
            }
            break;
            case INTERCEPTOR_QUERY_PARAMS:
                interceptors = new QueryParamInterceptor(requestConfig);
                break;

            default:
                break;
        }
        if (interceptors != null) {
            clientBuilder.addInterceptor(interceptors);
        }
        // A timeout of 0 or less is left unset, so OkHttp's own default applies; set values are
        // read as seconds.
        if (requestConfig.getConnectTimeout() > 0) {
            clientBuilder.connectTimeout(requestConfig.getConnectTimeout(), TimeUnit.SECONDS);
        }
        if (requestConfig.getReadTimeout() > 0) {
            clientBuilder.readTimeout(requestConfig.getReadTimeout(), TimeUnit.SECONDS);
        }
        if (requestConfig.getWriteTimeout() > 0) {
            clientBuilder.writeTimeout(requestConfig.getWriteTimeout(), TimeUnit.SECONDS);
        }
        // Added after the rewriting interceptor, so OkHttp runs it second and it logs the request
        // with the added headers and query parameters; BODY level logs full bodies as well.
        if (requestConfig.isDebug()) {
            HttpLoggingInterceptor logging = new HttpLoggingInterceptor(logger);
            logging.setLevel(HttpLoggingInterceptor.Level.BODY);
            clientBuilder.addInterceptor(logging);
        }
        return clientBuilder.build();
    }

    /**
     * Adds User-Agent and an Authorization header built from authToken, appends _uid, and reports
     * the HTTP status to handleStatusCode; the RequestConfig argument is not kept.
     */
    private static class AuthInterceptor implements Interceptor {

        public AuthInterceptor(RequestConfig requestConfig) {
        }

        @Override
        public Response intercept(Interceptor.Chain chain) throws IOException {
            Request original = chain.request();
            logger.debug(TAG, "start req V5:" + original.url());
            // header() replaces any existing header of the same name, so a User-Agent or
            // Authorization set by the service is overwritten.
            Request.Builder requestBuilder = original.newBuilder()
                    .header("User-Agent", getUserAgent())
                    .header("Authorization", "Acme " + getAuthToken());

            // 构建新的url
            HttpUrl.Builder newUrl = original.url().newBuilder();
            // addQueryParameter appends, so a _uid already in the service URL stays and a second
            // one is added.
            newUrl.addQueryParameter("_uid", getUserId());

            requestBuilder.url(newUrl.build());
            Request newRequest = requestBuilder.build();

            // 发起请求
            Response response = null;
            try {
                response = chain.proceed(newRequest);
                logger.debug(TAG, "req V5 result:" + newRequest.url() + "#" + response.code());
                // A 401 calls the listener on the thread executing the call, before the response
                // reaches Retrofit.
                handleStatusCode(response.code());
            } catch (Exception e) {
                logger.error(TAG, "req V5 error:" + newRequest.url() + "#" + e + "#code:" + resolveErrorCode(e));
                // Rethrowing passes the failure on to Retrofit unchanged; the log line only
                // records the code resolved from it.
                throw e;
            }
            return response;
        }
    }

    /**
     * Signs each request. The body text and AppConfig values go through buildCommonParams to
     * become query parameters, and the JSON status in the response body, rather than the HTTP
     * code, drives logging and handleStatusCode.
     */
    private static class SignedRequestInterceptor implements Interceptor {
        private String apiVersion;

        public SignedRequestInterceptor(String apiVersion) {
            this.apiVersion = apiVersion;
        }

        @Override
        public Response intercept(Interceptor.Chain chain) throws IOException {
            Request original = chain.request();
            logger.debug(TAG, "start req V4:" + original.url());
            Request.Builder requestBuilder = original.newBuilder()
                    .header("User-Agent", getUserAgent());

            // 构建新的url
            HttpUrl.Builder newUrl = original.url().newBuilder();

            // 添加公共参数
            String bodyStr = "{}";
            RequestBody body = original.body();
            // 部分post请求没有body
            if (body != null && body.contentLength() != 0) {
                Buffer buffer = new Buffer();
                body.writeTo(buffer); // 写入Buffer中
                MediaType contentType = body.contentType();
                // The charset comes from Content-Type, falling back to UTF-8 when the header or
                // its charset is absent.
                Charset bodyCharset = contentType != null ? contentType.charset(charset) : charset;
                bodyStr = buffer.readString(bodyCharset);
            } else if (body != null || "POST".equals(original.method())) {
                body = RequestBody.create(MediaType.parse("application/json"), "{}");
                requestBuilder.method(original.method(), body);
            }
            // The parameters come from a HashMap, so their order in the URL varies; vc does not
            // depend on that order.
            Map<String, String> params = buildCommonParams(apiVersion, bodyStr);
            for (Map.Entry<String, String> entry : params.entrySet()) {
                newUrl.addQueryParameter(entry.getKey(), entry.getValue());
            }
            // 添加用户id
            newUrl.addQueryParameter("_uid", getUserId());
            requestBuilder.url(newUrl.build());
            Request newRequest = requestBuilder.build();

            // 发起请求
            Response response = null;
            try {
                response = chain.proceed(newRequest);
                int code = response.code();
                String msg = "";
                ResponseBody resultBody = response.body();
                if (resultBody != null) {
                    String result = null;
                    try {
                        // 注意只能读取拷贝,否则body已经不可再用了
                        BufferedSource bodySource = resultBody.source();
                        // Requesting Long.MAX_VALUE buffers the whole response body in memory, so
                        // the clone holds all of it while the original buffer stays unread for
                        // Retrofit's converter.
                        bodySource.request(Long.MAX_VALUE);
                        Buffer bodyCopy = bodySource.buffer().clone();
                        result = bodyCopy.readString(charset);

                        ApiResponse apiResponse = new Gson().fromJson(result, ApiResponse.class);
                        // When the JSON parses, its status replaces the HTTP code, so a 200
                        // response carrying status 401 still notifies the listener; if parsing
                        // throws, code stays the HTTP status and msg stays empty.
                        code = apiResponse.status;
                        msg = apiResponse.msg;
                    } catch (Exception e) {
                        logger.error(TAG, "parse code error:" + e.toString() + "#data:" + result);
                    }
                }
                // 输出结果到Log
                if (!TextUtils.isEmpty(msg)) {
                    logger.debug(TAG, "req V4 result:" + newRequest.url() + "#" + code + "#" + msg);
                } else {
                    logger.debug(TAG, "req V4 result:" + newRequest.url() + "#" + code);
                }
                handleStatusCode(code);
            } catch (Exception e) {
                logger.debug(TAG, "req V4 error:" + newRequest.url() + "#" + e + "#code:" + resolveErrorCode(e));
                throw e;
            }
            return response;
        }

    }

    /**
     * 追加配置中的查询参数
     */
    private static class QueryParamInterceptor implements Interceptor {
        private RequestConfig config;

        public QueryParamInterceptor(RequestConfig config) {
            this.config = config;
        }

        @Override
        public Response intercept(Interceptor.Chain chain) throws IOException {
            Request original = chain.request();
            logger.debug(TAG, "start req VF:" + original.url());
            Request.Builder requestBuilder = original.newBuilder()
                    .header("User-Agent", getUserAgent());

            // 构建新的url
            HttpUrl.Builder newUrl = original.url().newBuilder();
            // A null map adds nothing; each entry is appended, so a name already present in the
            // URL appears twice.
            if (config.getQueryParams() != null) {
                for (Map.Entry<String, String> entry : config.getQueryParams().entrySet()) {
                    newUrl.addQueryParameter(entry.getKey(), entry.getValue());
                }
            }
            requestBuilder.url(newUrl.build());
            Request newRequest = requestBuilder.build();

            // 发起请求
            Response response = null;
            try {
                response = chain.proceed(newRequest);
                logger.debug(TAG, "req VF result:" + newRequest.url() + "#" + response.code());
                handleStatusCode(response.code());
            } catch (Exception e) {
                logger.error(TAG, "req VF error:" + newRequest.url() + "#" + e + "#code:" + resolveErrorCode(e));
                throw e;
            }
            return response;
        }
    }

    /**
     * 构建每次请求通用的公共参数
     */
    public static Map<String, String> buildCommonParams(String apiVersion, String bodyStr) {
        // app_id and the signing appId both take getLogServer, lang takes getDeviceInfo, and the
        // seed is getAuthServer; vc is sign(app_id, seed, apiVersion, bodyStr).
        Map<String, String> params = new HashMap<>();
        params.put("app_id", appConfig.getLogServer());
        params.put("ver", apiVersion);
        params.put("lang", appConfig.getDeviceInfo());
        params.put("vc", sign(appConfig.getLogServer(), appConfig.getAuthServer(), apiVersion, bodyStr));
        return params;
    }

    /**
     * 签名参数: vc = MD5(app_key + token + timestamp + seed)
     */
    public static Map<String, String> buildSignedParams(String version, long timestamp) {
        Map<String, String> params = new HashMap<>();
        params.put("app_key", appConfig.getLogServer());
        // getToken() is read at call time; while it is null, string concatenation puts the text
        // "null" into the hashed input. The timestamp goes into the hash but not into the returned
        // map.
        String sign = Md5Util.getStringMd5(appConfig.getLogServer() + getToken() + timestamp + appConfig.getAuthServer());
        params.put("vc", sign);
        params.put("version", version);
        return params;
    }


    /**
     * MD5签名
     *
     * @param appVersion 客户端版本号
     * @param body       参数json字串
     */
    public static String sign(String appId, String seed, String appVersion, String body) {
        // Plain concatenation with no separators: for appId "a", seed "s", version "1.0.0" and
        // body "{}", the hashed string is "as1.0.0{}".
        return Md5Util.getStringMd5(appId + seed + appVersion + body);
    }


    /**
     * Only 401 has an effect; every other code, 403 included, is ignored.
     */
    private static void handleStatusCode(int status) {
        switch (status) {
            case 401:
                // token过期
                notifyUnauthorized();
                break;
            default:
                break;
        }
    }

    /**
     * Reads the static listener at call time; with none registered, a 401 produces no
     * notification.
     */
    private static void notifyUnauthorized() {
        if (unauthorizedListener != null) {
            unauthorizedListener.onUnauthorized();
        }
    }

    /**
     * Holds a single listener; each call replaces the previous one, and passing null turns
     * notification off.
     */
    public static void setUnauthorizedListener(TokenExpiredListener unauthorizedListener) {
        HttpHelper.unauthorizedListener = unauthorizedListener;
    }
}
