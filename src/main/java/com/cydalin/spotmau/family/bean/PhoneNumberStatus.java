package com.cydalin.spotmau.family.bean;

/**
 * State of a phone number towards the current family: 1 not registered, 2 registered but not in
 * the family, 3 already a member, 4 already invited; user_id is set for registered numbers.
 */
public class PhoneNumberStatus {
    public int status;
    public int user_id;
}
