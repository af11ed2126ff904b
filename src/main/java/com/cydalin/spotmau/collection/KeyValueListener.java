package com.cydalin.spotmau.collection;

/**
 * 键值对监听器
 */
public interface KeyValueListener {
    /**
     * @param key 键
     * @param value 值
     */
    void onKeyValue(String key, String value);
}
