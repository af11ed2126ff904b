/*
 * Checks the message date labels: day offsets 0 and 1 give the words Today and Yesterday, an
 * offset of 400 gives the date as yyyy-MM-dd, and a time of the current day shows only its hours
 * and minutes.
 */
package com.cydalin.ui.message.data;

import static org.junit.Assert.assertEquals;

import com.cydalin.common.util.ResourceUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class MessageDateUtilsTest {

    @Before
    public void setUp() {
        // ResourceUtils gets the Robolectric application before each test, so the formatter under
        // test runs with an application context.
        ResourceUtils.init(RuntimeEnvironment.getApplication());
    }

    @Test
    public void labelsNameTodayAndYesterdayAndDateOtherDays() {
        // The deprecated Date constructor takes years since 1900 and zero-based months, hence the
        // subtraction; the time is local, as is the SimpleDateFormat output it is compared with.
        long time = new Date(2026 - 1900, 2, 5, 9, 30).getTime();
        assertEquals("Today", MessageDateUtils.formatDateLabel(0, true, time));
        assertEquals("Yesterday", MessageDateUtils.formatDateLabel(1, true, time));
        assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new Date(time)),
                MessageDateUtils.formatDateLabel(400, false, time));
    }

    @Test
    public void relativeDateOfTodayShowsTheTimeOfDay() {
        long now = System.currentTimeMillis();
        assertEquals(new SimpleDateFormat("HH:mm").format(new Date(now)),
                MessageDateUtils.formatRelativeDate(now));
    }
}
