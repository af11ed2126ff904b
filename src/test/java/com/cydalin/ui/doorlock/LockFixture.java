package com.cydalin.ui.doorlock;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.cydalin.core.hal.bean.AdapterType;
import com.cydalin.main.ApplicationHelper;
import com.cydalin.spotmau.coredev.command.Command;
import com.cydalin.spotmau.coredev.devmgr.DeviceCenter;
import com.cydalin.spotmau.coredev.hal.CategoryType;
import com.cydalin.spotmau.coredev.hal.DeviceConnectState;
import com.cydalin.spotmau.coredev.hal.RemoteAdapter;
import com.cydalin.spotmau.dev.door.AutoDoorLock;
import com.cydalin.spotmau.family.storage.FamilyStorage;
import com.cydalin.spotmau.user.bean.User;
import com.cydalin.spotmau.user.db.UserDbManager;
import com.cydalin.spotmau.user.utils.TokenUtils;
import com.cydalin.ui.doorlock.connect.DoorLockStatusManager;

import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * The state the door-lock screens find when a signed-in family head opens them from the device
 * list: a lock of product 2004 (an AutoDoorLock, as DoorLockModule resolves it) online over its
 * remote channel, known to DeviceCenter with its last reported status. The lock keeps the
 * commands it is given.
 */
public final class LockFixture {

    public static final String LOCK_ID = "lock-1";

    /** The lock of the device list; commands sent to it are kept in {@link #sent}. */
    public static class RecordingLock extends AutoDoorLock {
        public final List<Command> sent = new ArrayList<>();

        RecordingLock() {
            super(LOCK_ID, 2004, CategoryType.DoorLock);
        }

        @Override
        public void sendCommand(Command command) {
            if (command != null) {
                sent.add(command);
            }
        }

        /** Each command sent, as its uri and payload, one a line. */
        public String sentCommands() {
            StringBuilder out = new StringBuilder();
            for (Command command : sent) {
                out.append(command.getUri()).append(' ')
                        .append(command.getPayload() == null ? "" : command.getPayload().toJsonString()).append('\n');
            }
            return out.toString();
        }
    }

    private LockFixture() {
    }

    /** Starts the app for a signed-in family head and adds the lock with the status it reported. */
    public static RecordingLock signedInWithLock(String statusJson) {
        signedIn();
        return lockOnline(statusJson);
    }

    /** Adds the lock with the status it reported (for tests that sign in against the cloud stand-in). */
    public static RecordingLock lockOnline(String statusJson) {
        // As the device list load adds a cloud device: its remote channel, then its online state.
        RecordingLock lock = new RecordingLock();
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
        DeviceCenter.getInstance().removeDevice(LOCK_ID);
        UserDbManager.clearAll();
    }
}
