/*
 * Robolectric tests for OnekeyAddCurtainActivity. One checks that a slider value becomes the
 * scene's curtain closing instruction. The other checks that the page's own number keyboard
 * rejects a leading zero. Each test registers a curtain in DeviceCenter and a scene, then opens
 * the activity with "device_id". tearDown clears both singletons afterwards.
 */
package com.cydalin.ui.onekey.execute.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import app.component.AppServices;

import com.cydalin.spotmau.R;
import com.cydalin.spotmau.coredev.coap.extend.CoapPath;
import com.cydalin.spotmau.coredev.devmgr.DeviceCenter;
import com.cydalin.spotmau.dev.curtain.Curtain;
import com.cydalin.spotmau.scene.bean.ControlScene;
import com.cydalin.spotmau.scene.bean.Instruction;
import com.cydalin.ui.Rows;
import com.cydalin.ui.device.view.ProgressView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class OnekeyAddCurtainActivityTest {

    @After
    public void tearDown() {
        AppServices.getDeviceDataService().clearCurrentScene();
        DeviceCenter.getInstance().clearDevices();
    }

    @Test
    public void theChosenOpeningBecomesTheScenesCurtainCloseAction() {
        DeviceCenter.getInstance().addDevice(new Curtain("curtain-1", 0));
        AppServices.getDeviceDataService().addScene(new ControlScene(-1, "scene"));

        // As OnekeyAddExecuteActivity opens it for a curtain.
        OnekeyAddCurtainActivity activity = Robolectric.buildActivity(OnekeyAddCurtainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), OnekeyAddCurtainActivity.class)
                        .putExtra("device_id", "curtain-1")).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ((ProgressView) activity.findViewById(R.id.sb_addcurtain_seekbar)).setProgress(30);
        // With the slider at 30, the saved instruction is expected to carry the closing path, "/"
        // plus CoapPath.REQ_CTRL_CLOSING's path, with 70 in its payload.
        activity.findViewById(R.id.tv_titlebar_right).performClick();

        List<Instruction> actions = AppServices.getDeviceDataService().getCurrentScene().getInstructionsBy("curtain-1");
        assertEquals(1, actions.size());
        assertEquals("/" + CoapPath.REQ_CTRL_CLOSING.getPath(), actions.get(0).action);
        // Passing the payload as the message shows its actual text if the check fails.
        assertTrue(actions.get(0).payload, actions.get(0).payload.contains("70"));
        assertTrue(activity.isFinishing());
    }

    /**
     * This test runs with a 360 by 640 dp screen configuration.
     */
    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void aZeroTypedBeforeTheOpeningIsDropped() {
        DeviceCenter.getInstance().addDevice(new Curtain("curtain-1", 0));
        AppServices.getDeviceDataService().addScene(new ControlScene(-1, "scene"));
        OnekeyAddCurtainActivity activity = Robolectric.buildActivity(OnekeyAddCurtainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), OnekeyAddCurtainActivity.class)
                        .putExtra("device_id", "curtain-1")).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        EditText input = activity.findViewById(R.id.tv_curtain_input);
        // Tapping the field brings up the activity's keyboard view. Idling afterwards lets it
        // appear before its keys are looked up.
        input.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View keyboard = activity.findViewById(R.id.kb_addcurtain_kb);

        // Rows.tap presses the key with the given label. "1" followed by "0" makes the field read
        // "10".
        Rows.tap(keyboard, "1");
        Rows.tap(keyboard, "0");
        // The cursor put before the "1", then 0 typed there.
        input.setSelection(0);
        // Typing a 0 at position 0 would give "010". The leading zero is dropped, so the text
        // stays "10".
        Rows.tap(keyboard, "0");

        assertEquals("10", input.getText().toString());
    }
}
