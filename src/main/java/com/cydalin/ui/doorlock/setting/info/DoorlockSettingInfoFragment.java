/*
 * Shows one section of a door lock's settings screen, picked by the setting type given to
 * newInstance, and turns taps into presenter calls. initData reads the device id and type from the
 * arguments. initView then finds the rows, wires their listeners, sets which sections are visible
 * and may ask for location permissions. A toggle tap first undoes the switch's own flip, then, if
 * the user may act, starts that row's loading and calls the presenter. The DoorlockSettingView
 * setters set the real state and stop loading. Request codes such as 1003 and 1012 tie presenter
 * calls to onActivityResult, which repeats the call on RESULT_OK or stops the row's loading on
 * RESULT_CANCELED.
 */
package com.cydalin.ui.doorlock.setting.info;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import app.base.BasePresenter;
import com.cydalin.common.log.SpLogger;
import com.cydalin.common.util.PermissionUtils;
import com.cydalin.common.util.ResourceUtils;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.collection.UsageReporter;
import com.cydalin.spotmau.coredev.devmgr.DeviceCenter;
import com.cydalin.spotmau.family.storage.FamilyStorage;
import com.cydalin.ui.AppNavigator;
import com.cydalin.ui.base.PresenterFragment;
import com.cydalin.ui.doorlock.connect.DoorLockDialogs;
import com.cydalin.ui.doorlock.bean.DoorlockSettingType;
import com.cydalin.ui.doorlock.interfaces.OnPopwindowClickListener;
import com.cydalin.ui.room.util.RoomUtils;
import com.cydalin.ui.view.CustomDialog;
import com.cydalin.ui.view.SettingItemView;

import java.util.List;

public class DoorlockSettingInfoFragment extends PresenterFragment<DoorlockSettingPresenter> implements View.OnClickListener, DoorlockSettingView, OnPopwindowClickListener {
    /**
     * Both location permissions; initView requests the denied ones with request code 1000 on
     * Android M and later.
     */
    private static final String[] locationPermissions = new String[]{"android.permission.ACCESS_COARSE_LOCATION", "android.permission.ACCESS_FINE_LOCATION"};
    private SettingItemView alarmItem;
    private SettingItemView alwaysItem;
    private ToggleButton alwaysToggle;
    private SettingItemView threadItem;
    private SettingItemView remoteItem;
    private ToggleButton remoteToggle;
    private SettingItemView verifyItem;
    private ToggleButton verifyToggle;
    private ToggleButton alarmToggle;
    private SettingItemView voiceItem;
    private SettingItemView voice2Item;
    private ToggleButton voice2Toggle;
    private SettingItemView rememberPwdItem;//记住密码
    /**
     * Set in initData from the arguments; it keys the remember-password flag and stored password,
     * usage reports, navigation and the device lookup in isMember, so those calls need initData to
     * have run first.
     */
    private String deviceId;
    private SettingItemView wifiNameItem;
    private SettingItemView wifiSignalItem;
    private SettingItemView modeSavingItem;
    private SettingItemView modeNormalItem;
    private ImageView savingTick;
    private ImageView normalTick;
    /**
     * Chosen in initData from the int argument; bindVisibility switches on it to decide which
     * section of the layout is shown.
     */
    private DoorlockSettingType settingType;

