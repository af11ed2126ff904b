/*
 * Models a notification message with header fields under short Gson keys, a body object and a
 * loose ex map carrying type, sub type, jump target and payload. Typed accessors read ex by fixed
 * keys, and exMsgType falls back to ex when unset, which the type checks rely on. Messages convert
 * to and from the EzSMessage database entity, with textFormat and ex stored as JSON strings via
 * JsonUtil.
 */
package com.cydalin.smessage.bean

import com.google.gson.annotations.SerializedName
import com.cydalin.smessage.json.JsonUtil
import com.cydalin.spotmau.db.bean.EzSMessage

/**
 * 用于表示一个消息
 *
 **/
class SMessage {

    /**
     * The counter lives in the companion, so every SMessage instance draws from the same sequence.
     */
    companion object {
        // +1 递增，避免重复时用于区分时间
        var addiction = 0;
    }

    /**
     * 基础消息ID
     */
    var baseId: Long? = null

    /**
     * SMessage ID
     */
    var id: Long? = null

    /**
     * 帧类型
     *
     */
    @SerializedName("t")
    var baseType: String = "ntc"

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
     * 正文体
     */
    @SerializedName("bd")
    var body: SMessageBody = SMessageBody()

    /**
     * 扩展字段
     */
    var ex: HashMap<String?, Any?> = HashMap()

    /**
     * 是否已读
     */
    var isRead: Boolean = false

    /**
     * 是否是离线消息
     */
    var isOffline: Boolean = false

    /**
     * 协议扩展消息类型
     */
    var exMsgType: String? = null
        get() {
            // The getter caches ex["msg_type"] on first read; if that is also null, the lookup
            // repeats on the next read, and once a value is cached a later change to ex is not
            // seen.
            if (field == null) {
                field = getExMsgTypeFromEx()
            }
            return field
        }

    // 拷贝消息，ex 与原消息共用
    fun createCopy(): SMessage {
        val cpMsg = SMessage()
        // run { this } returns the same value, so these lines assign references; baseId, isOffline
        // and any cached exMsgType are not copied, and the copy derives exMsgType again from the
        // shared ex.
        cpMsg.id = this.id?.run { this }
        cpMsg.baseType = this.baseType.run { this }
        cpMsg.expireTime = this.expireTime.run { this }
        cpMsg.createTime = this.createTime.run { this }

        cpMsg.body = this.body.createCopy()

        cpMsg.ex = this.ex.run { this }
        cpMsg.isRead = this.isRead.run { this }
        return cpMsg

    }

    /**
     * 创建时间递增处理，避免创建时间重复
     */
    fun createTimeAddiction() {
        // The counter cycles through 1..900 and then wraps to 1. For createTime "T" and a fresh
        // counter of 0, the first call gives "T.001". Each call appends again, so calling twice on
        // one message yields "T.001.002".
        if (addiction < 900) {
            addiction++
        } else {
            addiction = 1
        }
        val timeFormat = String.format("%s.%03d", createTime, addiction)
        this.createTime = timeFormat
    }

    /**
     * 获取扩展的消息类型信息
     *
     */
    fun getExMsgTypeFromEx(): String? {
        // These accessors cast the raw ex value, so an entry of another type, such as a number
        // under msg_type, makes the cast throw instead of returning null.
        return ex["msg_type"] as String?
    }

    /**
     * 获取子类型自定义跳转信息
     *
     */
    fun getExMsgCustomGoeFromEx(): String? {
        return ex["custom_go"] as String?
    }

    /**
     * 获取扩展的消息子类型
     *
     */
    fun getExMsgSubTypeFromEx(): String? {
        return ex["msg_sub_type"] as String?
    }

    /**
     * 获取扩展的附加数据
     *
     */
    fun getExMsgPayloadEx(): Map<String, Any?>? {
        return ex["payload"] as Map<String, Any?>?
    }

    /**
     * 获取扩展的消息url
     *
     */
    fun getExMsgUrlFromEx(): String? {
        return ex["url"] as String?
    }

    /**
     * 设备关联的消息判断
     *
     * @return
     */
    fun isDeviceMsg(): Boolean {
        // The result is true only when exMsgType, after the fallback to ex, equals the literal
        // "device"; the sibling checks below follow the same pattern with their own literals.
        var isDeviceMsg = false
        val msgType = this.exMsgType
        if (msgType != null && msgType == "device") {
            isDeviceMsg = true
        }
        return isDeviceMsg
    }

    /**
     * 家庭关联的消息判断
     *
     * @return
     */
    fun isHomeMsg(): Boolean {
        var isHomeMsg = false
        val msgType = this.exMsgType
        if (msgType != null && msgType == "home") {
            isHomeMsg = true
        }
        return isHomeMsg
    }

