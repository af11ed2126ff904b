/*
 * Looks up a configuration value by label in the list of entries and falls back to a
 * caller-supplied default when there is no match.
 */
package com.cydalin.spotmau.main.cloudconfig;

import java.util.List;

public class CloudConfig {
    public List<CloudConfigEntry> mCloudConfigEntries;

    /**
     * 获取某一项参数值
     * 如果无匹配的参数值，返回defaultScope
     * @param key 参数名
     * @param defaultScope 参数不存在时的默认返回值
     * @return 参数值，或不存在时返回的默认值
     */
    public String getConfigValue(String key, String defaultScope){
        String value = null;
        // A null or empty entry list, or a null key, skips the scan and returns the default.
        // Otherwise the scan is linear and the first entry whose label equals the key wins, so
        // later duplicates are never reached.
        if(mCloudConfigEntries!=null && mCloudConfigEntries.size()>0 && key!=null){
            for(CloudConfigEntry entry : mCloudConfigEntries){
                if(key.equals(entry.label)){
                    value = entry.value;
                    return value;
                }
            }
        }
        value = defaultScope;
        return value;
    }
}