    /**
     * The argument keys "deviceId" and "type" must match the ones initData reads back.
     */
    public static DoorlockSettingInfoFragment newInstance(String deviceId, int settingType) {
        DoorlockSettingInfoFragment fragment = new DoorlockSettingInfoFragment();
        Bundle bundle = new Bundle();
        bundle.putString("deviceId", deviceId);
        bundle.putInt("type", settingType);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected DoorlockSettingPresenter createPresenter() {
        // The presenter is built from the hosting activity's intent, so the activity must already
        // be attached when this runs.
        return new DoorLockSafetyPresenter(this.activity.getIntent());
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_dlock_setting_info;
    }

    @Override
    public void initData() {
        this.deviceId = getArguments().getString("deviceId");
        // The int stored by newInstance is turned back into the enum through
        // DoorlockSettingType.valueOf(int).
        this.settingType = DoorlockSettingType.valueOf(getArguments().getInt("type"));
    }

    /**
     * Needs the rows and toggles already found by initView, and reads the family-head and
     * membership checks once, silently, at bind time.
     */
    private void bindClickListeners() {
        // A non-head gets no arrow and no listener on the threat row, so tapping it does nothing.
        if (!hasFamilyPermission(false)) {
            threadItem.setItemArrow(false);
            threadItem.setClickable(false);
        } else {
            threadItem.setItemArrow(true);
            threadItem.setOnClickListener(this);
        }
        // The Wi-Fi name row is tappable only for a family head on a Bluetooth lock; in every
        // other case it is shown without an arrow and not clickable.
        if (hasFamilyPermission(false) && (this.presenter.isBluetoothLock())) {
            wifiNameItem.setItemArrow(true);
            wifiNameItem.setOnClickListener(this);
        } else {
            wifiNameItem.setItemArrow(false);
            wifiNameItem.setClickable(false);
        }

        // The arrow follows membership, but the listener is attached either way; onClick checks
        // membership again with a hint, so a non-member's tap only shows the toast.
        voiceItem.setItemArrow(isMember(false));
        voiceItem.setClickable(isMember(false));
        voiceItem.setOnClickListener(this);

        modeNormalItem.setOnClickListener(this);
        modeSavingItem.setOnClickListener(this);
        this.alwaysToggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An Android ToggleButton has already flipped its checked state when onClick runs,
                // so this puts the old state back (and stops loading) until a result arrives.
                // startLoading must come after it, because setAlwaysChecked also calls
                // stopLoading.
                DoorlockSettingInfoFragment.this.setAlwaysChecked(!alwaysToggle.isChecked());
                if (hasFamilyPermission(true)) {
                    alwaysItem.startLoading();
                    // Request code 1003 is also matched in onActivityResult, where RESULT_OK
                    // repeats this same call and RESULT_CANCELED stops alwaysItem's loading.
                    presenter.onAlwaysOpenChanged(true, 1003);
                }
            }
        });
        this.remoteToggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same revert-then-ask pattern as the always-open toggle; request code 1004 is
                // handled in onActivityResult in the same way.
                DoorlockSettingInfoFragment.this.setRemoteChecked(!remoteToggle.isChecked());
                if (hasFamilyPermission(true)) {
                    remoteItem.startLoading();
                    presenter.onRemoteUnlockChanged(1004);
                }
            }
        });
        this.verifyToggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DoorlockSettingInfoFragment.this.setVerifyChecked(!verifyToggle.isChecked());
                if (hasFamilyPermission(true)) {
                    verifyItem.startLoading();
                    // Always passes true here; showRemoveDialog's confirm button makes the false
                    // call with the same code 1012.
                    presenter.setMultiValidation(true, 1012);
                }
            }
        });
        this.alarmToggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DoorlockSettingInfoFragment.this.setAlarmChecked(!alarmToggle.isChecked());
                if (hasFamilyPermission(true)) {
                    alarmItem.startLoading();
                    // Code 1017 ties this call to onActivityResult, which repeats it on success or
                    // stops alarmItem's loading on cancel.
                    presenter.onLockPickedAlarmChanged(1017);
                }
            }
        });
        this.voice2Toggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DoorlockSettingInfoFragment.this.setVoice2Checked(!voice2Toggle.isChecked());
                // The simple volume switch is gated on room membership, not on being family head,
                // unlike the other toggles.
                if (isMember(true)) {
                    voice2Item.startLoading();
                    presenter.toggleVoice();
                }
            }
        });
        this.rememberPwdItem.getSwitchToggleButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // For a member, togglePassword sets the switch from the stored flag, not from the
                // flipped switch. A non-member gets a toast and the flip is reversed. This row
                // never starts loading.
                if (isMember(true)) {
                    togglePassword();
                } else {
                    DoorlockSettingInfoFragment.this.setRememberPwdChecked(!rememberPwdItem.getSwitchToggleButton().isChecked());
                }
            }
        });
    }

    /**
     * Reads the stored keep flag for this device and flips it, keeping the switch, the flag and
     * the reported action in step.
     */
    private void togglePassword() {
        String action;
        // If the flag is true, the switch is unchecked, the flag is cleared and the stored open
        // password is cleared with null. If it is false, the flag is set and no password is
        // written here.
        if (DoorLockDialogs.loadKeepFlag(deviceId)) {
            this.rememberPwdItem.getSwitchToggleButton().setChecked(false);
            DoorLockDialogs.saveKeepFlag(this.deviceId, false);
            DoorLockDialogs.saveOpenPassword(deviceId, null);
            action = "shebei-shezhi-ms-quxiaomima";
        } else {
            this.rememberPwdItem.getSwitchToggleButton().setChecked(true);
            DoorLockDialogs.saveKeepFlag(this.deviceId, true);
            action = "shebei-shezhi-ms-jizhumima";
        }
        // One usage event per change, with the action string that matches the branch taken.
        UsageReporter.reportAppBehavior(
                "shebei-shezhi",
                "shebei-shezhi-ms",
                action, 1, deviceId);

    }


    @Override
    public void initView(View view) {
        // All rows must be looked up before the toggle fields below are taken from them and before
        // bindClickListeners, which dereferences every one of them.
        this.alarmItem = (SettingItemView) view.findViewById(R.id.siv_dlock_setting_info_alarm);
        this.alwaysItem = (SettingItemView) view.findViewById(R.id.siv_dlock_setting_info_always);
        this.remoteItem = (SettingItemView) view.findViewById(R.id.siv_dlock_setting_info_remote);
        this.threadItem = (SettingItemView) view.findViewById(R.id.siv_dlock_setting_info_thread);
        this.voiceItem = (SettingItemView) view.findViewById(R.id.siv_dlock_setting_info_voice);
        this.voice2Item = (SettingItemView) view.findViewById(R.id.siv_dlock_setting_info_voice2);
        this.verifyItem = (SettingItemView) view.findViewById(R.id.siv_dlock_setting_info_verify);
        this.rememberPwdItem = (SettingItemView) view.findViewById(R.id.siv_dlock_setting_info_rememberpwd);
        this.wifiNameItem = (SettingItemView) view.findViewById(R.id.siv_dlock_setting_info_wifi_name);
        this.wifiSignalItem = (SettingItemView) view.findViewById(R.id.siv_dlock_setting_info_wifi_sgn);
        this.modeSavingItem = (SettingItemView) view.findViewById(R.id.siv_dlock_setting_info_mode_saving);
        this.modeNormalItem = (SettingItemView) view.findViewById(R.id.siv_dlock_setting_info_mode_normal);
        this.savingTick = (ImageView) view.findViewById(R.id.iv_saving_tick);
        this.normalTick = (ImageView) view.findViewById(R.id.iv_normal_tick);

        // These toggles are the rows' own switch buttons, so checking them here changes what the
        // rows show.
        this.alwaysToggle = this.alwaysItem.getSwitchToggleButton();
        this.remoteToggle = this.remoteItem.getSwitchToggleButton();
        this.verifyToggle = this.verifyItem.getSwitchToggleButton();
        this.alarmToggle = this.alarmItem.getSwitchToggleButton();
        this.voice2Toggle = this.voice2Item.getSwitchToggleButton();

        // Listeners first, then visibility; both read the presenter, which must already exist.
        bindClickListeners();
        bindVisibility(view);
        // The null and empty checks mean a request is made only when at least one of the two
        // location permissions is still denied.
        List<String> permissions = PermissionUtils.getDeniedPermissions(this.activity, locationPermissions);
        if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) && permissions != null && !(permissions.isEmpty())) {
            requestPermissions(permissions.toArray(new String[permissions.size()]), 1000);
        }
    }


    /**
     * Each settingType shows only its own section. In from_config, voiceItem and voice2Item are
     * mutually exclusive on isSimpleVolume, so exactly one voice row is visible.
     */
    private void bindVisibility(View view) {
        switch (this.settingType) {
            // The always-open and voice sections are always shown in this mode. The verify row is
            // shown only on the legacy protocol and the remember row only when passwords are
            // supported.
            case from_config:
                view.findViewById(R.id.ll_dlock_setting_info_always).setVisibility(View.VISIBLE);
                view.findViewById(R.id.ll_dlock_setting_info_verify).setVisibility(this.presenter.isLegacyProtocol() ? View.VISIBLE : View.GONE);
                view.findViewById(R.id.ll_dlock_setting_info_voice).setVisibility(View.VISIBLE);
                view.findViewById(R.id.ll_dlock_setting_info_remember).setVisibility(this.presenter.isSupportPassword() ? View.VISIBLE : View.GONE);
                // Remote unlock needs a fingerprint lock or remote unlock support, and
                // isSupportIgnoreLockId must be false.
                view.findViewById(R.id.ll_dlock_setting_info_remote).setVisibility(((this.presenter.isFingerprintLock()) || (this.presenter.isSupportRemoteUnlock())) && !this.presenter.isSupportIgnoreLockId() ? View.VISIBLE : View.GONE);
                // Arrows on both voice rows follow membership. Only one row stays visible, chosen
                // by isSimpleVolume just below.
                voice2Item.setItemArrow(isMember(false));
                voiceItem.setItemArrow(isMember(false));
                this.voiceItem.setVisibility(!this.presenter.isSimpleVolume() ? View.VISIBLE : View.GONE);
                this.voice2Item.setVisibility(this.presenter.isSimpleVolume() ? View.VISIBLE : View.GONE);
                break;
            // The threat section is always shown; the alarm section needs hasFeatureSet.
            case from_alarm:
                view.findViewById(R.id.ll_dlock_setting_info_threat).setVisibility(View.VISIBLE);
                view.findViewById(R.id.ll_dlock_setting_info_alarm).setVisibility(this.presenter.hasFeatureSet() ? View.VISIBLE : View.GONE);
                break;
            case from_wifi:
                // The Wi-Fi section appears only for the legacy protocol, while from_mode below
                // shows its section only when the protocol is not legacy, so the two never appear
                // for the same lock.
                view.findViewById(R.id.ll_dlock_setting_info_wifi).setVisibility(this.presenter.isLegacyProtocol() ? View.VISIBLE : View.GONE);
                break;
            case from_mode:
                ((TextView) view.findViewById(R.id.tv_help_hint)).setText(ResourceUtils.getString(R.string.dlock_setting_info_mode_hint));
                view.findViewById(R.id.rl_dlock_setting_info_mode).setVisibility(!this.presenter.isLegacyProtocol() ? View.VISIBLE : View.GONE);
                break;
            // Any other type leaves every section at the visibility the layout gives it.
            default:
                break;
        }
    }


    @Override
    public BasePresenter getPresenter() {
        return null;
    }

    @Override
    public void onClick(View v) {
        // Each branch checks permission with a hint first and returns early, so a refused tap
        // reaches no presenter call.
        switch (v.getId()) {
            case R.id.siv_dlock_setting_info_wifi_name:
                if (!hasFamilyPermission(true)) {
                    return;
                }
                this.presenter.confirmDisable(true);
                break;
            case R.id.siv_dlock_setting_info_thread:
                if (!hasFamilyPermission(true)) {
                    return;
                }
                this.presenter.onThreatPasswordClick();
                break;
            case R.id.siv_dlock_setting_info_voice:
                if (!isMember(true)) {
                    return;
                }
                this.presenter.toggleVoice();
                break;
            case R.id.siv_dlock_setting_info_mode_saving:
                if (!hasFamilyPermission(true)) {
                    return;
                }
                // Saving mode sends (true, false) and normal mode sends (false, true). The confirm
                // button in showConfirmDialog later sends (false, false).
                this.presenter.onModeSwitch(true, false);
                break;
            case R.id.siv_dlock_setting_info_mode_normal:
                if (!hasFamilyPermission(true)) {
                    return;
                }
                this.presenter.onModeSwitch(false, true);
                break;
            default:
                break;
        }
    }

    @Override
    public void showClearDialog() {
        // The right button confirms turning always-open off with the same request code 1003. Any
        // other button just closes the dialog.
        DoorLockDialogs.showAlwaysOpenDialog(this.activity, new CustomDialog.DialogCallback() {
            @Override
            public void DialogsCallBack(CustomDialog.ButtonType buttonType, CustomDialog customDialog) {
                customDialog.cancel();
                switch (buttonType) {
                    case rightButton:
                        DoorlockSettingInfoFragment.this.presenter.onAlwaysOpenChanged(false, 1003);
                        break;
                    default:
                        break;

                }
            }
        }).setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Runs on every dismissal, whichever button closed the dialog, so the row's
                // loading started by the toggle always ends here.
                DoorlockSettingInfoFragment.this.alwaysItem.stopLoading();
            }
        });
    }

    @Override
    public void showConfirmDialog() {
        DoorLockDialogs.showModeSwitchDialog(this.activity, new CustomDialog.DialogCallback() {
            @Override
            public void DialogsCallBack(CustomDialog.ButtonType buttonType, CustomDialog customDialog) {
                customDialog.cancel();
                // Only the right button moves on to the third mode-switch call. Any other button
                // just closes the dialog.
                if (buttonType == CustomDialog.ButtonType.rightButton) {
                    DoorlockSettingInfoFragment.this.presenter.onModeSwitch(false, false);
                }
            }
        }).show();
    }

    @Override
    public void showDeleteDialog() {
        CustomDialog dialog = DoorLockDialogs.showThreadSetDialog(this.activity);
        dialog.setCallback(new CustomDialog.DialogCallback() {
            @Override
            public void DialogsCallBack(CustomDialog.ButtonType buttonType, CustomDialog customDialog) {
                customDialog.cancel();
                switch (buttonType) {
                    case rightButton:
                        // Confirming opens the threat password page with request code 1001;
                        // onActivityResult then refreshes the password status on success.
                        DoorlockSettingInfoFragment.this.openPasswordPage();
                        break;
                    default:
                        break;
                }
            }
        });
    }

    @Override
    public void showVolumeDialog() {
        // Despite the method name, no dialog is shown here: the action is reported and the voice
        // settings page is opened for this device.
        UsageReporter.reportAppBehavior(
                "shebei-shezhi",
                "shebei-shezhi-ms",
                "shebei-shezhi-ms-yinliang", 1,
                deviceId);

        AppNavigator.openDoorlockVoice(this.activity, this.deviceId);
    }

    @Override
    public void showDialog() {
        DoorLockDialogs.showSleepingDialog(this.activity);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Logs only whether an intent came back, not its contents.
        SpLogger.logDebug("DoorlockSettingFragment", "requestCode == " + requestCode + ",resultCode == " + resultCode + ",intent == " + (intent != null));
        // Result codes other than RESULT_OK and RESULT_CANCELED are ignored.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                // 1001 comes from openPasswordPage. The rest repeat the presenter call that used
                // the same code; 1016 repeats it with false, like the confirm in
                // showDisableConfirm.
                case 1001:
                    this.presenter.refreshPasswordStatus();
                    break;
                case 1003:
                    this.presenter.onAlwaysOpenChanged(true, 1003);
                    break;
                case 1004:
                    this.presenter.onRemoteUnlockChanged(1004);
                    break;
                case 1012:
                    this.presenter.setMultiValidation(true, 1012);
                    break;
                case 1016:
                    this.presenter.onRemoteOpenClick(false, 1016);
                    break;
                case 1017:
                    this.presenter.onLockPickedAlarmChanged(1017);
                    break;
            }
        } else if (resultCode == Activity.RESULT_CANCELED) {
            // Only the four toggle codes have a row to stop loading; a canceled 1001 or 1016 does
            // nothing here.
            switch (requestCode) {
                case 1003:
                    this.alwaysItem.stopLoading();
                    break;
                case 1004:
                    this.remoteItem.stopLoading();
                    break;
                case 1012:
                    this.verifyItem.stopLoading();
                    break;
                case 1017:
                    this.alarmItem.stopLoading();
                    break;
            }
        }
    }

    @Override
    public void onPopwindowClick(DoWhat doWhat, int requestCode) {
        // Called from the popup that showSettingPopup anchors on threadItem. Nothing happens for a
        // non-head beyond the hint message.
        if (hasFamilyPermission(true)) {
            switch (doWhat) {
                case go2ThreadPwd:
                    openPasswordPage();
                    break;
                case go2Disable:
                    // The popup sends true with 1016; the confirm button in showDisableConfirm
                    // sends false with the same code.
                    this.presenter.onRemoteOpenClick(true, 1016);
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void showDisableConfirm() {
        DoorLockDialogs.showThreadDisableDialog(this.activity, new CustomDialog.DialogCallback() {
            @Override
            public void DialogsCallBack(CustomDialog.ButtonType buttonType, CustomDialog customDialog) {
                customDialog.cancel();
                switch (buttonType) {
                    case rightButton:
                        DoorlockSettingInfoFragment.this.presenter.onRemoteOpenClick(false, 1016);
                        break;
                    default:
                        break;
                }
            }
        });
    }

    @Override
    public void showRemoveDialog() {
        // The right button turns multi-validation off with code 1012. The dismiss listener stops
        // verifyItem's loading whichever button is pressed.
        DoorLockDialogs.showMultiHintDialog(this.activity, new CustomDialog.DialogCallback() {
            @Override
            public void DialogsCallBack(CustomDialog.ButtonType buttonType, CustomDialog customDialog) {
                customDialog.cancel();
                switch (buttonType) {
                    case rightButton:
                        DoorlockSettingInfoFragment.this.presenter.setMultiValidation(false, 1012);
                        break;
                    default:
                        break;
                }
            }
        }).setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                DoorlockSettingInfoFragment.this.verifyItem.stopLoading();
            }
        });
    }

    @Override
    public void showSettingPopup() {
        // This fragment is passed as the OnPopwindowClickListener, so popup choices come back
        // through onPopwindowClick.
        DoorLockDialogs.showThreadPopup(this.activity, this.threadItem, this);
    }

    @Override
    public void showWifiHintDialog() {
        // Its confirm button calls confirmDisable(false), the second step after the Wi-Fi name tap
        // that calls confirmDisable(true).
        CustomDialog dialog = DoorLockDialogs.showConnectDialog((Context) this.activity, ResourceUtils.getString(R.string.bluetooth_lock_wifi_hint));
        dialog.setCallback(new CustomDialog.DialogCallback() {
            @Override
            public void DialogsCallBack(CustomDialog.ButtonType buttonType, CustomDialog customDialog) {
                customDialog.cancel();
                switch (buttonType) {
                    case rightButton:
                        DoorlockSettingInfoFragment.this.presenter.confirmDisable(false);
                        break;
                    default:
                        break;
                }
            }
        });
        dialog.show();
    }

    @Override
    public void showAlertDialog() {
        DoorLockDialogs.showNormalModeDialog(this.activity).show();
    }

    @Override
    public void openWifiSetting() {
        AppNavigator.openDoorlockWifiSetup(this.activity, this.deviceId);
    }

    @Override
    public void updateEnabledState(boolean isOnline) {
        this.alwaysItem.setItemEnabledWithAlpha(true, isOnline && hasFamilyPermission(false));
        this.verifyItem.setItemEnabledWithAlpha(true, isOnline && hasFamilyPermission(false));
        this.remoteItem.setItemEnabledWithAlpha(true, isOnline && hasFamilyPermission(false));
        this.threadItem.setItemEnabledWithAlpha(true, isOnline && hasFamilyPermission(false));
        this.alarmItem.setItemEnabledWithAlpha(true, isOnline && hasFamilyPermission(false));
        this.wifiNameItem.setItemEnabledWithAlpha(true, isOnline && hasFamilyPermission(false));
        this.wifiSignalItem.setItemEnabledWithAlpha(true, isOnline && hasFamilyPermission(false));
        this.modeSavingItem.setItemEnabledWithAlpha(true, isOnline && hasFamilyPermission(false) );
        this.modeNormalItem.setItemEnabledWithAlpha(true, isOnline && hasFamilyPermission(false) );
        // Only the voice row that bindVisibility made visible is updated, using the same
        // isSimpleVolume choice.
        if (this.presenter.isSimpleVolume()) {
            this.voice2Item.setItemEnabledWithAlpha(true, isOnline && isMember(false));
        } else {
            this.voiceItem.setItemEnabledWithAlpha(true, isOnline && isMember(false));
        }
    }

    @Override
    public void setTickVisible(boolean isNormalMode) {
        this.normalTick.setVisibility(isNormalMode ? View.VISIBLE : View.GONE);
        this.savingTick.setVisibility(isNormalMode ? View.GONE : View.VISIBLE);
    }

    @Override
    public void setAlwaysChecked(boolean isChecked) {
        this.alwaysToggle.setChecked(isChecked);
        this.alwaysItem.stopLoading();
    }

    @Override
    public void setRemoteChecked(boolean isChecked) {
        this.remoteToggle.setChecked(isChecked);
        this.remoteItem.stopLoading();
    }

    @Override
    public void setRememberPwdChecked(boolean isChecked) {
        this.rememberPwdItem.getSwitchToggleButton().setChecked(isChecked);
    }

    @Override
    public void setVerifyChecked(boolean isChecked) {
        this.verifyToggle.setChecked(isChecked);
        this.verifyItem.stopLoading();
    }

    @Override
    public void setVoice2Checked(boolean isChecked) {
        this.voice2Toggle.setChecked(isChecked);
        this.voice2Item.stopLoading();
    }

    @Override
    public void setAlarmChecked(boolean checked) {
        this.alarmToggle.setChecked(checked);
        this.alarmItem.stopLoading();
    }

    @Override
    public void setVoiceLoading(boolean isShowLoading) {
        this.voiceItem.setSynVisible(isShowLoading);
    }

    @Override
    public void setAlwaysLoading(boolean isShowLoading) {
        this.alwaysItem.setSynVisible(isShowLoading);
    }

    @Override
    public void setVerifyLoading(boolean isShowLoading) {
        this.verifyItem.setSynVisible(isShowLoading);
    }

    @Override
    public void setVoice2Loading(boolean isShowLoading) {
        this.voice2Item.setSynVisible(isShowLoading);
    }

    @Override
    public void setAlarmLoading(boolean isShowLoading) {
        this.alarmItem.setSynVisible(isShowLoading);
    }

    @Override
    public void setThreadLoading(boolean isShowLoading) {
        this.threadItem.setSynVisible(isShowLoading);
    }

    @Override
    public void setThreadText(String text) {
        this.threadItem.getContentTextView().setText(text);
    }

    @Override
    public void setVoiceText(String text) {
        this.voiceItem.getContentTextView().setText(text);
    }

    @Override
    public void setWifiName(String name, int signalRid) {
        this.wifiNameItem.getContentTextView().setText(name);
        // A signalRid of 0 means no icon: the row shows the empty-text string and clears every
        // compound drawable. Any other id blanks the text and draws that resource on the text's
        // right side.
        if (signalRid == 0) {
            this.wifiSignalItem.getContentTextView().setText(ResourceUtils.getString(R.string.str_global_empty_txt));//Wi-Fi信号文字
            this.wifiSignalItem.getContentTextView().setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        } else {
            this.wifiSignalItem.getContentTextView().setText("");
            this.wifiSignalItem.getContentTextView().setCompoundDrawablesWithIntrinsicBounds(0, 0, signalRid, 0);
        }
    }

    /**
     * Family-head check. With isShouldHint set, a non-head also triggers showMessage with
     * R.string.operate_only_header. Calls made with false stay silent and are used only for
     * binding and dimming.
     */
    private boolean hasFamilyPermission(boolean isShouldHint) {
        // The fragment keeps no copy of this; each call asks FamilyStorage again, so
        // updateEnabledState asks once per row.
        boolean isfamilyHead = FamilyStorage.isFamilyHead();
        if (!isfamilyHead && isShouldHint) {
            showMessage(R.string.operate_only_header);
        }
        return isfamilyHead;
    }

    private void openPasswordPage() {
        // Request code 1001 is the one onActivityResult answers with refreshPasswordStatus.
        AppNavigator.openDoorlockThreatPassword(this.activity, this.deviceId, 1001);
    }

    /**
     * Membership means the device found for deviceId passes RoomUtils.isManageable. The hint is an
     * activity toast, unlike the showMessage call in hasFamilyPermission.
     */
    public boolean isMember(boolean isShouldHint) {
        boolean isBound = RoomUtils.isManageable(DeviceCenter.getInstance().getDevice(deviceId));
        if(!isBound && isShouldHint)this.activity.showToast(R.string.operate_only_member);
        return isBound;
    }
}
