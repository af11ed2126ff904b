/*
 * Checks the door bell's voice picker for a scene action against the cloud that CloudStubRule
 * provides in this JVM. Each test signs up a user, writes a three-byte audio file, registers its
 * playback length with ShadowMediaPlayer, and uploads it as the bell's voice "Welcome" through
 * VoiceManager. It waits for a 200 reply, then registers the bell and opens the picker with
 * "deviceId" and "select_id" extras. The list fills asynchronously, so both tests poll the adapter
 * until it holds two rows before going on. The result intent must carry the uploaded voice's id
 * and name.
 */
package com.cydalin.ui.onekey.execute.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;

import cloudstub.CloudStubRule;
import cloudstub.CloudStubRule.Reply;

import com.cydalin.business.voice.bean.VoiceData;
import com.cydalin.business.voice.manager.VoiceManager;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.coredev.devmgr.DeviceCenter;
import com.cydalin.spotmau.dev.ipc.device.MdbIpcDevice;
import com.cydalin.spotmau.user.CloudSession;
import com.cydalin.spotmau.user.db.UserDbManager;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;

/**
 * The door bell's voice picker of a scene action, with the voices the bell has in the cloud
 * stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF) // the JDK's TLS on both ends: the stand-in runs in this JVM
public class SceneSelectCustomVoiceActivityTest {

    /**
     * Rule whose cloud each test signs up with through CloudSession.signUp.
     */
    @Rule
    public CloudStubRule cloud = new CloudStubRule();

    /**
     * Gives each test a fresh folder for its audio file, which JUnit deletes afterwards.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @After
    public void tearDown() {
        // Idles the main looper first, so callbacks still queued from the cloud replies run before
        // the device registry and user databases are cleared.
        shadowOf(Looper.getMainLooper()).idle();
        DeviceCenter.getInstance().clearDevices();
        UserDbManager.clearAll();
    }

    @Test
    public void theVoicePickedFromTheBellsVoicesGoesBackToTheActionScreen() throws Exception {
        // Each test signs up its own number before uploading.
        CloudSession.signUp(cloud, "13800000137", "pw");
        File audio = tmp.newFile("welcome.amr");
        // The file only needs to exist with some content. Its playback length of 2000 ms comes
        // from the MediaInfo registered for its path on the next line, since Robolectric's
        // MediaPlayer does not decode audio.
        Files.write(audio.toPath(), new byte[]{1, 2, 3});
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(audio.getPath()), new ShadowMediaPlayer.MediaInfo(2000, 0));
        VoiceManager.getInstance().init(RuntimeEnvironment.getApplication());
        Reply<VoiceData> uploaded = new Reply<>();
        // uploadVoice reports through the Reply, and await blocks until that reply arrives. Code
        // 200 confirms the upload, and uploaded.data then holds the new voice whose id the result
        // is compared against.
        VoiceManager.getInstance().uploadVoice("mdb-1", "Welcome", "amr", audio.getPath(), uploaded);
        assertEquals(200, uploaded.await().code);
        DeviceCenter.getInstance().addDevice(new MdbIpcDevice("mdb-1", 2611));

        // As SceneMdbExecuteActivity opens it through AppNavigator.openSceneCustomVoice.
        SceneSelectCustomVoiceActivity activity = Robolectric.buildActivity(SceneSelectCustomVoiceActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SceneSelectCustomVoiceActivity.class)
                        .putExtra("deviceId", "mdb-1").putExtra("select_id", 0L)).setup().get();
        RecyclerView list = activity.findViewById(R.id.swipe_target);
        // Polls for up to 15 seconds. Each pass runs queued main-thread work, so a list update
        // posted there can apply, then sleeps 10 ms. The loop stops at two rows, the default voice
        // and the uploaded one; if time runs out, the later steps fail instead.
        long end = System.currentTimeMillis() + 15000;
        while (list.getAdapter().getItemCount() < 2 && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // The bell's own voice comes after the default one.
        RecyclerView.ViewHolder row = list.getAdapter().createViewHolder(list, 0);
        // The holder is made with view type 0 and bound at position 1, the uploaded voice, and
        // then its select row is tapped.
        list.getAdapter().bindViewHolder(row, 1);
        row.itemView.findViewById(R.id.item_onekey_select_voice).performClick();
        // Finishing should return RESULT_OK with the picked voice's id in "select_id" and its name
        // in "select_name".
        activity.findViewById(R.id.tv_titlebar_right).performClick();

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Intent result = shadowOf(activity).getResultIntent();
        // The id is cast to long to match getLongExtra. The default of -1 makes a missing extra
        // fail.
        assertEquals((long) uploaded.data.getId(), result.getLongExtra("select_id", -1));
        assertEquals("Welcome", result.getStringExtra("select_name"));
    }

    @Test
    public void theVoiceChosenBeforeGoesBackWhenFinishIsTappedAtOnce() throws Exception {
        // Same setup as the first test, so the bell has exactly one uploaded voice besides the
        // default.
        CloudSession.signUp(cloud, "13800000138", "pw");
        File audio = tmp.newFile("welcome.amr");
        Files.write(audio.toPath(), new byte[]{1, 2, 3});
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(audio.getPath()), new ShadowMediaPlayer.MediaInfo(2000, 0));
        VoiceManager.getInstance().init(RuntimeEnvironment.getApplication());
        Reply<VoiceData> uploaded = new Reply<>();
        VoiceManager.getInstance().uploadVoice("mdb-1", "Welcome", "amr", audio.getPath(), uploaded);
        assertEquals(200, uploaded.await().code);
        DeviceCenter.getInstance().addDevice(new MdbIpcDevice("mdb-1", 2611));

        // The action's saved voice is the bell's own, which the list shows ticked.
        SceneSelectCustomVoiceActivity activity = Robolectric.buildActivity(SceneSelectCustomVoiceActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SceneSelectCustomVoiceActivity.class)
                        .putExtra("deviceId", "mdb-1").putExtra("select_id", (long) uploaded.data.getId())).setup().get();
        RecyclerView list = activity.findViewById(R.id.swipe_target);
        long end = System.currentTimeMillis() + 15000;
        // Same bounded wait as above, for both rows to load.
        while (list.getAdapter().getItemCount() < 2 && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // No row is tapped. Finishing right away must still return the voice whose id came in as
        // "select_id", and its name, which was not passed in, so it comes from the loaded voices.
        activity.findViewById(R.id.tv_titlebar_right).performClick();

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Intent result = shadowOf(activity).getResultIntent();
        assertEquals((long) uploaded.data.getId(), result.getLongExtra("select_id", -1));
        assertEquals("Welcome", result.getStringExtra("select_name"));
    }
}
