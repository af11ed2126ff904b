/*
 * Holds an advertising frame read with Gson, whose short JSON keys map to readable fields, and
 * converts it into a HomeNotice for a popup. The conversion copies the header fields directly and
 * pulls the rest from the loose ex map by fixed key names.
 */
package com.cydalin.smessage.bean

import com.google.gson.annotations.SerializedName
import com.cydalin.common.util.JsonUtils
import com.cydalin.spotmau.db.bean.HomeNotice

class AdMessage {
    var id: Long? = null

    /**
     * 帧类型
     *
     */
    @SerializedName("t")
    var baseType: String = "ctm"

    /**
     * 过期时间
     */
    @SerializedName("et")
    var expireTime: String = ""

    /**
     * 创建时间
     */
    @SerializedName("ct")
    var createTime: String = ""

    /**
     *  act
     *
     */
    @SerializedName("act")
    var action: String = ""

    /**
     * 扩展字段
     */
    var ex: HashMap<String?, Any?> = HashMap()

    /**
     * 广告消息转弹窗实体
     */
    fun transformToPopupAdvertiseMessage(): HomeNotice {
        val homeNotice = HomeNotice()
        // The message id becomes msgId on the notice, and an unset id stays null there.
        homeNotice.msgId = this.id
        homeNotice.baseType = this.baseType
        homeNotice.action = this.action
        homeNotice.expireTime = this.expireTime
        homeNotice.createTime = this.createTime
        // A missing or null ex entry reaches HomeNotice as an empty string.
        homeNotice.enterprise_id = this.ex["enterprise_id"]?.toString() ?: ""
        // Non-string values are turned into text with toString(), so a number 1 becomes "1" and a
        // nested map becomes its toString() form rather than JSON.
        homeNotice.activity_android = this.ex["activity_android"]?.toString() ?: ""
        homeNotice.activity_ios = this.ex["activity_ios"]?.toString() ?: ""
        homeNotice.click = this.ex["click"]?.toString() ?: ""
        homeNotice.client_type = this.ex["client_type"]?.toString() ?: ""
        homeNotice.develop_ident = this.ex["develop_ident"]?.toString() ?: ""
        // Unlike the other ex entries, images goes through JsonUtils.toJson2 instead of toString().
        homeNotice.images = JsonUtils.toJson2(this.ex["images"])
        homeNotice.url = this.ex["url"]?.toString() ?: ""
        homeNotice.platform = this.ex["platform"]?.toString() ?: ""
        homeNotice.is_fixed = this.ex["is_fixed"]?.toString() ?: ""
        return homeNotice
    }
}
