/*
 * A JsonRequest subclass whose only content is three public strings: app_id, os_version and
 * version.
 */
package com.cydalin.spotmau.user.bean;

import com.cydalin.common.json.JsonRequest;

/**
 * 类的用途 : 检测升级请求
 */
public class AppInfoRequest extends JsonRequest {
    public String app_id;
    public String os_version;
    public String version;
}
