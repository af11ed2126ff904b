package com.cydalin.spotmau.dev.ipc.bean;

/**
 * One record in a V4 camera's record list: path p, type tp, capture time ct, size sz, duration du
 * and thumbnail th.
 */
public class RecordEntry {
    public String p;
    public int tp;
    public long ct;
    public int sz;
    public long du;
    public String th;
}
