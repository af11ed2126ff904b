/*
 * Checks findFirstMissingWeekday on two lists: with 1, 2 and 4 chosen it returns 2, and with all
 * seven days chosen it returns 0.
 */
package com.cydalin.ui.onekey.time;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.util.Arrays;

public class TimeFormatUtilsTest {

    @Test
    public void findsTheFirstWeekdayNotChosen() {
        assertEquals(2, TimeFormatUtils.findFirstMissingWeekday(Arrays.asList(1, 2, 4)));
        assertEquals(0, TimeFormatUtils.findFirstMissingWeekday(Arrays.asList(1, 2, 3, 4, 5, 6, 7)));
    }
}
