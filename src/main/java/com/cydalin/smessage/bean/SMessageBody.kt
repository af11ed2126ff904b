/*
 * Carries one message's id, its basic info, title, text, text format values, a go string, an sid
 * and a box flag, with Gson reading basic_info and text_fmt into the renamed fields.
 */
package com.cydalin.smessage.bean

import com.google.gson.annotations.SerializedName

class SMessageBody {

    var id: Long = 0
    @SerializedName("basic_info")
    var basicInfo = SMessageBasicInfo()

    var title = ""
    var text = ""
    @SerializedName("text_fmt")
    var textFormat = HashMap<String, Any?>()
    var go: String = ""
    var sid = 0
    var box = false

    fun createCopy(): SMessageBody {
        val copy = SMessageBody()
        copy.id = this.id
        // basicInfo is copied deeply, so editing the copy's basic info leaves the original's
        // untouched.
        copy.basicInfo = this.basicInfo.createCopy()
        copy.title = this.title
        copy.text = this.text
        // textFormat is assigned by reference, so the copy and the original share one map and a
        // change to its entries shows in both.
        copy.textFormat = this.textFormat
        copy.go = this.go
        copy.sid = this.sid
        copy.box = this.box
        return copy
    }


    override fun toString(): String {
        return "SMessageBody(id=$id, basicInfo=$basicInfo, title='$title', text='$text', textFormat=$textFormat, go='$go', sid=$sid, box=$box)"
    }

    companion object {
        /**
         * Shared by every instance through the companion, and being a var it can be reassigned at
         * runtime.
         */
        var FORMAT_FACE_NAME = "%stranger_face_name%"
    }

}
