/*
 * Builds a FlipButtonView from an empty attribute set and checks that two clicks turn the selected
 * state on and then off again.
 */
package com.cydalin.common.view.switcherbuttonview;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FlipButtonViewTest {

    @Test
    public void eachTapFlipsTheSelectedState() {
        // An empty attribute set from Robolectric is enough to build the view outside a layout.
        FlipButtonView button = new FlipButtonView(RuntimeEnvironment.getApplication(),
                Robolectric.buildAttributeSet().build());

        button.performClick();
        assertTrue(button.isSelected());
        button.performClick();
        assertFalse(button.isSelected());
    }
}
