/*
 * Declares a memberless interface whose only effect is the type it names.
 */
package com.cydalin.spotmau.coredev.productapi;

public interface CategoryApiMarker {
}
