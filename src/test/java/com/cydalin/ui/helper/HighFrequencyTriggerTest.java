/*
 * Checks that once a scene under edit gets an instruction whose action sends an SMS,
 * HighFrequencyTrigger reports a high-frequency trigger, while isLimited stays false. The scene is
 * added to the shared SceneManager, so the current scene is cleared after each test.
 */
package com.cydalin.ui.helper;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.cydalin.spotmau.scene.bean.ControlScene;
import com.cydalin.spotmau.scene.bean.Instruction;
import com.cydalin.spotmau.scenemgr.SceneManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class HighFrequencyTriggerTest {

    @After
    public void tearDown() {
        SceneManager.getInstance().clearCurrentScene();
    }

    @Test
    public void aSceneSendingSmsBlocksHighFrequencyTriggers() {
        // A scene with id -1 and no instructions, added to the manager as the scene being edited.
        ControlScene editing = new ControlScene(-1, "New");
        SceneManager.getInstance().addScene(editing);
        // Baseline check: an empty scene does not count as a high-frequency trigger.
        assertFalse(HighFrequencyTrigger.isHighFrequency());

        Instruction sms = new Instruction();
        // The action path alone marks the instruction as sending an SMS.
        sms.action = "/ctrl/sys/send_sms";
        // Stores the list under the sendSms key on the scene already held by the manager, so the
        // check sees it without another addScene call.
        editing.updateInstructions("sendSms", Collections.singletonList(sms));

        assertTrue(HighFrequencyTrigger.isHighFrequency());
        assertFalse(HighFrequencyTrigger.isLimited());
    }
}
