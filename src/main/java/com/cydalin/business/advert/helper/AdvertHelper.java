/*
 * Keeps a list of recommended adverts in memory and, as JSON, in app settings under the "adverts"
 * key. setup must come first: it enables requests, stores the channel and image size, and loads
 * the cached list. refresh then asks a signed HTTPS service for one advert and updates both cache
 * and memory. nextAdvert rotates through the in-memory list.
 */
package com.cydalin.business.advert.helper;

import app.net.http.HttpHelper;
import app.net.http.ServiceFactory;
import app.net.http.model.ApiResponse;
import app.net.http.model.RequestConfig;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.cydalin.business.advert.api.AdvertApi;
import com.cydalin.business.advert.model.Advert;
import com.cydalin.business.advert.model.GetRecommendAdReq;
import com.cydalin.common.log.SpLogger;
import com.cydalin.spotmau.cache2.AppSettingProvider;
import com.cydalin.spotmau.settings.interfaces.IAppSettingManager;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
* 广告
*/

public class AdvertHelper {
    /**
     * Static, so the rotation position is shared by every AdvertHelper instance rather than kept
     * per channel.
     */
    private static int currentIndex = 0;

	private boolean enabled = false;
	/**
	 * Blocks overlapping fetches: it is cleared in both callbacks, so a refresh made while a
	 * request is in flight is dropped.
	 */
	private boolean requesting  = false;
	private List<Advert> adverts;

	private String channel;
	private int width;
	private int height;

	private void requestAdverts(){
		// Until setup runs, enabled is false and refresh does nothing.
		if(this.requesting || !enabled) return;

		this.requesting = true;

        GetRecommendAdReq req = new GetRecommendAdReq();
        req.setChannel(this.channel);
        req.setNums(1);
        req.setWidth(width);
        req.setHeight(height);

    	ServiceFactory.createSignedService(AdvertApi.class,
                new RequestConfig.Builder()
                        .https(true)
                        .ocsApi()
                        .build())
                .getRecommendAd(req).enqueue(new Callback<ApiResponse<List<Advert>>>() {
            @Override
            public void onFailure(Call<ApiResponse<List<Advert>>> call, Throwable t) {
                SpLogger.logError("AdvertHelper", "#advert# requestCommendAd error:" + HttpHelper.resolveErrorCode(t));

                requesting = false;
            }

            @Override
            public void onResponse(Call<ApiResponse<List<Advert>>> call, Response<ApiResponse<List<Advert>>> response) {
                // A null body leaves both the cache and the in-memory list untouched.
                ApiResponse<List<Advert>> body = response.body();

                SpLogger.logDebug("AdvertHelper", "#advert# requestCommendAd result:" + body);
                if(body != null){
                    // Status 200 replaces both the cache and the in-memory list, with a null or
                    // empty result turned into an empty list.
                    if(200 == body.status){
                        if(null == body.result || body.result.isEmpty()){
                            body.result = new ArrayList<>();
                        }

                        cacheAdverts(body.result);
                        adverts = body.result;
                    }else if(405 == body.status){
                        cacheAdverts(new ArrayList<Advert>());
                    }
                }

                requesting = false;
            }
        });
	}

	/**
	 * 加载缓存的广告
	 */
	public List<Advert> loadCachedAdverts(){
        String json = AppSettingProvider.getSettings().getString(0, IAppSettingManager.ModuleType.APP, "adverts");
        // If nothing usable is stored, the result may be null, which nextAdvert treats as having
        // no adverts.
        return new Gson().fromJson(json, new TypeToken<List<Advert>>() {}.getType());
	}

	public void refresh() {
		requestAdverts();
	}

	public AdvertHelper setup(String channel, int width, int height) {
		this.enabled = true;
		this.channel = channel;
		this.width = width;
		this.height = height;

		this.adverts = loadCachedAdverts();
		return this;
	}

	/**
	 * 依次轮流获取本地广告
	 */
	public Advert nextAdvert(){
		SpLogger.logDebug("AdvertHelper", "current advert index="+currentIndex);
		if(adverts != null && adverts.size() >0 ) {
			// Example: with 3 adverts and currentIndex 5, index is 2, the third advert is returned
			// and currentIndex becomes 3, which wraps to 0 on the next call.
			int index = currentIndex%adverts.size();
			Advert advert = adverts.get(index);
			currentIndex = index+1;
			return advert;
		}
		return null;
	}

	public void cacheAdverts(List<Advert> adverts){
		Gson gson = new Gson();
		AppSettingProvider.getSettings().putString(0, IAppSettingManager.ModuleType.APP, "adverts", gson.toJson(adverts));
	}
}
