package com.cydalin.spotmau;

public final class BuildConfig {
	public final static boolean DEBUG = false;
}