    /**
     * 成员关联的消息判断
     *
     * @return
     */
    fun isMemberMsg(): Boolean {
        var isHomeMsg = false
        val msgType = this.exMsgType
        if (msgType != null && msgType == "member") {
            isHomeMsg = true
        }
        return isHomeMsg
    }

    /**
     * 自定义消息判断
     *
     * @return
     */
    fun isCustomMsg(): Boolean {
        var isHomeMsg = false
        val msgType = this.exMsgType
        if (msgType != null && msgType == "costomer") {
            isHomeMsg = true
        }
        return isHomeMsg
    }


    /**
     * 系统消息判断
     *
     * @return
     */
    fun isSysMsg(): Boolean {
        var isSysMsg = false
        val msgType = this.exMsgType
        if (msgType != null && msgType == "sys") {
            isSysMsg = true
        }
        return isSysMsg
    }

    /**
     * 广告判断
     *
     * @return
     */
    fun isAdMsg(): Boolean {
        var isAdMsg = false
        val msgType = this.exMsgType
        if (msgType != null && msgType == "ad") {
            isAdMsg = true
        }
        return isAdMsg
    }


    override fun toString(): String {
        return "SMessage(id=$id, baseType='$baseType', expireTime='$expireTime', createTime='$createTime', body=$body, ex=$ex, isRead=$isRead)"
    }

    /**
     * ez实体转s消息
     *
     * @param ezMsg
     */
    fun transformFromEzSMessage(ezMsg: EzSMessage) {
        // baseId is filled only here from the entity's own id; transformToEzSMessage does not
        // write it back.
        baseId = ezMsg.id
        id = ezMsg.msgId
        baseType = ezMsg.baseType
        expireTime = ezMsg.expireTime
        createTime = ezMsg.createTime
        body.id = ezMsg.bodyId
        body.basicInfo.devId = ezMsg.bodyBasicDevId
        body.basicInfo.homeId = ezMsg.bodyBasicHomeId
        body.basicInfo.operatorId = ezMsg.bodyBasicOperatorId
        body.basicInfo.operatorType = ezMsg.bodyBasicOperatorType
        body.basicInfo.zoneId = ezMsg.bodyBasicZoneId
        body.title = ezMsg.bodyTitle
        body.text = ezMsg.bodyText
        body.textFormat = JsonUtil.parseToMap(ezMsg.bodyTextFormat)
        body.go = ezMsg.bodyGo
        body.sid = ezMsg.bodySid
        body.box = ezMsg.bodyBox
        // ex is replaced by the map parsed from the stored JSON, dropping earlier entries.
        // exMsgType is then set from the entity column, and if that is null the getter later falls
        // back to the parsed ex.
        ex = JsonUtil.parseToMap(ezMsg.ex)
        this.exMsgType = ezMsg.exMsgType
        this.isRead = ezMsg.read ?: false
    }

    /**
     * s消息转ez实体
     */
    fun transformToEzSMessage(): EzSMessage {
        val ezSMessage = EzSMessage()
        ezSMessage.msgId = id
        ezSMessage.baseType = baseType
        ezSMessage.expireTime = expireTime
        ezSMessage.createTime = createTime
        ezSMessage.bodyId = body.id
        ezSMessage.bodyBasicDevId = body.basicInfo.devId
        ezSMessage.bodyBasicHomeId = body.basicInfo.homeId
        ezSMessage.bodyBasicOperatorId = body.basicInfo.operatorId
        ezSMessage.bodyBasicOperatorType = body.basicInfo.operatorType
        ezSMessage.bodyBasicZoneId = body.basicInfo.zoneId
        ezSMessage.bodyTitle = body.title
        ezSMessage.bodyText = body.text
        ezSMessage.bodyTextFormat = JsonUtil.toJsonString(body.textFormat)
        ezSMessage.bodyGo = body.go
        ezSMessage.bodySid = body.sid
        ezSMessage.bodyBox = body.box

        // Reading the property runs the lazy getter, so a message whose type exists only in ex
        // still gets this column filled.
        ezSMessage.exMsgType = exMsgType
        ezSMessage.exMsgSubType = getExMsgSubTypeFromEx()
        ezSMessage.ex = JsonUtil.toJsonString(ex)

        ezSMessage.customGoValue = getCustomGoValue(body.go)

        ezSMessage.read = isRead
        return ezSMessage
    }

    // 根据跳转类型从扩展字段中取出跳转值，"app" 时原样返回
    private fun getCustomGoValue(go: String?): String? {
        // For example, go "custom" yields ex["custom_go"] and "activity" yields
        // ex["activity_android"]. Go "url" falls to the else branch and yields ex["url"], and a
        // null go looks up the null key, which the HashMap allows. Every branch replaces the
        // initial assignment.
        var goValue = go
        when (go) {
            "custom" -> goValue = ex["custom_go"] as String?
            "app" -> goValue = go
            "activity" -> goValue = ex["activity_android"] as String?
            else -> goValue = ex[go] as String?
        }
        return goValue
    }

}
