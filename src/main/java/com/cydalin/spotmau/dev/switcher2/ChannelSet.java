/*
 * Three per-channel strings, sent as name_setting by SetSwitcherInfoReq.
 */
package com.cydalin.spotmau.dev.switcher2;

public class ChannelSet {
    public String ch1;
    public String ch2;
    public String ch3;

    @Override
    public String toString() {
        return "ChannelSet [ch1=" + ch1 + ", ch2=" + ch2 + ", ch3=" + ch3
                + "]";
    }

}
