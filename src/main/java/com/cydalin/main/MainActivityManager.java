/*
 * Tracks the app's registered activities and the one in front, and turns changes in them into
 * app-level lifecycle events for listeners. Activities call addActivity and removeActivity as they
 * start and end, and setTopActivity and unsetTopActivity as they reach and leave the front. From
 * these calls the manager fires four events: active when the stack goes from empty to one entry,
 * foreground when the top goes from null to an activity, background when the top is unset or
 * removed, and inactive when the last entry is removed. Activities in the stack and listeners are
 * held through weak references. All this state lives in one lazily created singleton.
 */
package com.cydalin.main;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;

import com.cydalin.common.util.LogUtils;
import com.cydalin.common.util.ReferenceUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Stack;

public class MainActivityManager {
	private static final String TAG = "UIManager";
	private Context mContext;
	/**
	 * Ordered oldest first, because addActivity appends, so index 0 is the earliest registered
	 * activity. Entries whose activity was collected stay until removed, and they still count
	 * toward isEmpty and size.
	 */
	private Stack<WeakReference<Activity>> mActivityStack;
	private ArrayList<WeakReference<OnAppLifeListener>> mListeners;
	private Activity mTopActivity;

	/**
	 * The JVM initializes this holder class, and so builds the instance, only on the first
	 * getInstance call.
	 */
	private static class UIManagerHolder {
		public static final MainActivityManager INSTANCE = new MainActivityManager();
	}

	private MainActivityManager() {
		mActivityStack = new Stack<WeakReference<Activity>>();
		mListeners = new ArrayList<WeakReference<OnAppLifeListener>>();
		mTopActivity = null;
		// The application context is read once, on first use, and exitApp later uses it for the
		// system service.
		mContext = AppContext.getInstance().getApplication();
	}

	public static MainActivityManager getInstance() {
		return UIManagerHolder.INSTANCE;
	}
	
	// 能返回为null的终极方法，要去判断那种忽略的内存激烈取回
	public Activity getTopActivity() {
		return mTopActivity;
	}
	
	public void finishActivityExcept(Activity activity){
		for (WeakReference<Activity> srAct : mActivityStack) {
			Activity activity2 = srAct.get();
			if (activity2 != null && activity2 != activity) {
				activity2.finish();
			}
		}
	}

	public void setTopActivity(Activity activity) {
		if (activity != null) {
			// Foreground is announced only on the change from null to an activity; switching
			// directly from one top activity to another fires nothing.
			boolean needNotify = mTopActivity == null;
			mTopActivity = activity;
			if (needNotify) {
				notifyAppBecomingForground(activity);
			}
		}
	}

	public void unsetTopActivity(Activity activity) {
		// A late call from an activity that is no longer the top is ignored, so it cannot clear
		// the newer top.
		if (activity == mTopActivity) {
			mTopActivity = null;
			notifyAppBecomingBg(activity);
		}
	}

	public void addActivity(Activity activity) {
		// Re-adding an activity that is already present moves it to the end instead of duplicating
		// it. Because the removal happens first, re-adding the only entry leaves the stack empty
		// for a moment, so it fires active again.
		int idx = indexOfActivity(activity);
		if (idx >= 0) {
			mActivityStack.remove(idx);
		}
		boolean isInactive = mActivityStack.isEmpty();
		mActivityStack.add(new WeakReference<Activity>(activity));
		if (isInactive) {
			notifyAppBecomingActive(activity);
		}
	}

	public void removeActivity(Activity activity) {
		int idx = indexOfActivity(activity);
		if (idx >= 0) {
			mActivityStack.remove(idx);
			// When the last activity is also the top, removing it fires background and then
			// inactive.
			if (activity == mTopActivity) {
				mTopActivity = null;
				notifyAppBecomingBg(activity);
			}
			if (mActivityStack.isEmpty()) {
				notifyAppBecomingInactive(activity);
			}
		}
	}

	/**
	 * 结束指定的Activity
	 */
	public void finishActivity(Activity activity) {
		if (activity != null) {
			activity.finish();
		}
	}

