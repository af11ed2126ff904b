/*
 * Builds a sample chat Message for tests by parsing one of several canned XMPP message stanzas
 * with Smack's PacketParserUtils. The stanzas share one shape: a message element with a body and
 * an extension element in a custom namespace that holds a version, a command and, in most of them,
 * a device id. They differ in sender, command and body. msgTest chooses which one creatTestMessage
 * parses, and the method then replaces the thread with a time-based value.
 */
package com.cydalin.test;

import java.io.IOException;

import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.util.PacketParserUtils;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class PacketCreator {
	static String msgNotifyStatus = "<message from='device.talk.example' to='819@talk.example/client' type='chat'><body>{'status':1}</body><x xmlns='ez1719:x:param'><ver>4</ver><cmd>notify_status</cmd><dev_id>fc27711527bfa7ad328a8f14a4377131</dev_id></x></message>";
	static String msgMsgPush = "<message from='device.talk.example' to='906@talk.example/client' type='chat'><body>{'status':1}</body><x xmlns='ez1719:x:param'><ver>3</ver><cmd>notify_status</cmd><dev_id>676c0af1b4579b9f2f62dd4439b3714e</dev_id></x></message>";
	static String msgSubscrible = "<message from='676c0af1b4579b9f2f62dd4439b3714e@talk.example/device' to='906@talk.example/client' type='chat'><thread>143099385580978262</thread><body>YECAA7RzZXJ2CXN1Yl9zdGF0ZU0aZGV2X2lkPTY3NmMwYWYxYjQ1NzliOWYyZjYyZGQ0NDM5YjM3MTRlC3VzZXJfaWQ9OTA2DGVycl9jb2RlPTYwNA0NZXJyX2Rlc2M9ZGV2aWNlIG5vdCBvbmxpbmU=</body><x xmlns='ez1719:x:param'><ver>3</ver><cmd>deliver</cmd><dev_id>676c0af1b4579b9f2f62dd4439b3714e</dev_id></x></message>";
	static String msgEventPush = "<message from='676c0af1b4579b9f2f62dd4439b3714e@talk.example/device' to='906@talk.example/client' type='chat'><thread>2533</thread><body>QAIAALRzZXJ2CmV6X2VudF9ycHRNAHVzZXJfaWQ9ZXZlbnQNGmRldl9pZD02NzZjMGFmMWI0NTc5YjlmMmY2MmRkNDQzOWIzNzE0Zf97ImFjdGlvbiI6InBvd2VyIiwiaXNfbm90aWNlIjoxLCJwZHRfaWQiOjE1LCJ0aHJlYWQiOiIxMjM0NTYifQ==</body><x xmlns='ez1719:x:param'><ver>3</ver><cmd>deliver</cmd><dev_id>676c0af1b4579b9f2f62dd4439b3714e</dev_id></x></message>";
	/**
	 * Unlike the others, this stanza is type='normal' and comes from an admin sender. Its
	 * extension holds an empty msgpush element and cmd msgpush instead of deliver or
	 * notify_status.
	 */
	static String msgPushNtc = "<message from='admin@talk.example' to='906@talk.example/client' type='normal'><body>{'bd': {'box': false, 'title': '开机', 'text': 'd', 'sid': 0, 'go': 'app', 'id': '123456'}, 'label': ['ezu'], 'ex': [], 't': 'ntc', 'et': '2015-05-19T16:29:45.970792', 'id': -1, 'ct': '2015-05-12T16:29:45.970792'}</body><thread>f6b2b119-d3a0-41f4-bcad-122667ba134d</thread><x xmlns='ez1719:x:param'><msgpush/><ver>3</ver><cmd>msgpush</cmd></x></message>";
	static String msgGenDynKey = "<message to='906@talk.example/client' from='676c0af1b4579b9f2f62dd4439b3714e@talk.example/device' type='chat'><body>YEAAA7RzZXJ2DQNnZW5fZGV2X2R5bmNfcHdkTRpkZXZfaWQ9Njc2YzBhZjFiNDU3OWI5ZjJmNjJkZDQ0MzliMzcxNGULdXNlcl9pZD05MDYMZXJyX2NvZGU9NTAw/8zMzMzMzMzMzMzMzMzMzMzMzMzMzMzMzMzMzMzMzMzMzMzMzMzMzMzMzMzMzMzMzMzMzMzMzMzMzMzMzMzMzMzMzMzMzPQB</body><thread>109</thread><x xmlns='ez1719:x:param'><cmd>deliver</cmd><dev_id>676c0af1b4579b9f2f62dd4439b3714e</dev_id><ver>3</ver></x></message>";
	static String msgCatch = "<message to='1107@talk.example/client' from='b65bf53bee9abf9a193356928a5f26d7@talk.example/device' type='chat'><body>QAI0grVldmVudARvcGVuTRpkZXZfaWQ9YjY1YmY1M2JlZTlhYmY5YTE5MzM1NjkyOGE1ZjI2ZDcMdXNlcl9pZD0xMDQx/3sidGhyZWFkIjoiMTExMTExMTExMTExMTExMTExIiwicGR0X2lkIjoyMTA0fQ==</body><thread>29776</thread><x xmlns='ez1719:x:param'><cmd>deliver</cmd><dev_id>b65bf53bee9abf9a193356928a5f26d7</dev_id><ver>3</ver></x></message>";

	/**
	 * Point msgTest at another constant above to make creatTestMessage parse a different stanza;
	 * msgTest is the only one of these fields that the method reads.
	 */
	static String msgTest = msgCatch;

	public static Message creatTestMessage() {
		Message message = null;
		try {
			XmlPullParserFactory factory;
			factory = XmlPullParserFactory.newInstance();

			XmlPullParser parser = factory.newPullParser();
			String NAMESPACE = "http://xmlpull.org/v1/doc/features.html#process-namespaces";
			parser.setFeature(NAMESPACE, true);
			// The message is parsed from msgTest's text; any failure, including a malformed
			// stanza, goes to the catches below and leaves message null.
			message = PacketParserUtils.parseMessage(PacketParserUtils
					.getParserFor(msgTest));
			// Sets the thread to "t" plus the current millis, so messages built in different
			// milliseconds get different threads.
			message.setThread("t" + System.currentTimeMillis());
		} catch (XmlPullParserException ex) {
			ex.printStackTrace();
		} catch (IOException ioe) {
			ioe.printStackTrace();
		} catch (Exception node) {
			node.printStackTrace();
		}
		// Null when any exception was caught, so callers must check it before use.
		return message;

	}

}
