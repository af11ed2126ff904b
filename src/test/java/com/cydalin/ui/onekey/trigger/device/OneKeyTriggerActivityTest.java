/*
 * Drives OneKeyTriggerActivity, which edits the trigger list of the current scene, for an LED
 * light and a temperature-humidity sensor. The first test opens it as a new root trigger for a
 * picked device and taps the first status of the first group. The second test opens an existing
 * humidity trigger by its id and finishes without changes. Both read the result back from the
 * current scene's getTrigger, and tearDown clears the scene and the registered devices.
 */
package com.cydalin.ui.onekey.trigger.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ExpandableListView;

import app.component.AppServices;

import com.cydalin.spotmau.R;
import com.cydalin.spotmau.coredev.devmgr.DeviceCenter;
import com.cydalin.spotmau.dev.light.LedLightDevice;
import com.cydalin.spotmau.dev.sensor.bean.TemperHumiditySensor;
import com.cydalin.spotmau.scene.bean.ControlScene;
import com.cydalin.spotmau.scene.bean.IntelligentBean;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class OneKeyTriggerActivityTest {

    @After
    public void tearDown() {
        AppServices.getDeviceDataService().clearCurrentScene();
        DeviceCenter.getInstance().clearDevices();
    }

    @Test
    public void aChosenLightStatusIsAddedAsTheScenesTrigger() {
        // Registers the light that the "device_id" extra names.
        DeviceCenter.getInstance().addDevice(new LedLightDevice("led-1", 0));
        AppServices.getDeviceDataService().addScene(new ControlScene(-1, "scene"));

        // The extras OnekeyAddTriggerActivity hands on for a picked device, as a new root trigger.
        OneKeyTriggerActivity activity = Robolectric.buildActivity(OneKeyTriggerActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), OneKeyTriggerActivity.class)
                        .putExtra("device_id", "led-1")
                        .putExtra("product_id", 0)
                        .putExtra("extend_name", (String) null)
                        .putExtra("trigger_root", -1)
                        .putExtra("trigger_child", -1)
                        .putExtra("trigger_add_type", 1)).setup().get();
        // Idles so work the page posted while starting has run before the test reads the list.
        shadowOf(Looper.getMainLooper()).idle();
        ExpandableListView list = activity.findViewById(R.id.elv_onekey_addtriggerlist);
        // Child 0 of group 0 is converted to its flat position, because performItemClick and the
        // adapter's getView take flat positions, which also count group headers.
        int lightOn = list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(0, 0));
        // performItemClick runs the list's click handling as a tap would, using the row view the
        // adapter builds at that position.
        list.performItemClick(list.getAdapter().getView(lightOn, null, list), lightOn, lightOn);
        activity.findViewById(R.id.tv_titlebar_right).performClick();

        // The new trigger should be the only one, belong to led-1, and have "light_status" as its
        // first condition's key.
        List<IntelligentBean> triggers = AppServices.getDeviceDataService().getCurrentScene().getTrigger();
        assertEquals(1, triggers.size());
        assertEquals("led-1", triggers.get(0).dev_id);
        assertEquals("light_status", triggers.get(0).getCndList().get(0).key);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aSavedHumidityBetweenTheWheelsStepsOpensForEditingAndStaysAHumidityTrigger() {
        DeviceCenter.getInstance().addDevice(new TemperHumiditySensor("th-1", 0));
        ControlScene scene = new ControlScene(-1, "scene");
        IntelligentBean saved = new IntelligentBean("th-1");
        // Humidity 27 %, between the wheel's 5 % steps, as the cloud may hold it.
        saved.addCndBean("humi", 4, 27);
        // The trigger is added to the scene before the page opens, and its id is then passed in
        // "trigger_root" to choose it for editing.
        scene.addFirstTrigger(-1, saved);
        AppServices.getDeviceDataService().addScene(scene);

        // As the scene editor opens a trigger row for editing.
        OneKeyTriggerActivity activity = Robolectric.buildActivity(OneKeyTriggerActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), OneKeyTriggerActivity.class)
                        .putExtra("trigger_root", saved.id)
                        .putExtra("trigger_child", -1)
                        .putExtra("trigger_add_type", 0)).setup().get();
        // Idles so the page has loaded the saved trigger before finish is tapped.
        shadowOf(Looper.getMainLooper()).idle();
        // Finishing without any change must keep the condition on "humi" with comparison 4, even
        // though 27 is not one of the wheel's steps.
        activity.findViewById(R.id.tv_titlebar_right).performClick();

        List<IntelligentBean> triggers = AppServices.getDeviceDataService().getCurrentScene().getTrigger();
        assertEquals(1, triggers.size());
        assertEquals("humi", triggers.get(0).getCndList().get(0).key);
        assertEquals(4, triggers.get(0).getCndList().get(0).cmp);
        assertTrue(activity.isFinishing());
    }
}
