/*
 * Parses raw push frames with PushMessage.fromJson and converts them with
 * EZMessage.fromPushMessage into stored messages. The frame's t field selects the kind: ntc yields
 * a NoticeMessage, and ctm yields a custom message that lands in the message box. An unknown kind
 * or unparsable text yields null, and the converter turns null into null.
 */
package com.cydalin.business.message.bean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.cydalin.core.db.bean.EZMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PushMessageTest {

    @Test
    public void noticeBecomesStoredNoticeMessage() {
        String json = "{\"t\":\"ntc\",\"id\":981,\"ct\":1700000000,\"et\":1700086400,"
                + "\"bd\":{\"id\":\"b7\",\"title\":\"门铃\",\"text\":\"有人按门铃\",\"sid\":3,\"box\":true,\"go\":\"custom\"},"
                + "\"ex\":{\"custom_go\":\"EVENT_RINGING_BELL\",\"home_id\":\"12\",\"device_id\":\"dev-1\"}}";

        PushMessage push = PushMessage.fromJson(json);
        assertTrue(push instanceof NoticeMessage);

        // The frame's id becomes the message id, and bd's title and text carry over. Because bd.go
        // is custom, the jump value comes from ex.custom_go.
        EZMessage msg = EZMessage.fromPushMessage(push);
        assertEquals(981L, msg.getMsgId());
        assertEquals(EZMessage.ID_TYPE_NTC, msg.getMsgType());
        assertEquals("门铃", msg.getTitle());
        assertEquals("有人按门铃", msg.getText());
        assertEquals("EVENT_RINGING_BELL", msg.getGo_v());
        // home_id arrives as the string "12" in ex and is stored as the Integer 12.
        assertEquals(Integer.valueOf(12), msg.getHomeId());
        assertEquals("dev-1", msg.getDeviceId());
        assertTrue(msg.getInbox());
    }

    @Test
    public void customMessageGoesToTheMessageBox() {
        // A custom frame keeps title, text and jump in ex. With go set to url, the url becomes the
        // jump value, and act becomes the action.
        String json = "{\"t\":\"ctm\",\"id\":5,\"act\":\"open\","
                + "\"ex\":{\"title\":\"升级\",\"text\":\"新版本可用\",\"go\":\"url\",\"url\":\"http://host.test/up\"}}";

        EZMessage msg = EZMessage.fromPushMessage(PushMessage.fromJson(json));
        assertEquals(EZMessage.ID_TYPE_CTM_BOX, msg.getMsgType());
        assertEquals("升级", msg.getTitle());
        assertEquals("http://host.test/up", msg.getGo_v());
        assertEquals("open", msg.getAction());
        assertTrue(msg.getInbox());
    }

    @Test
    public void unknownFrameOrBrokenTextIsNoMessage() {
        assertNull(PushMessage.fromJson("{\"t\":\"ack\",\"id\":1}"));
        assertNull(PushMessage.fromJson("not json"));
        // A null frame parses to null, and the converter passes null on instead of throwing.
        assertNull(EZMessage.fromPushMessage(PushMessage.fromJson(null)));
    }
}
