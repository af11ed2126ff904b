package com.cydalin.ui;

import static org.robolectric.Shadows.shadowOf;

import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ResolveInfo;
import android.os.IBinder;
import android.view.ViewRootImpl;
import android.view.WindowManagerGlobal;

import androidx.core.content.FileProvider;
import androidx.work.impl.WorkManagerImpl;

import com.cydalin.business.device.helper.DevBizHelper;
import com.cydalin.common.log.FileLogger;
import com.cydalin.main.ApplicationHelper;
import com.cydalin.spotmau.Log.LogWorker;
import com.cydalin.spotmau.coredev.devmgr.DeviceCenter;
import com.cydalin.spotmau.coredev.devmgr.DeviceFinder;
import com.cydalin.spotmau.coredev.hal.DeviceBase;
import com.cydalin.spotmau.family.FamilyServiceFactory;
import com.cydalin.spotmau.family.impl.FamilyManager;
import com.cydalin.spotmau.main.ActivityTracker;
import com.cydalin.spotmau.main.App;
import com.cydalin.ui.settings.activity.FamilyCurActivity;
import com.cydalin.ui.view.AvatarPhotoDialogFragment;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.TestLifecycleApplication;
import sun.misc.Unsafe;
import org.robolectric.util.ReflectionHelpers;

/**
 * The real application for Robolectric tests. Each test creates the application again in the same
 * JVM, while WorkManager keeps its instance in a static field; it is dropped after each test so
 * that the next onCreate can initialize WorkManager as the app does once per process. The app's
 * crash handler ends the process (System.exit), which would end the whole test JVM: the JVM's own
 * handler is put back after onCreate, so a crash on a background thread is printed instead. While
 * onCreate runs, the app's handler is in place: the LAN searches an earlier test left running are
 * ended after each test, so that none of their threads throws then.
 * A window whose traversal is still pending when a test ends holds a sync barrier that
 * Robolectric's looper reset drops; a reply arriving in the next test that closes that window (say
 * its loading dialog) would then fail in MessageQueue.removeSyncBarrier ("synchronization barrier
 * token has not been posted"). Such traversals are called off after each test, without running
 * them.
 * Robolectric answers bindService with a null binder, where Android hands the client the binder of
 * the service bound: a service the manifest declares is created on its first bind through the
 * application and its own onBind binder is handed to that and every later bind of it.
 */
public class TestPhoneApplication extends PhoneApplication implements TestLifecycleApplication {

    private final Map<ComponentName, IBinder> binders = new HashMap<>();

