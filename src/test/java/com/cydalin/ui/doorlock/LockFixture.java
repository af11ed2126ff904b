package com.cydalin.ui.doorlock;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import cloudstub.CloudStubRule;

import com.cydalin.core.hal.bean.AdapterType;
import com.cydalin.main.ApplicationHelper;
import com.cydalin.spotmau.coredev.devmgr.DeviceCenter;
import com.cydalin.spotmau.coredev.hal.CategoryType;
import com.cydalin.spotmau.coredev.hal.DeviceConnectState;
import com.cydalin.spotmau.coredev.hal.RemoteAdapter;
import com.cydalin.spotmau.dev.door.AutoDoorLock;
import com.cydalin.spotmau.dev.door.DoorLock;
import com.cydalin.spotmau.family.storage.FamilyStorage;
import com.cydalin.spotmau.user.CloudSession;
import com.cydalin.spotmau.user.bean.User;
import com.cydalin.spotmau.user.db.UserDbManager;
import com.cydalin.spotmau.user.utils.TokenUtils;
import com.cydalin.spotmau.util.UserSettings;
import com.cydalin.ui.doorlock.connect.DoorLockStatusManager;
import com.cydalin.ui.entrance.activity.MainActivity;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

/**
 * The state the door-lock screens find when a signed-in family head opens them from the device
 * list: a lock of product 2004 (an AutoDoorLock, as DoorLockModule resolves it) online over its
 * remote channel, known to DeviceCenter with its last reported status. With the stand-ins
 * (atHomeWithLock) the lock is the device stand-in's, reached over the push link.
 */
public final class LockFixture {

    public static final String LOCK_ID = "lock-1";

    private static ActivityController<MainActivity> main;

    private LockFixture() {
    }

    /**
     * The lock announced to the back office with the status it reports, bound to the home of a new
     * account signed in from the sign-in screen (the tests' rule is DeviceStubRule(cloud)); its
     * admin password verified as the password check leaves it, and its status reported.
     */
    public static DoorLock atHomeWithLock(CloudStubRule cloud, String account, String statusJson) throws Exception {
        cloud.seed("{\"devices\":[{\"id\":\"" + LOCK_ID + "\",\"product_id\":2004,\"category_id\":520,"
                + "\"name\":\"Front door\",\"state\":" + statusJson + "}]}");
        main = CloudSession.atHomeWith(cloud, account, LOCK_ID);
        DoorLock lock = (DoorLock) DeviceCenter.getInstance().getDevice(LOCK_ID);
        lock.setPassword("123456");
        // The lock's status, which the lock pages check before they send, has come.
        CloudSession.idleUntil(() -> lock.getRealTimeStatus() != null);
        return lock;
    }

    /** Starts the app for a signed-in family head and adds the lock with the status it reported. */
    public static DoorLock signedInWithLock(String statusJson) {
        signedIn();
        return lockOnline(statusJson);
    }

    /** Adds the lock with the status it reported (for tests that sign in against the cloud stand-in). */
    public static DoorLock lockOnline(String statusJson) {
        // As the device list load adds a cloud device: its remote channel, then its online state.
        AutoDoorLock lock = new AutoDoorLock(LOCK_ID, 2004, CategoryType.DoorLock);
        lock.name = "Front door";
        lock.addChannel(new RemoteAdapter(lock));
        DeviceCenter.getInstance().addDevice(lock);
        lock.setDeviceConnectState(AdapterType.Remote, DeviceConnectState.Connected);
        if (statusJson != null) {
            DeviceCenter.getInstance().getDeviceRequest(LOCK_ID, statusJson);
        }
        return lock;
    }

    /** Starts the app as SplashPresenter does, for a signed-in head of family 3. */
    public static void signedIn() {
        started();
        User user = new User();
        user.user_id = 7;
        UserDbManager.saveUser(user);
        TokenUtils.setUserToken("token-7");
        UserSettings.setCurUserFullId("u7"); // as UserManager's sign-in keeps it (the LAN search sends it)
        FamilyStorage.setFamilyId(3);
        FamilyStorage.setRole("family_head");
    }

    /** Starts the app as SplashPresenter does once the permissions are granted. */
    public static void started() {
        ApplicationHelper.getInstance().startApp(RuntimeEnvironment.getApplication());
    }

    public static Intent open(Class<?> page) {
        return new Intent(RuntimeEnvironment.getApplication(), page).putExtra("deviceId", LOCK_ID);
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void tearDown() {
        idle();
        if (DoorLockStatusManager.getInstance().isInitialized()) {
            DoorLockStatusManager.getInstance().destroy();
        }
        if (main != null) {
            CloudSession.signOut(List.of(main));
            main = null;
        }
        DeviceCenter.getInstance().removeDevice(LOCK_ID);
        UserDbManager.clearAll();
    }
}
