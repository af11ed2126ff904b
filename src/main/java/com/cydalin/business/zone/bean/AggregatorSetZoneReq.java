package com.cydalin.business.zone.bean;

import com.cydalin.business.scene.bean.ControlScene;
import com.cydalin.core.hal.bean.Device;
import com.cydalin.core.model.Zone;

import java.util.ArrayList;
import java.util.List;

/**
 * 批量设置场景/设备/Zone信息列表
 */
public class AggregatorSetZoneReq {
    /**
     * scenes : [{"scene_id":"xxx","home_id":"2"}]
     * devices : [{"guid":"xxx","home_id":2}]
     * zones : [{"zone_id":1,"zone_type":2,"home_id":3}]
     */
    public String user_token;
    /**
     * Each list stays null when its selection is null or empty. user_token and home_id are not set
     * by the constructor.
     */
    public List<ScenesSetInfo> scenes;
    public List<DevSetInfo> devices;
    public List<ZoneSetInfo> zones;
    public int home_id;

    /**
     * zone must not be null because its id is written as home_id into every entry. Each selection
     * list may be null, and items keep their order with duplicates kept.
     */
    public AggregatorSetZoneReq(Zone zone, List<ControlScene> selectedScene, List<Device> selectedDevice, List<Zone> selectedZone) {
        // 目标所属home id
        int homeId = zone.id;
        if (selectedScene != null && !selectedScene.isEmpty()) {
            scenes = new ArrayList<>();
            for (ControlScene cs : selectedScene) {
                // The scene's sceneId becomes scene_id.
                scenes.add(new ScenesSetInfo(cs.sceneId, homeId));
            }
        }

        if (selectedDevice != null && !selectedDevice.isEmpty()) {
            devices = new ArrayList<>();
            for (Device dev : selectedDevice) {
                // Device.id is sent as guid.
                devices.add(new DevSetInfo(dev.id, homeId));
            }
        }

        if (selectedZone != null && !selectedZone.isEmpty()) {
            zones = new ArrayList<>();
            for (Zone z : selectedZone) {
                // Each zone keeps its own id and type and shares the common home_id.
                zones.add(new ZoneSetInfo(z.id, z.type, homeId));
            }
        }
    }

    /* "zones": {
            "type": "object",
            "required": ["zone_id", "zone_type", "home_id"],
            "properties": {
                "zone_id": {
                    "type": "number",
                    "description": "被处理Zone ID"
                },
                "zone_type": {
                    "type": "number",
                    "description": "被处理Zone 类型"
                },
                "home_id": {
                    "type": "number",
                    "description": "目标所属home id"
                }
            }
        },
     */
    public static class ZoneSetInfo {
        /**
         * Field names match the required keys in the schema above.
         */
        public int zone_id;
        public int zone_type;
        public int home_id;

        /**
         * dest is stored as home_id.
         */
        public ZoneSetInfo(int id, int type, int dest) {
            this.zone_id = id;
            this.zone_type = type;
            this.home_id = dest;
        }

    }

    /* "devices": {
            "type": "object",
            "required": ["guid", "home_id"],
            "properties": {
                "guid": {
                    "type": "string",
                    "description": "被处理设备GUID"
                },
                "home_id": {
                    "type": "number",
                    "description": "目标所属home id"
                }
            }
        },
    */
    public static class DevSetInfo {
        public String guid;
        public int home_id;


        /**
         * dest is stored as home_id.
         */
        public DevSetInfo(String guid, int dest) {
            this.guid = guid;
            this.home_id = dest;
        }
    }

    /**
     * "scenes": {
            "type": "object",
            "required": ["scene_id", "home_id"],
            "properties": {
                "scene_id": {
                    "type": "string",
                    "description": "被处理场景ID"
                },
                "home_id": {
                    "type": "number",
                    "description": "目标所属home id"
                }
            }
        },
     */
    public static class ScenesSetInfo {
        public String scene_id;
        public int home_id;

        /**
         * dest is stored as home_id.
         */
        public ScenesSetInfo(String scene_id, int dest) {
            this.scene_id = scene_id;
            this.home_id = dest;
        }
    }


}
