/*
 * Builds a QR bitmap from the saved Wi-Fi settings and, when from_type is true, also runs a device
 * search on the network. bindViews reads the extras, draws the code, picks hint and tip texts, and
 * starts the search. The search reports back through operateDevice, which opens the found screen
 * and finishes with RESULT_OK. The scan button first asks for camera permission, then stops the
 * search and opens the scanner. onActivityResult either finishes on a successful scan or restarts
 * the search. deviceFinder and deviceFound are the state these paths share; stopDeviceSearch runs
 * on the back paths, before the scanner opens and in onDestroy.
 */
package com.cydalin.ui.device.scan.mdb;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import app.base.BasePresenter;
import app.net.http.model.ApiResponse;
import app.qrcode.QrCodeEncoder;

import com.cydalin.business.device.scan.DeviceScanner;
import com.cydalin.business.device.callback.DeviceOperationCallback;
import com.cydalin.common.util.ResourceUtils;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.coredev.api.IDeviceFind;
import com.cydalin.spotmau.coredev.hal.CategoryType;
import com.cydalin.spotmau.coredev.hal.DeviceBase;
import com.cydalin.spotmau.coredev.info.UserAccount;
import com.cydalin.spotmau.settings.bean.WifiConfigBean;
import com.cydalin.ui.AppNavigator;
import com.cydalin.ui.BaseActivity;
import com.cydalin.ui.device.manage.CategoryNameUtils;
import com.cydalin.ui.device.scan.DeviceSnChecker;
import com.cydalin.ui.device.scan.QrCodeScanActivity;
import com.cydalin.ui.device.scan.mad.MadDeviceFoundActivity;
import com.cydalin.ui.device.view.TipsIndexView;
import com.cydalin.common.util.ScreenUtils;
import com.cydalin.ui.view.CustomTitlebar;

/**
 * Shows the saved Wi-Fi SSID and password as a QR code for the device to read. When fromType is
 * true, it also searches the network for the new device. It finishes with RESULT_OK when either
 * that search finds a device of the screen's category or the QR scanner returns RESULT_OK.
 */
public class AddMdbNoTouchQrCodeActivity extends BaseActivity implements DeviceOperationCallback, View.OnClickListener {
    /**
     * Request code for the scanner launched in startScan; onActivityResult only finishes the
     * screen when a RESULT_OK comes back under this code.
     */
    private static final int REQUEST_QR_CODE_SCAN = 101;
    private int categoryId;
    private ImageView qrCodeView;
    /**
     * Flipped by each tap on the QR image; showQrCode uses it to choose between 90% and 64% of the
     * screen width.
     */
    private boolean qrCodeLarge;
    /**
     * Read from the "from_type" extra, defaulting to true; it picks the tip texts, shows the scan
     * button for non-doorbells and decides whether a device search runs at all.
     */
    private boolean fromType;

    /**
     * Created only when fromType is true, so it stays null otherwise; startDeviceSearch and
     * stopDeviceSearch return early on null.
     */
    private DeviceScanner deviceFinder;
    /**
     * Set once operateDevice accepts a device; the search filter and startDeviceSearch both check
     * it, so no second device completes the flow.
     */
    private boolean deviceFound;

    private Button scanButton;


    @Override
    public int getLayoutId() {
        return R.layout.activity_mdb_add_qrcode;
    }

    @Override
    public BasePresenter getPresenter() {
        return null;
    }

    /**
     * Encodes whatever the setting screen stored through DeviceSnChecker.setSettings, so it shows
     * the SSID and password entered there.
     */
    private void showQrCode() {
        WifiConfigBean wifiConfigBean = DeviceSnChecker.getSettings();
        String mWifiName = wifiConfigBean.getSsid();
        String mWifiPWD = wifiConfigBean.getPassword();
        String mWifiType = "yw";

        // QR content: SSID, password and type marker, one per line
        String content = mWifiName + "\n" + mWifiPWD + "\n" + mWifiType;
        // Example with a 1080 px wide screen: large gives (int) 972.0 = 972 px and small gives
        // (int) 691.2 = 691 px; the bitmap is square.
        int qrSize = 0;
        if (qrCodeLarge) {
            qrSize = (int) (ScreenUtils.getScreenWidth() * 0.9);
        } else {
            qrSize = (int) (ScreenUtils.getScreenWidth() * 0.64);
        }


        Bitmap bitmap = QrCodeEncoder.encode(content, qrSize, qrSize);
        // If encoding returns null, the view keeps its previous image and background.
        if (bitmap != null) {
            // Replaces the layout's background on the view so only the encoded bitmap shows.
            qrCodeView.setBackgroundResource(R.drawable.transparent);
            qrCodeView.setImageBitmap(bitmap);
        }
    }

