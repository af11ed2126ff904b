/*
 * Checks the delay wheel of the scene editor against the scene held by the device data service.
 * The wheel opens on the scene's delay and Done writes the picked option back. Opening alone
 * leaves untouched a delay that has no wheel option.
 */
package com.cydalin.ui.onekey.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.component.AppServices;
import com.cydalin.common.log.SpLogger;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.scene.bean.ControlScene;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class OnekeyDelayEditActivityTest {

    @Test
    public void doneWritesTheChosenDelayIntoTheEditingScene() {
        SpLogger.init(RuntimeEnvironment.getApplication());
        ControlScene scene = new ControlScene(7, "scene");
        scene.delay = 60;
        AppServices.getDeviceDataService().addScene(scene);

        OnekeyDelayEditActivity activity =
                Robolectric.buildActivity(OnekeyDelayEditActivity.class).setup().get();
        // 60 seconds is shown as "1分钟", the fifth option.
        assertEquals(4, activity.selectedIndex);

        // Option 3 sits one step before the 60 s option and writes 30 s, as the next assertion
        // shows.
        activity.wheelView.setCurrentItem(3);
        activity.findViewById(R.id.tv_titlebar_right).performClick();

        assertEquals(30, AppServices.getDeviceDataService().getCurrentScene().delay);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void openingKeepsADelayThatIsNotOnTheWheel() {
        SpLogger.init(RuntimeEnvironment.getApplication());
        ControlScene scene = new ControlScene(8, "scene");
        scene.delay = 90;
        AppServices.getDeviceDataService().addScene(scene);

        // Only setup runs, with no Done, so the 90 s delay must survive the wheel's initial
        // selection.
        Robolectric.buildActivity(OnekeyDelayEditActivity.class).setup();

        assertEquals(90, AppServices.getDeviceDataService().getCurrentScene().delay);
    }
}
