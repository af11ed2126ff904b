/*
 * Declares an empty class in the switcher package with no members or behavior.
 */
package com.cydalin.business.device.switcher;

public class SwitcherConstants {
}
