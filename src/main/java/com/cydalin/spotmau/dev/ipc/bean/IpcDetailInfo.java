package com.cydalin.spotmau.dev.ipc.bean;

import com.cydalin.spotmau.dev.ipc.IPCFlipType;
import com.cydalin.spotmau.dev.ipc.IPCRecordType;

/**
 * Settings and state of a camera as the app shows them, filled from its status reply
 * (IpcStatusResPayload.toIPCInfo) and its storage info (sizes in MB).
 */
public class IpcDetailInfo extends DeviceAttributes {
    public IPCRecordType recordType = IPCRecordType.Off;
    public IPCFlipType flipType;
    public int alertSens;
    public boolean isMotionDetect;
    public boolean isAudioAlert;
    public boolean isCaptureVideo;
    public int captureTime;
    public String ipcSSID;
    public int signal;
    public int zigbeeSignal;
    public int alert_status;
    public String[] video_times;
    public String dep_app_ver;
    public int upgrd_status;
    public int sys_time;
    public int light_status;
    public int light_sens;
    public int store_exp;
    public int run_status;
    public int totalSDSize;
    public int freeSDszie;
}
