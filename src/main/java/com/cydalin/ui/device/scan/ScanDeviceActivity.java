/*
 * Drives a device-discovery screen. A scanner runs for a fixed time while devices reported through
 * the device-added callback are wrapped as list items, de-duplicated by id and shown either as the
 * user's own devices or as all devices including other families'. A state field steers a guided
 * flow: a central box is searched for first, then a full scan follows after the user taps next.
 * Outside the guide one scan covers every category. Starting a scan also starts a per-second
 * countdown and a radar animation, and every stop path runs through exitOnPermissionDenied, which
 * halts all three. The complete action checks unbound sensors, door locks and zoneless devices
 * before leaving for the main screen.
 */
package com.cydalin.ui.device.scan;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListPopupWindow;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cydalin.business.device.scan.DeviceScanner;
import com.cydalin.common.ResultCallback;
import com.cydalin.common.log.SpLogger;
import com.cydalin.common.util.ResourceUtils;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.coredev.api.IDeviceFind;
import com.cydalin.spotmau.coredev.devmgr.DeviceCenter;
import com.cydalin.spotmau.coredev.devmgr.interfaces.IDeviceSourceOperation;
import com.cydalin.spotmau.coredev.hal.CategoryType;
import com.cydalin.spotmau.coredev.hal.DeviceBase;
import com.cydalin.spotmau.coredev.info.UserAccount;
import com.cydalin.spotmau.dev.door.DoorLock;
import com.cydalin.spotmau.settings.bean.WifiConfigBean;
import com.cydalin.spotmau.zone.bean.ZoneGroup;
import com.cydalin.ui.AppNavigator;
import com.cydalin.ui.device.bean.ScanDeviceItem;
import com.cydalin.ui.device.manage.DeviceDialogs;
import com.cydalin.ui.device.scan.mad.ManuallyAddDeviceDetailActivity;
import com.cydalin.ui.device.scan.mad.ManuallyAddDeviceListActivity;
import com.cydalin.ui.entrance.activity.MainActivity;
import com.cydalin.ui.view.CustomDialog;
import com.cydalin.ui.view.CustomTitlebar;

