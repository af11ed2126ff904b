/*
 * Holds one weather index entry: a title, the index value, an advice type and advice text.
 */
package com.cydalin.business.aqi.bean;

public class WeatherIndexInfo {

	public String title;
	public String zs; //指数
	public String tipt;//建议类型
	public String des;//建议文字

	@Override
	public String toString() {
		return "title:"+title+"zs:"+zs+"tipt:"+tipt+"des:"+des;
	}
}
