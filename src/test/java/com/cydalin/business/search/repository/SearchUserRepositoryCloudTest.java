/*
 * Searches users by phone through SearchUserRepository. The first case runs against the
 * CloudStubRule server with two signed-up users. The second runs against a local HttpServer that
 * always answers HTTP 200 with an error status in the body. That server is reached through a
 * system property present only while App initialises, and the body's status is expected as the
 * reply code.
 */
package com.cydalin.business.search.repository;

import static org.junit.Assert.assertEquals;

import app.service.flavor.FlavorConfig;

import com.cydalin.business.search.model.SearchUserResult;
import com.cydalin.spotmau.main.App;
import com.cydalin.spotmau.user.CloudSession;
import com.cydalin.spotmau.user.bean.User;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;

import cloudstub.CloudStubRule;
import cloudstub.CloudStubRule.Reply;

/**
 * User search through SearchUserRepository against the cloud stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF) // the JDK's TLS on both ends: the stand-in runs in this JVM
public class SearchUserRepositoryCloudTest {

    @Rule
    public CloudStubRule cloud = new CloudStubRule();

    @Test
    public void searchFindsTheRegisteredUserByPhone() throws Exception {
        // Only the first user's record is kept; the second sign-up means the search has two users
        // to choose from.
        User other = CloudSession.signUp(cloud, "13800000061", "pw");
        CloudSession.signUp(cloud, "13800000062", "pw");

        Reply<SearchUserResult> reply = new Reply<>();
        SearchUserRepository.getInstance().search("search", "13800000061", -1, -1, reply);
        assertEquals(200, reply.await().code);
        // Exactly one of the two users matches the phone number, and it is the first one.
        assertEquals(1, reply.data.data.size());
        assertEquals(other.user_id, reply.data.data.get(0).user_id);
        assertEquals("13800000061", reply.data.data.get(0).phone);
    }

    @Test
    public void searchTheServerRefusesReportsItsStatus() throws Exception {
        // A server that answers HTTP 200 with an error status in its body.
        HttpServer busy = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Every path gets the same JSON body with status 500, sent with HTTP 200 and its exact
        // length, and then the exchange is closed.
        busy.createContext("/", ex -> {
            byte[] body = "{\"status\":500,\"msg\":\"busy\"}".getBytes("UTF-8");
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        busy.start();
        // The port is picked by the system and known only after start. It is passed through
        // flavor.server just for initialize and cleared right after.
        System.setProperty("flavor.server", "127.0.0.1:" + busy.getAddress().getPort());
        App.getInstance().initialize(RuntimeEnvironment.getApplication(), 1, new FlavorConfig());
        System.clearProperty("flavor.server");

        Reply<SearchUserResult> reply = new Reply<>();
        SearchUserRepository.getInstance().search("search", "13800000061", -1, -1, reply);
        // The HTTP status was 200, so the 500 can only come from the body's status field.
        assertEquals(500, reply.await().code);
        // Stops the server at once, with no grace delay.
        busy.stop(0);
    }
}
