/*
 * Holds one city's weather as strings, plus a list of EWeatherIndex entries; toString prints every
 * field including the list.
 */
package com.cydalin.core.cloudapi.bean;

import java.util.List;

public class EWeather {
	public String city;//  城市
	public String cityid;//  城市码
	public String temp1;// 日出温度
	public String temp2;// 日落温度
	public String weather;// 天气情况
	public String img1;// 日出标志
	/**
	 * The name starts with a capital, unlike img1, so any lookup by field name must match that
	 * case.
	 */
	public String Img2;// 日落标志
	public String ptime; // 更新时间
	public String temp;// 当前温度
	public List<EWeatherIndex> index;//气象指数列表

	@Override
	public String toString() {
		return "EWeather [city=" + city + ", cityid=" + cityid + ", temp1=" + temp1 + ", temp2=" + temp2 + ", weather=" + weather
				+ ", img1=" + img1 + ", Img2=" + Img2 + ", ptime=" + ptime + ", temp=" + temp
				+ ", index=" + index + "]";
	}
}
