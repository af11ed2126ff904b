package com.cydalin.core.net.bean;

import com.cydalin.business.device.cbox.bean.LinkageInfo;
import com.cydalin.business.device.cbox.bean.SceneInfo;
import com.cydalin.business.device.cbox.bean.TimerInfo;

import java.util.List;

/**
 * The scenes, timers and linkages stored for a home, with the version they were saved under.
 */
public class FamilySceneInfo {
    public int version;
    public List<SceneInfo> scenes;
    public List<TimerInfo> timers;
    public List<LinkageInfo> linkages;

    @Override
    public String toString() {
        return "FamilySceneInfo [version=" + version + ", scenes=" + scenes + ", timers=" + timers
                + ", linkages=" + linkages + "]";
    }
}
