/*
 * Real-time switch payload: signal, channel count, power, night-light state and channels whose
 * status uses STATUS_OFF or STATUS_ON. getChannels sorts the list by id on first access and
 * records that. Channels compare, equal and hash by id only.
 */
package com.cydalin.spotmau.dev.switcher2;

import com.cydalin.common.json.JsonPayload2;

import java.util.ArrayList;
import java.util.Collections;

public class SwitchStatus extends JsonPayload2 {
    public static final int STATUS_OFF = 0;
    public static final int STATUS_ON = 1;

    public int signal, channel_num;

    public int power;

    public int light_status;


    /**
     * Set once reSort runs on a non-null list; it stays false while channels is null, so a later
     * call still sorts.
     */
    private boolean isSort = false;

    public ArrayList<Channel> channels;

    public ArrayList<Channel> getChannels() {
        if (!isSort) {
            reSort();
        }
        return channels;
    }

    public void reSort() {
        if (channels != null) {
            Collections.sort(channels);
            isSort = true;
        }
    }

    @Override
    public String toString() {
        return "SwitchStatus [signal=" + signal + ", channel_num=" + channel_num + ", channels=" + channels + "]";
    }


    /**
     * Ordering puts null ids first, then ascending string order, e.g. null, "1", "2".
     */
    public static class Channel implements Comparable<Channel> {
        public String id;
        public int status;
        public String channelName;
        public String channel_status;

        /**
         * A channel with a null id equals no object; otherwise only ids are compared, matching
         * hashCode.
         */
        @Override
        public boolean equals(Object o) {
            if (o == null) {
                return false;
            }
            if (!(o instanceof Channel)) {
                return false;
            }
            if (id == null) {
                return false;
            }
            Channel c = (Channel) o;
            return this.id.equals(c.id);
        }

        @Override
        public int hashCode() {
            return id == null ? 0 : id.hashCode();
        }

        @Override
        public String toString() {
            return "Channel [id=" + id + ", status=" + status + "]";
        }

        @Override
        public int compareTo(Channel another) {
            if (id == null || another.id == null) {
                return id == null ? (another.id == null ? 0 : -1) : 1;
            }
            return id.compareTo(another.id);
        }
    }
}
