package com.cydalin.ui.entrance.activity;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.os.Looper;
import android.widget.RadioGroup;

import androidx.fragment.app.Fragment;

import com.cydalin.common.RadioFragmentSwitcher;
import com.cydalin.main.ApplicationHelper;
import com.cydalin.spotmau.communication.gpb.GpbService;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.family.storage.FamilyStorage;
import com.cydalin.spotmau.user.bean.User;
import com.cydalin.spotmau.user.db.UserDbManager;
import com.cydalin.spotmau.user.utils.TokenUtils;
import com.cydalin.ui.TestPhoneApplication;
import com.cydalin.ui.home.ipc.HomeIpcFragment;
import com.cydalin.ui.smartctrl.SmartCtrlTabFragment;
import com.cydalin.ui.tabcenter.TabCenterFragment;
import com.cydalin.ui.x.devicelist.DeviceListFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = TestPhoneApplication.class)
public class MainActivityTest {

    @After
    public void signOut() {
        // UserDbManager keeps one user table for the whole test JVM: later tests start signed out.
        UserDbManager.clearAll();
    }

    @Test
    public void signedInUserOpensEachMainTab() {
        // As SplashPresenter.enterApp starts the app, then a signed-in user with a chosen family.
        Application app = RuntimeEnvironment.getApplication();
        GpbService gpb = Robolectric.setupService(GpbService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, GpbService.class), gpb.onBind(null));
        ApplicationHelper.getInstance().startApp(app);
        User user = new User();
        user.user_id = 7;
        UserDbManager.saveUser(user);
        TokenUtils.setUserToken("token-7");
        TokenUtils.setLoginName("13800000000");
        FamilyStorage.setFamilyId(3);

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(activity.isFinishing());

        RadioGroup tabs = activity.findViewById(R.id.bottom_tab_layout);
        Class<?>[] pages = {HomeIpcFragment.class, DeviceListFragment.class,
                SmartCtrlTabFragment.class, TabCenterFragment.class};
        for (int i = pages.length - 1; i >= 0; i--) {
            tabs.getChildAt(i).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            Fragment page = activity.getSupportFragmentManager()
                    .findFragmentByTag(RadioFragmentSwitcher.tabTag(i));
            assertTrue(pages[i].isInstance(page));
            assertTrue(page.isVisible());
        }
    }
}
