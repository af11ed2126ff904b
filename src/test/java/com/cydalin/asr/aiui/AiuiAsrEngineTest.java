/*
 * Feeds hand-made AIUI result events straight into AiuiAsrEngine's own listener, then checks the
 * type, status and message the engine reports to a VoiceEventListener. setUp reads the engine's
 * agent and that agent's listener by reflection, then shuts the agent down so only the test's
 * events arrive. The events cover a cloud answer, a service error status, partial recognition text
 * that is replaced, a final recognition part that gets no answer, and a result that is not JSON.
 */
package com.cydalin.asr.aiui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;

import com.cydalin.asr.api.VoiceEventListener;
import com.cydalin.asr.model.VoiceResult;
import com.cydalin.common.log.SpLogger;
import com.cydalin.spotmau.main.App;
import com.iflytek.aiui.AIUIAgent;
import com.iflytek.aiui.AIUIEvent;
import com.iflytek.aiui.AIUIListener;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class AiuiAsrEngineTest {

    /**
     * Each entry is the type, status and message of one engine callback, in arrival order; the
     * tests look only at the last one.
     */
    private final List<Object[]> events = new ArrayList<>();
    private AIUIListener engineListener;

    @Before
    public void setUp() throws Exception {
        SpLogger.init(RuntimeEnvironment.getApplication());
        App.getInstance().initialize(RuntimeEnvironment.getApplication(), 1, null);
        AiuiAsrEngine engine = new AiuiAsrEngine();
        engine.setMode(7);
        // The engine's own listener on the agent; the stand-in agent is shut so that only the
        // events of the test reach the engine.
        AIUIAgent agent = (AIUIAgent) field(AiuiAsrEngine.class, "agent").get(engine);
        engineListener = (AIUIListener) field(AIUIAgent.class, "listener").get(agent);
        agent.destroy();
        // An event the agent's worker was already handing on reaches the engine before the test's own.
        ((ExecutorService) field(AIUIAgent.class, "events").get(agent)).awaitTermination(5, TimeUnit.SECONDS);
        engine.addListener(new VoiceEventListener() {
            @Override
            public void onEvent(int type, int status, Object message) {
                events.add(new Object[]{type, status, message});
            }
        });
    }

    /**
     * Opens a private field by reflection, used here to reach the agent and its listener.
     */
    private static Field field(Class<?> cls, String name) throws Exception {
        Field f = cls.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

    private void deliver(String sub, String content) {
        // sub names the kind of result, and cnt_id "0" points at the Bundle key that holds the
        // content bytes.
        String info = "{\"data\":[{\"params\":{\"sub\":\"" + sub + "\"},\"content\":[{\"cnt_id\":\"0\"}]}]}";
        Bundle data = new Bundle();
        data.putByteArray("0", content.getBytes(StandardCharsets.UTF_8));
        engineListener.onEvent(new AIUIEvent(1, 0, 0, info, data));
    }

    @Test
    public void cloudAnswerIsHandedOnAsResult() {
        // A tpp result carries the service's status and its answer in result.text.
        deliver("tpp", "{\"status\":200,\"result\":{\"type\":\"text\",\"text\":\"灯已打开\"}}");

        Object[] last = events.get(events.size() - 1);
        // The answer's text reaches the listener wrapped in a VoiceResult.
        assertEquals(4, last[0]);
        assertEquals(1303, last[1]);
        assertEquals("灯已打开", ((VoiceResult) last[2]).text);
    }

    @Test
    public void serviceErrorStatusIsReportedAsNoAnswer() {
        // With status 506 the text is passed on as a plain string, not as a VoiceResult.
        deliver("tpp", "{\"status\":506,\"result\":{\"text\":\"稍后再试\"}}");

        Object[] last = events.get(events.size() - 1);
        assertEquals(1, last[0]);
        assertEquals(406, last[1]);
        assertEquals("稍后再试", last[2]);
    }

    @Test
    public void replacingPartialResultStartsTheSentenceAgain() {
        // The content's text field is itself escaped JSON. The second part is marked rpl and
        // replaces the first instead of extending it, so the result is 关闭灯 rather than 打开关闭灯.
        deliver("iat", "{\"text\":\"{\\\"pgs\\\":\\\"apd\\\",\\\"ls\\\":false,\\\"ws\\\":[{\\\"cw\\\":[{\\\"w\\\":\\\"打开\\\"}]}]}\"}");
        deliver("iat", "{\"text\":\"{\\\"pgs\\\":\\\"rpl\\\",\\\"ls\\\":false,\\\"ws\\\":[{\\\"cw\\\":[{\\\"w\\\":\\\"关闭\\\"}]},{\\\"cw\\\":[{\\\"w\\\":\\\"灯\\\"}]}]}\"}");

        Object[] last = events.get(events.size() - 1);
        assertEquals(4, last[0]);
        assertEquals(1300, last[1]);
        assertEquals("关闭灯", last[2]);
    }

    @Test
    public void lastRecognitionPartWithoutAnswerTimesOut() {
        deliver("iat", "{\"text\":\"{\\\"pgs\\\":\\\"apd\\\",\\\"ls\\\":true,\\\"ws\\\":[{\\\"cw\\\":[{\\\"w\\\":\\\"开灯\\\"}]}]}\"}");

        // ls true marks this part as the last one, and advancing the main looper by seven seconds
        // lets the engine's wait for an answer run out.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(7));

        Object[] last = events.get(events.size() - 1);
        assertEquals(0, last[0]);
        assertEquals(1104, last[1]);
    }

    @Test
    public void unreadableResultIsReportedAsError() {
        // Info that is not JSON, with an empty Bundle: the engine reports an error with no message
        // instead of throwing.
        engineListener.onEvent(new AIUIEvent(1, 0, 0, "not json", new Bundle()));

        // Checked first so that an empty list fails with a clear assertion rather than an index
        // error.
        assertTrue(!events.isEmpty());
        Object[] last = events.get(events.size() - 1);
        assertEquals(0, last[0]);
        assertEquals(1107, last[1]);
        assertNull(last[2]);
    }
}
