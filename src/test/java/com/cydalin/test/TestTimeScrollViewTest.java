/*
 * Checks that tapping the title bar's right text on TestTimeScrollView opens a popup that is
 * showing. Robolectric records the latest popup window, which the test reads back.
 */
package com.cydalin.test;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.PopupWindow;

import com.cydalin.common.util.ResourceUtils;
import com.cydalin.spotmau.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TestTimeScrollViewTest {

    @Before
    public void setUp() {
        // ResourceUtils is set up before the activity is built, since the screen's setup may use
        // it.
        ResourceUtils.init(RuntimeEnvironment.getApplication());
    }

    @Test
    public void finishOpensTheTimeScrollPopup() {
        TestTimeScrollView activity = Robolectric.buildActivity(TestTimeScrollView.class).setup().get();

        activity.findViewById(R.id.cusotm_titlebar_right_tv).performClick();

        // The latest popup the application opened; null would mean the tap opened none.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertNotNull(popup);
        assertTrue(popup.isShowing());
    }
}
