/*
 * Holds one outlet channel's id and status. compareTo puts larger ids first, so ch2 sorts before
 * ch1.
 */
package com.cydalin.spotmau.dev.outlet.bean;

/**
 * 插座通道的详细信息
 */

public class OutletChannel implements Comparable<OutletChannel> {

    /** 代表当前通道的状态 */
    public int chstatus;

    /** 通道标识，如ch1 */
    public String ch;

    public int cheq = 2;

    @Override
    public int compareTo(OutletChannel another) {
        return another.ch.compareTo(ch);
    }
}
