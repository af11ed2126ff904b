/*
 * Carries the names of recorded video files to delete from a device and, through newResPayload,
 * names DelVideosRes as the reply type for this request.
 */
package com.cydalin.business.device.ipc.spotmau.bean;

import com.cydalin.core.command.bean.ReqPayload;
import com.cydalin.core.command.bean.ResPayload;

import java.util.Arrays;

/**
 * Description：设备录像删除请求(Ubox)
 */
public class DelVideosReq extends ReqPayload {

    // 录像文件名
    public String[] files;

    public DelVideosReq(String[] files) {
        // The caller's array is stored as given, so later changes to it show up in the request.
        this.files = files;
    }

    @Override
    public ResPayload newResPayload() {
        // Each call builds a fresh reply object of the matching type.
        return new DelVideosRes();
    }

    @Override
    public String toString() {
        return "DelVideosReq{" +
                ", files=" + Arrays.toString(files) +
                '}';
    }

    @Override
    public int valid() {
        return 0;
    }
}
