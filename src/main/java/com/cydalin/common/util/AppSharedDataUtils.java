/*
 * Provides generic typed reads and writes on SharedPreferences, where the caller names both the
 * private file and the key. Each call fetches the preferences through the application held by the
 * AppContext singleton, so the same file name and key must be used to read back what was written.
 * Setters save synchronously with commit and discard its result. Getters fall back to fixed
 * defaults when a key is absent: null for String and Set, -1 for the numeric types and false for
 * boolean.
 */
package com.cydalin.common.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.cydalin.main.AppContext;

import java.util.Set;

public class AppSharedDataUtils {

    /**
     * commit writes to disk before returning, so a read made right after this call sees the new
     * value.
     */
    public static void setStringData(String fileName, String key, String val) {
        SharedPreferences dataPreferences = AppContext.getInstance().getApplication().getSharedPreferences(fileName, Context.MODE_PRIVATE );
        if (dataPreferences != null) {
            SharedPreferences.Editor editor = dataPreferences.edit();
            editor.putString(key,val).commit();
        }
    }

    public static void setBooleanData(String fileName, String key, boolean val) {
        SharedPreferences dataPreferences = AppContext.getInstance().getApplication().getSharedPreferences(fileName, Context.MODE_PRIVATE );
        if (dataPreferences != null) {
            SharedPreferences.Editor editor = dataPreferences.edit();

            editor.putBoolean(key,val).commit();
        }
    }

    /**
     * putFloat takes a primitive, so a null val throws NullPointerException when it is unboxed.
     */
    public static void setFloatData(String fileName, String key, Float val) {
        SharedPreferences dataPreferences = AppContext.getInstance().getApplication().getSharedPreferences(fileName, Context.MODE_PRIVATE );
        if (dataPreferences != null) {
            SharedPreferences.Editor editor = dataPreferences.edit();

            editor.putFloat(key,val).commit();
        }
    }

    public static void setIntData(String fileName, String key, int val) {
        SharedPreferences dataPreferences = AppContext.getInstance().getApplication().getSharedPreferences(fileName, Context.MODE_PRIVATE );
        if (dataPreferences != null) {
            SharedPreferences.Editor editor = dataPreferences.edit();

            editor.putInt(key,val).commit();
        }
    }

    /**
     * As with setFloatData, a null Long throws NullPointerException on unboxing before anything is
     * stored.
     */
    public static void setLongData(String fileName, String key, Long val) {
        SharedPreferences dataPreferences = AppContext.getInstance().getApplication().getSharedPreferences(fileName, Context.MODE_PRIVATE );
        if (dataPreferences != null) {
            SharedPreferences.Editor editor = dataPreferences.edit();

            editor.putLong(key,val).commit();
        }
    }

    public static String getStringData(String fileName, String key) {
        String val = null;
        SharedPreferences dataPreferences = AppContext.getInstance().getApplication().getSharedPreferences(fileName, Context.MODE_PRIVATE );
        if (dataPreferences != null) {
            val = dataPreferences.getString(key,null);
        }

        return val;
    }

    /**
     * A missing key returns -1, the same as a stored -1, so callers cannot tell the two apart.
     */
    public static int getIntData(String fileName, String key) {
        int  val = -1;
        SharedPreferences dataPreferences = AppContext.getInstance().getApplication().getSharedPreferences(fileName, Context.MODE_PRIVATE );
        if (dataPreferences != null) {
            val = dataPreferences.getInt(key,-1);
        }

        return val;
    }

    public static boolean getBooleanData(String fileName, String key) {
        boolean  val = false;
        SharedPreferences dataPreferences = AppContext.getInstance().getApplication().getSharedPreferences(fileName, Context.MODE_PRIVATE );
        if (dataPreferences != null) {
            val = dataPreferences.getBoolean(key,false);
        }

        return val;
    }

    /**
     * Returns a boxed Long that defaults to -1L, and it is never null when the preferences object
     * exists.
     */
    public static Long getLongData(String fileName, String key) {
        Long  val = -1L;
        SharedPreferences dataPreferences = AppContext.getInstance().getApplication().getSharedPreferences(fileName, Context.MODE_PRIVATE );
        if (dataPreferences != null) {
            val = dataPreferences.getLong(key,-1);
        }

        return val;
    }

    /**
     * Like getIntData, a missing key returns -1, so an absent key cannot be told apart from a
     * stored -1.
     */
    public static float getFloatData(String fileName, String key) {
        float  val = -1;
        SharedPreferences dataPreferences = AppContext.getInstance().getApplication().getSharedPreferences(fileName, Context.MODE_PRIVATE );
        if (dataPreferences != null) {
            val = dataPreferences.getFloat(key,-1);
        }

        return val;
    }

    /**
     * Returns null when the key has never been written.
     */
    public static Set<String> getStringSetData(String fileName, String key) {
        Set<String> val = null;
        SharedPreferences dataPreferences = AppContext.getInstance().getApplication().getSharedPreferences(fileName, Context.MODE_PRIVATE );
        if (dataPreferences != null) {
            val = dataPreferences.getStringSet(key,null);
        }
        return val;
    }

    /**
     * Stores the whole set under key, replacing any earlier set, and getStringSetData reads it
     * back from the same file.
     */
    public static void setStringSetData(String fileName, String key, Set<String> valSet) {
        SharedPreferences dataPreferences = AppContext.getInstance().getApplication().getSharedPreferences(fileName, Context.MODE_PRIVATE);
        if (fileName != null) {
            SharedPreferences.Editor editor = dataPreferences.edit();
            editor.putStringSet(key, valSet).commit();
        }
    }
}
