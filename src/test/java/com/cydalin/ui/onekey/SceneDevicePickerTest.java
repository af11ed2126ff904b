/*
 * Checks the scene editor's two device pickers. Before each test a signed-up head creates a home,
 * loads its zones from the cloud rule, registers one LED light in DeviceCenter and in the family
 * device service, and adds a new scene. Each test opens a picker and taps the light's row through
 * tapRow. It then expects the next screen's intent to carry the light's id, and the picker to
 * finish. tearDown resets each service the setup filled.
 */
package com.cydalin.ui.onekey;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import app.component.AppServices;
import cloudstub.CloudStubRule;
import cloudstub.CloudStubRule.Reply;

import com.cydalin.spotmau.R;
import com.cydalin.spotmau.coredev.devmgr.DeviceCenter;
import com.cydalin.spotmau.dev.light.LedLightDevice;
import com.cydalin.spotmau.family.storage.FamilyStorage;
import com.cydalin.spotmau.scene.bean.ControlScene;
import com.cydalin.spotmau.user.CloudSession;
import com.cydalin.spotmau.user.bean.User;
import com.cydalin.spotmau.user.db.UserDbManager;
import com.cydalin.spotmau.util.UserSettings;
import com.cydalin.spotmau.zone.bean.ZoneGroup;
import com.cydalin.ui.onekey.execute.OneKeyAddOperationActivity;
import com.cydalin.ui.onekey.execute.OnekeyAddExecuteActivity;
import com.cydalin.ui.onekey.trigger.OnekeyAddTriggerActivity;
import com.cydalin.ui.onekey.trigger.device.OneKeyTriggerActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;

import java.util.List;

/**
 * The device lists of the scene edit screen: picking a light for an action or as a trigger opens
 * that device's screen. The light sits in the home's fixed zone loaded from the cloud stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF) // the JDK's TLS on both ends: the stand-in runs in this JVM
public class SceneDevicePickerTest {

    @Rule
    public CloudStubRule cloud = new CloudStubRule();

    /**
     * The scene added in setup; the trigger test reads its mode to find the light's row.
     */
    private ControlScene scene;

    @Before
    public void homeWithALight() throws Exception {
        User head = CloudSession.signUp(cloud, "13800000139", "pw");
        int home = CloudSession.createHome("Home");
        UserDbManager.saveUser(head);
        FamilyStorage.setFamilyId(home);
        FamilyStorage.setRole("family_head");
        // Cleared after the new home id and role are stored, and before the zones are loaded for
        // that home.
        AppServices.getFamilyManager().clear();
        Reply<List<ZoneGroup>> zones = new Reply<>();
        AppServices.getFamilyDeviceService().loadZones(UserSettings.getUserToken(), zones);
        // The zones must have loaded before the light is added; a code other than 200 stops the
        // test here rather than later in a picker.
        assertEquals(200, zones.await().code);
        LedLightDevice light = new LedLightDevice("led-1", 0);
        DeviceCenter.getInstance().addDevice(light);
        AppServices.getFamilyDeviceService().addDevice(light);
        scene = new ControlScene(-1, "scene");
        // The scene goes into the device data service, whose current scene tearDown clears again.
        AppServices.getDeviceDataService().addScene(scene);
    }

    @After
    public void tearDown() {
        // Each service the setup filled is reset, then the stored users are cleared, so the next
        // test starts without this home's devices or scene.
        AppServices.getDeviceDataService().clearCurrentScene();
        AppServices.getFamilyDeviceService().clear();
        DeviceCenter.getInstance().clearDevices();
        UserDbManager.clearAll();
    }

    /**
     * Creates and binds a fresh holder for the position instead of laying out the RecyclerView, so
     * the click goes through whatever listener the adapter binds for that row.
     */
    private static void tapRow(Activity activity, int listId, int position) {
        RecyclerView list = activity.findViewById(listId);
        RecyclerView.ViewHolder row = list.getAdapter().createViewHolder(list, list.getAdapter().getItemViewType(position));
        list.getAdapter().bindViewHolder(row, position);
        row.itemView.performClick();
    }

    @Test
    public void pickingALightForAnActionOpensItsOperations() {
        // As SceneExecuteView opens it.
        OnekeyAddExecuteActivity activity = Robolectric.buildActivity(OnekeyAddExecuteActivity.class).setup().get();
        tapRow(activity, R.id.rv_addexecute_list, 0);

        // The intent the picker started is checked here without launching the next screen.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(OneKeyAddOperationActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("led-1", next.getStringExtra("device_id"));
        // The picker closes itself once it has handed the device on.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void pickingALightAsTriggerOpensItsTriggerScreenForANewRootTrigger() {
        // As SceneTriggerView opens it to add a root trigger.
        OnekeyAddTriggerActivity activity = Robolectric.buildActivity(OnekeyAddTriggerActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), OnekeyAddTriggerActivity.class)
                        .putExtra("trigger_add_type", 1)
                        .putExtra("trigger_root", -1)
                        .putExtra("scene_mode", true)).setup().get();
        // A one-key scene lists "no trigger" first.
        tapRow(activity, R.id.rv_addtrigger_list, scene.getMode() == 1 ? 1 : 0);

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(OneKeyTriggerActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("led-1", next.getStringExtra("device_id"));
        assertEquals(1, next.getIntExtra("trigger_add_type", 0));
        // The type and root passed in come back unchanged on the trigger screen's intent; the 0
        // defaults would show only if an extra were missing.
        assertEquals(-1, next.getIntExtra("trigger_root", 0));
        assertTrue(activity.isFinishing());
    }
}
