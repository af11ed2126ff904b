/*
 * An Android screen that edits one door-lock user's access limits and shows which account is bound
 * to that user. The limits are a use-count flag and a start/end time window, both kept on a
 * DlockUserInfo passed in through the intent. initView reads the intent, draws the views from
 * userInfo and then subscribes to device state updates; clicks change userInfo and the switch
 * images together. The count and time limits exclude each other, so turning one on clears the
 * other. In add mode (fromType 5), edits wait in ensureValidated until the device has a password.
 * Saving sends the times, count and user id through device.updateUser, and the latest device state
 * decides whether a freeze dialog is shown.
 */
package com.cydalin.ui.device.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.base.BasePresenter;
import com.cydalin.business.center.device.DeviceCenter;
import com.cydalin.business.center.device.state.DeviceStateInfo;
import com.cydalin.business.center.device.state.DeviceStateListener;
import com.cydalin.business.device.door.DoorLockDevice;
import com.cydalin.spotmau.dev.door.manager.DoorlockManager;
import com.cydalin.business.device.door.bean.DLockStatusResPayload;
import com.cydalin.business.device.door.bean.DlockUserInfo;
import com.cydalin.common.ResultCallback;
import com.cydalin.common.util.LoadingDialog;
import com.cydalin.common.util.Logger;
import com.cydalin.common.util.ResourceUtils;
import com.cydalin.core.hal.bean.Device;
import com.cydalin.ui.BaseSpotmauActivity;
import com.cydalin.ui.DoorlockNavigator;
import com.cydalin.ui.device.manage.DeviceDialogs;
import com.cydalin.ui.doorlock.connect.DoorLockDialogs;
import com.cydalin.ui.usr.utils.BottomListPopup;
import com.cydalin.ui.view.CustomDialog;
import com.cydalin.ui.view.CustomTitlebar;
import com.cydalin.ui.view.DialogButton;
import com.cydalin.ui.view.DialogCallback;
import com.cydalin.ui.view.TitlebarButton;
import com.cydalin.ui.view.TitlebarClickListener;
import com.cydalin.ui.view.customcalendarview.CustomCalendarFragment;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import com.cydalin.spotmau.R;

public class DoorlockUserEditActivity extends BaseSpotmauActivity implements View.OnClickListener, DeviceStateListener {

    private CustomTitlebar titlebar;
    private RelativeLayout bindUserLayout;
    private TextView userIdView;
    private TextView userNameView;
    private TextView tipView;
    private ImageView countSwitch;
    TextView startTimeView;
    TextView endTimeView;
    private ImageView timeSwitch;
    private LinearLayout timeLayout;
    /**
     * countOn and timeOn mirror the two switch images, so onClick can tell which way a toggle goes
     * without reading the image.
     */
    private boolean countOn;
    private boolean timeOn;
    DlockUserInfo userInfo;
    String deviceId;
    private DoorLockDevice device;
    /**
     * fromType is 5 in add mode, 0 for one title variant, and anything else, 1 by default, for the
     * other; ensureValidated and onActivityResult change it from 5 to 1.
     */
    int fromType;
    /**
     * startTime and endTime are in milliseconds for display and the calendar, while userInfo holds
     * the same times in seconds with -1 meaning no time limit.
     */
    long startTime = -1;
    long endTime = -1;
    /**
     * toast is created first in initView, because readIntent may already need it to show an error.
     */
    LoadingDialog toast;
    BottomListPopup popupMenu;
    /**
     * loadingDialog5 is created on first need by updateFreezeDialog and reused after that;
     * onDestroy dismisses it.
     */
    private CustomDialog loadingDialog5;

    /**
     * realTimeStatus stays null until a state update for this device arrives, and
     * updateFreezeDialog does nothing while it is null.
     */
    private DLockStatusResPayload realTimeStatus;

