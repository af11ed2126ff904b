package com.cydalin.spotmau.dev.door.enums;

/**
 * Operation on a door lock unlock method (password, fingerprint, card); getValue is the op_type
 * the lock protocol carries, where 1 is a delete (ControlApi sends the del_user paths for it).
 */
public enum DoorLockCmdType {
    ADD(0),
    DEL(1),
    EDIT(2),
    /**
     * Add again a fingerprint the lock already holds under another privilege.
     */
    ADDFORRE(3);

    private final int value;

    DoorLockCmdType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
