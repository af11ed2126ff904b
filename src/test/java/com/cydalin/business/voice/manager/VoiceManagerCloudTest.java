/*
 * Signs up an account on the cloud stub, uploads a small recording for one device through the
 * VoiceManager singleton, then lists that device's voices and checks that the only entry matches
 * the upload. Each asynchronous call is handed a Reply, and the test waits on it with await()
 * before it checks the status code.
 */
package com.cydalin.business.voice.manager;

import static org.junit.Assert.assertEquals;

import com.cydalin.business.voice.bean.VoiceData;
import com.cydalin.spotmau.user.CloudSession;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import cloudstub.CloudStubRule;
import cloudstub.CloudStubRule.Reply;

/**
 * A device's custom voice through VoiceManager against the cloud stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF) // the JDK's TLS on both ends: the stand-in runs in this JVM
public class VoiceManagerCloudTest {

    /**
     * Gives each test its own cloud stub, which signUp is pointed at.
     */
    @Rule
    public CloudStubRule cloud = new CloudStubRule();

    /**
     * Holds the audio file, and JUnit removes the folder after each test.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void uploadedVoiceIsListedForTheDevice() throws Exception {
        // Signs up first so that the voice calls below have a session to use.
        CloudSession.signUp(cloud, "13800000091", "pw");
        File audio = tmp.newFile("hello.amr");
        // The content is four arbitrary bytes; the assertions depend only on the file's path and
        // the duration registered for it below.
        Files.write(audio.toPath(), new byte[]{1, 2, 3, 4});
        // The recording lasts 3 s, as the player reads it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(audio.getPath()), new ShadowMediaPlayer.MediaInfo(3000, 0));
        VoiceManager voices = VoiceManager.getInstance();
        // Gives VoiceManager the application context before any upload.
        voices.init(RuntimeEnvironment.getApplication());

        Reply<VoiceData> uploaded = new Reply<>();
        // The arguments are device id, name, format and file path, and uploaded.data carries the
        // new voice's id that the listing is compared against.
        voices.uploadVoice("dev-1", "Welcome", "amr", audio.getPath(), uploaded);
        assertEquals(200, uploaded.await().code);

        voices.init(RuntimeEnvironment.getApplication()); // drops the cached list
        Reply<List<VoiceData>> listed = new Reply<>();
        voices.fetchDeviceVoices("dev-1", listed);
        assertEquals(200, listed.await().code);
        // Exactly one voice is expected for dev-1, the one just uploaded.
        assertEquals(1, listed.data.size());
        VoiceData voice = listed.data.get(0);
        assertEquals(uploaded.data.getId(), voice.getId());
        assertEquals("Welcome", voice.getName());
        // The player reports 3000 ms and the stored time is 3, so time is kept in whole seconds.
        assertEquals(3, voice.getTime());
        assertEquals("amr", voice.getFormat());
    }
}
