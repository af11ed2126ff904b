/*
 * Mutable result holder whose type is meant to hold one of the three string constants and starts
 * as TEXT; text, url, data and the device and scene lists stay null until something sets them.
 */
package com.cydalin.asr.model;

import java.util.ArrayList;
import java.util.HashMap;

public class VoiceResult {

    public static final String TEXT = "text";

    public static final String MEDIA = "media";

    public static final String ACTION = "action";

    public String type = TEXT;

    public String text;

    public String url;

    public String ctime;

    public HashMap<String, Object> data;

    /**
     * Non-static inner class, so a DeviceInfo can only be created with an enclosing VoiceResult
     * instance; SceneInfo below works the same way.
     */
    public class DeviceInfo {
        public String device_id;
        public String device_name;
        public boolean enable;
        public String zone_id;
        public String zone_name;
    }

    public class SceneInfo {
        public String scene_id;
        public String scene_name;
        public boolean enable;
        public String zone_id;
        public String zone_name;
    }

    public ArrayList<DeviceInfo> devices;

    public ArrayList<SceneInfo> scenes;

}
