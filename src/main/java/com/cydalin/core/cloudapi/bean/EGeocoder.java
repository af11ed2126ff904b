package com.cydalin.core.cloudapi.bean;

/**
 * The city the cloud finds for a position (geocoder/locate).
 */
public class EGeocoder {
	public ECity city;

	@Override
	public String toString() {
		return "EGeocoder [city=" + city + "]";
	}
}
