package com.cydalin.common.util;

import java.lang.ref.Reference;
import java.util.Collection;
import java.util.List;

public final class ListUtils {

    private ListUtils() {
    }

    /**
     * Index of the first element equal to o, or -1 (also for a null list). Callers keep their
     * listeners behind weak references, so an element that is a Reference is compared by what it
     * refers to.
     */
    public static int indexOf(List<?> list, Object o) {
        if (list == null) {
            return -1;
        }
        for (int i = 0; i < list.size(); i++) {
            Object e = unwrap(list.get(i));
            if (o == null ? e == null : o.equals(e)) {
                return i;
            }
        }
        return -1;
    }

    private static Object unwrap(Object e) {
        return e instanceof Reference ? ((Reference<?>) e).get() : e;
    }

    /**
     * Index of o itself (same reference) in the list, or -1; a Reference element is compared by
     * what it refers to.
     */
    public static int indexOfRef(List<?> list, Object o) {
        if (list == null) {
            return -1;
        }
        for (int i = 0; i < list.size(); i++) {
            if (unwrap(list.get(i)) == o) {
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

    public static boolean isEmpty(Collection<?> c) {
        return c == null || c.isEmpty();
    }

    public static boolean isNotEmpty(Collection<?> c) {
        return c != null && !c.isEmpty();
    }
}
