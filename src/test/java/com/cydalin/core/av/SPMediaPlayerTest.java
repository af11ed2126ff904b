/*
 * Drives SPMediaPlayer with a fake Demuxer so that no native decoding runs. Checks that play opens
 * the source that was set, reports duration and size through the listener, and moves through
 * Initializing, Initialized and Preparing. A second test checks the same after release followed by
 * initialize. The state changes after play returns, so each test polls it for up to 5 s before
 * asserting.
 */
package com.cydalin.core.av;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.cydalin.common.log.SpLogger;
import com.cydalin.core.av.interfaces.Demuxer;
import com.cydalin.core.av.jni.AVPacket;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SPMediaPlayerTest {

    /** A recording of 5 s at 640x360 with no packets left to read. */
    static class EmptyRecording implements Demuxer {
        /**
         * Set by open; until then every getter returns -1, so a duration of 5000 proves open ran
         * first.
         */
        String opened;

        public void open(String source) { opened = source; }
        public long getDuration() { return opened != null ? 5000 : -1; }
        public int getWidth() { return opened != null ? 640 : -1; }
        public int getHeight() { return opened != null ? 360 : -1; }
        /**
         * null means no packet is left to read.
         */
        public AVPacket readPacket() { return null; }
        public void seek(long timeMs) { }
        public void close() { }
    }

    @Test
    public void playOpensTheSourceReportsItsInfoAndPrepares() throws Exception {
        SpLogger.init(RuntimeEnvironment.getApplication());
        SPMediaPlayer player = new SPMediaPlayer(RuntimeEnvironment.getApplication());
        EmptyRecording recording = new EmptyRecording();
        // Assigned before initialize so the player reads from this demuxer.
        player.demuxer = recording;
        final List<PlayerState> states = new ArrayList<PlayerState>();
        // A one-element array lets the anonymous listener store the info, since captured locals
        // must be final.
        final MediaInfo[] info = new MediaInfo[1];
        player.setOnSPMediaPlayerListener(new PlayerListener() {
            public void onReady() { }
            public void onVideoInfo(MediaInfo mediaInfo) { info[0] = mediaInfo; }
            public void onStateChanged(PlayerState state) { states.add(state); }
            public void onPlayButtonChanged(boolean isPlaying) { }
            public void onTimeChanged(long milliseconds) { }
        });
        player.initialize();
        player.setMediaSource("/sdcard/record/2016-05-19-17-21-07.flv");
        player.play();

        // Waits at most 5 s, checking every 20 ms.
        long end = System.currentTimeMillis() + 5000;
        while (player.getMediaState() != PlayerState.Preparing && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        // Runs whatever is queued on the main looper, so callbacks delivered there are recorded
        // before the checks.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("/sdcard/record/2016-05-19-17-21-07.flv", recording.opened);
        // Equality of the whole list means no other state had been reported by then.
        assertEquals(Arrays.asList(PlayerState.Initializing, PlayerState.Initialized, PlayerState.Preparing), states);
        assertNotNull(info[0]);
        assertEquals(5000, info[0].duration);
        assertEquals(640, info[0].width);
        assertEquals(360, info[0].height);
        player.release();
    }

    @Test
    public void playAfterReleaseAndInitializeAgainStillOpensTheSource() throws Exception {
        SpLogger.init(RuntimeEnvironment.getApplication());
        SPMediaPlayer player = new SPMediaPlayer(RuntimeEnvironment.getApplication());
        EmptyRecording recording = new EmptyRecording();
        player.demuxer = recording;
        player.initialize();
        player.release();
        // After release, calling initialize again must leave the player able to open a source.
        player.initialize();
        player.setMediaSource("/sdcard/record/2016-05-19-17-21-07.flv");
        player.play();

        long end = System.currentTimeMillis() + 5000;
        while (player.getMediaState() != PlayerState.Preparing && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }

        assertEquals("/sdcard/record/2016-05-19-17-21-07.flv", recording.opened);
        // The loop can end on timeout, so the state is asserted as well.
        assertEquals(PlayerState.Preparing, player.getMediaState());
        player.release();
    }
}
