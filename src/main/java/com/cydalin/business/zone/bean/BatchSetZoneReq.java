/*
 * Builds a request that assigns devices to one home. Each device's id becomes a guid entry paired
 * with the same home id.
 */
package com.cydalin.business.zone.bean;

import com.cydalin.business.user.utils.TokenUtils;
import com.cydalin.core.hal.bean.Device;

import java.util.ArrayList;
import java.util.List;

/**
 * Description：批量设置所属Zone(Ubox)
 */
public class BatchSetZoneReq {

    /**
     * Read once when the object is created, before the constructor body runs.
     */
    public String user_token = TokenUtils.getUserToken();
    public List<SetZoneReq> data;

    public BatchSetZoneReq(int homeId, List<Device> devList) {
        // A null list leaves data null, while an empty list gives an empty data list.
        if (devList != null) {
            List<SetZoneReq> list = new ArrayList<>();
            for (Device dev : devList) {
                list.add(new SetZoneReq(dev.id, homeId));
            }
            data = list;
        }
    }

    public static class SetZoneReq {
        public String guid;
        public int home_id;

        public SetZoneReq(String guid, int homeId) {
            this.guid = guid;
            this.home_id = homeId;
        }
    }
}
