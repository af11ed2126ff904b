/*
 * Contract for air-quality cloud calls: query environment data for named cities, fetch hot cities,
 * and cancel requests by the tag they were sent under, with results delivered through OnCallback.
 */
package com.cydalin.business.aqi.interfaces;

import com.cydalin.business.aqi.bean.CityInfo;
import com.cydalin.business.aqi.bean.EnvironmentInfo;
import com.cydalin.common.OnCallback;

import java.util.List;

public interface IAqiCloud {


    void queryEnvironmentByCities(String requestTag,List<String> cityNames, OnCallback<List<EnvironmentInfo>> cb);
    void getHotCities(String requestTag, OnCallback<List<CityInfo>> cb);
    void cancelRequest(Object requestTag);
}
