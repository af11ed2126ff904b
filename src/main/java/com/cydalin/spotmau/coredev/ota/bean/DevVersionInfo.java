/*
 * Per-device version entry whose Java field names map to snake_case JSON keys through Gson's
 * SerializedName.
 */
package com.cydalin.spotmau.coredev.ota.bean;

import com.google.gson.annotations.SerializedName;

public class DevVersionInfo {

    @SerializedName("device_id")
    public String deviceId;

    @SerializedName("version")
    public String version;

    /**
     * A long, so sizes beyond int range still fit.
     */
    @SerializedName(("file_size"))
    public long fileSize;

    @SerializedName("product_id")
    public int productId;

    @SerializedName("description")
    public String description;

}
