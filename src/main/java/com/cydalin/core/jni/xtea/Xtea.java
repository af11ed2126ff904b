package com.cydalin.core.jni.xtea;

/**
 * JNI peer of the native "Xtea" library (loaded by Security) that encrypts CoAP payloads with a
 * device's session key.
 */
public class Xtea {

	/** Encrypts the text (UTF-8) with key. */
	public static native byte[] EncryptByte(String src, byte[] key);

	/** Decrypts data with key into text. */
	public static native String DecryptByteKey(byte[] data, byte[] key);

	/** Decrypts data with key. */
	public static native byte[] DecryptBytes(byte[] data, byte[] key);
}
