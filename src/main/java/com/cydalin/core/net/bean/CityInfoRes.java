/*
 * Response holder with an int status, a msg string and a list of CityInfo entries as result.
 */
package com.cydalin.core.net.bean;

import com.cydalin.business.aqi.bean.CityInfo;

import java.util.List;

public class CityInfoRes {

    public int status;
    public String msg;
    public List<CityInfo> result;

    @Override
    public String toString() {
    	return "CityInfoRes [status=" + status + ", msg=" + msg + ", result=" + result + "]";
    }
    
}
