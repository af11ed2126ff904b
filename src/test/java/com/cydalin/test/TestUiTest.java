/*
 * Checks that TestUi toasts the picked weekdays in ascending order when the title bar's right text
 * is tapped. Days 3, 1 and 5 are tapped, and 5 is tapped again.
 */
package com.cydalin.test;

import static org.junit.Assert.assertTrue;

import com.cydalin.common.util.ResourceUtils;
import com.cydalin.spotmau.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class TestUiTest {

    @Before
    public void setUp() {
        ResourceUtils.init(RuntimeEnvironment.getApplication());
    }

    @Test
    public void finishToastsThePickedWeekdaysInOrder() {
        TestUi activity = Robolectric.buildActivity(TestUi.class).setup().get();

        activity.findViewById(R.id.tvWeek3).performClick();
        activity.findViewById(R.id.tvWeek1).performClick();
        activity.findViewById(R.id.tvWeek5).performClick();
        // The second tap on day 5 leaves it out of the result, so only 3 and 1 remain.
        activity.findViewById(R.id.tvWeek5).performClick();
        activity.findViewById(R.id.cusotm_titlebar_right_tv).performClick();

        // The picks came as 3 then 1, yet the toast starts "1,3," followed by a line break, so the
        // days are listed in ascending order.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("1,3,\n"));
    }
}
