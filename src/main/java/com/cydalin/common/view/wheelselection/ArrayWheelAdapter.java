/*
 * Turns each kind of input into a list of strings and passes it to WheelAdapter, which shows one
 * per row. A null int array gives an empty list, so the wheel has no rows.
 */
package com.cydalin.common.view.wheelselection;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows made from texts, from numbers, or from the whole numbers min..max (both included).
 */
public class ArrayWheelAdapter extends WheelAdapter {

    public ArrayWheelAdapter(String[] items) {
        super(items);
    }

    public ArrayWheelAdapter(int[] values) {
        super(toTexts(values));
    }

    public ArrayWheelAdapter(int min, int max) {
        super(range(min, max));
    }

    private static List<String> toTexts(int[] values) {
        List<String> list = new ArrayList<>();
        if (values != null) {
            for (int v : values) {
                list.add(String.valueOf(v));
            }
        }
        return list;
    }

    private static List<String> range(int min, int max) {
        List<String> list = new ArrayList<>();
        // Both ends are included: min 1, max 12 gives the 12 rows "1" to "12"; min greater than
        // max gives none.
        for (int v = min; v <= max; v++) {
            list.add(String.valueOf(v));
        }
        return list;
    }
}
