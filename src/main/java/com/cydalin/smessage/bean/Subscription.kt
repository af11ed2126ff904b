/*
 * Describes a message subscription request for one subscriber and home, extending JsonRequest and
 * mapping its fields to snake_case keys through Gson.
 */
package com.cydalin.smessage.bean

import com.google.gson.annotations.SerializedName
import com.cydalin.common.json.JsonRequest

open class Subscription : JsonRequest() {
    @SerializedName("subscription_id")
    var subscriptionId: String? = null

    /**
     * Starts as "SPM" and keeps that value unless it is assigned.
     */
    @SerializedName("app_type")
    var appType: String = "SPM"

    @SerializedName("subscriber_user_id")
    var subscriberUserId = 0

    @SerializedName("home_id")
    var homeId = 0

    /**
     * Stays null until assigned, rather than starting as an empty list.
     */
    @SerializedName("rules_list")
    var ruleList: ArrayList<SubscriptionRule>? = null

    override fun toString(): String {
        return "Subscription(subscriptionId=$subscriptionId, appType='$appType', subscriberUserId=$subscriberUserId, homeId=$homeId, ruleList=$ruleList)"
    }
}
