/*
 * Singleton that sends the push token registration PUT through DeviceTokenApi and reports the
 * outcome to a ResultCallback asynchronously. The instance is created lazily, when getInstance
 * first loads Holder.
 */
package com.cydalin.business.message.impl;

import app.net.http.HttpHelper;
import app.net.http.ServiceFactory;
import app.net.http.model.RequestConfig;

import com.cydalin.business.message.api.DeviceTokenApi;
import com.cydalin.business.message.request.DeviceTokenRequest;
import com.cydalin.business.message.repository.DeviceTokenRepository;
import com.cydalin.common.ResultCallback;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class DeviceTokenRepositoryImpl implements DeviceTokenRepository {

    private static class Holder {
        private static DeviceTokenRepositoryImpl INSTANCE = new DeviceTokenRepositoryImpl();
    }

    public static DeviceTokenRepositoryImpl getInstance() {
        return Holder.INSTANCE;
    }

    private DeviceTokenRepositoryImpl() {
    }

    public void registerToken(DeviceTokenRequest request, final ResultCallback<Boolean> callback){
        // A new service is built on each call, configured for HTTPS.
        DeviceTokenApi service = ServiceFactory.createTokenService(DeviceTokenApi.class, new RequestConfig.Builder().https(true).build());
        service.registerDeviceToken(request).enqueue(new Callback<Void>() {
            @Override
            public void onResponse(Call<Void> call, Response<Void> response) {
                if(callback != null){
                    // callback is optional. Success means status exactly 200; any other code, such
                    // as 204 or 500, reports false along with that code.
                    callback.onResultCallback(response.code(),200 == response.code());
                }
            }

            @Override
            public void onFailure(Call<Void> call, Throwable throwable) {
                if(callback != null){
                    // No HTTP status exists here, so HttpHelper.resolveErrorCode derives the code
                    // from the throwable.
                    callback.onResultCallback(HttpHelper.resolveErrorCode(throwable),false);
                }
            }
        });
    }
}
