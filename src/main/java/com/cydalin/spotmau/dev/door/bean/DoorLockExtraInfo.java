package com.cydalin.spotmau.dev.door.bean;

/**
 * Extra data a door lock keeps with its stored device record (DoorLock.getExtraData and
 * setExtraData round-trip it as JSON).
 */
public class DoorLockExtraInfo {
}
