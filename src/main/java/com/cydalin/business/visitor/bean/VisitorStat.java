package com.cydalin.business.visitor.bean;

/**
 * Visitor counts of a time range: strangers seen by motion detection, by stay alarm and by ring.
 */
public class VisitorStat {
    public int mdStrangerCount;
    public int saStrangerCount;
    public int rbStrangerCount;
}
