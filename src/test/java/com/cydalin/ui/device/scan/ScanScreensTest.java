package com.cydalin.ui.device.scan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.os.Looper;
import android.widget.ImageView;

import com.cydalin.spotmau.R;
import com.cydalin.spotmau.coredev.hal.CategoryType;
import com.cydalin.spotmau.settings.bean.WifiConfigBean;
import com.cydalin.ui.device.scan.guide.MadAddDevGuideActivity;
import com.cydalin.ui.device.scan.doorlock.AddLockSelectActivity;
import com.cydalin.ui.device.scan.mdb.AddMdbNoTouchQrCodeActivity;
import com.cydalin.ui.device.scan.mdb.AddMdbNoTouchSettingActivity;
import com.cydalin.ui.device.scan.mdb.AddMdbSelectActivity;
import com.cydalin.ui.view.CustomDialog;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;

/** The add-device screens: the guide, the Wi-Fi QR code for the camera, and the QR scanner. */
@RunWith(RobolectricTestRunner.class)
public class ScanScreensTest {

    @After
    public void tearDown() {
        DeviceSnChecker.setSettings(null);
    }

    @Test
    public void skippingTheCameraGuideOpensTheScannerForItsCategory() {
        MadAddDevGuideActivity activity = Robolectric.buildActivity(MadAddDevGuideActivity.class,
                MadAddDevGuideActivity.createIntent(RuntimeEnvironment.getApplication(), CategoryType.MDB)).setup().get();

        activity.findViewById(R.id.tv_titlebar_right).performClick();

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(QrCodeScanActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(CategoryType.MDB, next.getSerializableExtra("category"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void doorbellNoTouchChoiceOpensTheWifiSettingOfTheNoTouchFlow() {
        AddMdbSelectActivity activity = Robolectric.buildActivity(AddMdbSelectActivity.class).setup().get();

        activity.findViewById(R.id.btn_mdb_add_no_touch).performClick();

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(AddMdbNoTouchSettingActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(CategoryType.MDB.id, next.getIntExtra("category_id", -1));
    }

    @Test
    public void wifiLockChoiceWithoutACentralBoxAsksToAddOneFirst() {
        AddLockSelectActivity activity = Robolectric.buildActivity(AddLockSelectActivity.class).setup().get();

        activity.findViewById(R.id.btn_lock_add_wifi).performClick();

        assertTrue(ShadowDialog.getLatestDialog() instanceof CustomDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void wifiQrCodeShowsTheSavedNetworkAndScanOpensTheScanner() {
        // As AddMdbNoTouchSettingActivity does before it opens the screen.
        WifiConfigBean wifi = new WifiConfigBean();
        wifi.setSsid("home-net");
        wifi.setPassword("secret");
        DeviceSnChecker.setSettings(wifi);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AddMdbNoTouchQrCodeActivity.class)
                .putExtra("category_id", CategoryType.MDB.id).putExtra("from_type", false);
        AddMdbNoTouchQrCodeActivity activity = Robolectric.buildActivity(AddMdbNoTouchQrCodeActivity.class, intent).setup().get();

        assertTrue(((ImageView) activity.findViewById(R.id.iv_qrcode)).getDrawable() instanceof BitmapDrawable);
        activity.findViewById(R.id.btn_mdb_qrcode_scan).performClick();

        Intent next = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(QrCodeScanActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(CategoryType.MDB, next.getSerializableExtra("category"));
    }

    @Test
    public void scannedCodeOfANewDeviceAsksToBindIt() {
        // A phone with a camera, as the scanner checks before it starts.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, info);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), QrCodeScanActivity.class)
                .putExtra("category", CategoryType.MDB);
        QrCodeScanActivity activity = Robolectric.buildActivity(QrCodeScanActivity.class, intent).setup().get();
        assertFalse(activity.isFinishing());

        activity.handleDecode(new Result("spotmau://bind?dev_id=mdb-42&pdt_id=3", null, null, BarcodeFormat.QR_CODE), null);
        shadowOf(Looper.getMainLooper()).idle();

        assertNotNull(ShadowDialog.getLatestDialog());
        assertTrue(ShadowDialog.getLatestDialog() instanceof CustomDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }
}
