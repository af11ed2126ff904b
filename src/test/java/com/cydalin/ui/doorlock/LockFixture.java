package com.cydalin.ui.doorlock;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import cloudstub.CloudStubRule;

import com.cydalin.core.hal.bean.AdapterType;
import com.cydalin.main.ApplicationHelper;
import com.cydalin.spotmau.R;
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

    /** The keys of a lock password keyboard (CustomKeyboardView): the box in its second row. */
    public static ViewGroup keys(View keyboard) {
        return (ViewGroup) ((ViewGroup) ((ViewGroup) keyboard).getChildAt(1)).getChildAt(0);
    }

    /** The key of the keyboard's keys that reads the text. */
    public static View key(ViewGroup keys, String text) {
        for (int i = 0; i < keys.getChildCount(); i++) {
            View k = keys.getChildAt(i);
            TextView label = k instanceof TextView ? (TextView) k : k.findViewById(R.id.tv_custom_keyboard);
            if (label != null && text.contentEquals(label.getText())) {
                return k;
            }
        }
        throw new AssertionError("no key " + text);
    }

    /**
     * A finger takes the knob of the page's unlock slider (view_unlocking_slide) and slides it to
     * the end of the track.
     */
    public static void slideToUnlock(Activity page, View knob) {
        Rect from = new Rect();
        knob.getGlobalVisibleRect(from);
        Rect track = new Rect();
        page.findViewById(R.id.iv_unlocking_slide_bg).getGlobalVisibleRect(track);
        long t = SystemClock.uptimeMillis();
        page.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, from.centerX(), from.centerY(), 0));
        for (int step = 1; step <= 10; step++) {
            float x = from.centerX() + (track.right - 1 - from.centerX()) * step / 10f;
            page.dispatchTouchEvent(MotionEvent.obtain(t, t + step * 20, MotionEvent.ACTION_MOVE, x, from.centerY(), 0));
        }
        page.dispatchTouchEvent(MotionEvent.obtain(t, t + 250, MotionEvent.ACTION_UP, track.right - 1, from.centerY(), 0));
        idle();
    }

    /** Types 123456 on the password dialog's keyboard (keys 1 to 9 at positions 0 to 8). */
    public static void type123456(DialogFragment dialog) {
        RecyclerView keys = (RecyclerView) keys(dialog.getView().findViewById(R.id.kb_doorlock_board));
        for (int digit = 1; digit <= 6; digit++) {
            keys.findViewHolderForAdapterPosition(digit - 1).itemView.performClick();
        }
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
