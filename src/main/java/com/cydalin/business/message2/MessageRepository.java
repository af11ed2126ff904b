/*
 * Fetches recommended adverts for a named channel through a signed HTTPS request and reports the
 * outcome to a ResultCallback. Both public fetch methods pass a fixed 750 by 180 size to
 * fetchList, which builds the parameter map, creates the AdvertApi service and sends the call
 * asynchronously. The callback is invoked at most once: with 200 and the list on success, with -1
 * for a missing body or a status other than 200, or with the code derived from a transport
 * failure.
 */
package com.cydalin.business.message2;

import app.net.http.HttpHelper;
import app.net.http.ServiceFactory;
import app.net.http.model.ApiResponse;
import app.net.http.model.RequestConfig;

import com.cydalin.business.advert.api.AdvertApi;
import com.cydalin.business.advert.api.AdvertCallback;
import com.cydalin.business.advert.model.Advert;
import com.cydalin.common.ResultCallback;
import com.cydalin.spotmau.main.App;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MessageRepository implements AdvertCallback {

    /**
     * Holder idiom: INSTANCE is built when SingletonHolder is first loaded, on the first call
     * here, and JVM class initialization runs that construction only once.
     */
    public static MessageRepository getInstance() {
        return MessageRepository.SingletonHolder.INSTANCE;
    }

    private MessageRepository() {

    }

    @Override
    public void fetchMessageCenterAdverts(final ResultCallback<List<Advert>> callback) {
        fetchList("msgcenter", 750, 180, callback);
    }

    @Override
    public void fetchCloudMallAdverts(final ResultCallback<List<Advert>> callback) {
        // Same request as fetchMessageCenterAdverts, but for the cloud_mall channel.
        fetchList("cloud_mall", 750, 180, callback);
    }

    /**
     * callback may be null, and every branch checks it before use. A new service object is created
     * on each call.
     */
    private void fetchList(String channel, int width, int height, final ResultCallback<List<Advert>> callback) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("channel", channel);
        params.put("width", width);
        params.put("height", height);
        // develop_ident is read from the app config on each request, so it always reflects the
        // current config.
        params.put("develop_ident", App.getInstance().getConfig().getDevelopIdent());

        AdvertApi service = ServiceFactory.createSignedService(AdvertApi.class, new RequestConfig.Builder().https(true).ocsApi().build());
        Call<ApiResponse<List<Advert>>> result = service.getRecommendAd(params);
        result.enqueue(new Callback<ApiResponse<List<Advert>>>() {
            @Override
            public void onResponse(Call<ApiResponse<List<Advert>>> call, Response<ApiResponse<List<Advert>>> response) {
                ApiResponse<List<Advert>> apiResponse = response.body();
                // Retrofit gives a null body, for example on a non-2xx HTTP reply, and that case
                // is reported as -1, the same as a status other than 200.
                if (apiResponse != null) {
                    if (200 == apiResponse.status) {
                        //成功
                        if (null != callback) {
                            callback.onResultCallback(200, apiResponse.result);
                        }
                    } else {
                        if (null != callback) {
                            callback.onResultCallback(-1, null);
                        }
                    }
                } else if (null != callback) {
                    callback.onResultCallback(-1, null);
                }
            }

            @Override
            public void onFailure(Call<ApiResponse<List<Advert>>> call, Throwable t) {
                //失败
                int errCode = HttpHelper.resolveErrorCode(t);
                if (null != callback) {
                    callback.onResultCallback(errCode, null);
                }
            }
        });
    }

    private static final class SingletonHolder {
        private static final MessageRepository INSTANCE = new MessageRepository();
    }

}