    private void startScan() {
        // Stopping first keeps operateDevice from opening the found screen and finishing this one
        // while the scanner is in front; onActivityResult restarts the search unless the scan
        // succeeded.
        stopDeviceSearch();
        Intent intent = new Intent(this, QrCodeScanActivity.class);
        // The scanner is always told MDB, even when categoryId is a doorbell category.
        intent.putExtra("category", CategoryType.MDB);
        intent.putExtra("mark",true);
        startActivityForResult(intent, REQUEST_QR_CODE_SCAN);
    }

    private void openHelp() {
        AppNavigator.openUrlInApp(this, CategoryNameUtils.getCategoryName(CategoryType.valueOf(categoryId)));
    }

    /**
     * Both doorbell category ids get the doorbell hint and tips; any other id gets the MDB texts.
     */
    private boolean isDoorbell() {
        return categoryId == CategoryType.Doorbell.id || categoryId == CategoryType.DoorbellYW.id;
    }

    /**
     * Whether a found device is of the screen's category. The search filter and operateDevice both
     * ask this, so the two cannot disagree on which device completes the flow.
     */
    private boolean isOfScreenCategory(DeviceBase deviceBase) {
        // A null device counts as not matching, so the filter and operateDevice both reject it.
        return deviceBase != null && deviceBase.category.id == categoryId;
    }

