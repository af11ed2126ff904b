/*
 * Checks that ActivityTracker, the singleton the application registers for activity callbacks,
 * turns activity lifecycle events into app-level active, foreground, background and inactive
 * events for its listeners. Recorder keeps the event names in call order. The test drives two
 * Robolectric activities through their lifecycles, then compares that list and the tracker's
 * activity count.
 */
package com.cydalin.spotmau.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ActivityTrackerTest {

    static class Recorder implements AppStateListener {
        final List<String> events = new ArrayList<>();

        public void onAppBecomingActive(Activity a) { events.add("active"); }
        public void onAppBecomingInactive(Activity a) { events.add("inactive"); }
        public void onAppBecomingForeground(Activity a) { events.add("foreground"); }
        public void onAppBecomingBackground(Activity a) { events.add("background"); }
    }

    @Test
    public void reportsAppTransitionsFromActivityLifecycle() {
        // The application's start (ApplicationHelper) registered the tracker with the application.
        ActivityTracker tracker = ActivityTracker.getInstance();
        Recorder recorder = new Recorder();
        tracker.addListener(recorder);

        ActivityController<Activity> first = Robolectric.buildActivity(Activity.class).create().start().resume();
        // After create, start and resume, the tracker reports the first activity as the resumed
        // one.
        assertSame(first.get(), tracker.getResumedActivity());
        // A second activity started while the first is visible is no new foreground.
        ActivityController<Activity> second = Robolectric.buildActivity(Activity.class).create().start();
        first.pause().stop();
        second.stop();
        first.destroy();
        second.destroy();

        // Two activities were started and stopped, yet the expected sequence holds one foreground
        // and one background, ending with inactive once both are destroyed and the count is 0.
        assertEquals(List.of("active", "foreground", "background", "inactive"), recorder.events);
        assertEquals(0, tracker.getActivityCount());
        // Removed because the tracker is a singleton that outlives this test.
        tracker.removeListener(recorder);
    }
}
