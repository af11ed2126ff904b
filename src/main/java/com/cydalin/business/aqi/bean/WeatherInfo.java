/*
 * Current weather of one city for display (city, condition, temperature, icon), with a readable
 * dump for logs.
 */
package com.cydalin.business.aqi.bean;

public class WeatherInfo {

	public String city;		// 城市
	public String weather;	// 天气情况
	public String temp;		// 当前温度
	public String img;		// 天气图标

	@Override
	public String toString() {
		return "WeatherInfo [city=" + city + ", weather=" + weather + ", temp=" + temp + ", img=" + img + "]";
	}
}
