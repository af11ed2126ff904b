package com.cydalin.spotmau.dev.door.bean;

/**
 * Paged list query sent to a V4 lock: amt entries from index idx.
 */
public class PageQueryParams {
    public int idx;
    public int amt;
}
