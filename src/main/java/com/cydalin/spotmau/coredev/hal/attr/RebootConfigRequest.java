/*
 * Request carrying reboot settings: serial number, auto-reboot flag, wait time, member id and
 * device password, all nullable. The response is a plain JsonPayload2, and valid always returns 0.
 */
package com.cydalin.spotmau.coredev.hal.attr;

import com.cydalin.common.json.JsonPayload2;
import com.cydalin.common.json.JsonRequest2;

public class RebootConfigRequest extends JsonRequest2 {
    public Integer seri_no; //	序列号
    public Integer auto_reboot;//		自动重启标记
    public Integer wait_time;//		自动重启等待时间
    public Integer privil_id;//		成员标识ID
    public String pwd;//设备密码

    @Override
    public JsonPayload2 newResPayload() {
        return new JsonPayload2();
    }

    @Override
    public int valid() {
        return 0;
    }

}
