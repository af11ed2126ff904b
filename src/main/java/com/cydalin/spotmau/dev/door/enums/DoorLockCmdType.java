package com.cydalin.spotmau.dev.door.enums;

/**
 * Operation on a door lock unlock method (password, fingerprint, card); getValue is the op_type
 * the lock protocol carries.
 */
public enum DoorLockCmdType {
    ADD(1),
    DEL(2),
    EDIT(3),
    /**
     * Add again a fingerprint the lock already holds under another privilege.
     */
    ADDFORRE(4);

    private final int value;

    DoorLockCmdType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