    @Override
    public void bindViews() {
        // Falls back to the MDB category id when the extra is missing.
        categoryId = getIntent().getIntExtra("category_id", CategoryType.MDB.id);
        fromType = getIntent().getBooleanExtra("from_type", true);

        CustomTitlebar mTitlebar = (CustomTitlebar) findViewById(R.id.tb_qrcode_title);
        mTitlebar.showBackAndTitle(ResourceUtils.getString(R.string.mdb_add_qrcode_title));

        mTitlebar.setButtonOnClickCallback(new CustomTitlebar.ButtonClickCallback() {
            @Override
            public void onButtonClick(CustomTitlebar.ButtonType buttontype, View view) {
                switch (buttontype) {
                    case LeftimgBtn:
                        // Stops the search before finishing, the same as onBackPressed does.
                        stopDeviceSearch();
                        finish();
                        break;
                }
            }
        });

        Button helpButton = (Button) findViewById(R.id.btn_mdb_qrcode_help);
        // The scan button is made visible only for non-doorbell categories with fromType true;
        // otherwise it keeps the layout's visibility.
        scanButton = (Button) findViewById(R.id.btn_mdb_qrcode_scan);

        helpButton.setOnClickListener(this);
        scanButton.setOnClickListener(this);

        qrCodeView = (ImageView) findViewById(R.id.iv_qrcode);
        qrCodeView.setOnClickListener(this);
        // Must run after qrCodeView is assigned, because showQrCode writes into it.
        showQrCode();

        TextView hintView = (TextView) findViewById(R.id.tv_add_qrcode_hint);
        TipsIndexView tipsIndexView = (TipsIndexView) findViewById(R.id.tiv_mdb_qrcode_tips);
        tipsIndexView.setPadding(0, 0, 0, 0);
        String[] tips = null;
        // Texts depend on two choices: doorbell or not, then fromType (add a device or only set
        // Wi-Fi).
        if (!isDoorbell()) {
            hintView.setText(ResourceUtils.getString(R.string.mdb_add_qrcode_hint));
            if (fromType){
                tips = ResourceUtils.getStringArray(R.array.device_mdb_add_qr_code_tips);
                scanButton.setVisibility(View.VISIBLE);
            }else {
                tips = ResourceUtils.getStringArray(R.array.device_mdb_setwifi_qr_code_tips);
            }
        } else {
            hintView.setText(ResourceUtils.getString(R.string.mdb_add_qrcode_hint_doorbell));
            tips = ResourceUtils.getStringArray(R.array.device_doorbell_add_qr_code_tips);
            if (fromType){
                // The third doorbell tip is a format string, filled with the add or Wi-Fi-only
                // text; the array needs at least three entries.
                tips[2] = String.format(tips[2], ResourceUtils.getString(R.string.mdb_add_qrcode_hint_tips_add_doorbell));
            }else {
                tips[2] = String.format(tips[2], ResourceUtils.getString(R.string.mdb_add_qrcode_hint_tips_wifi_doorbell));
            }
        }
        tipsIndexView.setUpTips(tips);

        // With fromType false, deviceFinder stays null, so the search helpers and
        // onActivityResult's restart do nothing.
        if (fromType){
            deviceFinder = new DeviceScanner(this);
            startDeviceSearch();
        }


    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_mdb_qrcode_help:
                openHelp();
                break;
            case R.id.iv_qrcode:
                // Each tap re-encodes the bitmap at the other size rather than scaling the old
                // one.
                qrCodeLarge = !qrCodeLarge;
                showQrCode();
                break;
            case R.id.btn_mdb_qrcode_scan:
                // The scanner opens only after camera permission is granted; on denial a message
                // is shown and the device search keeps running.
                requestPermission(1000, new String[]{Manifest.permission.CAMERA}, new PermissionCallback() {
                    @Override
                    public void onPermissionGranted(int requestCode) {
                        startScan();
                    }

                    @Override
                    public void onPermissionDenied(int requestCode) {
                        showMessage(R.string.permission_req_deny_camera_hint);
                    }
                });
                break;
        }
    }

    private void startDeviceSearch() {
        // This guard lets onActivityResult call startDeviceSearch on every non-success result
        // without checking fromType or deviceFound itself.
        if (deviceFinder == null || deviceFound) {
            return;
        }
        DeviceScanner.DeviceFilter filter = new DeviceScanner.DeviceFilter() {
            @Override
            public boolean accept(DeviceBase deviceBase) {
                // The !deviceFound check drops further matches that arrive after one device has
                // been accepted.
                return isOfScreenCategory(deviceBase) && !deviceFound;
            }
        };
        deviceFinder.setFilter(filter);

        // Re-reads the stored settings so the scanner is given the same Wi-Fi config that the QR
        // code encodes.
        WifiConfigBean config = DeviceSnChecker.getSettings();
        deviceFinder.setWifiSettings(config);
        deviceFinder.startScan(3600000, IDeviceFind.FindType.V4);
    }

    private void stopDeviceSearch() {
        if (deviceFinder == null) {
            return;
        }
        deviceFinder.stopScan();
    }

    @Override
    public void onDevicesLoaded(ApiResponse<UserAccount> apiResponse) {


    }

    @Override
    public void operateDevice(DeviceBase deviceBase, boolean off, ApiResponse<UserAccount> apiResponse) {
        // Only devices of the screen's category that are not reported off lead to the found screen.
        if (!isOfScreenCategory(deviceBase)) {
            return;
        }
        if (off) {
            return;
        }
        // Stopping the search and setting deviceFound before leaving means later callbacks cannot
        // open a second found screen.
        stopDeviceSearch();
        deviceFound = true;
        Intent intent = MadDeviceFoundActivity.createIntent(this, deviceBase.id);
        startActivity(intent);
        // RESULT_OK also lets the caller close; AddMdbNoTouchSettingActivity finishes when it
        // receives RESULT_OK for its request code 101.
        setResult(RESULT_OK);
        finish();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other outcome, such as a cancelled scan, returns to the QR screen and resumes the
        // search.
        if (resultCode == RESULT_OK && requestCode == REQUEST_QR_CODE_SCAN) {
            setResult(RESULT_OK);
            finish();
        }else {
            startDeviceSearch();
        }
    }

    @Override
    public void onError(Exception e) {

    }

    @Override
    public void onBackPressed() {
        stopDeviceSearch();
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        // Stops the search even on exits that skip the other stop calls, such as finishing from
        // onActivityResult.
        stopDeviceSearch();
        super.onDestroy();
    }

    @Override
    public void setTimeout(long time) {

    }



}
