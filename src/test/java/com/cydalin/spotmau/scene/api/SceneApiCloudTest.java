/*
 * Runs a scene rule through create, update, list, delete and run via SceneApi built as a token
 * service, inside a new user's home on the server CloudStubRule runs. createRule returns the saved
 * rule with its id as a string, which the later calls take as an int. The test checks that an
 * update changes name and status, that deletion empties the list, and that running the deleted
 * rule gives HTTP 404.
 */
package com.cydalin.spotmau.scene.api;

import static org.junit.Assert.assertEquals;

import com.cydalin.spotmau.scene.bean.SceneBeanForV5;
import com.cydalin.spotmau.user.CloudSession;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;

import java.util.List;

import app.net.http.ServiceFactory;
import app.net.http.model.RequestConfig;
import cloudstub.CloudStubRule;

/**
 * One-key scenes through SceneApi, built as SceneManager builds it (token service), against the
 * cloud stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF) // the JDK's TLS on both ends: the stand-in runs in this JVM
public class SceneApiCloudTest {

    @Rule
    public CloudStubRule cloud = new CloudStubRule();

    @Test
    public void savedSceneComesBackChangedAndGoesWhenDeleted() throws Exception {
        CloudSession.signUp(cloud, "13800000005", "pw");
        int home = CloudSession.createHome("Home");
        SceneApi api = ServiceFactory.createTokenService(SceneApi.class, new RequestConfig.Builder().https(true).build());

        SceneBeanForV5 scene = new SceneBeanForV5();
        scene.name = "Good night";
        scene.status = SceneBeanForV5.STATUS_ACTIVE;
        SceneBeanForV5 created = api.createRule(home, scene).execute().body();
        // The id arrives as a String but the calls below take an int; a non-numeric id would throw
        // NumberFormatException here.
        int id = Integer.parseInt(created.id);

        scene.name = "Sleep";
        scene.status = SceneBeanForV5.STATUS_DISABLED;
        // The same bean, changed in place, is sent as the update body; code() is the HTTP status.
        assertEquals(200, api.updateRule(home, id, scene).execute().code());
        List<SceneBeanForV5> rules = api.getRules(home).execute().body();
        assertEquals(1, rules.size());
        assertEquals("Sleep", rules.get(0).name);
        assertEquals(SceneBeanForV5.STATUS_DISABLED, rules.get(0).status);

        assertEquals(200, api.deleteRule(home, id).execute().code());
        assertEquals(0, api.getRules(home).execute().body().size());
        assertEquals(404, api.runRule(home, id).execute().code());
    }
}
