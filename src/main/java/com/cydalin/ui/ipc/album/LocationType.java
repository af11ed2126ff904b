package com.cydalin.ui.ipc.album;

/**
 * Where an album entry is stored. Entries keep the ordinal: 0 outer SD card, 1 inner SD card,
 * 2 the camera itself, 3 no device storage (cloud, as media screens label it).
 */
public enum LocationType {
    OUTER_SD,
    INNER_SD,
    IPC,
    NONE
}
