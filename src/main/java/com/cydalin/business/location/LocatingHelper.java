/*
 * Takes a single position fix with the Baidu location client and uploads it as the family's home
 * location only when it has moved far enough from the last uploaded one. requestPosition starts or
 * reuses the one LocationClient. The listener receives the fix, stops the client and passes a
 * usable fix to reportIfMoved. reportIfMoved compares it with the last uploaded position, kept in
 * a per-user, per-family JsonConfig, and calls uploadLocation. The shared locating flag blocks
 * overlapping requests and is cleared when a request ends: unusable fix, thrown exception, unknown
 * device, short move, or either upload callback.
 */
package com.cydalin.business.location;

import android.content.Context;
import android.location.Location;
import android.util.Log;

import app.component.AppServices;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.cydalin.business.location.api.HomeLocationApi;
import com.cydalin.business.location.model.SetFamilyLocationReq;
import com.cydalin.common.util.JsonConfig;
import com.cydalin.common.log.SpLogger;
import com.cydalin.spotmau.coredev.devmgr.DeviceCenter;
import com.cydalin.spotmau.family.storage.FamilyStorage;
import com.cydalin.spotmau.util.UserSettings;
import app.net.http.ServiceFactory;
import app.net.http.model.ApiResponse;
import app.net.http.model.RequestConfig;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class LocatingHelper {
    /**
     * Created lazily from the application context on the first accepted request, so one client
     * serves every later request.
     */
    private LocationClient locationClient;

    /**
     * Eagerly created singleton, so the client, the locating flag and devId are shared by every
     * caller of getInstance.
     */
    private static LocatingHelper instance = new LocatingHelper();

    /**
     * Set when a request is accepted and cleared when it ends; while it is set, requestPosition
     * ignores new calls.
     */
    private boolean locating;

    /**
     * Device of the request in flight, read by the listener; the locating guard means a new
     * request overwrites it only after the previous one has ended.
     */
    private String devId;

    /**
     * Runs once, before the client is first started, so even the first fix uses high accuracy with
     * GPS enabled.
     */
    private void initOption(){
        LocationClientOption option = new LocationClientOption();
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);//高精度
        option.setCoorType("bd09ll");//设置返回的定位结果坐标系
        option.setOpenGps(true);
        option.setIgnoreKillProcess(true);
        locationClient.setLocOption(option);
    }

    private BDLocationListener locationListener = new BDLocationListener() {
        @Override
        public void onReceiveLocation(BDLocation location) {
            SpLogger.logDebug("LocatingHelper", "onReceiveLocation:location=" + location.getLocType());
            int errCode = location.getLocType();
            // Only GPS, network and offline fix types carry a usable position; any other type ends
            // the request without reporting.
            if(errCode ==  BDLocation.TypeGpsLocation || errCode == BDLocation.TypeNetWorkLocation || errCode == BDLocation.TypeOffLineLocation){
                // An exception while comparing or uploading, such as an unparsable stored
                // coordinate, clears the flag so later requests are not refused forever.
                try {
                    reportIfMoved(location.getLatitude(), location.getLongitude(), devId);
                } catch(Exception e) {
                    locating = false;
                }
            } else {
                // no usable fix: end this request so later ones can start
                locating = false;
            }

            // The client is stopped after every callback, so each request yields one fix;
            // requestPosition restarts it next time.
            locationClient.stop();
        }
    };

    private void stopLocating() {
        locationClient.stop();
        locating = false;
    }

    public static LocatingHelper getInstance() {
        return instance;
    }

    public void requestPosition(Context context, String devId) {
        SpLogger.logDebug("LocatingHelper", "requestGPSPosition:" + "devId=" + devId);
        // A null argument is dropped without setting the flag.
        if(devId == null || context == null) {
            return;
        }

        if(locating) {
            return;
        }

        locating = true;
        this.devId = devId;
        // First use builds, configures and starts the client. A stopped client, the usual case
        // since the listener stops it, is restarted. A running one is asked for a fresh fix.
        if(locationClient == null){
            //创建LocationClient实例
            locationClient = new LocationClient(context.getApplicationContext());
            initOption();
            //注册监听函数
            locationClient.registerLocationListener(locationListener);
            locationClient.start();
        }else if(!locationClient.isStarted()){
            locationClient.start();
        }else{
            locationClient.requestLocation();
        }
    }

    private void reportIfMoved(double lat, double lon, String devid) throws Exception{
        Log.d("LocatingHelper", "获取位子信息成功!" + "lat:" + lat + ";lon:" + lon);
        // A device no longer known to DeviceCenter gets no upload.
        if(DeviceCenter.getInstance().getDevice(devid) == null) {
            stopLocating();
            return;
        }

        int familyId = FamilyStorage.getFamilyId();
        // The reference position is stored per current user and family; for example, user 7 in
        // family 3 uses the config named gps_7_3.
        JsonConfig config = JsonConfig.getInstance("gps_" + AppServices.getComponents().getUserModule().getCurrentUserId() + "_" + familyId);
        String str_lat = config.getString("oldlat");
        String str_lon = config.getString("oldlon");

        // With no stored position, the first usable fix is always uploaded.
        if (str_lat == null || str_lon == null) {
            uploadLocation(lat, lon, familyId, config);
            return;
        }

        double old_lat = Double.valueOf(str_lat);
        double old_lon = Double.valueOf(str_lon);

        float[] distance = new float[1];
        // distanceBetween writes the distance in meters into distance[0]. For example, a fix 300 m
        // from the stored one is uploaded, while one 100 m away ends the request without a network
        // call.
        Location.distanceBetween(lat, lon, old_lat, old_lon, distance);
        if (distance[0] > 250) {
            uploadLocation(lat, lon, familyId, config);
        }else{
            stopLocating();
        }
    }

    /**
     * Posts the position for home_id and saves it into config as the new reference only on HTTP
     * 200. Passing config in keeps the saved values under the same user and family that
     * reportIfMoved read.
     */
    public void uploadLocation(double lat, double lon, int home_id, JsonConfig config) throws Exception{
        SetFamilyLocationReq req = new SetFamilyLocationReq();
        req.user_token = UserSettings.getUserToken();
        req.home_id = home_id;
        req.lat = lat;
        req.lng = lon;

        ServiceFactory.createSignedService(HomeLocationApi.class,
                new RequestConfig.Builder().https(true).build()
        ).updateLocation(req).enqueue(new Callback<ApiResponse<Void>>() {
            @Override
            public void onFailure(Call<ApiResponse<Void>> call, Throwable t) {
                stopLocating();
            }

            @Override
            public void onResponse(Call<ApiResponse<Void>> call, Response<ApiResponse<Void>> response) {
                int status = response.code();
                // Any other status leaves the stored position unchanged, so the next fix is still
                // compared against the older one and may be uploaded again.
                if(200 == status) {
                    config.putString("oldlat", String.valueOf(lat));
                    config.putString("oldlon", String.valueOf(lon));
                    config.save();
                    SpLogger.logDebug("LocatingHelper", "update location success:lat:" + lat + ";lon:" + lon);
                }

                stopLocating();
            }
        });
    }
}
