/*
 * Runs end-to-end checks of the scene edit screens against the cloud and device rules. Helpers set
 * up a signed-up home head and walk the screens as a user would. started() opens the intent the
 * app launched last, back() closes that screen and resumes the edit screen, and save() taps the
 * title bar and waits for the screen to finish. rulesOfTheHome() reads the saved rules straight
 * from the cloud API. The fields home, main and the remembered time zone are shared between the
 * helpers and tearDown, which also empties the app-wide scene, family device and device
 * registries.
 */
package com.cydalin.ui.onekey.add;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.component.AppServices;
import app.net.http.ServiceFactory;
import app.net.http.model.RequestConfig;
import cloudstub.CloudStubRule;
import cloudstub.CloudStubRule.Reply;
import devicestub.DeviceStubRule;

import com.cydalin.common.RadioFragmentSwitcher;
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
import com.cydalin.spotmau.user.db.UserDbManager;
import com.cydalin.spotmau.util.UserSettings;
import com.cydalin.spotmau.zone.bean.ZoneGroup;
import com.cydalin.ui.AppNavigator;
import com.cydalin.ui.entrance.activity.MainActivity;
import com.cydalin.ui.onekey.execute.OneKeyAddOperationActivity;
import com.cydalin.ui.onekey.execute.OnekeyAddExecuteActivity;
import com.cydalin.ui.onekey.execute.device.SceneMdbExecuteActivity;
import com.cydalin.ui.onekey.time.SceneTimePointActivity;
import com.cydalin.ui.onekey.time.SceneTimeRuleActivity;
import com.cydalin.ui.onekey.time.SceneTimeRuleActivityTest;
import com.cydalin.ui.onekey.trigger.OnekeyAddTriggerActivity;
import com.cydalin.ui.onekey.trigger.device.OneKeyTriggerActivity;
import com.cydalin.ui.smartctrl.SmartCtrlTabFragment;
import com.cydalin.ui.view.SettingItemView;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.TimeZone;

