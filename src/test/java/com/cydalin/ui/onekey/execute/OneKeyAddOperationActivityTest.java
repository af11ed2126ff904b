/*
 * Robolectric tests that drive OneKeyAddOperationActivity against the shared DeviceDataService's
 * current scene and DeviceCenter's device list. Each test seeds one device and a scene, starts the
 * activity with a "device_id" extra, works its UI, and then reads back the instructions that the
 * current scene holds for that device. Both stores are process-wide singletons, so tearDown
 * empties them after every test.
 */
package com.cydalin.ui.onekey.execute;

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
import com.cydalin.spotmau.dev.sensor.bean.DoorContactSensor;
import com.cydalin.spotmau.scene.bean.ControlScene;
import com.cydalin.spotmau.scene.bean.Instruction;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class OneKeyAddOperationActivityTest {

    @After
    public void tearDown() {
        // Clearing the scene and the devices keeps one test's seeded device or instructions out of
        // the next test, since both singletons outlive a test.
        AppServices.getDeviceDataService().clearCurrentScene();
        DeviceCenter.getInstance().clearDevices();
    }

    @Test
    public void theChosenLightOperationBecomesTheScenesInstruction() {
        DeviceCenter.getInstance().addDevice(new LedLightDevice("led-1", 0));
        // The test relies on this added scene being the one that getCurrentScene returns once the
        // activity has saved.
        AppServices.getDeviceDataService().addScene(new ControlScene(-1, "scene"));

        // As OnekeyAddExecuteActivity opens it for a device that is no curtain, camera or lock.
        OneKeyAddOperationActivity activity = Robolectric.buildActivity(OneKeyAddOperationActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), OneKeyAddOperationActivity.class)
                        .putExtra("device_id", "led-1")).setup().get();
        // Idling the main looper runs the posted work, so the list is filled before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        ExpandableListView list = activity.findViewById(R.id.elv_onekey_addoperationlist);
        // The packed position of group 0, child 0 is converted to a flat list index. The
        // assertions expect that first child to be the Open operation.
        int open = list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(0, 0));
        // performItemClick needs the row's view, so the adapter builds it for that flat index and
        // the listener receives a real child row.
        list.performItemClick(list.getAdapter().getView(open, null, list), open, open);
        // Confirming through the title bar's right button must leave exactly one instruction for
        // "led-1" and put the activity into finishing.
        activity.findViewById(R.id.tv_titlebar_right).performClick();

        List<Instruction> instructions = AppServices.getDeviceDataService().getCurrentScene().getInstructionsBy("led-1");
        assertEquals(1, instructions.size());
        assertEquals(SceneExecute.LedExecute.Open.action, instructions.get(0).action);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aDoorSensorsDisarmActionStaysInTheSceneWhenItsPageIsClosedWithFinish() {
        // The sensor already has a disarm instruction in the scene before the activity opens. The
        // page is then confirmed without a new choice.
        DeviceCenter.getInstance().addDevice(new DoorContactSensor("door-1", 0));
        ControlScene scene = new ControlScene(-1, "scene");
        Instruction disarm = new Instruction();
        disarm.dev_id = "door-1";
        disarm.action = SceneExecute.InfraredExecute.DEFENCE_NO.action;
        disarm.payload = "{}";
        List<Instruction> actions = new ArrayList<>();
        actions.add(disarm);
        scene.updateInstructions("door-1", actions);
        AppServices.getDeviceDataService().addScene(scene);

        // As the scene's action list opens it for the sensor's row.
        OneKeyAddOperationActivity activity = Robolectric.buildActivity(OneKeyAddOperationActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), OneKeyAddOperationActivity.class)
                        .putExtra("device_id", "door-1")).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // Confirming with nothing picked must keep the preloaded entry: one instruction with the
        // same disarm action.
        activity.findViewById(R.id.tv_titlebar_right).performClick();

        List<Instruction> instructions = AppServices.getDeviceDataService().getCurrentScene().getInstructionsBy("door-1");
        assertEquals(1, instructions.size());
        assertEquals(SceneExecute.InfraredExecute.DEFENCE_NO.action, instructions.get(0).action);
    }
}
