/*
 * Tracks the app's activities through Application lifecycle callbacks and tells registered
 * listeners when the app gains its first activity, loses its last one, or moves between foreground
 * and background. register hooks the callbacks. Created activities go into a weakly held list and
 * leave it on destroy. Resume and pause update the resumed and top activity, and start and stop
 * update a counter. All state lives in one lazily created instance, and nothing is tracked until
 * register has been called with the Application.
 */
package com.cydalin.spotmau.main;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.cydalin.common.util.ListUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class ActivityTracker {

    /**
     * Weak references to activities created and not yet destroyed, in creation order; re-adding an
     * activity moves it to the end.
     */
    private ArrayList<WeakReference<Activity>> activities = new ArrayList<>();
    /**
     * Listeners are held weakly, so a listener nobody else references stops getting calls once it
     * is collected.
     */
    private ArrayList<WeakReference<AppStateListener>> listeners = new ArrayList<>();

    private Activity resumedActivity = null;
    /**
     * Unlike resumedActivity, this survives a pause and is cleared only when that activity is
     * destroyed, so it names the most recently resumed activity still alive.
     */
    private Activity topActivity = null;

    /**
     * Number of activities between onStart and onStop; its 0-to-1 and 1-to-0 edges drive the
     * foreground and background notifications.
     */
    private int startedCount = 0;
    private void notifyBecomingInactive(Activity activity) {
        for (WeakReference<AppStateListener> weak : listeners) {
            AppStateListener l = weak.get();
            if (null != l) {
                l.onAppBecomingInactive(activity);
            }
        }
    }

    private void removeActivity(Activity activity) {
        int idx = indexOfActivity(activity);
        // An activity that was never added, or is not found, changes nothing and triggers no
        // notification.
        if (idx >= 0) {
            this.activities.remove(idx);
            if (activity == resumedActivity) {
                resumedActivity = null;
            }
            if (activity == topActivity) {
                topActivity = null;
            }
            // The app becomes inactive only when this removal empties the list, and the destroyed
            // activity is passed to listeners as the last one.
            if (this.activities.isEmpty()) {
                notifyBecomingInactive(activity);
            }
        }
    }


    private void recordResumed(Activity activity) {
        if (null == activity) {
            return;
        }

        resumedActivity = activity;
        topActivity = activity;
    }

    private void recordPaused(Activity activity) {
        // Pausing an activity other than the recorded resumed one leaves resumedActivity as it is.
        if (activity == resumedActivity) {
            resumedActivity = null;
        }
    }

    private ActivityTracker() {
    }

    public static ActivityTracker getInstance() {
        return ActivityTrackerHolder.instance;
    }

    /**
     * The holder class creates the instance lazily and thread-safely, through class initialization
     * on the first getInstance call.
     */
    private static class ActivityTrackerHolder {
        public static final ActivityTracker instance = new ActivityTracker();
    }

    public Activity getResumedActivity() {
        return resumedActivity;
    }

    public boolean hasActivities() {
        return this.activities.size() > 0;
    }

    private void addActivity(Activity activity) {
        // Removing a previous entry first keeps each activity in the list once. If it was the only
        // entry, the list becomes empty again and listeners hear "active" a second time: with list
        // [A], addActivity(A) removes A, sees an empty list, re-adds A and notifies.
        int idx = indexOfActivity(activity);
        if (idx >= 0) {
            this.activities.remove(idx);
        }

        final boolean empty = this.activities.isEmpty();
        this.activities.add(new WeakReference<Activity>(activity));
        if (empty) {
            notifyBecomingActive(activity);
        }
    }

    private void notifyBecomingActive(Activity activity) {
        for (WeakReference<AppStateListener> weak : listeners) {
            AppStateListener l = weak.get();
            if (null != l) {
                l.onAppBecomingActive(activity);
            }
        }
    }

    private void notifyBecomingBackground(Activity activity) {
        for (WeakReference<AppStateListener> weak : listeners) {
            AppStateListener l = weak.get();
            if (null != l) {
                l.onAppBecomingBackground(activity);
            }
        }
    }

    private void notifyBecomingForeground(Activity activity) {
        for (WeakReference<AppStateListener> weak : listeners) {
            AppStateListener l = weak.get();
            if (null != l) {
                l.onAppBecomingForeground(activity);
            }
        }
    }

    public void register(Application app) {
        app.registerActivityLifecycleCallbacks(
                new Application.ActivityLifecycleCallbacks() {

                    @Override
                    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                        // The callbacks reach the tracker through getInstance, which is this same
                        // object because the constructor is private.
                        ActivityTracker.getInstance().addActivity(activity);
                    }

                    @Override
                    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {

                    }

                    @Override
                    public void onActivityStarted(Activity activity) {
                        // Example: A starts (1, foreground), B starts before A stops (2), A stops
                        // (1), B stops (0, background); switching between screens never passes
                        // through 0.
                        startedCount++;
                        if (1 == startedCount) {
                            notifyBecomingForeground(activity);
                        }
                    }

                    @Override
                    public void onActivityResumed(Activity activity) {
                        ActivityTracker.getInstance().recordResumed(activity);
                    }

                    @Override
                    public void onActivityPaused(Activity activity) {
                        ActivityTracker.getInstance().recordPaused(activity);
                    }

                    @Override
                    public void onActivityStopped(Activity activity) {
                        startedCount--;
                        if (startedCount == 0) {
                            notifyBecomingBackground(activity);
                        }
                    }

                    @Override
                    public void onActivityDestroyed(Activity activity) {
                        ActivityTracker.getInstance().removeActivity(activity);
                    }
                }
        );
    }

    public Activity getTopActivity() {
        return topActivity;
    }

    /**
     * Compares by identity and skips references whose activity was already collected; returns -1
     * for null or no match.
     */
    private int indexOfActivity(Activity activity) {
        if (null == activity) {
            return -1;
        }
        for (int i = 0; i < this.activities.size(); ++i) {
            final Activity act = this.activities.get(i).get();
            if (null != act && act == activity) {
                return i;
            }
        }

        return -1;
    }

    /**
     * This only asks activities to finish; their entries leave the list later, through
     * onActivityDestroyed.
     */
    public void finishOthers(Activity current) {
        for (WeakReference<Activity> weak : this.activities) {
            Activity act = weak.get();
            if (null == act || act == current) {
                continue;
            }

            act.finish();
        }
    }

    public void finishAll() {
        for (int i = 0; i < this.activities.size(); ++i) {
            final Activity act = this.activities.get(i).get();
            if (null != act) {
                act.finish();
            }
        }
    }

    public void removeListener(AppStateListener listener) {
        if (listener == null) {
            return;
        }

        // ListUtils.indexOf looks the listener up in the list of weak references; a listener that
        // is not found is left alone.
        final int idx = ListUtils.indexOf(listeners, listener);
        if (idx >= 0) {
            listeners.remove(idx);
        }
    }

    public void addListener(AppStateListener listener) {
        if (listener == null) {
            return;
        }

        // The listener is stored only when ListUtils.indexOf does not find it already.
        final int idx = ListUtils.indexOf(listeners, listener);
        if (idx < 0) {
            listeners.add(new WeakReference<AppStateListener>(listener));
        }
    }

    public int getActivityCount() {
        return activities.size();
    }

    public boolean hasActivityNamed(String activityName) {
        if (null == activityName) {
            return false;
        }

        for (WeakReference<Activity> weak : this.activities) {
            Activity act = weak.get();
            if (null == act) {
                continue;
            }

            // Matches on a substring of the fully qualified class name, so "Main" is true for both
            // MainActivity and MainSettingsActivity.
            if (act.getClass().getName().contains(activityName)) {
                return true;
            }
        }

        return false;
    }
}