    @Override
    public void onCreate() {
        Thread.UncaughtExceptionHandler jvmHandler = Thread.getDefaultUncaughtExceptionHandler();
        super.onCreate();
        Thread.setDefaultUncaughtExceptionHandler(jvmHandler);
        // The avatar picker keeps the app's avatar folder, and the home page its cache folder, in a
        // static final field, read once per process; each test has folders of its own (the file
        // provider maps only those).
        try {
            Field dir = AvatarPhotoDialogFragment.class.getDeclaredField("avatarDir");
            Field cache = FamilyCurActivity.class.getDeclaredField("appCacheDir");
            Field theUnsafe = Unsafe.class.getDeclaredField("theUnsafe");
            theUnsafe.setAccessible(true);
            Unsafe unsafe = (Unsafe) theUnsafe.get(null);
            unsafe.putObject(unsafe.staticFieldBase(dir), unsafe.staticFieldOffset(dir),
                    App.getInstance().getConfig().getAvatarDir());
            unsafe.putObject(unsafe.staticFieldBase(cache), unsafe.staticFieldOffset(cache),
                    App.getInstance().getConfig().getCacheDirPath());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public boolean bindService(Intent intent, ServiceConnection connection, int flags) {
        ResolveInfo declared = getPackageManager().resolveService(intent, 0);
        if (declared != null) {
            ComponentName name = new ComponentName(this, declared.serviceInfo.name);
            if (!binders.containsKey(name)) {
                try {
                    Service service = Robolectric.buildService(
                            Class.forName(name.getClassName()).asSubclass(Service.class), intent).create().get();
                    binders.put(name, service.onBind(intent));
                } catch (ClassNotFoundException e) {
                    throw new IllegalStateException(e);
                }
                shadowOf(this).setComponentNameAndServiceForBindService(name, binders.get(name));
            }
        }
        return super.bindService(intent, connection, flags);
    }

    @Override
    public void beforeTest(Method method) {
        // Robolectric drops the messages of every looper between tests, those of the device
        // monitor's own thread too: its periodic tasks (heartbeat, subscription) stay marked as
        // posted with nothing posted and would never tick again in this JVM. A new process has
        // them unposted, as the monitor's start leaves them (resetTimers).
        Object monitor = DeviceCenter.getInstance().getCoapCommander();
        if (ReflectionHelpers.getField(monitor, "mediumTimer") != null) {
            ReflectionHelpers.callInstanceMethod(monitor, "resetTimers");
        }
    }

    @Override
    public void prepareTest(Object test) {
    }

    @Override
    public void afterTest(Method method) {
        WorkManagerImpl.setDelegate(null);
        // ActivityTracker counts the started activities of the process; the next test is a new process.
        try {
            ActivityTracker tracker = ActivityTracker.getInstance();
            for (String name : new String[] {"activities", "listeners"}) {
                Field f = ActivityTracker.class.getDeclaredField(name);
                f.setAccessible(true);
                ((java.util.List<?>) f.get(tracker)).clear();
            }
            for (String name : new String[] {"resumedActivity", "topActivity", "startedCount"}) {
                Field f = ActivityTracker.class.getDeclaredField(name);
                f.setAccessible(true);
                f.set(tracker, name.equals("startedCount") ? (Object) 0 : null);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        // And the app's file provider, which keeps the folders it maps (each test's own) for the process.
        ReflectionHelpers.<Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
        // And the log: a new process has made no upload yet (a run may follow another after 3 s), and
        // its file writer starts with the next start, with no file open (the next test's log folder).
        ReflectionHelpers.setStaticField(LogWorker.class, "lastUploadTime", -1L);
        FileLogger.getInstance().stop();
        ReflectionHelpers.callInstanceMethod(FileLogger.getInstance(), "close");
        // So does ApplicationHelper, told of the app going to the background (a new process is in front).
        ReflectionHelpers.setField(ApplicationHelper.getInstance(), "inBackground", false);
        // And the family service, with the homes and the members it read (ids start over with each
        // test's cloud stand-in).
        ReflectionHelpers.setField(FamilyServiceFactory.getFamilyService(), "familyMembers", null);
        ReflectionHelpers.<List<?>>getStaticField(FamilyManager.class, "familyCache").clear();
        // A LAN search runs on until it times out (16 s, 20 s) in threads of its own (DeviceFinder's
        // send and receive threads and its timer), searching the next test's device stand-in and
        // telling the app what it finds; a new process has none. Each search still running is
        // ended as its time-out ends it, with no one told (its callback dropped), and its threads
        // are waited for: a send thread that has not built its request yet (which throws without a
        // signed-in user) does so now, not while the next test's app is being created.
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getClass().getEnclosingClass() == DeviceFinder.class) {
                DeviceFinder finder = ReflectionHelpers.getField(thread, "this$0");
                finder.registerFindCallback(null, false);
                finder.startFind();
                thread.interrupt();
                try {
                    thread.join(5000);
                } catch (InterruptedException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        // A LAN search keeps the app from starting another until its callback clears the flags (a
        // search ended above is told nothing); the next test is a new process, with none running,
        // and no devices (the device monitor searches while it knows any, and a search without the
        // next test's signed-in user fails in a thread, which the app's crash handler ends the JVM
        // for).
        DevBizHelper.searching = false;
        ReflectionHelpers.setField(DeviceCenter.getInstance().getCoapCommander(), "discovering", false);
        for (DeviceBase device : new ArrayList<>(DeviceCenter.getInstance().getAllDevices())) {
            DeviceCenter.getInstance().removeDevice(device.id);
        }
        List<ViewRootImpl> roots =
                ReflectionHelpers.getField(WindowManagerGlobal.getInstance(), "mRoots");
        for (ViewRootImpl root : roots) {
            if (ReflectionHelpers.<Boolean>getField(root, "mTraversalScheduled")) {
                ReflectionHelpers.callInstanceMethod(root, "unscheduleTraversals");
            }
        }
    }
}
