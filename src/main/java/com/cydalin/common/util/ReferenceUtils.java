/*
 * Finds which entry of a list of references currently points at a given object.
 */
package com.cydalin.common.util;

import java.lang.ref.Reference;
import java.util.List;

public class ReferenceUtils {

    /**
     * 判断集合中是否包含对象
     *
     * @param listeners
     * @param l
     * @return 对象的下标，不包含时返回 -1
     */
    public static int indexofReferenceObject(List<? extends Reference<?>> listeners, Object l) {
        if (listeners != null && l != null) {
            Object aListener = null;
            for (int i_lis = 0; i_lis < listeners.size(); i_lis++) {
                aListener = listeners.get(i_lis).get();
                if (aListener != null) {
                    // Compares by identity, not equals, and skips cleared references; a null list
                    // or object, or no match, gives -1.
                    if (l == aListener) {
                        return i_lis;
                    }
                }
            }
            return -1;
        }
        return -1;
    }
}
