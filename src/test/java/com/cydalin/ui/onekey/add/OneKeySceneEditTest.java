package com.cydalin.ui.onekey.add;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import app.component.AppServices;
import app.net.http.ServiceFactory;
import app.net.http.model.RequestConfig;
import cloudstub.CloudStubRule;
import cloudstub.CloudStubRule.Reply;

import com.cydalin.spotmau.R;
import com.cydalin.spotmau.coredev.devmgr.DeviceCenter;
import com.cydalin.spotmau.dev.light.LedLightDevice;
import com.cydalin.spotmau.family.storage.FamilyStorage;
import com.cydalin.spotmau.scene.api.SceneApi;
import com.cydalin.spotmau.scene.bean.ControlScene;
import com.cydalin.spotmau.scene.bean.Instruction;
import com.cydalin.spotmau.scene.bean.SceneBeanForV5;
import com.cydalin.spotmau.user.CloudSession;
import com.cydalin.spotmau.util.UserSettings;
import com.cydalin.spotmau.zone.bean.ZoneGroup;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;

import java.util.Collections;
import java.util.List;

/**
 * The one-key scene edit screens: the edit screen creates the scene in the home, the icon and
 * name screens change the scene being edited.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF) // the JDK's TLS on both ends: the stand-in runs in this JVM
public class OneKeySceneEditTest {

    @Rule
    public CloudStubRule cloud = new CloudStubRule();

    @After
    public void tearDown() {
        AppServices.getDeviceDataService().clearCurrentScene();
        AppServices.getDeviceDataService().resetScenes();
        AppServices.getFamilyDeviceService().clear();
        DeviceCenter.getInstance().clearDevices();
    }

    @Test
    public void savingANewSceneCreatesItInTheHome() throws Exception {
        CloudSession.signUp(cloud, "13800000131", "pw");
        int home = CloudSession.createHome("Home");
        FamilyStorage.setFamilyId(home);
        FamilyStorage.setRole("family_head");
        AppServices.getFamilyManager().clear();
        // The home's zones, as the app loads them for the chosen home.
        Reply<List<ZoneGroup>> zones = new Reply<>();
        AppServices.getFamilyDeviceService().loadZones(UserSettings.getUserToken(), zones);
        assertEquals(200, zones.await().code);

        DeviceCenter.getInstance().addDevice(new LedLightDevice("led-1", 0));

        // As AppNavigator.openOnekeyAdvancedEdit opens it for a new one-key scene.
        OnekeyEditActivity activity = Robolectric.buildActivity(OnekeyEditActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), OnekeyEditActivity.class)
                        .putExtra("scene_is_advanced", false)).setup().get();
        ControlScene scene = AppServices.getDeviceDataService().getCurrentScene();
        Instruction on = new Instruction();
        on.dev_id = "led-1";
        on.action = "/ctrl/light_on";
        on.payload = "{}";
        scene.updateInstructions("led-1", Collections.singletonList(on));

        activity.findViewById(R.id.tv_titlebar_right).performClick();
        long end = System.currentTimeMillis() + 15000;
        while (!activity.isFinishing() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }

        assertTrue(activity.isFinishing());
        List<SceneBeanForV5> rules = ServiceFactory.createTokenService(SceneApi.class,
                new RequestConfig.Builder().https(true).build()).getRules(home).execute().body();
        assertEquals(1, rules.size());
        assertEquals(scene.name, rules.get(0).name);
        assertEquals(rules.get(0).id, String.valueOf(AppServices.getDeviceDataService().getSceneList().get(0).sceneId));
        assertEquals(AppServices.getFamilyDeviceService().getRootZones().get(0).groupId, AppServices.getDeviceDataService().getSceneList().get(0).zone_id);
    }

    @Test
    public void finishOnTheIconScreenGivesTheEditingSceneTheChosenIcon() {
        // SceneInfoView opens it while OnekeyEditActivity holds the editing scene.
        AppServices.getDeviceDataService().addScene(new ControlScene(-1, "scene", SceneIcon.DEFAULT.getSceneIcon()));
        OneKeyIconSelectActivity activity = Robolectric.buildActivity(OneKeyIconSelectActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        RecyclerView icons = activity.findViewById(R.id.gv_onekeyiconsel);
        RecyclerView.ViewHolder sleep = icons.getAdapter().createViewHolder(icons, 0);
        icons.getAdapter().bindViewHolder(sleep, SceneIcon.SLEEP.ordinal());
        sleep.itemView.performClick();
        activity.findViewById(R.id.tv_titlebar_right).performClick();

        assertEquals(SceneIcon.SLEEP.getSceneIcon(), AppServices.getDeviceDataService().getCurrentScene().icon);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void saveOnTheNameScreenRenamesTheEditingScene() {
        AppServices.getDeviceDataService().addScene(new ControlScene(-1, "scene", SceneIcon.DEFAULT.getSceneIcon()));
        // As AppNavigator.openOneKeySceneInfo opens it for the name (scene_type 1).
        OneKeyInfoActivity activity = Robolectric.buildActivity(OneKeyInfoActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), OneKeyInfoActivity.class)
                        .putExtra("scene_type", 1)).setup().get();

        ((EditText) activity.findViewById(R.id.et_custom_input)).setText("Good night");
        activity.findViewById(R.id.tv_titlebar_right).performClick();

        assertEquals("Good night", AppServices.getDeviceDataService().getCurrentScene().name);
        assertTrue(activity.isFinishing());
    }
}