    /**
     * Any time of zero or less falls back to the current time, so the -1 markers display as now. A
     * new formatter is built on each call, using the default locale and time zone.
     */
    private String formatTime(long time) {

        long realTime = time > 0 ? time : System.currentTimeMillis();

        Date data = new Date(realTime);

        SimpleDateFormat s = new SimpleDateFormat("yyyy/MM/dd HH:mm");
        return s.format(data);
    }

    /**
     * The popup is reused, but its data and item listener are set again on every call.
     */
    private void showBindMenu(View view) {

        if (popupMenu == null) {
            popupMenu = new BottomListPopup(this, null);
        }
        // The order of this array must match the positions handled below: 0 opens the bind screen,
        // 1 asks to unbind, and 2 only closes the menu.
        String[] data = ResourceUtils.getStringArray(R.array.main_menu_rocker);
        popupMenu.setData(data);
        popupMenu.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                switch (position) {

                    case 0:
                        openEditScreen();
                        popupMenu.dismiss();
                        break;

                    case 1:
                        showUnbindDialog();
                        popupMenu.dismiss();
                        break;

                    case 2:
                        popupMenu.dismiss();
                        break;
                }
            }
        });
        popupMenu.showAtBottom(view);
    }

    /**
     * This is paired with unregisterListener in onDestroy, so updates stop arriving once the
     * screen is gone.
     */
    private void registerListener() {
        DeviceCenter.getInstance().addStateListener((DeviceStateListener) this);
    }

    private void unregisterListener() {
        DeviceCenter.getInstance().removeStateListener((DeviceStateListener) this);
    }

    /**
     * A freeze value of 1 shows the dialog and any other value dismisses it; with no status
     * received yet, the dialog is left as it is.
     */
    private void updateFreezeDialog() {
        if (realTimeStatus != null) {
            if (realTimeStatus.freeze == 1) {
                if (loadingDialog5 == null) {
                    loadingDialog5 = DeviceDialogs.createFreezeDialog(this);
                }
                loadingDialog5.show();
            } else {
                if (loadingDialog5 != null) {
                    loadingDialog5.dismiss();
                }
            }
        }
    }

    private void readIntent() {


        Intent data = getIntent();
        if (data != null) {
            // fromType defaults to 1 when the extra is missing, which gives the non-add titles.
            fromType = data.getIntExtra("doorlock_from_type", 1);
            deviceId = data.getStringExtra("deviceId");
            userInfo = data.getParcelableExtra("doorlock_cur_user_info");
            // userInfo is used right away, so the intent must carry the user info extra.
            Logger.debug("DoorlockUserEditActivity", "传递过来的info==" + userInfo.toString());
            Device device = DeviceCenter.getInstance().getDeviceById(deviceId);
            // A status of 0 clears the time window to the -1 markers, so setupViews shows the time
            // limit as off whatever times were sent.
            if (userInfo.status == 0) {
                userInfo.start_time = -1;
                userInfo.end_time = -1;
            }
            // Outside add mode, a device without a stored password sends the user straight to the
            // password check.
            if (device != null && device instanceof DoorLockDevice) {
                this.device = (DoorLockDevice) device;
                if (fromType != 5
                        && this.device.getPassword() == null) {
                    startValidateActivity();
                }
            } else {
                // A missing device or one that is not a door lock shows an error and closes the
                // screen.
                toast.showToast("无效的设备");
                finish();
            }
        }

    }

    private void setupViews() {

        userIdView = (TextView) findViewById(R.id.doorlock_user_id);
        userNameView = (TextView) findViewById(R.id.doorlock_user_name);
        tipView = (TextView) findViewById(R.id.doorlock_tip);
        startTimeView = (TextView) findViewById(R.id.doorlock_start_time_data);
        endTimeView = (TextView) findViewById(R.id.doorlock_end_time_data);
        countSwitch = (ImageView) findViewById(R.id.doorlock_count_switch);
        timeSwitch = (ImageView) findViewById(R.id.doorlock_time_switch);
        timeLayout = (LinearLayout) findViewById(R.id.doorlock_time_layout);

        bindUserLayout = (RelativeLayout) findViewById(R.id.doorlock_bind_user_layout);
        titlebar = (CustomTitlebar) findViewById(R.id.doorlock_user_edit_titlebar);

        // setupViews can run more than once. These setters replace the previous listeners rather
        // than adding to them.
        bindUserLayout.setOnClickListener(this);
        countSwitch.setOnClickListener(this);
        timeSwitch.setOnClickListener(this);
        startTimeView.setOnClickListener(this);
        endTimeView.setOnClickListener(this);

        String lefttitle;
        String righttitle;

        // fromType chooses the title pair; only add mode removes the arrow drawable next to the
        // name.
        if (fromType == 5) {
            lefttitle = ResourceUtils.getString(R.string.doorlock_title_edit_add);
            righttitle = ResourceUtils.getString(R.string.doorlock_add);
            userNameView.setCompoundDrawables(null, null, null, null);
        } else if (fromType == 0) {
            lefttitle = ResourceUtils.getString(R.string.doorlock_title_edit_reuser);
            righttitle = ResourceUtils.getString(R.string.doorlock_save);
            userNameView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.dooklock_ico_to, 0);
        } else {
            lefttitle = ResourceUtils.getString(R.string.lohck_title_add_tem);
            righttitle = ResourceUtils.getString(R.string.doorlock_save);
            userNameView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.dooklock_ico_to, 0);
        }
        titlebar.setTitles(lefttitle, righttitle);

        titlebar.setButtonOnClickCallback(new TitlebarClickListener() {

            @Override
            public void onButtonClick(TitlebarButton button, View v) {
                switch (button) {

                    case LeftimgBtn:
                        finish();
                        break;

                    case RighttvBtn:
                        // In add mode the right button validates the password instead of saving.
                        if (fromType == 5) {
                            ensureValidated();
                        } else {
                            submitUserInfo();
                        }
                        break;
                }
            }
        });

        // setup values of views
        userIdView.setText("" + userInfo.user_id);

        // The name falls back in order through username, phone, email and finally the unbound
        // label; onActivityResult repeats this same order.
        String name = null;
        if (userInfo.bind_username != null) {
            name = userInfo.bind_username;
        } else if (userInfo.bind_user_phone != null) {
            name = userInfo.bind_user_phone;
        } else if (userInfo.bind_user_email != null) {
            name = userInfo.bind_user_email;
        } else {
            name = ResourceUtils.getString(R.string.doorlock_status_unbind);
        }

        userNameView.setText(name);
        // A count of 0 means the limit is off, and any other value counts as on.
        if (userInfo.count == 0) {
            countSwitch.setImageResource(R.drawable.doorlock_off_on);
            countOn = false;
        } else {
            countSwitch.setImageResource(R.drawable.doorlock_off);
            countOn = true;
        }

        // The window counts as set only when both ends differ from -1. For example, seconds 3600
        // and 90000 become 3,600,000 and 90,000,000 ms, and the L suffix keeps the product in long
        // arithmetic.
        if (-1 != userInfo.start_time && -1 != userInfo.end_time) {
            timeSwitch.setImageResource(R.drawable.doorlock_off);
            timeLayout.setVisibility(View.VISIBLE);
            startTime = userInfo.start_time * 1000L;
            endTime = userInfo.end_time * 1000L;
            timeOn = true;
        } else {
            timeSwitch.setImageResource(R.drawable.doorlock_off_on);
            timeLayout.setVisibility(View.GONE);
            // With no window, the display defaults to now through now + 86,400,000 ms (24 hours),
            // while userInfo keeps its -1 markers.
            startTime = System.currentTimeMillis();
            endTime = System.currentTimeMillis() + 24 * 60 * 60 * 1000;
            timeOn = false;
        }
        startTimeView.setText(formatTime(startTime));
        endTimeView.setText(formatTime(endTime));
    }

    /**
     * In add mode (fromType 5) the edits are held back until the lock password is known. Once it
     * is, switching fromType to 1 and rerunning setupViews redraws both switches from userInfo and
     * turns the right title button into save, which calls submitUserInfo.
     */
    final void ensureValidated() {
        if (device.getPassword() == null) {
            startValidateActivity();
        } else {
            fromType = 1;
            setupViews();
        }
    }

    /**
     * The check screen is always started with fromType 1. onActivityResult does not check the
     * request code, so it handles the reply by result code and password only.
     */
    private void startValidateActivity() {

        Intent it = new Intent(this, DoorlockUserValidateActivity.class);
        it.putExtra("deviceId", deviceId);
        it.putExtra("doorlock_from_type", 1);
        startActivityForResult(it, 1001);
    }

    /**
     * The steps run in this order: online check, freeze dialog refresh, range check, loading,
     * request. With the time limit off both ends are -1, so start > end is false and the save goes
     * ahead.
     */
    final void submitUserInfo() {
        if (!device.isRemoteConnected()) {
            toast.showToast("设备不在线");
            return;
        }
        updateFreezeDialog();
        // For example, a start of 200 and an end of 100 seconds shows the date error, and no
        // request is sent.
        if (userInfo.start_time > userInfo.end_time) {
            toast.showToast(ResourceUtils.getString(R.string.date_more));
            return;
        }

        toast.showLoading(ResourceUtils.getString(R.string.tip_set_user));
        device.updateUser(userInfo.start_time, userInfo.end_time, userInfo.count, userInfo.user_id, new ResultCallback() {

            // The loading indicator is dismissed before any toast. 200 is success, each listed
            // status shows its own string, and any other status shows the generic failure string.
            private void handleStatus(int status, String msg) {
                Logger.debug("DoorlockUserEditActivity", "修改用户信息返回status ==" + status);
                toast.dismissLoading();
                if (status == 200) {
                    toast.showToast(ResourceUtils.getString(R.string.dlock_save_ok));
                } else if (status == 500 || status == 518) {
                    toast.showToast(ResourceUtils.getString(R.string.dlock_number_unexist));
                } else if (status == 515) {
                    toast.showToast(ResourceUtils.getString(R.string.dlock_can_not_save_creator));
                } else if (status == 519) {
                    toast.showToast(ResourceUtils.getString(R.string.doorlock_another_id));
                } else if (status == 1000) {
                    toast.showToast(ResourceUtils.getString(R.string.doorlock_frozen));
                } else {
                    toast.showToast(ResourceUtils.getString(R.string.dlock_saved_failed));
                }
            }

            @Override
            public void onResultCallback(int status, Object o) {
                handleStatus(status, (String) o);
            }

        });
    }

    /**
     * The bind screen gets the current userInfo and fromType, and its reply comes back through
     * onActivityResult with result code 110.
     */
    final void openEditScreen() {
        DoorlockNavigator.openBindUser(this, deviceId, userInfo, fromType);

    }

    /**
     * The left button only closes the dialog; the right one closes it and asks DoorlockManager to
     * unbind this user id.
     */
    final void showUnbindDialog() {
        CustomDialog loadingDialog = DoorLockDialogs.showUnbindDialog(this);
        loadingDialog.setDialogCallback(new DialogCallback() {

            @Override
            public void DialogsCallBack(DialogButton button, CustomDialog dialog) {
                switch (button) {
                    case leftButton:
                        dialog.cancel();
                        break;
                    case rightButton:
                        dialog.cancel();
                        toast.showLoading(ResourceUtils.getString(R.string.unbindwaiting));
                        Logger.debug("DoorlockUserEditActivity", "门锁id ==" + userInfo.user_id);
                        DoorlockManager.getInstance().setUserAuthType("DoorlockUserEditActivity", deviceId, userInfo.user_id, new ResultCallback() {

                            private void handleStatus(int status, String msg) {
                                Logger.debug("DoorlockUserEditActivity", "接触绑定返回结果status == " + status);
                                toast.dismissLoading();
                                // On success, only bind_username and bind_user_id are cleared
                                // locally. Because onClick checks bind_username, the next tap on
                                // the bind row opens the bind screen instead of the menu.
                                if (status == 200) {
                                    toast.showToast(ResourceUtils.getString(R.string.doorlock_unbind));
                                    userNameView.setText(ResourceUtils.getString(R.string.doorlock_status_unbind));
                                    userInfo.bind_username = null;
                                    userInfo.bind_user_id = 0;
                                } else {
                                    toast.showToast(ResourceUtils.getString(R.string.doorlock_unbind_failed));
                                }
                            }

                            @Override
                            public void onResultCallback(int status, Object o) {
                                handleStatus(status, (String) o);
                            }

                        });
                        break;
                }

            }
        });
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_doorlock_user_edit;
    }

    /**
     * The order matters: readIntent uses toast, and setupViews reads the userInfo and fromType
     * that readIntent sets.
     */
    @Override
    public void initView() {
        toast = new LoadingDialog(this);
        readIntent();
        setupViews();
        registerListener();
    }

    @Override
    public BasePresenter getPresenter() {
        return null;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The returned password must equal the one the device now holds; if it does, the screen
        // leaves add mode just as ensureValidated does.
        if (resultCode == RESULT_OK && data != null) {
            String pass = data.getStringExtra("password");
            if (pass != null && pass.equals(device.getPassword())) {
                updateLoadingMessage(ResourceUtils.getString(R.string.wait_validate));
                fromType = 1;
                setupViews();
            }
        }
        if (resultCode == 110 && data != null) {
            // The returned userInfo replaces the current one entirely, but only the name view is
            // redrawn here.
            userInfo = data.getParcelableExtra("doorlock_cur_user_info");
            String name = null;
            if (userInfo.bind_username != null) {
                name = userInfo.bind_username;
            } else if (userInfo.bind_user_phone != null) {
                name = userInfo.bind_user_phone;
            } else if (userInfo.bind_user_email != null) {
                name = userInfo.bind_user_email;
            } else {
                name = ResourceUtils.getString(R.string.doorlock_status_unbind);
            }
            userNameView.setText(name);
        }
    }

    @Override
    public void onClick(View v) {

        // In add mode only the two switches respond; every other view ignores clicks until
        // validation switches fromType.
        if (fromType == 5) {
            switch (v.getId()) {

                // Add mode only writes the toggled value into userInfo. The switch image changes
                // only when ensureValidated reruns setupViews, which reads count and the time
                // fields back.
                case R.id.doorlock_count_switch:
                    if (!countOn) {
                        // The new count is the opposite of countOn, because the switch image and
                        // countOn change only when setupViews runs again.
                        userInfo.count = 1;
                    } else {
                        userInfo.count = 0;
                    }
                    ensureValidated();
                    break;

                case R.id.doorlock_time_switch:
                    if (!timeOn) {
                        // This sets a 24-hour window in seconds starting now; for example, a start
                        // of 1000 s gives an end of 87,400 s.
                        userInfo.start_time = System.currentTimeMillis() / 1000L;
                        userInfo.end_time = (System.currentTimeMillis() / 1000L) + 24 * 60 * 60;
                    } else {
                        userInfo.start_time = -1;
                        userInfo.end_time = -1;
                    }
                    ensureValidated();
                    break;

                default:
                    break;
            }
        } else {
            CustomCalendarFragment dialog;
            switch (v.getId()) {
                // With no bound username the bind screen opens directly; otherwise the menu offers
                // edit, unbind or cancel.
                case R.id.doorlock_bind_user_layout:
                    if (userInfo.bind_username == null) {
                        openEditScreen();
                    } else {
                        showBindMenu(v);
                    }
                    break;

                case R.id.doorlock_count_switch:
                    if (fromType == 5) {

                    }
                    // Turning the count off leaves the time window unchanged; turning it on also
                    // clears the window.
                    if (countOn) {
                        userInfo.count = 0;
                        countOn = !countOn;
                        countSwitch.setImageResource(R.drawable.doorlock_off_on);

                    } else {
                        userInfo.count = 1;
                        countOn = !countOn;
                        countSwitch.setImageResource(R.drawable.doorlock_off);

                        // the time limit is switched off while the count limit is on
                        timeOn = false;
                        userInfo.start_time = -1;
                        userInfo.end_time = -1;
                        timeSwitch.setImageResource(R.drawable.doorlock_off_on);
                        timeLayout.setVisibility(View.GONE);
                    }
                    break;

                case R.id.doorlock_time_switch:

                    // Turning the time limit on starts a 24-hour window from now in seconds and
                    // clears the count limit. Turning it off clears only the window.
                    if (timeOn) {
                        timeOn = !timeOn;
                        userInfo.start_time = -1;
                        userInfo.end_time = -1;
                        timeSwitch.setImageResource(R.drawable.doorlock_off_on);
                        timeLayout.setVisibility(View.GONE);
                    } else {
                        timeOn = !timeOn;
                        userInfo.start_time = System.currentTimeMillis() / 1000L;
                        userInfo.end_time = userInfo.start_time + 24 * 60 * 60;
                        timeSwitch.setImageResource(R.drawable.doorlock_off);
                        timeLayout.setVisibility(View.VISIBLE);

                        // the count limit is switched off while the time limit is on
                        userInfo.count = 0;
                        countOn = false;
                        countSwitch.setImageResource(R.drawable.doorlock_off_on);
                    }
                    break;

                case R.id.doorlock_start_time_data:

                    // The calendar receives the current window in milliseconds; true means it was
                    // opened from the start time view. Each callback replaces both ends of the
                    // window.
                    dialog = CustomCalendarFragment.newInstance(startTime, endTime, true, CustomCalendarFragment.Type.NORMAL);
                    dialog.setCallback(new CustomCalendarFragment.OnRangeSelectedListener() {

                        @Override
                        public void onRangeSelected(long start, long end) {

                            startTime = start;
                            endTime = end;

                            // Dividing by 1000 truncates the milliseconds, so userInfo holds whole
                            // seconds like the times read in setupViews.
                            userInfo.start_time = start / 1000L;
                            userInfo.end_time = end / 1000L;

                            startTimeView.setText(formatTime(start));
                            endTimeView.setText(formatTime(end));
                        }
                    });
                    dialog.show(getSupportFragmentManager(), "DoorlockUserEditActivity");

                    break;
                case R.id.doorlock_end_time_data:
                    // The end time view opens the same calendar with false; its callback updates
                    // both ends in the same way as the start callback.
                    dialog = CustomCalendarFragment.newInstance(startTime, endTime, false, CustomCalendarFragment.Type.NORMAL);
                    dialog.setCallback(new CustomCalendarFragment.OnRangeSelectedListener() {

                        @Override
                        public void onRangeSelected(long start, long end) {

                            startTime = start;
                            endTime = end;

                            userInfo.start_time = start / 1000L;
                            userInfo.end_time = end / 1000L;

                            startTimeView.setText(formatTime(start));
                            endTimeView.setText(formatTime(end));
                        }

                    });
                    dialog.show(getSupportFragmentManager(), "DoorlockUserEditActivity");
                    break;
            }
        }
    }

    /**
     * Dismissing the freeze dialog here stops a showing dialog from outliving its activity window.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterListener();
        if (loadingDialog5 != null) {
            loadingDialog5.dismiss();
        }
    }

    /**
     * Only non-null states for this screen's device are used. The parsed status is stored for the
     * next save, and the freeze dialog is not refreshed here.
     */
    @Override
    public void onRealTimeStateUpdated(DeviceStateInfo d, String state, List<String> flags) {
        if (d != null && d.device != null
                && device != null)
            if (state != null && TextUtils.equals(d.device.id, device.id)) {
                Logger.debug("DoorlockUserEditActivity", "onRealTimeStateUpdated:" + state);
                realTimeStatus = (DLockStatusResPayload) device.transformRealTimeStatus(state);
            }
    }
}
