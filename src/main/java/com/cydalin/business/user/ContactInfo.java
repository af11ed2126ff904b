/*
 * Plain holder pairing a contact's send type with its information string.
 */
package com.cydalin.business.user;

public class ContactInfo {

    public String sendType;
    public String information;


}
