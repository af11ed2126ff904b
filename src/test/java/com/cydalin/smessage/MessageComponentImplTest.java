/*
 * Hands a notice, parsed from JSON into an SMessage, to the MessageManager of a new
 * MessageComponentImpl with the arguments 5 and 7, and follows it into the local store that
 * DaoManager sets up. Passing the same notice twice must store it once and notify the listener
 * once. The store then must count one unread message for the device target and list one contact
 * for the device with the notice's title. After that target is marked read, the count must be
 * zero. setUp initializes SpLogger and DaoManager before any manager call.
 */
package com.cydalin.smessage;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.cydalin.common.log.SpLogger;
import com.cydalin.smessage.api.MessageEventListener;
import com.cydalin.smessage.api.MessageManager;
import com.cydalin.smessage.api.OfflineMessageListener;
import com.cydalin.smessage.bean.MessageTarget;
import com.cydalin.smessage.bean.SMessage;
import com.cydalin.smessage.bean.SMessageContact;
import com.cydalin.spotmau.db.DaoManager;
import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * A pushed notice goes through the message component's manager into the local message store.
 */
@RunWith(RobolectricTestRunner.class)
public class MessageComponentImplTest {

    /**
     * The notice has id 11, type device, device dev1 and title "Door opened"; the target and
     * contact checks below use these same values.
     */
    private static final String NOTICE = "{\"t\":\"ntc\",\"id\":11,\"ct\":\"2026-12-01 10:00:00\","
            + "\"bd\":{\"basic_info\":{\"dev_id\":\"dev1\"},\"title\":\"Door opened\"},"
            + "\"ex\":{\"msg_type\":\"device\"}}";

    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        SpLogger.init(app);
        DaoManager.getInstance().init(app);
    }

    @Test
    public void pushedNoticeIsStoredOnceAndUnreadUntilMarkedRead() {
        MessageManager manager = new MessageComponentImpl().getMessageManager();
        final List<ArrayList<SMessage>> received = new ArrayList<>();
        manager.addEventListener(new MessageEventListener() {
            @Override
            public void onSyncFinished() {
            }

            @Override
            public void onMessagesUpdated(ArrayList<SMessageContact> contacts) {
            }

            @Override
            public void onNoticesReceived(ArrayList<SMessage> messages) {
                received.add(messages);
            }
        });

        manager.markMessagesRead(5, 7, notices());
        // The second call with an identical notice must neither add a row nor notify the listener
        // again, which the counts of 1 below check.
        manager.markMessagesRead(5, 7, notices());

        MessageTarget target = new MessageTarget();
        target.setMsgType("device");
        target.setTargetDeviceId("dev1");
        assertEquals(1, manager.countUnread(5, 7, target));
        assertEquals(1, received.size());

        final List<SMessageContact> contacts = new ArrayList<>();
        // The results are read right after the call, so the listener must have been called before
        // loadMessagesByType returns.
        manager.loadMessagesByType(5, 7, new OfflineMessageListener() {
            @Override
            public void onOfflineMessages(ArrayList<SMessageContact> list) {
                contacts.addAll(list);
            }
        });
        assertEquals(1, contacts.size());
        assertEquals("dev1", contacts.get(0).getDevId());
        assertEquals("Door opened", contacts.get(0).getMessage().getBody().getTitle());

        // Marking the target read drops its unread count from 1 to 0.
        manager.markMessageRead(5, 7, target);
        assertEquals(0, manager.countUnread(5, 7, target));
    }

    /**
     * Parses a new SMessage on each call, so the duplicate check depends on the notice's contents,
     * not on the two calls sharing one object.
     */
    private static ArrayList<SMessage> notices() {
        ArrayList<SMessage> list = new ArrayList<>();
        list.add(new Gson().fromJson(NOTICE, SMessage.class));
        return list;
    }
}
