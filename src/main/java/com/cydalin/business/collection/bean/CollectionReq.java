package com.cydalin.business.collection.bean;

/**
 * Body of a fault report: the log text sent with it.
 */
public class CollectionReq {
    public String log;
}
