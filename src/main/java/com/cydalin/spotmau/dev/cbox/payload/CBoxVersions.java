/*
 * Three version strings of four dot-separated parts; the fields are static but not final, so they
 * can be reassigned.
 */
package com.cydalin.spotmau.dev.cbox.payload;

public class CBoxVersions {

    public static String CBOX_LOWEST_VERSION = "1.50.17.0035";

    public static String CBOX_BACKLOCKING_VERSION = "2.01.00.0023";

    public static String CBOX_IGNOREUSER_VERSION = "2.02.01.0019";

}
