/*
 * Holds the home, device, zone and operator identifiers attached to a message, mapped by Gson to
 * snake_case JSON keys, and can produce an independent copy of itself.
 */
package com.cydalin.smessage.bean

import com.google.gson.annotations.SerializedName

class SMessageBasicInfo {
    @SerializedName("home_id")
    var homeId = 0

    @SerializedName("dev_id")
    var devId = ""

    @SerializedName("zone_id")
    var zoneId = 0

    @SerializedName("operator_id")
    var operatorId = 0

    @SerializedName("operator_type")
    var operatorType = 0

    /**
     * Copies field by field; each field is an Int or a String, so the copy shares no mutable state
     * with the original.
     */
    fun createCopy(): SMessageBasicInfo {
        val copy = SMessageBasicInfo()
        copy.homeId = this.homeId
        copy.devId = this.devId
        copy.zoneId = this.zoneId
        copy.operatorId = this.operatorId
        copy.operatorType = this.operatorType
        return copy
    }

    override fun toString(): String {
        return "SMessageBasicInfo(homeId=$homeId, devId='$devId', zoneId=$zoneId, operatorId=$operatorId, operatorType=$operatorType)"
    }
}
