/*
 * Checks that OnekeyEditExecuteMsgActivity, opened with "from_type" 0 by a home head, turns typed
 * text into a send-notice instruction on the current scene and then finishes. tearDown clears the
 * scene and the role afterwards.
 */
package com.cydalin.ui.onekey.execute;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;

import app.component.AppServices;

import com.cydalin.spotmau.R;
import com.cydalin.spotmau.family.storage.FamilyStorage;
import com.cydalin.spotmau.scene.bean.ControlScene;
import com.cydalin.spotmau.scene.bean.Instruction;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class OnekeyEditExecuteMsgActivityTest {

    @After
    public void tearDown() {
        AppServices.getDeviceDataService().clearCurrentScene();
        // Resetting the role to null keeps the head role from carrying over into other tests.
        FamilyStorage.setRole(null);
    }

    @Test
    public void aWrittenNotificationBecomesTheScenesSendNoticeAction() {
        // The home's head, who may edit the scene's actions.
        FamilyStorage.setRole("family_head");
        AppServices.getDeviceDataService().addScene(new ControlScene(-1, "scene"));
        // As OnekeyAddExecuteActivity opens it for the notification entry.
        OnekeyEditExecuteMsgActivity activity = Robolectric.buildActivity(OnekeyEditExecuteMsgActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), OnekeyEditExecuteMsgActivity.class)
                        .putExtra("from_type", 0)).setup().get();

        ((EditText) activity.findViewById(R.id.et_editexecutemsg_edit)).setText("Door opened");
        // Confirming saves the text and closes the page.
        activity.findViewById(R.id.tv_titlebar_right).performClick();

        // Notices are stored under the key "sendNotice" rather than under a device id. The test
        // expects one of them, with the send-notice action and the typed text inside its payload.
        List<Instruction> notices = AppServices.getDeviceDataService().getCurrentScene().getInstructionsBy("sendNotice");
        assertEquals(1, notices.size());
        assertEquals("/ctrl/sys/send_notice", notices.get(0).action);
        assertTrue(notices.get(0).payload.contains("Door opened"));
        assertTrue(activity.isFinishing());
    }
}
