package com.cydalin.ui.smartctrl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import app.component.AppServices;
import app.net.http.ServiceFactory;
import app.net.http.model.RequestConfig;
import cloudstub.CloudStubRule;
import cloudstub.CloudStubRule.Reply;

import com.cydalin.common.RadioFragmentSwitcher;
import com.cydalin.main.ApplicationHelper;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.communication.gpb.GpbService;
import com.cydalin.spotmau.family.bean.FamilyInfo;
import com.cydalin.spotmau.family.storage.FamilyStorage;
import com.cydalin.spotmau.scene.api.SceneApi;
import com.cydalin.spotmau.scene.bean.ControlScene;
import com.cydalin.spotmau.scene.bean.Instruction;
import com.cydalin.spotmau.scene.bean.SceneBeanForV5;
import com.cydalin.spotmau.user.CloudSession;
import com.cydalin.spotmau.user.bean.User;
import com.cydalin.spotmau.user.db.UserDbManager;
import com.cydalin.spotmau.util.UserSettings;
import com.cydalin.spotmau.zone.bean.ZoneGroup;
import com.cydalin.ui.entrance.activity.MainActivity;
import com.cydalin.ui.onekey.add.OnekeyEditActivity;
import com.cydalin.ui.scene.add.SceneAddDialog;
import com.cydalin.ui.smartctrl.adapter.RecommendSceneManager;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.List;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF) // the JDK's TLS on both ends: the stand-in runs in this JVM
public class SmartCtrlTabFragmentTest {

    @Rule
    public CloudStubRule cloud = new CloudStubRule();

    private ActivityController<MainActivity> main;
    private int home;

    @After
    public void tearDown() {
        if (main != null) {
            main.pause().stop().destroy();
        }
        AppServices.getDeviceDataService().resetScenes();
        AppServices.getFamilyDeviceService().clear();
        UserDbManager.clearAll();
    }