/**
 * The one-key scene edit screens: the edit screen creates the scene in the home, the icon and
 * name screens change the scene being edited.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF) // the JDK's TLS on both ends: the stand-in runs in this JVM
public class OneKeySceneEditTest {

    /**
     * Not annotated itself: it is passed to DeviceStubRule, which is the rule JUnit runs for each
     * test.
     */
    public final CloudStubRule cloud = new CloudStubRule();
    @Rule
    public final DeviceStubRule devices = new DeviceStubRule(cloud);

    /**
     * The default zone at construction, restored in tearDown because the UTC tests change it for
     * the whole JVM.
     */
    private final TimeZone zone = TimeZone.getDefault();
    /**
     * The home id that rulesOfTheHome queries; set by newSceneOnTheEditScreen or addingAnAction.
     */
    private int home;
    /**
     * Set only by addingAnAction; it stays null in tests that open screens directly, which lets
     * tearDown skip the sign-out.
     */
    private ActivityController<MainActivity> main;

    @After
    public void tearDown() {
        // Only tests that went through MainActivity have a session to sign out of here.
        if (main != null) {
            CloudSession.signOut(List.of(main));
            UserDbManager.clearAll();
        }
        TimeZone.setDefault(zone);
        // The scene, family device and device registries are reached through static accessors and
        // outlive a single test, so each is emptied whatever the test did.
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
        // Signs up and creates the home, then records it as the current family with the head role
        // before any screen opens.
        CloudSession.signUp(cloud, account, "pw");
        home = CloudSession.createHome("Home");
        FamilyStorage.setFamilyId(home);
        FamilyStorage.setRole("family_head");
        // Cleared after the new home id and role are stored, and before the zones for that home
        // are loaded.
        AppServices.getFamilyManager().clear();
        // The home's zones, as the app loads them for the chosen home.
        Reply<List<ZoneGroup>> zones = new Reply<>();
        AppServices.getFamilyDeviceService().loadZones(UserSettings.getUserToken(), zones);
        // A failed zone load stops here; the save later places the scene in the home's first root
        // zone, as savingANewSceneCreatesItInTheHome checks.
        assertEquals(200, zones.await().code);

        // Here the light goes into DeviceCenter only, not into the family device service.
        DeviceCenter.getInstance().addDevice(new LedLightDevice("led-1", 0));

        // setup() runs the full create, start and resume cycle; afterwards the device data
        // service's current scene is the one the instruction below is added to, bypassing the
        // screen's own controls.
        ActivityController<OnekeyEditActivity> edit = Robolectric.buildActivity(OnekeyEditActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), OnekeyEditActivity.class)
                        .putExtra("scene_is_advanced", false)).setup();
        Instruction on = new Instruction();
        on.dev_id = "led-1";
        on.action = "/ctrl/light_on";
        on.payload = "{}";
        // One instruction, turning led-1 on with an empty JSON payload, is set as the light's
        // instruction list in the scene.
        AppServices.getDeviceDataService().getCurrentScene().updateInstructions("led-1", Collections.singletonList(on));
        return edit;
    }

    /** Taps the title bar's save and waits until the screen closes. */
    private static void save(OnekeyEditActivity activity) throws Exception {
        activity.findViewById(R.id.tv_titlebar_right).performClick();
        // idleUntil keeps idling the main looper while the save's cloud request completes; false
        // means the screen never finished.
        assertTrue(CloudSession.idleUntil(activity::isFinishing));
    }

    private List<SceneBeanForV5> rulesOfTheHome() throws Exception {
        // A token-bearing HTTPS client runs getRules synchronously, so the result is what the
        // cloud stored, not the app's own lists.
        return ServiceFactory.createTokenService(SceneApi.class,
                new RequestConfig.Builder().https(true).build()).getRules(home).execute().body();
    }

    /** The time menu that the plus of the edit screen's time section opens. */
    private static ListView timeMenu(OnekeyEditActivity activity) {
        activity.findViewById(R.id.image_add_time).performClick();
        // The plus opens a popup window; its list is taken from the latest popup the shadow
        // application recorded, which is the one this tap showed.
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
        // The local scene list holds the id the cloud assigned, and the scene sits in the home's
        // first root zone.
        assertEquals(rules.get(0).id, String.valueOf(AppServices.getDeviceDataService().getSceneList().get(0).sceneId));
        assertEquals(AppServices.getFamilyDeviceService().getRootZones().get(0).groupId, AppServices.getDeviceDataService().getSceneList().get(0).zone_id);
    }

    /** The screen that the app started last, opened as Android opens it. */
    private static <T extends Activity> ActivityController<T> started(Class<T> screen) {
        // Takes the intent the app queued last and builds that screen with it, so extras reach the
        // screen as they would on a phone; a different class fails the test.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup();
    }

    /** The edit screen shown again once the screen it opened has closed. */
    private static void back(ActivityController<?> screen, ActivityController<OnekeyEditActivity> edit) {
        // The covering screen must have finished itself. It is then destroyed, the edit screen is
        // restarted and resumed, and the looper is drained so work posted on resume has run.
        assertTrue(screen.get().isFinishing());
        screen.pause().stop().destroy();
        edit.restart().resume();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the child entry of the first group (expanded) of an ExpandableListView. */
    private static void tapChild(Activity activity, int listId, int child) {
        shadowOf(Looper.getMainLooper()).idle();
        ExpandableListView list = activity.findViewById(listId);
        // Converts group 0, child n to the list's flat position, which exists only while group 0
        // is expanded, then clicks a freshly built view at that position.
        int at = list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(0, child));
        list.performItemClick(list.getAdapter().getView(at, null, list), at, at);
    }

    /**
     * From the program's start: the head of a home with the device (of the device stand-in) signs
     * in and adds the kind of scene at the entry of the smart-control tab's add menu; on its edit
     * screen taps Add under the actions, which covers it with the device list. Answers the edit
     * screen.
     */
    private ActivityController<OnekeyEditActivity> addingAnAction(String account, String device, int entry,
            String kind) throws Exception {
        // atHomeWith signs the account in with the device in its home and answers the running
        // MainActivity, kept in main for tearDown.
        main = CloudSession.atHomeWith(cloud, account, device);
        home = FamilyStorage.getFamilyId();
        ((RadioGroup) main.get().findViewById(R.id.bottom_tab_layout)).getChildAt(2).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        SmartCtrlTabFragment tab = (SmartCtrlTabFragment) main.get().getSupportFragmentManager()
                .findFragmentByTag(RadioFragmentSwitcher.tabTag(2));
        tab.getView().findViewById(R.id.iv_titlebar_right).performClick();
        ListView menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
                .getContentView().findViewById(R.id.view_pop_menu_list);
        // The menu entry at the given index must carry the expected label before it is clicked, so
        // a reordered menu fails here.
        assertEquals(kind, menu.getAdapter().getItem(entry));
        menu.performItemClick(null, entry, entry);
        ActivityController<OnekeyEditActivity> edit = started(OnekeyEditActivity.class);
        edit.get().findViewById(R.id.iv_execute_add).performClick();
        // The edit screen is paused and stopped as Android does when the device list covers it;
        // back() later restarts it.
        edit.pause().stop();
        return edit;
    }

    /**
     * From the program's start with the phone at UTC: the head of a home with a light (of the
     * device stand-in) signs in, adds an automation from the smart-control tab's add menu and on
     * its edit screen picks the light turned on as its action. Answers the edit screen.
     */
    private ActivityController<OnekeyEditActivity> newAutomationAtUtc(String account) throws Exception {
        // The phone's zone becomes UTC before the app starts, so picked times and the times sent
        // to the cloud can be compared as written.
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        // A light device in the cloud's data, whose id addingAnAction passes on so the home holds
        // it.
        cloud.seed("{\"devices\":[{\"id\":\"led-8\",\"product_id\":7,\"category_id\":560,"
                + "\"state\":{\"status\":0,\"mode\":1,\"signal\":3}}]}");
        // Entry 1 of the add menu is the automation.
        ActivityController<OnekeyEditActivity> edit = addingAnAction(account, "led-8", 1, "Automation");
        ActivityController<OnekeyAddExecuteActivity> devicesList = started(OnekeyAddExecuteActivity.class);
        RecyclerView rows = devicesList.get().findViewById(R.id.rv_addexecute_list);
        // The seeded light is row 0 of the action list.
        tapRow(rows, 0);
        devicesList.pause().stop().destroy();
        ActivityController<OneKeyAddOperationActivity> operations = started(OneKeyAddOperationActivity.class);
        // Picks child 0 of the first operation group, then confirms from the title bar.
        tapChild(operations.get(), R.id.elv_onekey_addoperationlist, 0);
        operations.get().findViewById(R.id.tv_titlebar_right).performClick();
        back(operations, edit);
        return edit;
    }

    /** Taps a list's row at the position, as the list shows it. */
    private static void tapRow(RecyclerView rows, int position) {
        // A fresh holder is created and bound for the position, so the row's click listener runs
        // without a layout pass.
        RecyclerView.ViewHolder row = rows.getAdapter().createViewHolder(rows, rows.getAdapter().getItemViewType(position));
        rows.getAdapter().bindViewHolder(row, position);
        row.itemView.performClick();
    }

    /** The texts of the edit screen's time rows. */
    private static List<String> timeRows(OnekeyEditActivity activity) {
        // Each row view is built fresh from the adapter, so the texts are what the adapter binds,
        // whether or not the list is laid out.
        ListView list = activity.findViewById(R.id.time_list_view);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            rows.add(((TextView) row.findViewById(R.id.text_time)).getText().toString());
        }
        return rows;
    }

    @Test
    public void timePointsSetOnAPhoneAtUtcReachTheCloudAsSetAndShowAsSet() throws Exception {
        ActivityController<OnekeyEditActivity> edit = newAutomationAtUtc("13800000471");
        // 07:15 and 21:40, each picked from midnight on a time point screen of the time menu.
        for (int[] time : new int[][]{{7, 15}, {21, 40}}) {
            // The menu is reopened on each pass, from the edit screen that back() resumed.
            ListView menu = timeMenu(edit.get());
            // With no trigger a scene takes time points only: both entries show, "Time range" marked.
            assertEquals(Arrays.asList("Time range", "Time point"),
                    Arrays.asList(menu.getAdapter().getItem(0), menu.getAdapter().getItem(1)));
            // With no trigger, entry 0 (time range) shows but is disabled and entry 1 (time point)
            // is enabled; withATriggerTheTimeMenuMarksTimePointAsNotAvailable checks the reverse
            // case.
            assertFalse(menu.getAdapter().getView(0, null, menu).isEnabled());
            assertTrue(menu.getAdapter().getView(1, null, menu).isEnabled());
            menu.performItemClick(null, 1, 1);
            // Choosing the time point starts a new screen, so the edit screen is paused and
            // stopped as that screen covers it.
            edit.pause().stop();
            ActivityController<SceneTimePointActivity> point = started(SceneTimePointActivity.class);
            point.get().findViewById(R.id.layout_time).performClick();
            // pickTime, from SceneTimeRuleActivityTest, sets the wheels that tapping the time row
            // shows.
            SceneTimeRuleActivityTest.pickTime(point.get(), "time", time[0], time[1]);
            point.get().findViewById(R.id.tv_titlebar_right).performClick();
            back(point, edit);
        }
        // The rows show the times as picked, in the order they were added, each with the same day
        // prefix.
        assertEquals(Arrays.asList("每天 07:15", "每天 21:40"), timeRows(edit.get()));
        save(edit.get());
        edit.pause().stop().destroy();

        List<SceneBeanForV5> rules = rulesOfTheHome();
        assertEquals(1, rules.size());
        assertEquals(2, rules.get(0).on.size());
        // The 07:15 picked first is stored as 07:15:00 and keeps its place in the list.
        assertEquals("07:15:00", rules.get(0).on.get(0).of_day);
        assertEquals("21:40:00", rules.get(0).on.get(1).of_day);
    }

    /** Adds the light turned on as the edit screen's trigger, picked from the trigger list. */
    private static void addLightTrigger(ActivityController<OnekeyEditActivity> edit) {
        edit.get().findViewById(R.id.text_add_root).performClick();
        edit.pause().stop();
        ActivityController<OnekeyAddTriggerActivity> triggers = started(OnekeyAddTriggerActivity.class);
        // The light is the list's last row, after "no trigger".
        RecyclerView rows = triggers.get().findViewById(R.id.rv_addtrigger_list);
        // The light row is the last one, after "no trigger", so its position is the item count
        // minus one.
        int last = rows.getAdapter().getItemCount() - 1;
        tapRow(rows, last);
        triggers.pause().stop().destroy();
        ActivityController<OneKeyTriggerActivity> status = started(OneKeyTriggerActivity.class);
        // Picks child 0 of the first status group, then the title bar confirms the trigger.
        tapChild(status.get(), R.id.elv_onekey_addtriggerlist, 0);
        status.get().findViewById(R.id.tv_titlebar_right).performClick();
        back(status, edit);
    }

    @Test
    public void aTimeRangeSetOnAPhoneAtUtcReachesTheCloudAsSetAndShowsAsSet() throws Exception {
        ActivityController<OnekeyEditActivity> edit = newAutomationAtUtc("13800000472");
        // A range needs a trigger.
        addLightTrigger(edit);

        // 19:30 picked from the start 00:00, 23:00 from the end 23:59.
        timeMenu(edit.get()).performItemClick(null, 0, 0);
        // The range screen covers the edit screen, which is paused and stopped until back()
        // resumes it.
        edit.pause().stop();
        ActivityController<SceneTimeRuleActivity> range = started(SceneTimeRuleActivity.class);
        range.get().findViewById(R.id.layout_time_start).performClick();
        SceneTimeRuleActivityTest.pickTime(range.get(), "time", 19, 30);
        range.get().findViewById(R.id.layout_time_end).performClick();
        // The end wheel starts at 23:59; these arguments end on 23:00, the end shown in the row
        // below.
        SceneTimeRuleActivityTest.pickTime(range.get(), "time", 0, 1);
        range.get().findViewById(R.id.tv_titlebar_right).performClick();
        back(range, edit);
        // A range shows as a single row holding both ends.
        assertEquals(Collections.singletonList("每天 19:30-23:00"), timeRows(edit.get()));
        save(edit.get());
        edit.pause().stop().destroy();

        List<SceneBeanForV5> rules = rulesOfTheHome();
        assertEquals(1, rules.size());
        // The first time condition group holds the two bounds joined by a conjunction.
        List<SceneBeanForV5.TimeCondition> times = rules.get(0).time_condition.get(0);
        // Rebuilt as opt, right, conjunction, opt, right: >, 19:30:00, AND, <, 23:00:00 give the
        // expected string, so the start is a strict lower bound and the end a strict upper one.
        assertEquals(">19:30:00 AND <23:00:00", times.get(0).opt + times.get(0).right + " "
                + times.get(0).conjunction + " " + times.get(1).opt + times.get(1).right);
    }

    @Test
    public void anAutomationSavedOpensInTheEditorFromItsRowAndARenameThereReachesTheCloud() throws Exception {
        ActivityController<OnekeyEditActivity> edit = newAutomationAtUtc("13800000473");
        addLightTrigger(edit);
        save(edit.get());
        edit.pause().stop().destroy();
        // A scene with a trigger is saved as an advanced rule, read back as the string "true".
        assertEquals("true", rulesOfTheHome().get(0).is_advanced);

        // The smart-control tab still held in main lists the saved scene as row 0; the settings
        // view inside that row reopens the editor for it.
        SmartCtrlTabFragment tab = (SmartCtrlTabFragment) main.get().getSupportFragmentManager()
                .findFragmentByTag(RadioFragmentSwitcher.tabTag(2));
        RecyclerView rows = tab.getView().findViewById(R.id.lv_smartctrltab);
        RecyclerView.ViewHolder row = rows.getAdapter().createViewHolder(rows, rows.getAdapter().getItemViewType(0));
        rows.getAdapter().bindViewHolder(row, 0);
        row.itemView.findViewById(R.id.tv_scene_setting).performClick();
        edit = started(OnekeyEditActivity.class);
        // The name row opens OneKeyInfoActivity; the new text is confirmed there, and the edit
        // screen is saved again so it reaches the cloud.
        edit.get().findViewById(R.id.llName).performClick();
        edit.pause().stop();
        ActivityController<OneKeyInfoActivity> name = started(OneKeyInfoActivity.class);
        ((EditText) name.get().findViewById(R.id.et_custom_input)).setText("Evening light");
        name.get().findViewById(R.id.tv_titlebar_right).performClick();
        back(name, edit);
        save(edit.get());
        edit.pause().stop().destroy();

        // The rename reached the cloud with the second save.
        assertEquals("Evening light", rulesOfTheHome().get(0).name);
    }

    /**
     * Runs with native graphics so text is measured as on a device. With a long device name, the
     * test checks that the triggers begin right under the action row, both collapsed and expanded.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // the row's texts measured as a phone measures them
    public void aSceneWithOneActionShowsStartsWhenRightUnderItsRowAndItsExpandedRow() throws Exception {
        // A door-bell product and a device with a long name, so the name's layout in the action
        // row is exercised.
        cloud.seed("{\"products\":[{\"id\":2611,\"category_id\":570,\"name\":\"Door bell\"}],"
                + "\"devices\":[{\"id\":\"mdb-5\",\"product_id\":2611,\"name\":\"Bell at the back door of the garden shed\"}]}");
        // Entry 0 of the add menu is the one-key scene.
        ActivityController<OnekeyEditActivity> edit = addingAnAction("13800000532", "mdb-5", 0, "One-key scene");
        ActivityController<OnekeyAddExecuteActivity> devicesList = started(OnekeyAddExecuteActivity.class);
        tapRow(devicesList.get().findViewById(R.id.rv_addexecute_list), 0);
        devicesList.pause().stop().destroy();
        ActivityController<SceneMdbExecuteActivity> bell = started(SceneMdbExecuteActivity.class);
        // Chooses the photo option on the bell's action screen before confirming it.
        bell.get().findViewById(R.id.siv_mdb_execute_photo).performClick();
        bell.get().findViewById(R.id.tv_titlebar_right).performClick();
        back(bell, edit);

        // The bell's row (its expand mark shown, its long name on one line), then at once the
        // triggers' "Starts when"; expanded, its action's row ends there too.
        ExpandableListView actions = edit.get().findViewById(R.id.elExecute);
        // In the collapsed list child 0 is the bell's group row, and its expand mark must show.
        assertEquals(View.VISIBLE, actions.getChildAt(0).findViewById(R.id.ivExpand).getVisibility());
        assertStartsWhenRightUnder(edit.get(), actions.getChildAt(0));
        actions.getChildAt(0).findViewById(R.id.llItem).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // After expanding, child 1 is the expanded row, which must also end where the triggers
        // begin.
        assertStartsWhenRightUnder(edit.get(), actions.getChildAt(1));
        edit.pause().stop().destroy();
    }

    /** The edit screen's "Starts when" begins right under the action row, past the list's divider. */
    private static void assertStartsWhenRightUnder(OnekeyEditActivity activity, View row) {
        // getLocationInWindow fills x, then y, and only y at index 1 is used. Example: a row at y
        // 300 with height 120 and a 2 px divider puts the triggers at y 422.
        int[] rowAt = new int[2];
        int[] triggersAt = new int[2];
        row.getLocationInWindow(rowAt);
        activity.findViewById(R.id.layout_trigger_view).getLocationInWindow(triggersAt);
        int divider = ((ExpandableListView) activity.findViewById(R.id.elExecute)).getDividerHeight();
        assertEquals(rowAt[1] + row.getHeight() + divider, triggersAt[1]);
    }

    @Test
    public void aSceneWhoseDeviceIsGoneCanStillBeTurnedOff() throws Exception {
        save(newSceneOnTheEditScreen("13800000149").get());
        // The scene's cloud id, used below to reopen it through AppNavigator's edit intent with -1
        // as its other value.
        int saved = AppServices.getDeviceDataService().getSceneList().get(0).sceneId;
        // A freshly saved scene is active in the cloud; the test turns it to disabled.
        assertEquals("active", rulesOfTheHome().get(0).status);
        // The scene's light has left the home; the head opens the scene and turns it off.
        DeviceCenter.getInstance().removeDevice("led-1");
        // After the light leaves DeviceCenter, the editor is rebuilt from the saved scene and the
        // enable switch is turned off; the save must still go through.
        OnekeyEditActivity edit = Robolectric.buildActivity(OnekeyEditActivity.class,
                AppNavigator.buildOnekeyEditIntent(RuntimeEnvironment.getApplication(), saved, -1)).setup().get();
        ((SettingItemView) edit.findViewById(R.id.siv_onekey_edit_enable)).getSwitchToggleButton().setChecked(false);

        save(edit);

        assertEquals("disabled", rulesOfTheHome().get(0).status);
    }

    @Test
    public void withATriggerTheTimeMenuMarksTimePointAsNotAvailable() throws Exception {
        ActivityController<OnekeyEditActivity> edit = newSceneOnTheEditScreen("13800000148");
        // A trigger on led-1 is set straight on the current scene, with no trigger screen
        // involved.
        AppServices.getDeviceDataService().getCurrentScene().setTrigger(
                new ArrayList<>(Collections.singletonList(new IntelligentBean("led-1"))));
        ListView menu = timeMenu(edit.get());

        assertTrue(menu.getAdapter().getView(0, null, menu).isEnabled());
        assertFalse(menu.getAdapter().getView(1, null, menu).isEnabled());
        // Tapping the disabled time point shows the time-range-only toast and starts no screen.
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
        // The icon grid's positions follow SceneIcon's declaration order here, so SLEEP's ordinal
        // is its row.
        tapRow(icons, SceneIcon.SLEEP.ordinal());
        activity.findViewById(R.id.tv_titlebar_right).performClick();

        assertEquals(SceneIcon.SLEEP.getSceneIcon(), AppServices.getDeviceDataService().getCurrentScene().icon);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void saveOnTheNameScreenRenamesTheEditingScene() {
        // The name screen renames the service's current scene, so one is added first with the
        // default icon.
        AppServices.getDeviceDataService().addScene(new ControlScene(-1, "scene", SceneIcon.DEFAULT.getSceneIcon()));
        // As AppNavigator.openOneKeySceneInfo opens it for the name (scene_type 1).
        OneKeyInfoActivity activity = Robolectric.buildActivity(OneKeyInfoActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), OneKeyInfoActivity.class)
                        .putExtra("scene_type", 1)).setup().get();

        ((EditText) activity.findViewById(R.id.et_custom_input)).setText("Good night");
        activity.findViewById(R.id.tv_titlebar_right).performClick();

        // The name is checked on the scene held in memory; no cloud call is part of this check.
        assertEquals("Good night", AppServices.getDeviceDataService().getCurrentScene().name);
        assertTrue(activity.isFinishing());
    }
}
