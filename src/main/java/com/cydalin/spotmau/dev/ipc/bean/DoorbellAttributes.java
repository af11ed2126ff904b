package com.cydalin.spotmau.dev.ipc.bean;

/**
 * Status attributes of a video door bell: the MDB status set, ring settings included.
 */
public class DoorbellAttributes extends IpcStatusInfo {
}
