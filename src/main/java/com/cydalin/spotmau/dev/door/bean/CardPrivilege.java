package com.cydalin.spotmau.dev.door.bean;

/**
 * Entry of the "unlock_cards" attribute: adds, edits or deletes (op_type) the card of privilege
 * privil_id.
 */
public class CardPrivilege {
    public int op_type;
    public int privil_id;
}