	/**
	 * 结束指定类名的Activity
	 */
	public void finishActivity(Class<? extends Activity> cls) {
		Activity a = null;
		for (int i_activity = 0; i_activity < mActivityStack.size(); i_activity++) {
			Activity candidate = mActivityStack.get(i_activity).get();
			// Only an exact class match counts, so a subclass of cls is not finished; the search
			// starts at the oldest entry and stops at the first hit.
			if (candidate != null && candidate.getClass().equals(cls)) {
				a = candidate;
				break;
			}
		}
		if (a != null) {
			a.finish();
		}
	}

	/**
	 * 结束所有Activity
	 */
	public void finishAllActivity() {

		for (int i = 0; i < mActivityStack.size(); i++) {
			Activity a = mActivityStack.get(i).get();
			if (a != null) {
				a.finish();
			}
		}
	}

	/**
	 * 退出应用程序
	 */
	public void exitApp() {
		try {
			finishAllActivity();
			// If killBackgroundProcesses throws, for example a SecurityException without its
			// permission, the catch logs the error and System.exit is skipped, though the
			// activities were already asked to finish.
			ActivityManager activityMgr = (ActivityManager) mContext
					.getSystemService(Context.ACTIVITY_SERVICE);
			activityMgr.killBackgroundProcesses(mContext.getPackageName());
			System.exit(0);
		} catch (Exception e) {
			LogUtils.e(TAG, "exit app err!!!!");
		}
	}

	public void addOnAppLifeListener(OnAppLifeListener l) {
		if (l != null) {
			// Listeners are held weakly, so a caller must keep its own reference, or the listener
			// drops out of notifications once it is collected.
			int idx = ReferenceUtils.indexofReferenceObject(mListeners, l);
			if (idx < 0) {
				mListeners.add(new WeakReference<OnAppLifeListener>(l));
			}
		}
	}

	public void removeOnAppLifeListener(OnAppLifeListener l) {
		if (l != null) {
			int idx = ReferenceUtils.indexofReferenceObject(mListeners, l);
			if (idx >= 0) {
				mListeners.remove(idx);
			}
		}
	}

	public boolean isActivityAlive(String activityName) {
		boolean alived = false;
		if (activityName != null) {
			Iterator<WeakReference<Activity>> iterator;
			for (iterator = mActivityStack.iterator(); iterator.hasNext();) {
				WeakReference<Activity> srActivity = iterator.next();
				Activity a = srActivity.get();
				// This is a substring match on the fully qualified class name, so "Main" matches
				// com.cydalin.main.MainActivity and any other name containing it.
				if ((a != null) && a.getClass().getName().contains(activityName)) {
					alived = true;
					break;
				}
			}
		}
		return alived;
	}
	
	public boolean hasAlivedActivity() {
		return mActivityStack.size() > 0;
	}

	private void notifyAppBecomingActive(Activity activity) {
		for (WeakReference<OnAppLifeListener> wrLifeListener : mListeners) {
			OnAppLifeListener l = wrLifeListener.get();
			if (l != null) {
				l.onAppBecomingActive(activity);
			}
		}
	}

	private void notifyAppBecomingForground(Activity activity) {
		for (WeakReference<OnAppLifeListener> wrLifeListener : mListeners) {
			OnAppLifeListener l = wrLifeListener.get();
			if (l != null) {
				l.onAppBecomingForground(activity);
			}
		}
	}

	private void notifyAppBecomingBg(Activity activity) {
		for (WeakReference<OnAppLifeListener> wrLifeListener : mListeners) {
			OnAppLifeListener l = wrLifeListener.get();
			if (l != null) {
				l.onAppBecommingBackground(activity);
			}
		}
	}

	private void notifyAppBecomingInactive(Activity activity) {
		for (WeakReference<OnAppLifeListener> wrLifeListener : mListeners) {
			OnAppLifeListener l = wrLifeListener.get();
			if (l != null) {
				l.onAppBecomingInactive(activity);
			}
		}
	}

	private int indexOfActivity(Activity activity) {
		if (activity != null) {
			for (int i_activity = 0; i_activity < mActivityStack.size(); i_activity++) {
				Activity a = mActivityStack.get(i_activity).get();
				if (a == activity) {
					return i_activity;
				}
			}
			return -1;
		} else {
			return -1;
		}
	}
}
