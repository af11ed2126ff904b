/*
 * Pairs one weather record with one air-quality record; both stay null until assigned.
 */
package com.cydalin.business.aqi.bean;

public class EnvironmentInfo {

	public WeatherInfo weather;
	public AqiInfo aqi;

	@Override
	public String toString() {
		return "EnvironmentInfo [weather=" + weather + ", aqi=" + aqi + "]";
	}
}
