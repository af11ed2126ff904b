/*
 * Lists four push-channel vendors, each holding a lowercase brand string that getBrandName returns
 * unchanged.
 */
package com.cydalin.ui.message.push;

/**
 * 推送通道的厂商：brandName 与 Build.MANUFACTURER 比较（忽略大小写），并随推送 token 上报
 */
public enum PushBrand {
    HUAWEI("huawei"),
    XIAOMI("xiaomi"),
    VIVO("vivo"),
    OPPO("oppo");

    private final String brandName;

    PushBrand(String brandName) {
        this.brandName = brandName;
    }

    public String getBrandName() {
        return brandName;
    }
}
