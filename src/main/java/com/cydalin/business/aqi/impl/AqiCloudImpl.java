/*
 * Fetches air-quality data through CloudAPI.requestData and hands results to an OnCallback. Both
 * queries replace an empty tag with one fixed default, which cancelRequest can then use. A
 * non-null response delivers its result list with status 200, and an error delivers the error code
 * with null data.
 */
package com.cydalin.business.aqi.impl;

import com.cydalin.business.aqi.bean.CityInfo;
import com.cydalin.business.aqi.bean.EnvironmentInfo;
import com.cydalin.business.aqi.interfaces.IAqiCloud;
import com.cydalin.common.OnCallback;
import com.cydalin.common.util.LogUtils;
import com.cydalin.common.util.StringUtils;
import com.cydalin.core.net.CloudAPI;
import com.cydalin.core.net.bean.CityInfoRes;
import com.cydalin.core.net.bean.EnvironmentInfoRes;
import com.cydalin.core.net.volleyframe.OnResultCallback;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AqiCloudImpl implements IAqiCloud {
    private static final String TAG = "AqiCloudImpl";
    /**
     * Tag given to both queries when the caller passes none, so one cancelRequest with it covers
     * all such calls.
     */
    private static final String defaultTag = "Aqirequest";

    @Override
    public void queryEnvironmentByCities(String requestTag,List<String> cityNames, final OnCallback<List<EnvironmentInfo>> cb) {

        if(StringUtils.stringEmpty(requestTag)){

            requestTag = defaultTag;
        }
        JSONObject jsonObject = new JSONObject();
        // The body becomes {"citys": [names...]}. A JSONException while adding the array is only
        // printed, and the request is still sent.
        JSONArray jsonarray = new JSONArray(cityNames);
        try {
            jsonObject.accumulate("citys", jsonarray);
        } catch (JSONException e1) {
            e1.printStackTrace();
        }

        // Sent with code 55 and a new EnvironmentInfoRes as the object the response is parsed
        // into.
        CloudAPI.requestData(requestTag, 55, jsonObject,
                new EnvironmentInfoRes(), new OnResultCallback<EnvironmentInfoRes>() {

                    @Override
                    public void onSuccess(EnvironmentInfoRes data) {
                        LogUtils.d(TAG, "queryEnvironmentByCities success :"+data);
                        if(cb != null){
                            // A success with null data reaches no callback, so the caller hears
                            // nothing in that case.
                            if(data != null){

                                cb.onResultCallback(200, data.result);

                            }
                        }
                    }

                    @Override
                    public void onError(int errorcode, Exception e) {

                        LogUtils.e(TAG, "queryEnvironmentByCities failed:"+errorcode);
                        if(cb != null){

                            // The CloudAPI error code is passed through unchanged, with null data.
                            cb.onResultCallback(errorcode, null);
                        }
                    }
                });
    }


    @Override
    public void getHotCities(String requestTag,final OnCallback<List<CityInfo>> cb) {
        if(StringUtils.stringEmpty(requestTag)){

            requestTag = defaultTag;
        }
        // Hot cities take no parameters: an empty JSON object is sent with code 56 and parsed into
        // a CityInfoRes.
        CloudAPI.requestData(requestTag, 56, new JSONObject(),
                new CityInfoRes(), new OnResultCallback<CityInfoRes>() {

                    @Override
                    public void onSuccess(CityInfoRes data) {
                        LogUtils.d(TAG, "getHotCities success :"+data);
                        if(cb != null){
                            if(data != null){

                                cb.onResultCallback(200, data.result);

                            }
                        }
                    }

                    @Override
                    public void onError(int errorcode, Exception e) {

                        LogUtils.e(TAG, "getHotCities failed:"+errorcode);
                        if(cb != null){

                            cb.onResultCallback(errorcode, null);
                        }
                    }
                });
    }

    @Override
    public void cancelRequest(Object requestTag) {

        // A null tag is ignored rather than passed to CloudAPI.cancelRequests.
        if (requestTag != null) {

            CloudAPI.cancelRequests(requestTag);
        }
    }
}
