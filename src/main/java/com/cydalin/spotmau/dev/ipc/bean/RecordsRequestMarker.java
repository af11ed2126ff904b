package com.cydalin.spotmau.dev.ipc.bean;

/**
 * Identify a request that return a records list
 */
public interface RecordsRequestMarker {
}
