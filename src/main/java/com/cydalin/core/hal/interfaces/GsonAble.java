package com.cydalin.core.hal.interfaces;

/**
 * An object that reads itself from and writes itself to JSON (gson).
 */
public interface GsonAble {

	GsonAble fromJson(byte[] json);

	GsonAble fromJson(String json);

	String toJson();
}
