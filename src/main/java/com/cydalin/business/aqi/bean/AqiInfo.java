/*
 * Plain data holder for one air-quality reading: the overall index, area, quality label, primary
 * pollutant and time point, plus current and 24-hour values for each pollutant, with toString
 * listing every field on one line.
 */
package com.cydalin.business.aqi.bean;

public class AqiInfo {

	public int aqi;
	public String area;
	/**
	 * Carbon monoxide values are floats, while the other pollutant readings are ints.
	 */
	public float co;
	public float co24h;
	public int no2;
	public int no224h;
	public int o3;
	public int o324h;
	public int o38h;
	public int o38h24h;
	public int pm10;
	public int pm1024h;
	public int pm25;
	public int pm2524h;
	public String quality;
	public int so2;
	public int so224h;
	public String primaryPollutant;
	public String timePoint;


	@Override
	public String toString() {
		return "AqiInfo [aqi=" + aqi + ", area=" + area + ", co=" + co
				+ ", co24h=" + co24h + ", no2=" + no2 + ", no224h=" + no224h
				+ ", o3=" + o3 + ", o324h=" + o324h + ", o38h=" + o38h
				+ ", o38h24h=" + o38h24h + ", pm10=" + pm10 + ", pm1024h="
				+ pm1024h + ", pm25=" + pm25 + ", pm2524h=" + pm2524h
				+ ", quality=" + quality + ", so2=" + so2 + ", so224h="
				+ so224h + ", primaryPollutant=" + primaryPollutant
				+ ", timePoint=" + timePoint + "]";
	}
}
