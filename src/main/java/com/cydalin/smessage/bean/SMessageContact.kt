/*
 * Describes a message contact by a type string, a user id, a device id and an SMessage, and
 * converts the first three to and from a HomeMessage database bean. Each type check compares
 * msgType against one fixed literal, so a null or unknown msgType makes every check return false.
 */
package com.cydalin.smessage.bean

import com.cydalin.spotmau.db.bean.HomeMessage

class SMessageContact {

    var msgType: String? = null
    var userId: Int? = null
    var devId: String? = null
    var message: SMessage? = null

    fun isMemberContact(): Boolean {
        // The literal is on the left, so the comparison returns false rather than failing when
        // msgType is null.
        return "member" == this.msgType
    }

    fun isDeviceContact(): Boolean {
        return "device" == this.msgType
    }

    fun isHomeContact(): Boolean {
        return "home" == this.msgType
    }

    fun isSysContact(): Boolean {
        return "sys" == this.msgType
    }

    fun isAdContent(): Boolean {
        return "ad" == this.msgType
    }

    fun isCustomContact(): Boolean {
        return "costomer" == this.msgType
    }

    override fun toString(): String {
        return "SMessageContact(msgType=$msgType, userId=$userId, devId=$devId, message=$message)"
    }

    /**
     * Overwrites msgType, userId and devId from the HomeMessage and leaves message as it was.
     */
    fun transformFromEzSMessageContact(ezMsgContact: HomeMessage) {
        this.msgType = ezMsgContact.msgType
        this.userId = ezMsgContact.targetUserId
        this.devId = ezMsgContact.targetDevId
    }

    /**
     * Builds a new HomeMessage with only the type and the two ids, so message is not carried over
     * and a round trip drops it.
     */
    fun transformToEzSMessageContact(): HomeMessage {
        val ezMsgContact = HomeMessage()
        ezMsgContact.msgType = this.msgType
        ezMsgContact.targetUserId = this.userId
        ezMsgContact.targetDevId = this.devId
        return ezMsgContact
    }
}
