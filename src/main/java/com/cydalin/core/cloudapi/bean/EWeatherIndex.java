/*
 * Holds one weather index entry as four strings; toString joins them without separators.
 */
package com.cydalin.core.cloudapi.bean;

public class EWeatherIndex {
	public String title;
	public String zs;
	public String tipt;
	public String des;
	@Override
	public String toString() {
		return "title:"+title+"zs:"+zs+"tipt:"+tipt+"des:"+des;
	}
}
