/*
 * Per-camera app settings on top of HalSettingBase, with static helpers that decide whether live
 * video may start. On a mobile network, playback is allowed only when the camera's config netType
 * is All. On any other network, any non-null camera may play. shouldAutoPlaying reads the network
 * through App's context, so App must be set up before it is called.
 */
package com.cydalin.spotmau.dev.ipc.bean;

import com.cydalin.common.util.NetworkUtil;
import com.cydalin.spotmau.coredev.hal.HalSettingBase;
import com.cydalin.spotmau.dev.ipc.BaseIPC;
import com.cydalin.spotmau.dev.ipc.QualityLevel;
import com.cydalin.spotmau.main.App;
import com.cydalin.spotmau.settings.bean.NetType;

import java.util.Map;

public class IpcSetting extends HalSettingBase {
    
    /**
     * IPCQualityLevel 的 {@link com.cydalin.spotmau.dev.ipc.QualityLevel#code} 的状态
     */
	public int qualityLevel = QualityLevel.QualityMiddle.code;
    /**
     * Wifi环境下开关提醒声
     */
    public boolean isMotionSound = false;

    public boolean realtimePlay = true;

    public Map<String, Integer> pitchConfig;

    public String ipcId;

    /**
     * The default All makes canPlayOnMobile return true, so new settings allow mobile playback.
     */
    public NetType netType = NetType.All;

    public static boolean canPlayOnMobile(BaseIPC ipc) {
        // A null anywhere along ipc, then config, gives false instead of throwing.
        if (ipc != null && ipc.config != null && ipc.config.netType == NetType.All) {
            return true;
        }
        return false;
    }

    public static boolean shouldAutoPlaying(BaseIPC ipc) {
        // A null camera never auto-plays, whatever the network.
        if (ipc == null) return false;

        if (NetworkUtil.isMobileNetwork(App.getInstance().getAppContext())) {
            return canPlayOnMobile(ipc);
        }

        return true;
    }

    @Override
    public String toString() {
        // Leaves out pitchConfig and netType.
        return "IPCSetting [isMotionSound=" + isMotionSound + ", realtimePlay=" + realtimePlay + ", qualityLevel=" + qualityLevel + ", ipcId=" + ipcId
                + "]";
    }

}
