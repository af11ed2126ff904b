/*
 * Finds the position of an object in a list of soft references by identity, skipping cleared
 * references; returns -1 for a null list, a null target or no match.
 */
package com.cydalin.spotmau.util;

import java.lang.ref.SoftReference;
import java.util.List;

public class ReferenceUtils {

    public static int indexOfReference(List<? extends SoftReference<?>> wrapper, Object reference) {
        if (wrapper == null || null == reference) {
            return -1;
        }

        for (int i = 0; i < wrapper.size(); ++i) {
            Object value = wrapper.get(i).get();
            if (null == value) {
                continue;
            }

            if (reference == value) {
                return i;
            }
        }

        return -1;
    }
}