    /**
     * Starts the app as SplashPresenter.enterApp does for the signed-in head of a home that holds
     * the one-key scene "Movie" (it sends a notification, no device of its own), saved as the
     * scene edit screen saves it; opens the smart-control tab and answers the scene's row.
     */
    private RecyclerView.ViewHolder sceneRowOnTheTab(String account) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        GpbService gpb = Robolectric.setupService(GpbService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, GpbService.class), gpb.onBind(null));
        ApplicationHelper.getInstance().startApp(app);
        User head = CloudSession.signUp(cloud, account, "pw");
        home = CloudSession.createHome("Home");
        UserDbManager.saveUser(head);
        FamilyStorage.setFamilyId(home);
        FamilyStorage.setRole("family_head");
        AppServices.getFamilyManager().clear();
        Reply<List<ZoneGroup>> zones = new Reply<>();
        AppServices.getFamilyDeviceService().loadZones(UserSettings.getUserToken(), zones);
        assertEquals(200, zones.await().code);
        ControlScene scene = new ControlScene(-1, "Movie");
        Instruction notice = new Instruction();
        notice.dev_id = "sendNotice";
        notice.action = "/ctrl/sys/send_notice";
        notice.type = 3;
        notice.payload = "{\"user_ids\":[-1],\"msg\":\"Movie time\"}";
        scene.updateInstructions("sendNotice", Collections.singletonList(notice));
        scene.mTempRooIdMap.put(zones.data.get(0).groupId, new ArrayList<String>());
        Reply<Boolean> saved = new Reply<>();
        AppServices.getDeviceDataService().requestSceneState(scene, saved);
        assertEquals(200, saved.await().code);
        ControlScene stored = AppServices.getDeviceDataService().getSceneList().get(0);

        main = Robolectric.buildActivity(MainActivity.class).setup();
        // The main screen loads the home's scenes from the cloud and puts them in place of those
        // held (new objects); a user touches a row once the list has come in, as a copy added
        // before then would be replaced by the list loaded without it.
        assertTrue(CloudSession.idleUntil(() -> AppServices.getDeviceDataService().getSceneList().get(0) != stored));
        SmartCtrlTabFragment tab = tapScenes();
        RecyclerView list = tab.getView().findViewById(R.id.lv_smartctrltab);
        RecyclerView.ViewHolder row = list.getAdapter().createViewHolder(list, list.getAdapter().getItemViewType(0));
        list.getAdapter().bindViewHolder(row, 0);
        return row;
    }

    /** Taps Scenes on the main screen's tabs; answers the scene tab it shows. */
    private SmartCtrlTabFragment tapScenes() {
        ((RadioGroup) main.get().findViewById(R.id.bottom_tab_layout)).getChildAt(2).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return (SmartCtrlTabFragment) main.get().getSupportFragmentManager()
                .findFragmentByTag(RadioFragmentSwitcher.tabTag(2));
    }

    @Test
    public void aHomeWithNoScenesOffersAFingerSizedAddASceneThatOffersTheKindsOfScene() throws Exception {
        main = CloudSession.atHomeWith(cloud, "13800000138");
        // The user taps Scenes once the home has loaded (its load shows the home tab when it ends).
        assertTrue(CloudSession.idleUntil(() -> !ShadowDialog.getLatestDialog().isShowing()));
        SmartCtrlTabFragment tab = tapScenes();

        // The tab shows the empty home's Add a scene once its scenes have come in from the cloud.
        TextView add = tab.getView().findViewById(R.id.btn_add_device);
        assertTrue(CloudSession.idleUntil(add::isShown));
        assertEquals(main.get().getString(R.string.onekey_add_btn_text), add.getText().toString());
        assertTrue(add.getHeight() >= 48 * main.get().getResources().getDisplayMetrics().density);
        // It offers the kinds of scene to add.
        tab.getView().findViewById(R.id.btn_view_add_dev).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(tab.getParentFragmentManager().findFragmentByTag("SelectAddSceneDialog") instanceof SceneAddDialog);
    }

    @Test
    public void aHomeWithNoScenesShowsTheCloudsRecommendedSceneWhosePreviewOpensOnATap() throws Exception {
        // Its preview picture, a landscape photo, is a file the cloud serves.
        BufferedImage photo = new BufferedImage(600, 360, BufferedImage.TYPE_INT_RGB);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(photo, "png", png);
        cloud.seed("{\"files\":[{\"path\":\"/upload/scene/photo.png\",\"data\":\""
                + Base64.getEncoder().encodeToString(png.toByteArray()) + "\"}],"
                + "\"recommend_scenes\":[{\"id\":\"1\",\"name\":\"Photo on unlock\",\"used\":false,"
                + "\"desc_video\":\"" + cloud.baseUrl() + "/upload/scene/photo.png\"}]}");
        main = CloudSession.atHomeWith(cloud, "13800000151");
        // The main screen asks the cloud for the home's recommended scenes as it loads the home.
        assertTrue(CloudSession.idleUntil(() -> !RecommendSceneManager.getInstance().getRecommendScenes().isEmpty()));
        SmartCtrlTabFragment tab = tapScenes();

        // The scene tab lists it.
        assertTrue(CloudSession.idleUntil(() -> {
            View tile = tab.getView().findViewById(R.id.iv_recommend_scene_content);
            return tile != null && tile.isShown();
        }));
        LinearLayout tiles = tab.getView().findViewById(R.id.ll_scenefooter_item);
        assertEquals(1, tiles.getChildCount());
        // A tap opens its preview, titled with the scene's name.
        tiles.getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        TextView title = ShadowDialog.getLatestDialog().findViewById(R.id.control_customize_title);
        assertEquals("Photo on unlock", title.getText().toString());

        // The picture shows centred under the title, and Cancel and Use this scene stay below it.
        View window = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        ImageView picture = window.findViewById(R.id.iv_recommend_scene_image);
        assertTrue(CloudSession.idleUntil(() -> picture.getDrawable() != null));
        int[] at = new int[2];
        picture.getLocationInWindow(at);
        assertEquals(window.getWidth() / 2f, at[0] + picture.getWidth() / 2f, 1f);
        View use = window.findViewById(R.id.dialog_right_button_text);
        assertTrue(use.isShown() && use.getHeight() >= 40 * window.getResources().getDisplayMetrics().density);
    }

    @Test
    public void tappingAOneKeySceneRunsItInTheHome() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        sceneRowOnTheTab("13800000137").itemView.performClick();

        String ran = app.getString(R.string.run_succ);
        long end = System.currentTimeMillis() + 15000;
        Toast toast = null;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            toast = ShadowToast.getLatestToast();
            if (toast != null && toast.getView() != null) {
                break;
            }
            Thread.sleep(10);
        }
        assertTrue(toast != null && toast.getView() != null);
        assertEquals(ran, ((TextView) toast.getView().findViewById(R.id.tv_custom_toast_text)).getText().toString());
    }

    @Test
    public void copyFromTheRowsMenuAddsTheCopyToTheListAndTheHome() throws Exception {
        RecyclerView.ViewHolder row = sceneRowOnTheTab("13800000139");
        row.itemView.performLongClick();
        ListView menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
                .getContentView().findViewById(R.id.lv_bottom_popup);
        assertEquals("Copy", menu.getAdapter().getItem(0));
        menu.performItemClick(null, 0, 0);

        assertTrue(CloudSession.idleUntil(() -> AppServices.getDeviceDataService().getSceneList().size() == 2));
        assertEquals("Movie copy", AppServices.getDeviceDataService().getSceneList().get(1).name);
        List<SceneBeanForV5> rules = ServiceFactory.createTokenService(SceneApi.class,
                new RequestConfig.Builder().https(true).build()).getRules(home).execute().body();
        assertEquals(2, rules.size());
        assertEquals("Movie copy", rules.get(1).name);
    }

    @Test
    public void anEditedSceneSavedFromItsRowIsAnsweredByTheCloud() throws Exception {
        RecyclerView.ViewHolder row = sceneRowOnTheTab("13800000149");
        row.itemView.findViewById(R.id.tv_scene_setting).performClick();
        ActivityController<OnekeyEditActivity> edit = Robolectric.buildActivity(OnekeyEditActivity.class,
                shadowOf(main.get()).getNextStartedActivity()).setup();
        edit.get().findViewById(R.id.tv_titlebar_right).performClick();
        assertTrue(CloudSession.idleUntil(edit.get()::isFinishing));

        // After the save the edit screen marks the recommendation it was opened with (none: 0) as
        // used in the home, which the home's info then lists.
        List<String> params = Arrays.asList("id", "scenesuggest_used");
        assertTrue(CloudSession.idleUntil(() -> {
            Reply<FamilyInfo> info = new Reply<>();
            AppServices.getFamilyManager().getHomeInfoByDevices("getHomeInfo", home, params, info);
            try {
                List<Integer> used = info.await().data.scenesuggest_used;
                return used != null && used.contains(0);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }));
        edit.pause().stop().destroy();
    }
}
