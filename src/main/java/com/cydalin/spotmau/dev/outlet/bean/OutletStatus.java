/*
 * Holds one parsed real-time status: signal, optional light status, channel count and channel
 * list. getChannels sorts the stored list in place on each call, using OutletChannel's descending
 * id order, so later direct reads of the field also see it sorted.
 */
package com.cydalin.spotmau.dev.outlet.bean;

import com.cydalin.common.json.JsonPayload2;

import java.util.ArrayList;
import java.util.Collections;

/**
 * 插座实时状态详细
 */

public class OutletStatus extends JsonPayload2 {

    public static final int STATUS_OFF = 0;
    public static final int STATUS_ON = 1;

    public int signal;

    public String dep_app_ver;

    public Integer light_status;

    public int channel_num;

    /**
     * See {@link #getChannels()}
     */
    public ArrayList<OutletChannel> channels;

    /**
     * 返回排好序的通道列表，{@link #channels}为null时返回null
     */
    public ArrayList<OutletChannel> getChannels(){
        if(channels == null){
            return null;
        }
        Collections.sort(channels);
        return channels;
    }

}
