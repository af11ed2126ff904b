package com.cydalin.common.util;

import java.util.Collection;
import java.util.List;

public final class ListUtils {

    private ListUtils() {
    }

    /**
     * Index of the first element equal to o, or -1 (also for a null list).
     */
    public static int indexOf(List<?> list, Object o) {
        return list == null ? -1 : list.indexOf(o);
    }

    /**
     * Index of o itself (same reference) in the list, or -1.
     */
    public static int indexOfRef(List<?> list, Object o) {
        if (list == null) {
            return -1;
        }
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i) == o) {
                return i;
            }
        }
        return -1;
    }

    public static int indexOfReference(List<?> list, Object o) {
        return indexOfRef(list, o);
    }

    public static int size(Collection<?> c) {
        return c == null ? 0 : c.size();
    }
}
