/*
 * Opens MainActivity for a signed-in user with a chosen family and checks the main screen. Each
 * bottom tab shows its fragment. On a 360x640dp screen, the Me tab's rows and its first guide stay
 * above the tab bar. The QR menu reads cleanly, and the QR page draws a code. The home tab's add
 * button and the Me tab's rows start the expected activities. signedInMainScreen does the shared
 * start-up, and the After method clears what it stored.
 */
package com.cydalin.ui.entrance.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.cydalin.common.RadioFragmentSwitcher;
import com.cydalin.main.ApplicationHelper;
import com.cydalin.spotmau.communication.gpb.GpbService;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.family.storage.FamilyStorage;
import com.cydalin.spotmau.user.CloudSession;
import com.cydalin.spotmau.user.bean.User;
import com.cydalin.spotmau.user.db.UserDbManager;
import com.cydalin.spotmau.user.utils.TokenUtils;
import com.cydalin.spotmau.user.utils.UserShowGuideUtils;
import com.cydalin.ui.Rows;
import com.cydalin.ui.TestPhoneApplication;
import com.cydalin.ui.cloudstore.common.CommonCloudStoreActivity;
import com.cydalin.ui.device.scan.mad.ManuallyAddDeviceListActivity;
import com.cydalin.ui.group.activity.GroupListManageActivity;
import com.cydalin.ui.message.activity.MessageActivity;
import com.cydalin.ui.settings.activity.FamilyCurActivity;
import com.cydalin.ui.settings.activity.SettingActivity;
import com.cydalin.ui.usr.activity.AboutActivity;
import com.cydalin.ui.usr.activity.UserQRCodeActivity;
import com.cydalin.ui.home.ipc.HomeIpcFragment;
import com.cydalin.ui.smartctrl.SmartCtrlTabFragment;
import com.cydalin.ui.tabcenter.TabCenterFragment;
import com.cydalin.ui.x.devicelist.DeviceListFragment;

import java.util.ArrayList;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@Config(application = TestPhoneApplication.class)
public class MainActivityTest {

    @After
    public void signOut() {
        // UserDbManager keeps one user table for the whole test JVM: later tests start signed out.
        UserDbManager.clearAll();
        // The role is reset as well because theHomeTabsAddADeviceOpensTheAddList stores
        // family_head before building the screen.
        FamilyStorage.setRole(null);
    }

    /** As SplashPresenter.enterApp starts the app, then a signed-in user with a chosen family. */
    private static MainActivity signedInMainScreen() {
        Application app = RuntimeEnvironment.getApplication();
        // Binding GpbService's own binder for its component lets startApp's bind succeed inside
        // the test JVM, as in HomeLoadCloudTest.
        GpbService gpb = Robolectric.setupService(GpbService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, GpbService.class), gpb.onBind(null));
        ApplicationHelper.getInstance().startApp(app);
        // The user, token, login name and family id 3 are stored before MainActivity is built, so
        // its start-up reads a signed-in user with a chosen family.
        User user = new User();
        user.user_id = 7;
        UserDbManager.saveUser(user);
        TokenUtils.setUserToken("token-7");
        TokenUtils.setLoginName("13800000000");
        FamilyStorage.setFamilyId(3);

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Idling runs whatever the activity posted during setup, so callers get a screen whose
        // first tab has settled.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void signedInUserOpensEachMainTab() {
        MainActivity activity = signedInMainScreen();
        assertFalse(activity.isFinishing());

