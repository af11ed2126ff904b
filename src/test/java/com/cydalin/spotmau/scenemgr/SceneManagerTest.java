/*
 * Exercises the SceneManager singleton: loading a home's scenes from the server CloudStubRule
 * runs, turning rule conditions into trigger entries, and its local rules for saving, editing and
 * the fifty-scene limit. The manager is shared by every test, so tearDown resets the scene list,
 * drops the current scene and sets the family id back to -1. The loading tests pick the home with
 * FamilyStorage.setFamilyId, pass a Reply to loadScenes and wait for code 200.
 */
package com.cydalin.spotmau.scenemgr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.cydalin.spotmau.family.storage.FamilyStorage;
import com.cydalin.spotmau.scene.api.SceneApi;
import com.cydalin.spotmau.scene.bean.ControlScene;
import com.cydalin.spotmau.scene.bean.IntelligentBean;
import com.cydalin.spotmau.scene.bean.SceneBeanForV5;
import com.cydalin.spotmau.user.CloudSession;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;

import java.util.ArrayList;
import java.util.Arrays;

import app.net.http.ServiceFactory;
import app.net.http.model.RequestConfig;
import cloudstub.CloudStubRule;
import cloudstub.CloudStubRule.Reply;

@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF) // the JDK's TLS on both ends: the stand-in runs in this JVM
public class SceneManagerTest {

    @Rule
    public CloudStubRule cloud = new CloudStubRule();

    /**
     * The same instance is used in every test, so its state carries over unless tearDown clears
     * it.
     */
    private final SceneManager manager = SceneManager.getInstance();

    @After
    public void tearDown() {
        manager.resetScenes();
        manager.clearCurrentScene();
        FamilyStorage.setFamilyId(-1);
    }

    /**
     * Builds one "left > 25" condition. scene.new is needed because DeviceCondition is an inner
     * class bound to that rule. conjunction joins it to the condition that follows, and is null on
     * the last.
     */
    private static SceneBeanForV5.DeviceCondition condition(SceneBeanForV5 scene, String left, String conjunction) {
        SceneBeanForV5.DeviceCondition c = scene.new DeviceCondition();
        c.left = left;
        c.opt = ">";
        c.right = "25";
        c.conjunction = conjunction;
        return c;
    }

    @Test
    public void loadingAHomeWhoseScenesWereAllDeletedEmptiesTheList() throws Exception {
        CloudSession.signUp(cloud, "13800000541", "pw");
        FamilyStorage.setFamilyId(CloudSession.createHome("Home"));
        // Scene 7 is held only locally, and the new home on the server has none; after loading the
        // list is empty, so the load replaces the local list rather than merging into it.
        manager.saveScene(new ControlScene(7, "Deleted on another phone"));

        Reply<Boolean> loaded = new Reply<>();
        manager.loadScenes(loaded);

        assertEquals(200, loaded.await().code);
        assertTrue(manager.getSceneList().isEmpty());
    }

    @Test
    public void aLaterConditionListKeepsItsOwnConjunctions() throws Exception {
        CloudSession.signUp(cloud, "13800000542", "pw");
        int home = CloudSession.createHome("Home");
        FamilyStorage.setFamilyId(home);
        // d1 temp > 25 AND d2 temp > 25 OR d3 temp > 25, the last two in a second list.
        SceneBeanForV5 rule = new SceneBeanForV5();
        rule.name = "Warm";
        rule.status = SceneBeanForV5.STATUS_ACTIVE;
        rule.out = new ArrayList<>();
        // Two inner lists, d1 alone, then d2 and d3, become three trigger entries. Traced: entry 1
        // (d2) takes WITH from d1's AND, and entry 2 (d3) takes OR from d2's. Each entry carries
        // the conjunction of the condition before it, even across the list boundary.
        rule.condition = new ArrayList<>(Arrays.asList(
                new ArrayList<>(Arrays.asList(condition(rule, "device.d1.attr.temp", "AND"))),
                new ArrayList<>(Arrays.asList(condition(rule, "device.d2.attr.temp", "OR"),
                        condition(rule, "device.d3.attr.temp", null)))));
        // Created directly through SceneApi, so loadScenes finds it on the server.
        ServiceFactory.createTokenService(SceneApi.class, new RequestConfig.Builder().https(true).build())
                .createRule(home, rule).execute();

        Reply<Boolean> loaded = new Reply<>();
        manager.loadScenes(loaded);

        assertEquals(200, loaded.await().code);
        ArrayList<IntelligentBean> trigger = manager.getSceneList().get(0).getTrigger();
        assertEquals(3, trigger.size());
        assertEquals(IntelligentBean.WITH, trigger.get(1).asso);
        assertEquals(IntelligentBean.OR, trigger.get(2).asso);
    }

    @Test
    public void saveSceneReplacesTheSceneWithTheSameId() {
        manager.saveScene(new ControlScene(7, "Morning"));
        ControlScene renamed = new ControlScene(7, "Evening");
        manager.saveScene(renamed);

        // Two saves with id 7 leave one scene, and it is the later object.
        assertEquals(1, manager.getSceneList().size());
        assertSame(renamed, manager.getSceneById(7));
        // deleteScene(String) only tells whether a scene of that name is held
        assertTrue(manager.deleteScene("Evening"));
        assertFalse(manager.deleteScene("Morning"));
    }

    @Test
    public void theEditingSceneIsHeldApartFromTheList() {
        ControlScene editing = new ControlScene(-1, "New");
        // addScene makes the scene current without putting it in the list.
        manager.addScene(editing);

        assertSame(editing, manager.getCurrentScene());
        assertTrue(manager.getSceneList().isEmpty());
    }

    @Test
    public void noMoreScenesCanBeAddedAtFifty() {
        // Ids 1 to 49 make 49 scenes and hasScenes is still true; the fiftieth makes it false, so
        // hasScenes tells whether more can be added, not whether any exist.
        for (int i = 1; i < 50; i++) {
            manager.saveScene(new ControlScene(i, "s" + i));
        }
        assertTrue(manager.hasScenes());
        manager.saveScene(new ControlScene(50, "s50"));
        assertFalse(manager.hasScenes());
    }
}
