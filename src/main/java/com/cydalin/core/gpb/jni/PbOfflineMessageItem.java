/*
 * One offline-message entry whose equals and hashCode compare name, time and message bytes by
 * content; its nativeInit is called from PbOfflineMessageReply.
 */
package com.cydalin.core.gpb.jni;

import java.util.Arrays;

public class PbOfflineMessageItem {
    public String message_name;
    public long message_time;
    public byte[] gpb_message;

    static native int nativeInit();


    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        
        // Uses an exact class match, so a subclass instance never equals an instance of this
        // class.
        if(obj == null || obj.getClass() != PbOfflineMessageItem.class)
            return false;

        PbOfflineMessageItem other = (PbOfflineMessageItem)obj;
        if(this.message_time != other.message_time)
            return false;
        if(message_name != null? !(message_name.equals(other.message_name)): other.message_name != null)
            return false;
        // Arrays.equals compares byte contents, and two null arrays count as equal.
        if(!Arrays.equals(gpb_message, other.gpb_message))
            return false;

        return true;
    }

    @Override
    public int hashCode() {
        // Folds the long into an int; for example, 0x100000002 gives 1 XOR 2 = 3.
        int hash = (int)(this.message_time ^ (this.message_time >>> 32));

        hash = hash * 31 + (message_name == null ? 0 : message_name.hashCode());

        hash = hash * 31 + Arrays.hashCode(gpb_message);

        return hash;
    }
}
