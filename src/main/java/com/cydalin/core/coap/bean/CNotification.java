/*
 * Carries a method id, device id, payload, URI, URI query, CON flag and source adapter type. The
 * constructors chain down to the three-argument form, which fills in defaults for any values a
 * caller leaves out.
 */
package com.cydalin.core.coap.bean;

import com.cydalin.core.command.bean.Payload;
import com.cydalin.core.hal.bean.AdapterType;

public class CNotification  {
    public int mid;
    public String devId;
    
    public Payload payload;
    
    public String uri;
    /** for find hal method */
    public String uriQuery;
    
    public boolean isCON = false;
    
    /**
     * for identify different adapter type 
     */
    public AdapterType fromAdapterType;

    /**
     * Leaves devId null.
     */
    public CNotification(int mid) {
        this(mid,null);
    }
    
    /**
     * 
     * @param mid The method id to map the real coap method.
     */
    public CNotification(int mid,String devId) {
        // The adapter type defaults to AdapterType.LocalWifi.
        this(mid, devId, AdapterType.LocalWifi);
    }
    
    public CNotification(int mid,String devId, AdapterType fromAdapterType) {
        this.devId = devId;
        this.mid = mid;
        this.fromAdapterType = fromAdapterType;
    }

    /**
     * @see #CNotification(int)
     */
    public CNotification(String devId) {
        // Uses -1 as the method id when only a device id is given.
        this(-1, devId);
    }

    @Override
    public String toString() {
        // uriQuery and isCON are left out of the printed text.
        return "CNotification [mid=" +  mid + ", devId=" + devId
                + ", payload=" + payload + ", uri=" + uri + ", adapterType=" + fromAdapterType + "]";
    }

}
