/*
 * Defines one subscription rule: a message type that starts as "home", and optional parameters
 * that narrow it by device operations, operator user ids and message titles. RuleParams and
 * OperationInfo are nested classes whose fields all start null, and Gson maps them to snake_case
 * keys.
 */
package com.cydalin.smessage.bean

import com.google.gson.annotations.SerializedName

class SubscriptionRule {
    @SerializedName("subscribe_msg_type")
    var subscribeMsgType: String = "home"

    var params: RuleParams? = null

    override fun toString(): String {
        return "SubscriptionRule(subscribeMsgType='$subscribeMsgType', params=$params)"
    }


    /**
     * Each list may be set on its own; one left unassigned stays null rather than empty.
     */
    class RuleParams {
        @SerializedName("dev_operation_info_list")
        var devOperationInfoList: ArrayList<OperationInfo>? = null

        @SerializedName("operator_user_id_list")
        var operatorUserIdList: ArrayList<Int>? = null

        @SerializedName("msg_title_list")
        var msgTitleList: ArrayList<String>? = null

        override fun toString(): String {
            return "RuleParams(devOperationInfoList=$devOperationInfoList, operatorUserIdList=$operatorUserIdList, msgTitleList=$msgTitleList)"
        }
    }

    /**
     * Pairs one device id with an operator type and a list of operator ids. All three start null,
     * so an unset value is distinct from zero or an empty list.
     */
    class OperationInfo {
        @SerializedName("dev_id")
        var devId: String? = null

        @SerializedName("operator_type")
        var operatorType: Int? = null

        @SerializedName("operator_id_list")
        var operatorIdList: ArrayList<Int>? = null


        override fun toString(): String {
            return "OperationInfo(devId=$devId, operatorType=$operatorType, operatorIdList=$operatorIdList)"
        }
    }
}
