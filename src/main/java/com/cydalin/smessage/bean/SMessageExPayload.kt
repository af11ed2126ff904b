/*
 * Holds an extra message payload: plain text and number fields, plus nested infos and req objects
 * that stay null until assigned. No field has a SerializedName annotation.
 */
package com.cydalin.smessage.bean

class SMessageExPayload {

    var ctime: String = ""
    var data_serial_no = 0
    var infos: MessageExPayloadInfos? = null
    var level: String = ""
    var name: String = ""
    var pdt_id = 0
    var req: MessageExPayloadReq? = null
    var tid: String = ""

    override fun toString(): String {
        return "SMessageExPayload(ctime='$ctime', data_serial_no=$data_serial_no, infos=$infos, level='$level', name='$name', pdt_id=$pdt_id, req=$req, tid='$tid')"
    }


}