import app.base.BasePresenter;
import app.net.http.model.ApiResponse;
import app.component.AppServices;
import app.ui.ScreenUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class ScanDeviceActivity extends BaseWifiScanActivity implements IDeviceSourceOperation.DeviceAddedListener {
    private static final String TAG = "ScanDeviceActivity";
    /**
     * Request code matched in onRequestPermissionsResult to tell the camera grant for QR scanning
     * apart from other requests.
     */
    private static final int REQUEST_PERMISSION_CAMERA = 1000;

    private static final int STATE_START = 0;   // 初始化状态
    /**
     * Guided flow only: a central-box-only scan is running and waiting for the user's own central
     * box.
     */
    private static final int STATE_WAIT = 1;
    /**
     * Guided flow only: the user's central box was found, the scan is stopped and the footer
     * offers the next step.
     */
    private static final int STATE_FIND = 2;
    /**
     * Guided flow only: the full scan after the central box step has been started.
     */
    private static final int STATE_DONE = 3;
    /**
     * An own device was found outside the central-box wait; once reached, the back icon is hidden
     * and the back key does nothing.
     */
    private static final int STATE_COMPLETE = 4;

    CustomTitlebar titleBar;

    private TextView scanLoadingText;
    private ImageView operateButton;

    ImageView radarIcon;            // 雷达动画
    Animation radarAnimation;       // 雷达动画

    private RecyclerView deviceList;
    private FoundDeviceAdapter deviceAdapter;

    private ViewGroup scanningTips;
    private TextView errorWifiText;
    private TextView addCboxText;
    private TextView introText;

    private View showOtherLayout;
    private ImageView showOtherCheck;

    private ListPopupWindow rightMenu;
    /**
     * Created in bindViews before any click handler can use it; stopped only inside
     * exitOnPermissionDenied.
     */
    private DeviceScanner deviceFinder;

    /**
     * Read from the from_guide intent extra; when false, the state never enters the central-box
     * wait or find steps.
     */
    private boolean fromGuide;

    /**
     * Created together with countdownTask in startCountdown and cleared together with it in
     * cancelCountdown, so a null timer means no countdown is running.
     */
    Timer countdownTimer;
    TimerTask countdownTask;
    /**
     * Format string for the remaining seconds, loaded on the first countdown and reused
     * afterwards.
     */
    private String timeoutFormat;

    //设备列表
    List<ScanDeviceItem> allDevices = new ArrayList<>();
    /**
     * Holds only the items not in another family, a subset of allDevices; the adapter shows this
     * list unless the show-other toggle is on.
     */
    List<ScanDeviceItem> ownDevices = new ArrayList<>();

    /**
     * Created with the activity on the main thread, so runnables posted from timer and network
     * callbacks touch views there.
     */
    private Handler handler = new Handler();

    /**
     * Seconds left, reset in startCountdown and decremented only by the tick posted to the main
     * thread.
     */
    int countdownSeconds = 60;

    /**
     * Whether the show-other row is revealed; guards showOtherLayout so the adapter is refreshed
     * only for the first other-family device.
     */
    private boolean otherLayoutVisible = false;
    /**
     * Chooses the list backing the adapter: true means allDevices, false means ownDevices. It also
     * decides which index is used for row updates.
     */
    private boolean showOtherDevices = false;
    private int scanState = STATE_START;

    /**
     * Last step of the complete action when no unbound devices remain and not every door lock is
     * registered. If an own device still lacks a real zone, the user is asked about setting a
     * location; otherwise scanning stops and the main screen opens.
     */
    private void initLocationHelper() {
        if (hasPendingDevice()) {
            showLocationDialog();
        } else {
            checkWifiConnection();
        }
    }

    /**
     * Called for each newly accepted device, so the scanning hints give way to the list as soon as
     * one item exists.
     */
    private void showBindWarningDialog() {
        scanningTips.setVisibility(View.GONE);
        deviceList.setVisibility(View.VISIBLE);
    }

    /**
     * Chooses what to scan once Wi-Fi is usable. In the guide, the first call scans central boxes
     * only and enters the wait state. Once a found central box has moved the state to find, the
     * next call scans every category and enters the done state. Outside the guide it scans every
     * category without touching the state.
     */
    @Override
    public void onWifiReady() {
        if (fromGuide) {
            if (scanState == STATE_FIND) {
                startScan(null);
                enterScanDone();
            } else {
                startScan(CategoryType.CentralBox);
                markCboxWaiting();
            }
        } else {
            startScan(null);
        }
    }

    /**
     * Stops a running scan from any path. The status text reads "central box found" when the guide
     * is at the find step and "stopped" otherwise. The countdown is cancelled only when one
     * exists, the scanner is stopped only when created, and the radar animation is cleared.
     */
    public void exitOnPermissionDenied() {
        if (fromGuide && scanState == STATE_FIND) {
            scanLoadingText.setText(R.string.is_find_cbox);
        } else {
            scanLoadingText.setText(R.string.device_scan_stop);
        }
        cancelCountdown();
        if (deviceFinder != null) {
            deviceFinder.stopScan();
        }
        stopScanAnimation();
    }

    /**
     * Stops scanning and opens the main screen on top without finishing this activity, unlike
     * openMainAndFinish.
     */
    private void checkWifiConnection() {
        exitOnPermissionDenied();
        Intent workbench = new Intent(this, MainActivity.class);
        startActivity(workbench);
    }

    /**
     * Opens the QR scanner. On Android 6.0 and later it first asks for the camera permission when
     * it is not yet granted; in that case the scanner opens from onRequestPermissionsResult
     * instead of here.
     */
    private void checkSsidAndLocation() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, REQUEST_PERMISSION_CAMERA);
                return;
            }
        }
        openQrScan();
    }

    /**
     * Collects the door locks among the user's own found devices; allDoorLocksAdded compares their
     * count with the registry's.
     */
    private List<DeviceBase> getOwnDoorLocks() {
        List<DeviceBase> doorLocks = new ArrayList<>();

        if (ownDevices != null && ownDevices.size() > 0) {
            for (ScanDeviceItem deviceModel : ownDevices) {
                if (deviceModel.getDevice() != null && deviceModel.getDevice() instanceof DoorLock && !deviceModel.isInOtherFamily()) {
                    doorLocks.add(deviceModel.getDevice());
                }
            }
        }
        return doorLocks;
    }

    /**
     * Collects own devices whose serial number is empty and whose category is door lock, water,
     * gas or smoke sensor. A non-empty result makes the complete action show these devices in a
     * dialog instead of leaving.
     */
    private List<DeviceBase> getUnboundDevices() {
        List<DeviceBase> doorLocks = new ArrayList<>();

        if (ownDevices != null && ownDevices.size() > 0) {
            for (ScanDeviceItem deviceModel : ownDevices) {
                if (!deviceModel.isInOtherFamily() && deviceModel.getDevice() != null) {
                    if (TextUtils.isEmpty(deviceModel.getDevice().devSn) &&
                            (deviceModel.getDevice().category.equals(CategoryType.DoorLock)
                            || deviceModel.getDevice().category.equals(CategoryType.WaterSensor)
                            || deviceModel.getDevice().category.equals(CategoryType.GasSensor)
                            || deviceModel.getDevice().category.equals(CategoryType.SmokeSensor))) {
                        doorLocks.add(deviceModel.getDevice());
                    }
                }
            }
        }
        return doorLocks;
    }

    /**
     * Reached when every door lock is registered; leaves for the main screen and closes this one.
     */
    private void ensureWifiReady()
    {
        openMainAndFinish();
    }

    /**
     * Opens the main screen and then finishes, so the overridden finish plays the slide-down
     * transition.
     */
    private void openMainAndFinish() {
        Intent workbench = new Intent(this, MainActivity.class);
        startActivity(workbench);
        finish();
    }

    /**
     * Hides the show-other row and clears its flag, so the next other-family device can reveal the
     * row again and refresh the list.
     */
    private void hideOtherLayout() {
        otherLayoutVisible = false;
        showOtherLayout.setVisibility(View.GONE);
    }

    /**
     * Builds the central-box hint from three strings, with only the middle one clickable; tapping
     * it opens the manual-add detail screen for a central box.
     */
    private void setupCboxTips() {
        // @formatter:off
        String text1 = getString(R.string.add_dev_scan_cbox_first_01);
        String text2 = getString(R.string.add_dev_scan_cbox_first_02);
        String text3 = getString(R.string.add_dev_scan_cbox_first_03);
        // @formatter:on


        SpannableString span2 = new SpannableString(text2);
        // The span covers the whole middle string; updateDrawState recolours it with the main
        // colour on top of the default link styling.
        span2.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                CategoryType cboxType = CategoryType.CentralBox;
                android.content.Intent intent = ManuallyAddDeviceDetailActivity.createIntent(ScanDeviceActivity.this, cboxType, cboxType);
                startActivity(intent);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(getResources().getColor(R.color.public_color_main));
            }
        }, 0, span2.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

        addCboxText.setText(text1);
        addCboxText.append(span2);
        addCboxText.append(text3);
        // LinkMovementMethod is needed for the clickable span to receive taps; the transparent
        // highlight hides the press background.
        addCboxText.setMovementMethod(LinkMovementMethod.getInstance());
        addCboxText.setHighlightColor(getResources().getColor(R.color.transparent));
    }

    private void readFromGuideExtra() {
        fromGuide = getIntent().getBooleanExtra("from_guide", false);
    }

    /**
     * Builds the Wi-Fi error hint from the message, a clickable "here" link and a full stop.
     * Tapping the link stops the scan and opens the Wi-Fi settings flow. When that flow confirms
     * and Wi-Fi is connected, onWifiReady starts scanning again; cancel leaves the scan stopped.
     */
    private void setupWifiErrorTips() {
        // @formatter:off
        String text1 = getString(R.string.add_dev_error_wifi);
        String text2 = getString(R.string.add_dev_here);
        // @formatter:on

        SpannableString span2 = new SpannableString(text2);
        span2.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View v) {
                exitOnPermissionDenied();
                checkWifiSettings(new WifiConfigCallback() {
                    @Override
                    public void onConfirm(String ssid, String password) {
                        if (isWifiConnected()) {
                            onWifiReady();
                        }
                    }

                    @Override
                    public void onCancel() {
                    }
                });
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(getResources().getColor(R.color.public_color_main));
            }
        }, 0, span2.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

        errorWifiText.setText(text1);
        errorWifiText.append(span2);
        errorWifiText.append("。");
        errorWifiText.setMovementMethod(LinkMovementMethod.getInstance());
        errorWifiText.setHighlightColor(getResources().getColor(R.color.transparent));
    }

    /**
     * Returns true as soon as one own device other than a central box has no zone found by its id,
     * or only a fixed zone. Example: an own sensor whose id maps to no zone gives true, while a
     * list holding only a central box gives false.
     */
    private boolean hasPendingDevice() {
        for (int i = 0; i < ownDevices.size(); i++) {
            ScanDeviceItem item = ownDevices.get(i);
            ZoneGroup group = AppServices.getFamilyDeviceService().getZoneByName(item.getDevice().id);
            if (group == null || AppServices.getFamilyDeviceService().isFixedZone(group)) {
                if (item.isInOtherFamily() || item.getDevice().category.equals(CategoryType.CentralBox)) {
                    continue;
                }
                return true;
            }
        }
        return false;
    }

    /**
     * True only when at least one own door lock was found and the device registry holds exactly as
     * many door locks. Example: two found and two registered gives true; two found and three
     * registered gives false; none found gives false.
     */
    private boolean allDoorLocksAdded() {
        List<DeviceBase> doorLockList = getOwnDoorLocks();

        List<DeviceBase> deviceList = DeviceCenter.getInstance().getDevicesByClass(DoorLock.class);

        return doorLockList != null && deviceList != null && doorLockList.size() > 0 && deviceList.size() == doorLockList.size();
    }

    private void refreshAdapter() {
        deviceAdapter.notifyDataSetChanged();
    }

    /**
     * Shows the pause icon and keeps the scanning hints visible only while no device has been
     * found yet.
     */
    private void startScanAnimation() {
        SpLogger.logDebug(TAG, "refreshWithStartFind");
        operateButton.setImageResource(R.drawable.deviceadd_batchadd_pause);
        scanningTips.setVisibility(allDevices.size() > 0 ? View.GONE : View.VISIBLE);
        radarIcon.startAnimation(radarAnimation);
    }

    /**
     * clearAnimation is wrapped so a failure there still lets the play icon be restored.
     */
    private void stopScanAnimation() {
        try {
            radarIcon.clearAnimation();
        } catch (Exception e) {
            SpLogger.logDebug(TAG, "ivRadarRotate clearAnimation exception");
        }
        operateButton.setImageResource(R.drawable.deviceadd_batchadd_play);
    }

    /**
     * Guide step after the own central box arrives: switches the footer, moves to the find state
     * and stops the scan. The user continues from the footer or the operate button.
     */
    private void enterCboxSearch() {
        deviceAdapter.setFooterMode(true, 1);
        scanState = STATE_FIND;
        // Runs after the state change so the stop text reads as central box found.
        exitOnPermissionDenied();
    }

    private void markCboxWaiting() {
        scanState = STATE_WAIT;
    }

    /**
     * Guide step for the full scan. The footer changes but the state stays short of complete, so
     * the back key still works.
     */
    private void enterScanDone() {
        deviceAdapter.setFooterMode(false, 2);
        scanState = STATE_DONE;
    }

    /**
     * Guarded so the footer change and hiding the back icon happen only for the first qualifying
     * own device; later devices leave the state alone.
     */
    private void onScanFinished() {
        if (scanState != STATE_COMPLETE) {
            deviceAdapter.setFooterMode(true, 2);
            scanState = STATE_COMPLETE;
            titleBar.hideBackIcon();
        }
    }

    /**
     * Asks whether to set device locations. The left button only closes the dialog and keeps the
     * user here; the right button skips, stops scanning and opens the main screen.
     */
    private void showLocationDialog() {
        final CustomDialog dlg = new CustomDialog(ScanDeviceActivity.this);
        dlg.setMessageRes(R.string.add_dev_tip_set_location);
        dlg.setButtonTexts(getString(R.string.add_dev_return_add), getString(R.string.global_skip));
        dlg.setDialogCallback(new CustomDialog.DialogCallback() {

            @Override
            public void DialogsCallBack(CustomDialog.ButtonType buttonType, CustomDialog customDialog) {
                switch (buttonType) {
                    case leftButton:
                        dlg.dismiss();
                        break;
                    case rightButton:
                        dlg.dismiss();
                        checkWifiConnection();
                        break;
                    default:
                        break;
                }
            }
        });
        dlg.show();
    }

    /**
     * Reveals the toggle for other-family devices once; later calls do nothing until
     * hideOtherLayout resets the flag.
     */
    private void showOtherLayout() {
        if (!otherLayoutVisible) {
            otherLayoutVisible = true;
            showOtherLayout.setVisibility(View.VISIBLE);
            deviceAdapter.notifyDataSetChanged();
        }
    }

    /**
     * The task and timer are cancelled and nulled as a pair, so later checks see no running
     * countdown.
     */
    private void cancelCountdown() {
        if (countdownTimer != null) {
            countdownTask.cancel();
            countdownTimer.cancel();
            countdownTask = null;
            countdownTimer = null;
        }
    }

    private void openManualAdd() {
        Intent intent = new Intent(this, ManuallyAddDeviceListActivity.class);
        startActivity(intent);
    }

    private void openQrScan() {
        Intent intent = new Intent(this, QrCodeScanActivity.class);
        startActivity(intent);
    }

    /**
     * Losing Wi-Fi stops the scan and countdown; regaining it does not restart anything here.
     */
    @Override
    public void onWifiStateChanged(boolean state) {
        super.onWifiStateChanged(state);
        if (!state) {
            exitOnPermissionDenied();
        }
    }

    /**
     * Every finish, including the back key and the title bar button, leaves with the slide-down
     * animation.
     */
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0, R.anim.anim_push_down_out);
    }

    @Override
    public void onBackPressed() {
        // Pairs with onScanFinished hiding the back icon: once complete, the system back key is
        // ignored and the footer actions are the way out.
        if (scanState == STATE_COMPLETE) {
            return;
        }

        super.onBackPressed();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Unregistering before stopping means no device arrives while paused; onResume registers again
     * but does not restart the scan.
     */
    @Override
    protected void onPause() {
        DeviceCenter.getInstance().removeDeviceAddListener(this);
        exitOnPermissionDenied();
        super.onPause();
    }

    /**
     * Only the camera request is handled. The first result decides between opening the QR scanner
     * and showing a denial toast, and an empty result counts as denied.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (requestCode == REQUEST_PERMISSION_CAMERA) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                openQrScan();
            } else {
                this.showToastResource(R.string.permission_req_deny_camera_hint);
            }
        }
    }

    /**
     * Refreshes the adapter for changes made while paused, then registers this activity with the
     * device registry as a device-added listener.
     */
    @Override
    public void onResume() {
        super.onResume();
        refreshAdapter();
        DeviceCenter.getInstance().addDeviceAddListener(this);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_scan_dev_n;
    }

    @Override
    public BasePresenter getPresenter() {
        return null;
    }

    @Override
    public void setTimeout(long ms) {
    }


    /**
     * Wires the views in an order the rest relies on: the guide flag and scanner exist before any
     * handler can fire, and the adapter starts backed by ownDevices. retryWifiCheck runs last so
     * the Wi-Fi check begins only once every view is ready.
     */
    @Override
    public void bindViews() {
        ScreenUtil.initScreen(this);

        readFromGuideExtra();

        deviceFinder = new DeviceScanner(this);

        titleBar = (CustomTitlebar) findViewById(R.id.ct_title);
        titleBar.showBackAndTitle("");
        titleBar.setBackgroundColor(Color.TRANSPARENT);
        titleBar.setBackImg(R.drawable.btn_titlebar_back_white);
        titleBar.setTitleTxtColors(ResourceUtils.getColor(R.color.public_color_white));

        titleBar.setButtonOnClickCallback(new CustomTitlebar.ButtonClickCallback() {
            @Override
            public void onButtonClick(CustomTitlebar.ButtonType e, View view) {
                switch (e) {
                    case LeftimgBtn:
                        // Stops the scan and countdown before closing.
                        exitOnPermissionDenied();
                        finish();
                        break;
                    case RightimgBtn:
                        showRightMenu(view);
                        break;
                    default:
                        break;
                }
            }
        });

        scanLoadingText = (TextView) findViewById(R.id.tvScanLoading);
        operateButton = (ImageView) findViewById(R.id.btOperate);
        // The one button toggles. While scanning it stops; otherwise it rechecks Wi-Fi to start
        // again. When the guide sits at the central-box-found step, the found lists are cleared
        // first so the full scan starts empty.
        operateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (deviceFinder.isScanning()) {
                    exitOnPermissionDenied();
                    return;
                } else if (scanState == STATE_FIND && fromGuide) {
                    allDevices.clear();
                    ownDevices.clear();
                    deviceAdapter.notifyDataSetChanged();
                    hideOtherLayout();
                }
                retryWifiCheck();
            }
        });
        radarIcon = (ImageView) findViewById(R.id.ivRoate);
        // A linear interpolator keeps the radar rotation at a constant speed instead of easing at
        // each turn.
        radarAnimation = AnimationUtils.loadAnimation(this, R.anim.anim_radius_rotate);
        LinearInterpolator lin = new LinearInterpolator();
        radarAnimation.setInterpolator(lin);
        deviceList = (RecyclerView) findViewById(R.id.lvDeviceFind);
        LinearLayoutManager lm = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        deviceList.setLayoutManager(lm);

        // The adapter starts with ownDevices; toggleShowOther later swaps in allDevices.
        deviceAdapter = new FoundDeviceAdapter(this, ownDevices, deviceList);
        deviceList.setAdapter(deviceAdapter);
        deviceAdapter.setListener(new FoundDeviceAdapter.OnItemActionListener() {
            @Override
            public void onNextClick(FoundDeviceAdapter adapter, View view) {
                allDevices.clear();
                ownDevices.clear();
                deviceAdapter.notifyDataSetChanged();
                onWifiReady();
                hideOtherLayout();

            }

            @Override
            public void onCompleteClick(FoundDeviceAdapter adapter, View view) {
                exitOnPermissionDenied();
                List<DeviceBase> unboundDevices = getUnboundDevices();
                if (unboundDevices != null && unboundDevices.size() > 0) {
                    AppNavigator.showDeviceListDialog(ScanDeviceActivity.this, unboundDevices);
                } else {
                    if (allDoorLocksAdded()) {
                        ensureWifiReady();
                    } else {
                        initLocationHelper();
                    }
                }
            }
        });

        scanningTips = (ViewGroup) findViewById(R.id.layout_scanning_tips);
        errorWifiText = (TextView) findViewById(R.id.tv_error_wifi);
        addCboxText = (TextView) findViewById(R.id.tv_add_cbox_tips);
        introText = (TextView) findViewById(R.id.tv_show_dev_introduce);
        // The whole intro text becomes one underlined link that stops scanning and opens the about
        // screen.
        SpannableString spanIntro = new SpannableString(introText.getText());
        // 添加超链接
        spanIntro.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View v) {
                exitOnPermissionDenied();
                AppNavigator.openAbout(ScanDeviceActivity.this);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setUnderlineText(true);
            }
        }, 0, introText.getText().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        introText.setHighlightColor(Color.TRANSPARENT); // 点击的背景色
        introText.setText(spanIntro, TextView.BufferType.SPANNABLE);
        introText.setMovementMethod(LinkMovementMethod.getInstance()); // 解决点击无效问题

        setupWifiErrorTips();
        setupCboxTips();

        showOtherLayout = findViewById(R.id.layout_show_other);
        showOtherCheck = (ImageView) showOtherLayout.findViewById(R.id.imv_show_other);
        showOtherLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleShowOther();
            }
        });
        retryWifiCheck();
    }

    /**
     * Searches allDevices, not only own ones, so a device already listed under any family is never
     * added twice.
     */
    private boolean containsDevice(DeviceBase device) {
        for (ScanDeviceItem deviceModel : allDevices) {
            if (deviceModel.getDevice().id.equals(device.id)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Asks the device for live status. On status 200 with a non-empty body, the signal and power
     * of its list item are updated on the main thread.
     */
    private void queryDeviceStatus(final DeviceBase device) {
        device.queryRealTimeStatus(new ResultCallback<String>() {

            @Override
            public void onResultCallback(int status, final String data) {
                SpLogger.logDebug(TAG, "queryRealTimeStatus status=" + status + ",deviceId=" + device.id + " ,data=" + data);
                if (200 == status && !TextUtils.isEmpty(data)) {
                    // The answer comes on a worker thread; the lists are read and the row is redrawn on the main thread.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                if (allDevices == null) return;
                                for (ScanDeviceItem dm : allDevices) {
                                    if (dm.getDevice().id.equals(device.id)) {
                                        JSONObject json = new JSONObject(data);
                                        // Each value is read from either of two keys, preferring
                                        // the long name. Example: {"sgn":3} sets signal 3, while a
                                        // body with both "battery" and "pwv" uses battery.
                                        if (json.has("signal") || json.has("sgn")) {
                                            dm.setSignal(json.has("signal") ? json.getInt("signal") : json.getInt("sgn"));
                                        }
                                        if (json.has("battery") || json.has("pwv")) {
                                            dm.setPower(json.has("battery") ? json.getInt("battery") : json.getInt("pwv"));
                                        }

                                        // The row must be looked up in the list the adapter
                                        // currently shows. An other-family item while only own
                                        // devices are shown gives -1, and no row is redrawn.
                                        int row = showOtherDevices ? allDevices.indexOf(dm) : ownDevices.indexOf(dm);
                                        if (row >= 0) {
                                            deviceAdapter.notifyItemChanged(row);
                                        }

                                        break;
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * The popup is built on first use and reused, so its anchor stays the view from the first tap.
     */
    private void showRightMenu(View anchor) {
        if (rightMenu == null) {
            rightMenu = new ListPopupWindow(this);
            String[] menus = this.getResources().getStringArray(R.array.add_dev_right_menu);
            ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.popupwin_more_menu, menus);

            rightMenu.setAdapter(adapter);
            rightMenu.setWidth(ScreenUtil.dpToPxScaled(120.0F));
            rightMenu.setHeight(android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
            rightMenu.setAnchorView(anchor);
            rightMenu.setBackgroundDrawable(getResources().getDrawable(R.drawable.popup_box_bg_round));
            rightMenu.setListSelector(new ColorDrawable(0x0000));
            rightMenu.setModal(true); // 点击外部，PopupWindow会消失
            rightMenu.setVerticalOffset(5);
            rightMenu.setHorizontalOffset(-8);

            rightMenu.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Item 1 leads to QR scanning through the camera permission check; every other
                    // item opens the manual-add list.
                    if (position != 1) {
                        openManualAdd();
                    } else {
                        checkSsidAndLocation();
                    }

                    rightMenu.dismiss();
                }
            });
        }
        rightMenu.show();
    }

    /**
     * A null category accepts every device; otherwise only devices whose category is the same
     * constant are accepted. Each scan gets the saved Wi-Fi settings and runs for 150000 ms, the
     * same span passed to the countdown.
     */
    private void startScan(final CategoryType category) {
        deviceFinder.setFilter(new DeviceScanner.DeviceFilter() {
            @Override
            public boolean accept(DeviceBase dev) {
                return category == null || dev != null && dev.category == category;
            }
        });
        WifiConfigBean bean = DeviceSnChecker.getSettings();
        deviceFinder.setWifiSettings(bean);
        final long milliseconds = 150000L;
        deviceFinder.startScan(milliseconds, IDeviceFind.FindType.All);

        startCountdown(milliseconds);
        startScanAnimation();
    }

    /**
     * Restarts the countdown from the scan length minus one second. For 150000 ms it starts at
     * 149. The first tick runs at once and shows 148, and each second after shows one less. The
     * tick that reaches 0 stops the scan instead of showing a number, about 148 seconds in.
     */
    private void startCountdown(long milliseconds) {
        if (countdownTimer != null) {
            cancelCountdown();
        }
        countdownTimer = new Timer();
        countdownSeconds = (int) (milliseconds / 1000) - 1;

        if (TextUtils.isEmpty(timeoutFormat)) {
            timeoutFormat = getString(R.string.add_dev_timing_d);
        }

        countdownTask = new TimerTask() {

            @Override
            public void run() {

                // TimerTask runs on the timer thread, so the decrement and text update are posted
                // to the main-thread handler.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        --countdownSeconds;
                        if (countdownSeconds <= 0) {
                            exitOnPermissionDenied();
                        } else {
                            scanLoadingText.setText(String.format(timeoutFormat, countdownSeconds));
                        }
                    }
                });

            }
        };

        countdownTimer.scheduleAtFixedRate(countdownTask, 0, 1000);
    }

    /**
     * Synchronized so two callbacks cannot both pass the duplicate check for the same id. The new
     * item goes into allDevices, and into ownDevices when it is not in another family. The adapter
     * is told about the last index of whichever list it shows.
     */
    private synchronized void processNewDevice(DeviceBase device, ScanDeviceItem scannedDevice) {
        SpLogger.logVerbose(TAG, "processNewDevice : " + device.id);
        if (containsDevice(device)) {
            return;
        }

        showBindWarningDialog();

        allDevices.add(scannedDevice);
        if (!scannedDevice.isInOtherFamily()) {
            ownDevices.add(scannedDevice);
        }

        // The index must match the displayed list: with the toggle off, an other-family device
        // adds no row.
        if (showOtherDevices) {
            deviceAdapter.updateItem(allDevices.size() - 1);
        } else if (!scannedDevice.isInOtherFamily()) {
            deviceAdapter.updateItem(ownDevices.size() - 1);
        }

        queryDeviceStatus(device);

        if (!scannedDevice.isInOtherFamily()) // 找到“我的”设备才会进入下一步
        {
            // In the guide's wait state, the own central box leads to the find step; any other own
            // device completes the scan.
            if (fromGuide && scanState == STATE_WAIT && device.category.equals(CategoryType.CentralBox)) {
                enterCboxSearch();
            } else {
                onScanFinished();
            }
        }
    }


    /**
     * Posted to the main thread because stopping updates the text, icon and animation.
     */
    @Override
    public void onError(final Exception ex) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                exitOnPermissionDenied();
            }
        });
    }

    @Override
    protected int getStatusBarColor() {
        return R.color.public_color_black;
    }

    /**
     * Refreshes the whole list, but only for devices already listed.
     */
    @Override
    public void onDeviceUpdated(DeviceBase deviceBase) {
        if (containsDevice(deviceBase)) {
            deviceAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Turns each reported device into a list item, ignoring a null device. The owner's phone is
     * copied when the result carries an account. Power starts at 2 when
     * DeviceDialogs.getDeleteTipsType returns 1 and at -1 otherwise, until a status query
     * overwrites it.
     */
    @Override
    public void operateDevice(DeviceBase deviceBase, boolean inOtherFamily, ApiResponse<UserAccount> result) {
        if (deviceBase == null) return;

        ScanDeviceItem scanDeviceItem = new ScanDeviceItem();
        scanDeviceItem.setDevice(deviceBase);
        scanDeviceItem.setInOtherFamily(inOtherFamily);

        if (result != null && result.result != null)
            scanDeviceItem.setUserPhone(result.result.phone);

        if (DeviceDialogs.getDeleteTipsType(deviceBase) != 1) {
            scanDeviceItem.setPower(-1);
        } else {
            scanDeviceItem.setPower(2);
        }


        processNewDevice(deviceBase, scanDeviceItem);

        // Reveals the show-other toggle after the item is stored, so the refresh includes the new
        // device.
        if (inOtherFamily) {
            showOtherLayout();
        }
    }

    /**
     * Flips the toggle and gives the adapter the matching list: allDevices when turned on,
     * ownDevices when turned off.
     */
    private void toggleShowOther() {
        if (showOtherDevices) {
            showOtherDevices = false;
            showOtherCheck.setImageResource(R.drawable.share_uncheck_n);
            deviceAdapter.setDevices(ownDevices);
        } else {
            showOtherDevices = true;
            showOtherCheck.setImageResource(R.drawable.share_check_n);
            deviceAdapter.setDevices(allDevices);
        }
    }
}
