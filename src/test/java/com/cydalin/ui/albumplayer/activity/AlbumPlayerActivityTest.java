/*
 * Drives AlbumPlayerActivity under Robolectric with a one-entry MediaData list built through its
 * newIntent factory, then checks what the screen does with that entry. One test registers a device
 * in the DeviceCenter singleton so the all-day button can pass the device id and the capture time
 * on to AllDayPlaybackActivity. The other marks a clip out of date and reads the status text shown
 * in place of playback. DeviceCenter is shared across tests, so teardown clears it after draining
 * the main looper.
 */
package com.cydalin.ui.albumplayer.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.cydalin.business.albumplayer.bean.MediaData;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.coredev.devmgr.DeviceCenter;
import com.cydalin.spotmau.dev.ipc.device.MdbIpcDevice;
import com.cydalin.ui.allday.AllDayPlaybackActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class AlbumPlayerActivityTest {

    @After
    public void tearDown() {
        // Queued main-looper work runs first, so it finishes against the device state the test set
        // up before that state is cleared.
        shadowOf(Looper.getMainLooper()).idle();
        DeviceCenter.getInstance().clearDevices();
    }

    @Test
    public void allDayButtonOfACapturedPictureOpensThatDaysPlaybackOfTheBell() {
        // The id must match the entry's devId below, because the all-day intent carries it.
        DeviceCenter.getInstance().addDevice(new MdbIpcDevice("mdb-ad", 2611));
        MediaData picture = new MediaData();
        picture.setType(0);
        picture.setDevId("mdb-ad");
        picture.setCreateTime(1765000000000L);
        // Only an entry marked all-dayable is expected to send the button to all-day playback.
        picture.setAllDayable(true);
        // The assertions read only devId and createTime, so the source URL just needs to be set.
        picture.setSourceUrl("file:///nonexistent/capture.jpg");
        ArrayList<MediaData> entries = new ArrayList<>();
        entries.add(picture);
        // As a door bell's capture notice opens it.
        AlbumPlayerActivity activity = Robolectric.buildActivity(AlbumPlayerActivity.class,
                AlbumPlayerActivity.newIntent(RuntimeEnvironment.getApplication(), entries)).setup().get();
        // Lets work the activity posted during setup finish before the button is clicked.
        shadowOf(Looper.getMainLooper()).idle();

        activity.findViewById(R.id.btn_all_day_playback).performClick();

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(AllDayPlaybackActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("mdb-ad", next.getStringExtra("deviceId"));
        // The start time is the entry's createTime unchanged, so playback starts at the moment of
        // the capture.
        assertEquals(1765000000000L, next.getLongExtra("start_time", 0));
        // The player closes itself once it hands over to all-day playback.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void anExpiredClipOfANoticeSaysSoInPlaceOfPlaying() {
        MediaData clip = new MediaData();
        clip.setType(5);
        // Setting outDate is what sends the player to its status layout; type and sourceUrl are
        // the only other fields filled in.
        clip.setOutDate(true);
        clip.setSourceUrl("dev/mdb-ad/clip.mp4");
        ArrayList<MediaData> entries = new ArrayList<>();
        entries.add(clip);
        // As AlbumMediaAction opens a capture notice whose record has expired.
        AlbumPlayerActivity activity = Robolectric.buildActivity(AlbumPlayerActivity.class,
                AlbumPlayerActivity.newIntent(RuntimeEnvironment.getApplication(), entries)).setup().get();
        // Advancing the clock by 200 ms, rather than only idling, also runs work the player
        // schedules with a delay before the status view is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));

        assertEquals(View.VISIBLE, activity.findViewById(R.id.layout_status).getVisibility());
        assertEquals("The visitor record has expired", ((TextView) activity.findViewById(R.id.tv_status)).getText().toString());
    }
}
