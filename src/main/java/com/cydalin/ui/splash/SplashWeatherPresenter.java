/*
 * Fetches the home weather and caches it in WeatherPrefs, or clears that cache when the fetch
 * fails. loadWeather's callback accepts only a 200 result that has a non-empty city. applyWeather
 * then writes the location, the current conditions and the save time.
 */
package com.cydalin.ui.splash;

import android.text.TextUtils;

import app.base.BaseActivity;
import app.base.BasePresenter;
import app.component.AppServices;

import com.cydalin.common.ResultCallback;
import com.cydalin.spotmau.family.bean.WeatherData;
import com.cydalin.ui.entrance.activity.MainActivity;
import com.cydalin.ui.helper.WeatherPrefs;

public class SplashWeatherPresenter extends BasePresenter {

    public SplashWeatherPresenter(BaseActivity activity) {
        super(activity);
    }

    public void loadWeather() {
        AppServices.getFamilyManager().getHomeEnvInfo(null, true, true, true, new ResultCallback<WeatherData>() {
            @Override
            public void onResultCallback(int code, WeatherData weatherData) {
                // A 200 result without a city counts as a failure; for example, a null location
                // leads to clearing.
                if (code == 200 && weatherData != null && weatherData.location != null && !TextUtils.isEmpty(weatherData.location.city))
                    applyWeather(weatherData);
                else {
                    applyWeather(null);
                }
            }
        });
    }

    private void applyWeather(WeatherData weatherData){
        if(weatherData == null){
            // The saved time is reset to 0 along with the cleared weather.
            WeatherPrefs.saveTime(0L);
            WeatherPrefs.clearWeather();
        }
        else{
            WeatherPrefs.saveCity(weatherData.location.city);
            WeatherPrefs.saveZone(weatherData.location.district);

            WeatherPrefs.saveCurrentTemp(weatherData.weather.temp);
            WeatherPrefs.saveWeather(weatherData.weather.weather);
            WeatherPrefs.saveIconName(weatherData.weather.img);

            // The save time is taken after all the other fields are written.
            WeatherPrefs.saveTime(System.currentTimeMillis());
        }
    }

    @Override
    public void init() {
    }

    @Override
    public void attachView(final BaseActivity activity) {
        final MainActivity act = (MainActivity) activity;
    }
}
