/*
 * Checks that when a second user scans a home's QR code in QrCodeFamilySearchActivity, the
 * activity opens ApplyJoinFamilyActivity for that home and finishes itself. The first account
 * creates the home. The second account is saved to UserDbManager, and the Robolectric device is
 * given a camera before the activity is built. The decoded result is passed straight to
 * handleDecode, so no camera frame is involved. The main looper is then pumped until the activity
 * finishes, and the started intent is inspected. tearDown empties UserDbManager so the saved user
 * does not reach later tests.
 */
package com.cydalin.ui.usr.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Looper;

import cloudstub.CloudStubRule;

import com.cydalin.spotmau.family.bean.FamilyInfo;
import com.cydalin.spotmau.user.CloudSession;
import com.cydalin.spotmau.user.db.UserDbManager;
import com.cydalin.ui.settings.activity.ApplyJoinFamilyActivity;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowCamera;

@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF) // the JDK's TLS on both ends: the stand-in runs in this JVM
public class QrCodeFamilySearchActivityTest {

    @Rule
    public CloudStubRule cloud = new CloudStubRule();

    @After
    public void tearDown() {
        UserDbManager.clearAll();
    }

    @Test
    public void scannedHomeCodeOpensTheRequestToJoinThatHome() throws Exception {
        CloudSession.signUp(cloud, "13800000171", "pw");
        // The id returned here is both the number placed in the scanned text and the id that the
        // join request's FamilyInfo must carry.
        int home = CloudSession.createHome("Neighbours");
        // Only this second account is saved locally, so the screen runs as this user, and the
        // intent is expected with is_family_binded false.
        UserDbManager.saveUser(CloudSession.signUp(cloud, "13800000172", "pw"));
        // A phone with a camera, as FamilySearchActivity checks before it opens the scanner.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        // Camera index 0 is registered with default CameraInfo, so opening the scanner finds a
        // camera to use.
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        QrCodeFamilySearchActivity activity = Robolectric.buildActivity(QrCodeFamilySearchActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), QrCodeFamilySearchActivity.class).putExtra("from_guide", false)).setup().get();

        // The scanned text is the home id followed by "#homeid"; for home 42 it reads "42#homeid".
        activity.handleDecode(new Result(home + "#homeid", null, null, BarcodeFormat.QR_CODE), null);
        // The lookup answers asynchronously, so the main looper is idled in 10 ms steps until the
        // activity finishes. The 15 second deadline ends a hang, and the assertions below then
        // fail instead of the test blocking forever.
        long end = System.currentTimeMillis() + 15000;
        while (!activity.isFinishing() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(ApplyJoinFamilyActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(home, ((FamilyInfo) next.getParcelableExtra("family")).id);
        assertFalse(next.getBooleanExtra("is_family_binded", true));
        assertTrue(activity.isFinishing());
    }
}
