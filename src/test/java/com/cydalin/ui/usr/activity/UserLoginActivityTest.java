/*
 * Checks that UserLoginActivity opens on LoginFragment in its layout_login_content container, and
 * that the right button of the register dialog the fragment shows replaces that fragment with
 * RegisterFragment. Runs under TestPhoneApplication with no cloud. The main looper is idled after
 * each step, so fragment transactions are applied before the container is read.
 */
package com.cydalin.ui.usr.activity;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.fragment.app.Fragment;

import com.cydalin.spotmau.R;
import com.cydalin.ui.login2.LoginFragment;
import com.cydalin.ui.register.RegisterFragment;
import com.cydalin.ui.view.CustomDialog;
import com.cydalin.ui.TestPhoneApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@Config(application = TestPhoneApplication.class)
public class UserLoginActivityTest {

    @Test
    public void opensAccountSignInAndItsRegisterDialogLeadsToRegistration() {
        UserLoginActivity activity = Robolectric.buildActivity(UserLoginActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        Fragment page = activity.getSupportFragmentManager().findFragmentById(R.id.layout_login_content);
        assertTrue(page instanceof LoginFragment);

        ((LoginFragment) page).showRegisterDialog();
        CustomDialog dialog = (CustomDialog) ShadowDialog.getLatestDialog();
        // The swap is committed on the looper, which is why the container is queried again only
        // after the idle below.
        dialog.findViewById(R.id.dialog_right_button_text).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        page = activity.getSupportFragmentManager().findFragmentById(R.id.layout_login_content);
        assertTrue(page instanceof RegisterFragment);
    }
}