        RadioGroup tabs = activity.findViewById(R.id.bottom_tab_layout);
        Class<?>[] pages = {HomeIpcFragment.class, DeviceListFragment.class,
                SmartCtrlTabFragment.class, TabCenterFragment.class};
        // Tabs are clicked from last to first, so the loop ends by returning to the home tab after
        // the others were shown. Each tab's fragment is looked up by the tag tabTag gives its
        // index, e.g. index 3 for TabCenterFragment.
        for (int i = pages.length - 1; i >= 0; i--) {
            tabs.getChildAt(i).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            Fragment page = activity.getSupportFragmentManager()
                    .findFragmentByTag(RadioFragmentSwitcher.tabTag(i));
            assertTrue(pages[i].isInstance(page));
            assertTrue(page.isVisible());
        }
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void theMeTabShowsItsRowsOnTheFirstScreen() {
        MainActivity activity = signedInMainScreen();
        Rows.tap(activity.findViewById(R.id.bottom_tab_layout), activity.getString(R.string.main_tab_me));
        shadowOf(Looper.getMainLooper()).idle();

        // The banner above the rows takes its picture's shape (TabCenterFragment).
        int[] at = new int[2];
        // getLocationInWindow writes x into at[0] and y into at[1]; only the y of the tab bar's
        // top edge is kept.
        activity.findViewById(R.id.bottom_tab_layout).getLocationInWindow(at);
        int tabsTop = at[1];
        for (int row : new int[] {R.string.tab_center_rooms, R.string.message_list_check_title,
                R.string.settings_family_manager}) {
            View label = Rows.find(activity.findViewById(R.id.main_content), activity.getString(row));
            label.getLocationInWindow(at);
            // A row passes when its bottom edge is at or above the tab bar's top. For example, a
            // 50 px label at y 1040 ends at 1090, which passes with the tab bar at 1100. The row's
            // label is the failure message.
            assertTrue(activity.getString(row), at[1] + label.getHeight() <= tabsTop);
        }
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void theMeTabsFirstGuideShowsItsHintClearOfTheHighlightedButtonAndTheTabBar() {
        MainActivity activity = signedInMainScreen();
        Rows.tap(activity.findViewById(R.id.bottom_tab_layout), activity.getString(R.string.main_tab_me));
        shadowOf(Looper.getMainLooper()).idle();

        // The first guide (TabCenterFragment) highlights the QR code button with a hint below it.
        View guide = activity.getSupportFragmentManager()
                .findFragmentByTag(UserShowGuideUtils.GuideKey.PERSON_TAB_QRCODE.name()).getView();
        int[] at = new int[2];
        View target = guide.findViewById(R.id.iv_guide_target);
        target.getLocationOnScreen(at);
        int targetTop = at[1];
        int targetBottom = at[1] + target.getHeight();
        View hint = guide.findViewById(R.id.tv_guide_hint);
        hint.getLocationOnScreen(at);
        int hintTop = at[1];
        int hintBottom = at[1] + hint.getHeight();
        activity.findViewById(R.id.bottom_tab_layout).getLocationOnScreen(at);
        // The hint must lie wholly below the highlighted target or wholly above it; any vertical
        // overlap fails.
        assertTrue(hintTop >= targetBottom || hintBottom <= targetTop);
        // at now holds the tab bar's position, since the same array was reused; the hint's bottom
        // must not pass the bar's top.
        assertTrue(hintBottom <= at[1]);
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp")
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // the page decodes its picture for the code's middle
    public void theMeTabsQrMenuReadsItsRowsAndMyQrCodeDrawsTheCodeOfAUserWithNoPhoto() throws Exception {
        MainActivity activity = signedInMainScreen();
        Rows.tap(activity.findViewById(R.id.bottom_tab_layout), activity.getString(R.string.main_tab_me));
        shadowOf(Looper.getMainLooper()).idle();

        activity.findViewById(R.id.iv_tab_center_qrcode).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ListView menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.view_pop_menu_list);
        // Three rows are expected; each must fit on one line and be at least 48dp tall. 48 times
        // the display density converts this to pixels, e.g. 96 px at density 2.
        assertEquals(3, menu.getChildCount());
        for (int row = 0; row < 3; row++) {
            TextView item = (TextView) menu.getChildAt(row);
            assertEquals(item.getText().toString(), 1, item.getLineCount());
            assertTrue(item.getHeight() >= 48 * activity.getResources().getDisplayMetrics().density);
        }
        // Position 1 is the second menu row; the intent it starts is taken below and used to build
        // UserQRCodeActivity.
        menu.performItemClick(menu.getChildAt(1), 1, 1);

        // The user has no photo: the code's middle is the stand-in picture.
        UserQRCodeActivity page = Robolectric.buildActivity(UserQRCodeActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        ImageView code = page.findViewById(R.id.iv_userqrcode_qrcode);
        // The code image is set asynchronously, so the test waits for any drawable to appear.
        assertTrue(CloudSession.idleUntil(() -> code.getDrawable() != null));
    }

    @Test
    public void theHomeTabsAddADeviceOpensTheAddList() {
        // The role is stored before signedInMainScreen builds the activity, so the home tab is
        // created with family_head in place.
        FamilyStorage.setRole("family_head");
        MainActivity activity = signedInMainScreen();
        ArrayList<View> add = new ArrayList<>();
        // FIND_VIEWS_WITH_CONTENT_DESCRIPTION matches views by their content description, not
        // their shown text; the first match is clicked.
        activity.findViewById(R.id.main_content).findViewsWithText(add, activity.getString(R.string.home_add_device),
                View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);

        add.get(0).performClick();

        assertEquals(ManuallyAddDeviceListActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theMeTabsRowsOpenWhatTheySay() {
        MainActivity activity = signedInMainScreen();
        Rows.tap(activity.findViewById(R.id.bottom_tab_layout), activity.getString(R.string.main_tab_me));
        shadowOf(Looper.getMainLooper()).idle();

        // Each pair is a row label's string id and the activity that tapping it must start.
        Object[][] rows = {{R.string.tab_center_rooms, GroupListManageActivity.class},
                {R.string.message_list_check_title, MessageActivity.class},
                {R.string.settings_family_manager, FamilyCurActivity.class},
                {R.string.family_cloud_title, CommonCloudStoreActivity.class},
                {R.string.about_title, AboutActivity.class},
                {R.string.tab_center_settings, SettingActivity.class}};
        for (Object[] row : rows) {
            Rows.tap(activity.findViewById(R.id.main_content), activity.getString((Integer) row[0]));
            // getNextStartedActivity removes the intent it returns, so each row is checked against
            // the activity its own tap started.
            assertEquals(((Class<?>) row[1]).getName(),
                    shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        }
    }
}
