/*
 * Gives Java access to a native library that is loaded once, when the class is initialized. Each
 * public method passes its arguments straight to a matching private native method. If the library
 * fails to load, the static block only logs the failure. Later calls then raise
 * UnsatisfiedLinkError, which each wrapper catches and logs before returning null, or simply
 * returning in the case of init. Callers therefore have to check for null results.
 */
package com.cydalin.core.sta.jni;

import android.content.Context;

import com.cydalin.common.log.SpLogger;

/**
 * 序列化数据工具 sta
 */
public class StaV1 {
    static {
        try {
            // This runs in the static initializer, so it happens before the first call to any
            // method here. A load failure is not rethrown, so class initialization still
            // completes.
            System.loadLibrary("staV1");
        } catch (UnsatisfiedLinkError e) {
            SpLogger.logError("Sta", "load library sta err!");
        }
    }

    /**
     * sta初始化
     * @param context 上下文
     */
    public static void init(Context context) {
        if (null == context) {
            // A null context is dropped without a log, and the native init is not called.
            return;
        }

        try {
            StaV1.nativeInit(context);
        } catch (UnsatisfiedLinkError e) {
            SpLogger.logError("Sta", "init sta err!");
        }
    }

    /**
     * 解析数据
     * @param data 需要解析的数据
     * @param signature 获取到的签名信息
     * @return 解析后的数据
     */
    public static byte[] unpack(byte[] data, byte[] signature) {
        try {
            // Only UnsatisfiedLinkError is caught here; any other exception thrown from the native
            // side reaches the caller.
            return StaV1.nativeUnpack(data, signature);
        } catch (UnsatisfiedLinkError e) {
            SpLogger.logError("Sta", "unpack sta err!");
            return null;
        }
    }

    /**
     * 解析数据, 返回类型为字符串
     * @param data  需要解析的数据
     * @param signature 获取到的签名信息
     * @return 解析后的数据， 字符串
     */
    public static String unpackToCharacters(byte[] data, byte[] signature) {
        try {
            return StaV1.nativeUnpackToCharacters(data, signature);
        } catch (UnsatisfiedLinkError e) {
            SpLogger.logError("Sta", "unpack characters sta err!");
            return null;
        }
    }

    /**
     * 数据序列化
     * @param data 需要序列化的数据
     * @param signature 获取到的签名信息
     * @return 序列化结果
     */
    public static byte[] pack(byte[] data, byte[] signature) {
        try {
            return StaV1.nativePack(data, signature);
        } catch (UnsatisfiedLinkError e) {
            SpLogger.logError("Sta", "pack sta err!");
            return null;
        }
    }

    /**
     * 数据序列化, 数据为字符串
     * @param data  需要序列化的数据, 字符串类型
     * @param signature 获取到的签名信息
     * @return 序列化结果
     */
    public static byte[] packCharacters(String data, byte[] signature) {
        try {
            return StaV1.nativePackCharacters(data, signature);
        } catch (UnsatisfiedLinkError e) {
            SpLogger.logError("Sta", "pack characters sta err!");
            return null;
        }
    }

    /**
     * unpack type
     * @param type the input type
     * @return unpack result
     */
    public static String unpackType(int type) {
        try {
            return StaV1.nativeUnpackType(type);
        } catch (UnsatisfiedLinkError e) {
            SpLogger.logError("Sta", "unpack type err!");
            return null;
        }
    }

    /**
     * Each native declaration matches one public wrapper above. Its name and signature must match
     * a symbol exported by the loaded library, or the call fails with UnsatisfiedLinkError.
     */
    private static native void nativeInit(Context context);
    private static native byte[] nativeUnpack(byte[] data, byte[] signature);
    private static native String nativeUnpackToCharacters(byte[] data, byte[] signature);
    private static native byte[] nativePack(byte[] data, byte[] signature);
    private static native byte[] nativePackCharacters(String data, byte[] signature);
    private static native String nativeUnpackType(int type);
}
