/*
 * Channel record that sorts by id in reverse order. compareTo returns -1 when this id sorts after
 * the other, so sorting yields descending ids.
 */
package com.cydalin.spotmau.dev.switcher2;

@Deprecated
public class LegacyChannel implements Comparable<LegacyChannel> {
    public String id, ch, channelName;
    int status;

    @Override
    public int compareTo(LegacyChannel another) {
        if (id.compareTo(another.id) > 0) {
            return -1;
        } else if (id.compareTo(another.id) < 0) {
            return 1;
        } else {
            return 0;
        }
    }
}
