/*
 * Drives the scene-editing action screens of a lock, a door bell and a camera under Robolectric,
 * and checks what each writes into the current scene's instructions for its device. Each test
 * registers a device with DeviceCenter, opens a screen through open, taps a choice and then the
 * title bar's right button, and reads the result back through actionsOf. A further test checks
 * that the door bell's duration picker survives recreation. The scene added in editAScene, the
 * lock fixture and the device registry are process-wide singletons, so tearDown resets all three
 * after each test.
 */
package com.cydalin.ui.onekey.execute.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import app.component.AppServices;

import com.cydalin.spotmau.R;
import com.cydalin.spotmau.coredev.devmgr.DeviceCenter;
import com.cydalin.spotmau.dev.ipc.device.IPCPlayer;
import com.cydalin.spotmau.dev.ipc.device.MdbIpcDevice;
import com.cydalin.spotmau.scene.bean.ControlScene;
import com.cydalin.spotmau.scene.bean.Instruction;
import com.cydalin.spotmau.scene.bean.IntelligentBean;
import com.cydalin.spotmau.scene.bean.SceneSubjoinBeanForV5;
import com.cydalin.ui.doorlock.LockFixture;
import com.cydalin.ui.onekey.execute.DurationPickerDialog;
import com.cydalin.ui.onekey.execute.SceneExecute;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The action screens of a lock, a door bell and a camera in the scene being edited, opened as
 * SceneExecuteView opens them (the "device_id" extra, the scene set as current).
 */
@RunWith(RobolectricTestRunner.class)
public class SceneDeviceActionScreensTest {

    /**
     * Runs before every test so that each screen finds a current scene to add its actions to.
     * actionsOf reads from that same scene.
     */
    @Before
    public void editAScene() {
        AppServices.getDeviceDataService().addScene(new ControlScene(-1, "scene"));
    }

    @After
    public void tearDown() {
        // Resetting the lock fixture, the current scene and the registered devices here keeps one
        // test's lock, actions and devices out of the next test.
        LockFixture.tearDown();
        AppServices.getDeviceDataService().clearCurrentScene();
        DeviceCenter.getInstance().clearDevices();
    }

