/*
 * Sends OTA version checks to the cloud through a signed HTTPS Retrofit service: checkUpgrade asks
 * for one device, checkDeviceUpgrade for a batch. Both report in the same way. An HTTP 200 reply
 * with a body passes on the body's status and result. Any other reply passes on the HTTP code with
 * null. A transport failure passes on the code that HttpHelper.resolveErrorCode derives from the
 * throwable.
 */
package com.cydalin.spotmau.coredev.firmware;

import app.net.http.HttpHelper;
import app.net.http.ServiceFactory;
import app.net.http.model.ApiResponse;
import app.net.http.model.RequestConfig;
import com.cydalin.common.ResultCallback;
import com.cydalin.spotmau.coredev.firmware.api.OtaService;
import com.cydalin.spotmau.coredev.firmware.interfaces.IOtaApiClient;
import com.cydalin.spotmau.coredev.ota.bean.DevBatchNewVersionReq;
import com.cydalin.spotmau.coredev.ota.bean.DevNewVersionReq;
import com.cydalin.spotmau.coredev.ota.bean.DevNewVersionResult;
import com.cydalin.spotmau.coredev.ota.bean.DevVersionInfo;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class OtaApiClient implements IOtaApiClient {

	/**
	 * Created lazily on the first getInstance call and reused afterwards.
	 */
	private static OtaApiClient instance;
	public static OtaApiClient getInstance() {

		if (instance == null) {
			instance = new OtaApiClient();
		}

		return instance;
	}

	private OtaApiClient() {
	}

	/**
	 * 一个器件一个版本信息返回
	 */
	public void checkUpgrade(final String tag, final DevNewVersionReq req, final ResultCallback<DevNewVersionResult> cb) {

		// A new service is built for every call from the OCS API configuration with HTTPS on.
		OtaService service = ServiceFactory.createSignedService(OtaService.class, new RequestConfig.Builder().ocsApi().https(true).build());
		service.checkUpgrade(req).enqueue(new Callback<ApiResponse<DevNewVersionResult>>() {
			@Override
			public void onResponse(Call<ApiResponse<DevNewVersionResult>> call, Response<ApiResponse<DevNewVersionResult>> response) {

				ApiResponse<DevNewVersionResult> entityApiResponse = response.body();
				// The status reported is the body's, not the HTTP code. For example, HTTP 200 with
				// body status 500 reaches cb as 500, along with whatever result the body carries.
				if(response.code() == 200 && entityApiResponse != null) {
					DevNewVersionResult result = entityApiResponse.result;
					if(cb != null)
						cb.onResultCallback(entityApiResponse.status, result);
				} else {
					if(cb != null)
						cb.onResultCallback(response.code(), null);
				}
			}

			@Override
			public void onFailure(Call<ApiResponse<DevNewVersionResult>> call, Throwable t) {
				// Network or conversion failures never reach onResponse, so this is the only path
				// where the status is not an HTTP or body code.
				int status = HttpHelper.resolveErrorCode(t);
				if(cb != null)
					cb.onResultCallback(status, null);
			}


		});

	}

	/**
	 * 批量返回器件的版本信息
	 */
	public void checkDeviceUpgrade(final String tag, final DevBatchNewVersionReq req, final ResultCallback<List<DevVersionInfo>> cb) {

		// Same handling as checkUpgrade, but the result is a list with one version entry per
		// device.
		OtaService service = ServiceFactory.createSignedService(OtaService.class, new RequestConfig.Builder().ocsApi().https(true).build());
		service.checkDeviceUpgrade(req).enqueue(new Callback<ApiResponse<List<DevVersionInfo>>>() {
			@Override
			public void onResponse(Call<ApiResponse<List<DevVersionInfo>>> call, Response<ApiResponse<List<DevVersionInfo>>> response) {

				ApiResponse<List<DevVersionInfo>> entityApiResponse = response.body();
				// As in checkUpgrade, HTTP 200 with a body passes on the body's status, and the
				// list may be null if the body has no result.
				if(response.code() == 200 && entityApiResponse != null) {
					List<DevVersionInfo> versionInfos = entityApiResponse.result;
					if(cb != null)
						cb.onResultCallback(entityApiResponse.status, versionInfos);
				} else {
					if(cb != null)
						cb.onResultCallback(response.code(), null);
				}
			}

			@Override
			public void onFailure(Call<ApiResponse<List<DevVersionInfo>>> call, Throwable t) {
				int status = HttpHelper.resolveErrorCode(t);
				if(cb != null)
					cb.onResultCallback(status, null);
			}


		});

	}
}
