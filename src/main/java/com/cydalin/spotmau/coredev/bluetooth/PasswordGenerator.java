/*
 * Requests an encrypted password for a device from the cloud over HTTPS and reports it through a
 * ResultCallback. generate builds a GeneratePwdRequest with the stored user token, creates a
 * signed CloudService and enqueues the call. It therefore returns at once, and the result arrives
 * later in onResponse or onFailure. Each outcome calls the callback at most once, with a code and
 * either encry_password or null.
 */
package com.cydalin.spotmau.coredev.bluetooth;

import app.net.http.HttpHelper;
import app.net.http.ServiceFactory;
import app.net.http.model.ApiResponse;
import app.net.http.model.RequestConfig;
import com.cydalin.common.ResultCallback;
import com.cydalin.spotmau.coredev.bluetooth.bean.GeneratePwdRequest;
import com.cydalin.spotmau.coredev.bluetooth.bean.GeneratePwdResponse;
import com.cydalin.spotmau.coredev.provider.api.CloudService;
import com.cydalin.spotmau.util.UserSettings;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 密码生成器
 *
 */
public class PasswordGenerator {


    /**
     * @param deviceId 设备ID
     * @param key      密码
     * @param callback 回调
     */
    public static void generate(String deviceId, String key, String product_id, final ResultCallback<String> callback) {
        // The user token is read from UserSettings at call time rather than passed in, and key
        // travels in the request's password field.
        GeneratePwdRequest request = new GeneratePwdRequest(deviceId, UserSettings.getUserToken(), key, product_id);
        CloudService service = ServiceFactory.createSignedService(CloudService.class, new RequestConfig.Builder()
                .https(true).build());
        Call<ApiResponse<GeneratePwdResponse.GeneratePwdData>> call = service.generatePwd(request);
        call.enqueue(new Callback<ApiResponse<GeneratePwdResponse.GeneratePwdData>>() {
            @Override
            public void onResponse(Call<ApiResponse<GeneratePwdResponse.GeneratePwdData>> requestCall, Response<ApiResponse<GeneratePwdResponse.GeneratePwdData>> response) {
                // Only HTTP 200 reads the body; a body whose result is null gives (res.status,
                // null).
                if (response.code() == 200) {
                    ApiResponse<GeneratePwdResponse.GeneratePwdData> res = response.body();
                    if (callback != null) {
                        if (res != null) {
                            GeneratePwdResponse.GeneratePwdData data = res.result;
                            callback.onResultCallback(res.status, data != null ? data.encry_password : null);
                        } else {
                            // A 200 with no body still reports code 200, so callers must treat a
                            // null value as no password even when the code is 200.
                            callback.onResultCallback(200, null);
                        }
                    }
                } else {
                    if (callback != null) {
                        callback.onResultCallback(response.code(), null);
                    }
                }
            }

            @Override
            public void onFailure(Call<ApiResponse<GeneratePwdResponse.GeneratePwdData>> requestCall, Throwable t) {
                // Transport failures are turned into a code by HttpHelper.resolveErrorCode, and
                // the value passed is always null.
                int code = HttpHelper.resolveErrorCode(t);
                if (callback != null) {
                    callback.onResultCallback(code, null);
                }
            }
        });
    }

}
