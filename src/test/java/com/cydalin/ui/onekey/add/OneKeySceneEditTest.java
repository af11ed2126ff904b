package com.cydalin.ui.onekey.add;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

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
import com.cydalin.spotmau.scene.bean.IntelligentBean;
import com.cydalin.spotmau.scene.bean.SceneBeanForV5;
import com.cydalin.spotmau.user.CloudSession;
import com.cydalin.spotmau.util.UserSettings;
import com.cydalin.spotmau.zone.bean.ZoneGroup;
import com.cydalin.ui.onekey.time.SceneTimePointActivity;
import com.cydalin.ui.onekey.time.SceneTimeRuleActivityTest;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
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

    private int home;

    @After
    public void tearDown() {
        AppServices.getDeviceDataService().clearCurrentScene();
        AppServices.getDeviceDataService().resetScenes();
        AppServices.getFamilyDeviceService().clear();
        DeviceCenter.getInstance().clearDevices();
    }

    /**
     * The signed-up head of a new home (its zones loaded) opens the edit screen for a new one-key
     * scene, as AppNavigator.openOnekeyAdvancedEdit does; the scene turns the LED on.
     */
    private ActivityController<OnekeyEditActivity> newSceneOnTheEditScreen(String account) throws Exception {
        CloudSession.signUp(cloud, account, "pw");
        home = CloudSession.createHome("Home");
        FamilyStorage.setFamilyId(home);
        FamilyStorage.setRole("family_head");
        AppServices.getFamilyManager().clear();
        // The home's zones, as the app loads them for the chosen home.
        Reply<List<ZoneGroup>> zones = new Reply<>();
        AppServices.getFamilyDeviceService().loadZones(UserSettings.getUserToken(), zones);
        assertEquals(200, zones.await().code);

        DeviceCenter.getInstance().addDevice(new LedLightDevice("led-1", 0));

        ActivityController<OnekeyEditActivity> edit = Robolectric.buildActivity(OnekeyEditActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), OnekeyEditActivity.class)
                        .putExtra("scene_is_advanced", false)).setup();
        Instruction on = new Instruction();
        on.dev_id = "led-1";
        on.action = "/ctrl/light_on";
        on.payload = "{}";
        AppServices.getDeviceDataService().getCurrentScene().updateInstructions("led-1", Collections.singletonList(on));
        return edit;
    }

    /** Taps the title bar's save and waits until the screen closes. */
    private static void save(OnekeyEditActivity activity) throws Exception {
        activity.findViewById(R.id.tv_titlebar_right).performClick();
        assertTrue(CloudSession.idleUntil(activity::isFinishing));
    }

    private List<SceneBeanForV5> rulesOfTheHome() throws Exception {
        return ServiceFactory.createTokenService(SceneApi.class,
                new RequestConfig.Builder().https(true).build()).getRules(home).execute().body();
    }

    /** The time menu that the plus of the edit screen's time section opens. */
    private static ListView timeMenu(OnekeyEditActivity activity) {
        activity.findViewById(R.id.image_add_time).performClick();
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
                .getContentView().findViewById(R.id.lv_bottom_popup);
    }

    @Test
    public void savingANewSceneCreatesItInTheHome() throws Exception {
        OnekeyEditActivity activity = newSceneOnTheEditScreen("13800000131").get();
        ControlScene scene = AppServices.getDeviceDataService().getCurrentScene();

        save(activity);

        List<SceneBeanForV5> rules = rulesOfTheHome();
        assertEquals(1, rules.size());
        assertEquals(scene.name, rules.get(0).name);
        assertEquals(rules.get(0).id, String.valueOf(AppServices.getDeviceDataService().getSceneList().get(0).sceneId));
        assertEquals(AppServices.getFamilyDeviceService().getRootZones().get(0).groupId, AppServices.getDeviceDataService().getSceneList().get(0).zone_id);
    }

    @Test
    public void aTimePointPickedFromTheTimeMenuIsSavedWithTheScene() throws Exception {
        ActivityController<OnekeyEditActivity> edit = newSceneOnTheEditScreen("13800000147");
        ListView menu = timeMenu(edit.get());

        // With no trigger a scene takes time points only: both entries show, "Time range" marked.
        assertEquals(Arrays.asList("Time range", "Time point"),
                Arrays.asList(menu.getAdapter().getItem(0), menu.getAdapter().getItem(1)));
        assertFalse(menu.getAdapter().getView(0, null, menu).isEnabled());
        assertTrue(menu.getAdapter().getView(1, null, menu).isEnabled());
        menu.performItemClick(null, 1, 1);
        edit.pause().stop();
        ActivityController<SceneTimePointActivity> point = Robolectric.buildActivity(SceneTimePointActivity.class,
                shadowOf(edit.get()).getNextStartedActivityForResult().intent).setup();
        point.get().findViewById(R.id.layout_time).performClick();
        SceneTimeRuleActivityTest.pickNextHour(point.get(), "time");
        point.get().findViewById(R.id.tv_titlebar_right).performClick();
        assertTrue(point.get().isFinishing());
        point.pause().stop().destroy();
        edit.restart().resume();
        save(edit.get());
        edit.pause().stop().destroy();

        List<SceneBeanForV5> rules = rulesOfTheHome();
        assertEquals(1, rules.size());
        assertEquals(1, rules.get(0).on.size());
        assertEquals("time", rules.get(0).on.get(0).type);
        assertEquals("01:00:00", rules.get(0).on.get(0).of_day);
    }

    @Test
    public void withATriggerTheTimeMenuMarksTimePointAsNotAvailable() throws Exception {
        ActivityController<OnekeyEditActivity> edit = newSceneOnTheEditScreen("13800000148");
        AppServices.getDeviceDataService().getCurrentScene().setTrigger(
                new ArrayList<>(Collections.singletonList(new IntelligentBean("led-1"))));
        ListView menu = timeMenu(edit.get());

        assertTrue(menu.getAdapter().getView(0, null, menu).isEnabled());
        assertFalse(menu.getAdapter().getView(1, null, menu).isEnabled());
        menu.performItemClick(null, 1, 1);
        assertEquals(edit.get().getString(R.string.scene_time_range_only), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(edit.get()).getNextStartedActivity());
        edit.pause().stop().destroy();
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
