/*
 * Holds one device event as decoded by the v3 handler's parseEvent: the numeric fields stay 0 and
 * name and infos stay null when the incoming JSON omits them. toString renders infos through its
 * toJson, printing null when infos is absent.
 */
package com.cydalin.spotmau.coredev.coap.opera.payload;

import com.cydalin.common.json.JsonResult;

public class ReportEvent {

    public String name;

    public int pdt_id;

    public int ctime;

    public int level;

    public int data_serial_no;

    public JsonResult infos;

    @Override
    public String toString() {
        final StringBuffer sb = new StringBuffer("ReportEvent{");
        sb.append("name='").append(name).append('\'');
        sb.append(", pdt_id=").append(pdt_id);
        sb.append(", ctime=").append(ctime);
        sb.append(", level=").append(level);
        sb.append(", data_serial_no=").append(data_serial_no);
        sb.append(", infos=").append(infos == null? null: infos.toJson());
        sb.append('}');
        return sb.toString();
    }
}