    /**
     * Builds the page with its device id in the "device_id" extra and runs it through setup
     * (create, start, resume). It then idles the main looper, so work the page posts while
     * starting has run before the test taps anything.
     */
    private static <T extends Activity> T open(Class<T> page, String deviceId) {
        T activity = Robolectric.buildActivity(page, new Intent(RuntimeEnvironment.getApplication(), page)
                .putExtra("device_id", deviceId)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static List<Instruction> actionsOf(String deviceId) {
        // Returns the current scene's instructions for one device id, which is the list the action
        // screens fill when they finish.
        return AppServices.getDeviceDataService().getCurrentScene().getInstructionsBy(deviceId);
    }

    @Test
    public void theChosenLockVolumeBecomesTheScenesLockAction() {
        // Signs in with the fixture's lock, whose id LOCK_ID is the one passed to the page below.
        LockFixture.signedInWithLock(null);
        SceneDLockExecuteActivity activity = open(SceneDLockExecuteActivity.class, LockFixture.LOCK_ID);

        // Picking the middle volume and then finishing should leave exactly one lock instruction,
        // with action LOCK_LOS15_VOICE_2 and a payload whose "voice" field is 2.
        activity.findViewById(R.id.ll_dlock_execute_voice_mid).performClick();
        activity.findViewById(R.id.tv_titlebar_right).performClick();

        List<Instruction> actions = actionsOf(LockFixture.LOCK_ID);
        assertEquals(1, actions.size());
        assertEquals(SceneExecute.LockExecute.LOCK_LOS15_VOICE_2.action, actions.get(0).action);
        // The payload is checked as a substring of its JSON text. It is also passed as the
        // assertion message, so a failure prints it.
        assertTrue(actions.get(0).payload, actions.get(0).payload.contains("\"voice\":2"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aVerifiedUnlockKeepsItsPasswordWhenAVolumeIsChosenAfterItOrThePageIsOpenedAgain() {
        LockFixture.signedInWithLock(null);
        // Registers the door bell that the trigger built below names.
        DeviceCenter.getInstance().addDevice(new MdbIpcDevice("mdb-3", 2611));
        // The scene starts when the door bell sees one member, as the door bell's trigger page keeps it.
        IntelligentBean bell = new IntelligentBean("mdb-3");
        // The trigger holds one condition, face_user_id == 9, on the bell's "event" key. It is set
        // as the scene's whole trigger list before the lock page opens.
        bell.addCndBean("event", 0, 1, new ArrayList<>(Arrays.asList(new SceneSubjoinBeanForV5("face_user_id", "9", "=="))));
        AppServices.getDeviceDataService().getCurrentScene().setTrigger(new ArrayList<>(Arrays.asList(bell)));
        SceneDLockExecuteActivity activity = open(SceneDLockExecuteActivity.class, LockFixture.LOCK_ID);

        // Tapping unlock starts the password check as the next activity. The test answers it
        // directly through receiveResult, with user 2 and the password, instead of running that
        // screen.
        activity.findViewById(R.id.ll_dlock_execute_open).performClick();
        // The password check answers as it does once the lock took the password.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putExtra("doorlock_cur_user_id", 2).putExtra("pwd", "sealed-pwd"));
        // The volume is chosen after the unlock, so the checks below show that the unlock
        // instruction keeps its password rather than being replaced.
        activity.findViewById(R.id.ll_dlock_execute_voice_mid).performClick();
        activity.findViewById(R.id.tv_titlebar_right).performClick();

        List<Instruction> actions = actionsOf(LockFixture.LOCK_ID);
        // Two instructions are expected: the unlock first, with the returned password as its "uid"
        // and "state" 2, then the volume.
        assertEquals(2, actions.size());
        assertTrue(actions.get(0).payload, actions.get(0).payload.contains("\"uid\":\"sealed-pwd\""));
        assertTrue(actions.get(0).payload, actions.get(0).payload.contains("\"state\":2"));

        // The page opened again and finished as it is keeps the unlock as it was verified.
        String verified = actions.get(0).payload;
        // A second page on the same scene is opened and finished without any tap. The unlock
        // payload must then be unchanged, text for text.
        open(SceneDLockExecuteActivity.class, LockFixture.LOCK_ID).findViewById(R.id.tv_titlebar_right).performClick();
        assertEquals(verified, actionsOf(LockFixture.LOCK_ID).get(0).payload);
    }

    @Test
    public void aDoorBellPhotoBecomesTheScenesDoorBellAction() {
        // Registers the door bell so that the page opened with "mdb-1" finds it.
        DeviceCenter.getInstance().addDevice(new MdbIpcDevice("mdb-1", 2611));
        SceneMdbExecuteActivity activity = open(SceneMdbExecuteActivity.class, "mdb-1");

        // Tapping the photo option and finishing should give one instruction with the CAPT_IMG_V3
        // action.
        activity.findViewById(R.id.siv_mdb_execute_photo).performClick();
        activity.findViewById(R.id.tv_titlebar_right).performClick();

        List<Instruction> actions = actionsOf("mdb-1");
        assertEquals(1, actions.size());
        assertEquals(SceneExecute.IpcExecute.CAPT_IMG_V3.action, actions.get(0).action);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void theSavingTimePickerStaysOpenWhenThePhoneIsTurned() {
        DeviceCenter.getInstance().addDevice(new MdbIpcDevice("mdb-2", 2611));
        // The ActivityController is kept rather than only its activity, because recreate is called
        // on it below and screen.get() then returns the new instance.
        ActivityController<SceneMdbExecuteActivity> screen = Robolectric.buildActivity(SceneMdbExecuteActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SceneMdbExecuteActivity.class)
                        .putExtra("device_id", "mdb-2")).setup();
        // Tapping the mode row and then its time row opens the duration picker. The looper is
        // idled so the dialog's fragment commit goes through before recreation.
        screen.get().findViewById(R.id.siv_mdb_execute_mode).performClick();
        screen.get().findViewById(R.id.siv_mdb_execute_mode_time).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // recreate destroys the activity and builds a new one from its saved state, as turning the
        // phone does.
        screen.recreate();
        shadowOf(Looper.getMainLooper()).idle();

        // The new activity's fragment manager must still hold a DurationPickerDialog under the tag
        // "SceneMdbExecuteActivity", which shows the dialog was restored rather than lost.
        assertTrue(screen.get().getSupportFragmentManager()
                .findFragmentByTag("SceneMdbExecuteActivity") instanceof DurationPickerDialog);
    }

    @Test
    public void turningTheCameraOnBecomesTheScenesCameraAction() {
        // Registers a camera as an IPCPlayer under cam-1 for the camera action page.
        DeviceCenter.getInstance().addDevice(new IPCPlayer("cam-1", 2501));
        OnekeyAddIPCExecuteActivity activity = open(OnekeyAddIPCExecuteActivity.class, "cam-1");

        // Turning the camera on and finishing should give one instruction whose action is
        // IpcExecute.OPEN.
        activity.findViewById(R.id.ll_addipcexecute_open).performClick();
        activity.findViewById(R.id.tv_titlebar_right).performClick();

        List<Instruction> actions = actionsOf("cam-1");
        assertEquals(1, actions.size());
        assertEquals(SceneExecute.IpcExecute.OPEN.action, actions.get(0).action);
        assertTrue(activity.isFinishing());
    }
}
