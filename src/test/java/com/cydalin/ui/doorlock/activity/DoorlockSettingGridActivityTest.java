package com.cydalin.ui.doorlock.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.component.AppServices;
import cloudstub.CloudStubRule;
import cloudstub.CloudStubRule.Reply;
import devicestub.DeviceStubRule;

import com.cydalin.spotmau.R;
import com.cydalin.spotmau.dev.door.manager.DoorlockManager;
import com.cydalin.spotmau.user.CloudSession;
import com.cydalin.ui.TestPhoneApplication;
import com.cydalin.ui.doorlock.LockFixture;
import com.cydalin.ui.doorlock.bean.DoorlockSettingType;
import com.cydalin.ui.doorlock.setting.DoorlockInfoActivity;
import com.cydalin.ui.view.SettingItemView;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.ConscryptMode;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = TestPhoneApplication.class)
@ConscryptMode(ConscryptMode.Mode.OFF) // the JDK's TLS on both ends: the stand-ins run in this JVM
public class DoorlockSettingGridActivityTest {

    public final CloudStubRule cloud = new CloudStubRule();
    @Rule
    public final DeviceStubRule devices = new DeviceStubRule(cloud);
    private final List<ActivityController<?>> opened = new ArrayList<>();

    @After
    public void tearDown() {
        for (ActivityController<?> screen : opened) {
            screen.destroy();
        }
        LockFixture.tearDown();
    }

    /** The lock's settings grid, as AppNavigator.openDoorlockSettings opens it, once the cell at position is tapped. */
    private DoorlockSettingGridActivity tapCell(int position) {
        Intent settings = new Intent(RuntimeEnvironment.getApplication(), DoorlockSettingGridActivity.class)
                .putExtra("deviceId", LockFixture.LOCK_ID).putExtra("device_id", LockFixture.LOCK_ID);
        ActivityController<DoorlockSettingGridActivity> screen = Robolectric.buildActivity(DoorlockSettingGridActivity.class,
                settings).setup();
        opened.add(screen);
        DoorlockSettingGridActivity grid = screen.get();
        RecyclerView cells = grid.findViewById(R.id.setting_itemt_list);
        cells.scrollToPosition(position);
        cells.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        cells.layout(0, 0, 1080, 1920);
        cells.findViewHolderForAdapterPosition(position).itemView.performClick();
        return grid;
    }

    @Test
    public void usersCellOpensTheListOfTheLocksUsers() throws Exception {
        LockFixture.atHomeWithLock(cloud, "13800000197", "{\"mode\":1,\"freeze\":0}");
        // The lock's admin (user 1) and user 3, bound to the head as DoorlockUserBindActivity does.
        for (int lockUser : new int[]{1, 3}) {
            Reply<String> bound = new Reply<>();
            DoorlockManager.getInstance().updateUserAuthTimes("test", LockFixture.LOCK_ID, lockUser,
                    AppServices.getUserManager().getUserId(), bound);
            assertEquals(200, bound.await().code);
        }
        DoorlockSettingGridActivity grid = tapCell(0);

        Intent users = shadowOf(grid).getNextStartedActivity();
        assertEquals(DoorlockSettingType.from_user.ordinal(), users.getIntExtra("type", -1));
        ActivityController<DoorlockInfoActivity> page = Robolectric.buildActivity(DoorlockInfoActivity.class, users).setup();
        opened.add(page);
        TextView count = page.get().findViewById(R.id.tv_userlist_number);
        assertTrue(CloudSession.idleUntil(() -> "2/100".contentEquals(count.getText())));
    }

    @Test
    public void lockInfoCellOpensTheInfoPageOfTheLock() {
        LockFixture.signedInWithLock("{\"voice\":1,\"freeze\":0}");
        DoorlockSettingGridActivity grid = tapCell(4);

        Intent info = shadowOf(grid).getNextStartedActivity();
        assertEquals(DoorlockInfoActivity.class.getName(), info.getComponent().getClassName());
        assertEquals(DoorlockSettingType.from_info.ordinal(), info.getIntExtra("type", -1));

        // The info page lists the lock's own settings.
        DoorlockInfoActivity page = Robolectric.buildActivity(DoorlockInfoActivity.class, info).setup().get();
        LockFixture.idle();
        SettingItemView idItem = page.findViewById(R.id.siv_setting_device_id);
        assertEquals(LockFixture.LOCK_ID, idItem.getContentTextView().getText().toString());
    }
}
