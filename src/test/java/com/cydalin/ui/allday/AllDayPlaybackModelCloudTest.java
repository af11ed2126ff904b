/*
 * Queries one day of a doorbell's visitor records through AllDayPlaybackModel.fetchRecords against
 * the cloud served by CloudStubRule, and checks which records come back and to whom. The seed
 * holds records inside and outside the requested window and for a second device. After the account
 * binds the bell to its new home, the model returns only that day's records for the bell, newest
 * first. A second sign-up switches CloudSession to an account outside the home, and the same query
 * is refused with 403 and no data.
 */
package com.cydalin.ui.allday;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.cydalin.business.visitor.bean.CloudVisitorRecord;
import com.cydalin.business.visitor.bean.GetCloudVisitorRecordRequest;
import com.cydalin.spotmau.coredev.devicehttp.DeviceHttpService;
import com.cydalin.spotmau.coredev.info.UserAccount;
import com.cydalin.spotmau.user.CloudSession;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;

import java.util.List;

import app.net.http.model.ApiResponse;
import cloudstub.CloudStubRule;
import cloudstub.CloudStubRule.Reply;

/**
 * All-day playback's record query through AllDayPlaybackModel against the cloud stand-in: the
 * doorbell's visitor records of the day asked for go to the members of its home only.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF) // the JDK's TLS on both ends: the stand-in runs in this JVM
public class AllDayPlaybackModelCloudTest {

    @Rule
    public CloudStubRule cloud = new CloudStubRule();

    @Test
    public void visitorRecordsOfTheDayReachTheHomeMembersOnly() throws Exception {
        cloud.seed("{\"devices\":[{\"id\":\"bell-1\",\"product_id\":9}],\"visitor_records\":["
                + "{\"device_id\":\"bell-1\",\"id\":\"v1\",\"type\":3,\"media_type\":2,\"ctime\":\"2026-12-13T23:00:00+08:00\"},"
                + "{\"device_id\":\"bell-1\",\"id\":\"v2\",\"type\":3,\"media_type\":2,\"ctime\":\"2026-12-14T08:00:00+08:00\"},"
                + "{\"device_id\":\"bell-1\",\"id\":\"v3\",\"type\":1,\"media_type\":2,\"ctime\":\"2026-12-14T09:00:00+08:00\"},"
                + "{\"device_id\":\"bell-2\",\"id\":\"v4\",\"type\":3,\"media_type\":2,\"ctime\":\"2026-12-14T10:00:00+08:00\"}]}");
        // Signing up makes this account the current session, so the binding and the first query
        // below run as it.
        CloudSession.signUp(cloud, "13800000115", "pw");
        Reply<ApiResponse<UserAccount>> bound = new Reply<>();
        // createHome returns the id of the home that the bell is bound to; the visitor query
        // depends on this binding.
        new DeviceHttpService().bindDevice("bell-1", CloudSession.createHome("Home"), bound);
        assertEquals(200, bound.await().code);

        AllDayPlaybackModel model = new AllDayPlaybackModel();
        Reply<List<CloudVisitorRecord>> day = new Reply<>();
        model.fetchRecords(request(), day);
        assertEquals(200, day.await().code);
        // Of the four seeded records, v1 falls before start_time and v4 belongs to bell-2, which
        // leaves v2 and v3; their different type values are both kept.
        assertEquals(2, day.data.size());
        // v3 is later than v2 and comes first, so results are ordered newest first.
        assertEquals("v3", day.data.get(0).id);
        assertEquals("v2", day.data.get(1).id);

        // A new sign-up replaces the session, so the identical request now comes from an account
        // outside the bell's home.
        CloudSession.signUp(cloud, "13800000116", "pw");
        Reply<List<CloudVisitorRecord>> refused = new Reply<>();
        model.fetchRecords(request(), refused);
        // Refusal comes back as a 403 code with no list, not as a 200 with an empty list.
        assertEquals(403, refused.await().code);
        assertNull(refused.data);
    }

    /** AllDayPlaybackPresenterImpl.queryRecords for 2026-12-14. */
    private static GetCloudVisitorRecordRequest request() {
        // The window covers one whole day at the +08:00 offset; records outside it are not
        // returned.
        GetCloudVisitorRecordRequest request = new GetCloudVisitorRecordRequest();
        request.device_id = "bell-1";
        request.start_time = "2026-12-14T00:00:00+08:00";
        request.end_time = "2026-12-14T23:59:59+08:00";
        // The limit is well above the seeded count, so it never cuts the result.
        request.limit = 100;
        return request;
    }
}
