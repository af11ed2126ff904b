package com.cydalin.spotmau.dev.door.bean;

/**
 * Entry of the "unlock_fps" attribute: adds, edits or deletes (op_type) fingerprint fp_id of
 * privilege privil_id.
 */
public class FingerprintPrivilege {
    public int op_type;
    public int fp_id;
    public int privil_id;
}
