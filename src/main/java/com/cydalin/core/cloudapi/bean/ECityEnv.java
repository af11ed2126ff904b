/*
 * Groups a city's weather and AQI info into one object; toString prints both parts.
 */
package com.cydalin.core.cloudapi.bean;

import com.cydalin.business.aqi.bean.AqiInfo;

public class ECityEnv {
	public EWeather weather;
	public AqiInfo aqi;
	@Override
	public String toString() {
		return "ECityEnv [weather=" + weather + ", aqi=" + aqi + "]";
	}
	
	
}
