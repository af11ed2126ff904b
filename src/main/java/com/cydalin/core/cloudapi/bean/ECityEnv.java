package com.cydalin.core.cloudapi.bean;

public class ECityEnv {
	public EWeather weather;
	public EAqi aqi;
	@Override
	public String toString() {
		return "ECityEnv [weather=" + weather + ", aqi=" + aqi + "]";
	}
	
	
}
