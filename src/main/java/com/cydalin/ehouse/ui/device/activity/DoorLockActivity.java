/*
 * Shows one door lock's state and lets the user unlock it by dragging a key upward and entering a
 * password. The lock comes from DeviceCenter through the intent's deviceId. Its cached real-time
 * status is drawn first, and then a fresh query is sent. Status pushes and event notifications
 * from DeviceCenter redraw the lock, signal and battery views, while lockState holds pushes back
 * during an unlock. Positions measured when the window first gains focus drive the overlay fade,
 * and a release near the key opens a password dialog before unlockDoor sends the password.
 */
package com.cydalin.ehouse.ui.device.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cydalin.base.BaseActivity;
import app.base.BasePresenter;
import com.cydalin.business.center.device.DeviceCenter;
import com.cydalin.business.center.manager.DeviceConnectListener;
import com.cydalin.business.center.manager.DeviceEvent;
import com.cydalin.business.center.manager.RealTimeStateListener;
import com.cydalin.business.device.door.DoorLockDevice;
import com.cydalin.business.device.door.bean.DLockStatusResPayload;
import com.cydalin.common.util.DensityUtils;
import com.cydalin.common.util.LoadingDialog;
import com.cydalin.common.util.Logger;
import com.cydalin.common.util.StringUtils;
import com.cydalin.common.view.ActionDialog;
import com.cydalin.common.view.CustomTitlebar;
import com.cydalin.common.view.gridpasswordview.GridPasswordView;
import com.cydalin.core.coap.bean.CNotification;
import com.cydalin.core.command.bean.ResPayload;
import com.cydalin.core.hal.bean.Device;
import com.cydalin.ehouse.R;
import com.cydalin.ehouse.ui.settings.widget.ItemMenuDialog;
import com.cydalin.main.AppContext;

import java.util.List;
import java.util.Timer;

public class DoorLockActivity extends BaseActivity implements DeviceConnectListener, RealTimeStateListener {

    DoorLockDevice device;

    /**
     * Last known lock status; null until a cached or pushed status parses. lock_state 1 is treated
     * as unlocked throughout, and pwd_error -1 marks an unlock whose answer has not arrived yet.
     */
    DLockStatusResPayload status;

    private CustomTitlebar titlebar;

    private RelativeLayout dragLayout;

    private ImageView unlockTip;

    private TextView dragHint;

    TextView statusText;

    private ImageView dragArrow;

    ImageView lockBackground;

    private ImageView keyTrack;

    private ImageView signalIcon;

    private ImageView batteryIcon;

    private ImageView dimOverlay;

    private Animation hintAnimation;

    /**
     * Guards measureDragLayout so positions are read only on the first focus gain.
     */
    private boolean hasMeasured = false;
    /**
     * Screen pixels minus the status bar height, filled by measureDragLayout; keyTop is the drag
     * target that offsets are compared against.
     */
    int dragLayoutLeft;

    int dragLayoutTop;
    int keyTop;
    int dragLeft;

    /**
     * dragLayoutTop minus keyTop: the distance over which the overlay goes from fully opaque at
     * the key to transparent.
     */
    private int dragRange;

    /**
     * Last offset passed to moveDragLayout, read by settleDrag to decide whether the drag ended at
     * the key.
     */
    private int dragOffset;

    /**
     * Set from the istest extra; when true the title bar's second right icon is hidden.
     */
    private boolean isTest;

    ActionDialog passwordDialog;
    Animation showAnimation;
    /**
     * Password passed to device.unlock and device.lock.
     */
    String password;

    /**
     * Progress of the current unlock: Opreating blocks new lock and unlock calls and most status
     * pushes until handleUnlockResult sets OpreateSucc or OpreateFailed. It starts as
     * OpreateFailed, which behaves like idle.
     */
    OperateState lockState = OperateState.OpreateFailed;

    /**
     * Runs the delayed task after the password dialog opens; cancelled in onDestroy so no task
     * fires after the activity is gone.
     */
    private Timer timer = new Timer();

    private ItemMenuDialog menu;

    LoadingDialog toast;


    /**
     * Gets message 2 three seconds after a successful unlock; any pending message 0 is removed as
     * soon as an unlock answer arrives.
     */
    Handler handler = new UnlockHandler(this);

    private TextView passwordTitle;

    private ImageView passwordClose;

    GridPasswordView passwordView;

    @Override
    public int getLayoutId() {
        return 2130903059;
    }

    @Override
    public void initData() {
        // Must run before the isTest check below, because getDeviceFromIntent is what reads the
        // istest extra.
        device = getDeviceFromIntent();
        toast = new LoadingDialog(this);
        showAnimation = AnimationUtils.loadAnimation(this, 2130968587);
        hintAnimation = AnimationUtils.loadAnimation(this, 2130968577);
        titlebar = (CustomTitlebar) findViewById(R.id.doorlock_top_bar);
        titlebar.showBackWithIcons("门锁", -1, 2130837748);
        titlebar.setButtonOnClickCallback(new TitlebarCallback(this));
        dragLayout = (RelativeLayout) findViewById(R.id.drag_layout);
        dragHint = (TextView) findViewById(R.id.drag_text);
        statusText = (TextView) findViewById(R.id.status_text);
        dragArrow = (ImageView) findViewById(R.id.drag_arrow);
        lockBackground = (ImageView) findViewById(R.id.bg_lockbody);
        keyTrack = (ImageView) findViewById(R.id.key_track);
        dimOverlay = (ImageView) findViewById(R.id.overlay_dim);
        signalIcon = (ImageView) findViewById(R.id.icon_signal);
        batteryIcon = (ImageView) findViewById(R.id.icon_battery);
        unlockTip = (ImageView) findViewById(R.id.icon_unlock_tip);
        if (isTest) {
            titlebar.hideRightIcon2();
        }
        dragLayout.setOnTouchListener(new DragTouchListener(this));
        // Draws the cached status at once and then asks the device for a fresh one.
        loadLockStatus();
    }

    @Override
    public BasePresenter getPresenter() {
        return null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Listeners stay registered until onDestroy; the handlers ignore pushes while device is
        // null or belongs to another id.
        registerListeners();
    }

    @Override
    protected void onDestroy() {
        unregisterListeners();
        timer.cancel();
        super.onDestroy();
    }


    @Override
    public void onWindowFocusChanged(boolean hasFocus) {

        // Screen locations are only valid after layout, which has happened by the first focus
        // gain; later focus changes reuse the stored values.
        if (hasFocus && !hasMeasured) {
            measureDragLayout();
            hasMeasured = true;
        }
        super.onWindowFocusChanged(hasFocus);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start so the title follows the device's current name.
        updateTitle();
    }

    @Override
    public void onDeviceNotification(DeviceEvent target, CNotification notification) {
        Logger.debug("DoorLockActivity", "event:" + notification.devId + " " + notification.uri);
        // Notifications for every device arrive here; only those whose devId matches this lock are
        // handled.
        if (device == null || device.id == null || !device.id.equals(notification.devId)) {
            return;
        }
        if ("event/low_battery".equals(notification.uri)) {
            // Passes 1, the same value a status battery field of 1 uses to pick its icon.
            updateBattery(1);
        }
        if ("event/unlocking".equals(notification.uri)) {
            // Redraws the view as unlocked without touching status or lockState.
            updateLockState(1);
        }
    }

    @Override
    public void onRealTimeStatusChanged(DeviceEvent target, String jsStatus, List<String> keys) {

        Logger.debug("DoorLockActivity", "taget:" + target + "jsState:" + jsStatus);
        Logger.debug("DoorLockActivity", "jsStatus：" + jsStatus);
        if (target == null || target.device == null || device == null || device.id == null || !device.id.equals(target.device.id) || TextUtils.isEmpty(jsStatus)) {
            return;
        }
        DLockStatusResPayload lockStatus = (DLockStatusResPayload) device.transformRealTimeStatus(jsStatus);
        Logger.debug("DoorLockActivity", "opreating:" + lockState + "change key:" + keys + " LockStatus:" + lockStatus + " currentState:" + (status == null ? null : status.lock_state));
        // During an unlock only a change to pwd_error counts. Any value other than the -1 that
        // unlockDoor wrote is the device's answer. Pushes with other keys are dropped entirely
        // while operating, and status is left as it was.
        if (lockState == OperateState.Opreating && keys.contains("pwd_error")) {
            if (lockStatus.pwd_error != -1) {
                // No answer is reported when the last known status already says unlocked.
                if (status.lock_state != 1) {
                    handler.removeMessages(0);
                    // pwd_error 1 maps to result 200 and any other value to 1001; e.g. pwd_error 0
                    // shows the wrong-password toast and sets lockState to OpreateFailed.
                    handleUnlockResult(0, lockStatus.pwd_error == 1 ? 200 : 1001);
                    if (lockStatus.pwd_error == 1) {
                        handler.sendEmptyMessageDelayed(2, 3000);
                    }
                }
                status = lockStatus;
            }
        } else {
            if (lockState != OperateState.Opreating) {
                // Outside an unlock, every push redraws the whole view and replaces the stored
                // status.
                refreshStatus(lockStatus);
                status = lockStatus;
            }
        }
    }

    private void refreshStatus(DLockStatusResPayload status) {

        // A null status leaves every view as it was.
        if (status != null) {
            updateLockState(status.lock_state);
            updateSignal(status.signal);
            updateBattery(status.battery);
        }
    }

    private void updateSignal(int signalVal) {
        // Splits signal 1–100 into four quarter bands, e.g. 30 falls in 26–50. Values of 0,
        // negatives and values above 100 get the fallback icon.
        int signalRes;
        if (signalVal > 0 && signalVal <= 25) {
            signalRes = 2130838082;
        } else if (signalVal > 25 && signalVal <= 50) {
            signalRes = 2130838083;
        } else if (signalVal > 50 && signalVal <= 75) {
            signalRes = 2130838084;
        } else if (signalVal > 75 && signalVal <= 100) {
            signalRes = 2130838085;
        } else {
            signalRes = 2130838081;
        }
        signalIcon.setBackgroundResource(signalRes);
    }

    private void updateBattery(int battery) {

        // Only the values 1 and 2 change the icon; any other value keeps the icon set before.
        if (1 == battery) {
            batteryIcon.setBackgroundResource(2130838011);
        } else if (2 == battery) {
            batteryIcon.setBackgroundResource(2130838010);
        }
    }

    private void updateTitle() {

        // An empty device name falls back to the fixed default title; with no device the title set
        // in initData stays.
        if (device != null) {
            String title = "门锁";
            String deviceName = device.name;
            if (!StringUtils.isEmpty(deviceName)) {
                title = deviceName;
            }
            titlebar.setBackTxt(title);
        }
    }

    private void updateLockState(int lockState) {
        // Both views lose any running animation; only the locked branch restarts the arrow hint.
        lockBackground.clearAnimation();
        dragArrow.clearAnimation();
        // lock_state 1 hides the whole drag area, so an unlocked lock cannot be dragged; every
        // other value shows it.
        if (lockState == 1) {
            lockBackground.setBackgroundResource(2130837824);
            dragLayout.setVisibility(View.INVISIBLE);
            dragArrow.setVisibility(View.INVISIBLE);
            dragHint.setVisibility(View.INVISIBLE);
            dragHint.setText("上滑加锁");
            statusText.setText("已开锁");
            statusText.setTextColor(getResources().getColor(2131492929));
        } else {
            lockBackground.setBackgroundResource(2130837822);
            dragLayout.setVisibility(View.VISIBLE);
            dragArrow.setVisibility(View.VISIBLE);
            dragHint.setVisibility(View.VISIBLE);
            dragArrow.startAnimation(hintAnimation);
            dragHint.setText("上滑解锁");
            statusText.setText("已上锁");
            statusText.setTextColor(getResources().getColor(2131492931));
        }
    }


    private void registerListeners() {
        DeviceCenter.getInstance().addRealTimeStateListener(this);
        DeviceCenter.getInstance().addDeviceConnectListener(this);
    }

    private void unregisterListeners() {
        DeviceCenter.getInstance().removeRealTimeStateListener(this);
        DeviceCenter.getInstance().removeDeviceConnectListener(this);
    }

    private void moveDragLayout(int offset) {
        dragOffset = offset;
        // Alpha falls linearly with distance from the key. With keyTop 300, dragRange 400 and
        // offset 500: 255 - 200*255/400 = 255 - 127 = 128, because integer division truncates.
        int newAlpha = 255 - Math.abs(offset - keyTop) * 255 / dragRange;
        dragArrow.clearAnimation();
        dragHint.setVisibility(View.INVISIBLE);
        dragArrow.setVisibility(View.INVISIBLE);
        dimOverlay.getBackground().setAlpha(newAlpha);
        // Within one key-track height of keyTop the drag counts as reaching the key, the same test
        // settleDrag uses to open the password dialog.
        if (Math.abs(offset - keyTop) < keyTrack.getHeight()) {
            statusText.setText("松手解锁");
            statusText.setTextColor(getResources().getColor(2131492933));
        } else {
            // Cleared first so the text stays empty when no status is known.
            statusText.setText("");
            if (status != null) {
                if (status.lock_state == 1) {
                    statusText.setText("已开锁");
                    statusText.setTextColor(getResources().getColor(2131492929));
                } else {
                    statusText.setText("已上锁");
                    statusText.setTextColor(getResources().getColor(2131492931));
                }
            }
        }
    }

    /**
     * Shows the overlay fully transparent so moveDragLayout can fade it in as the key moves.
     */
    final void showDragHint() {
        unlockTip.setVisibility(View.INVISIBLE);
        dimOverlay.setVisibility(View.VISIBLE);
        dimOverlay.getBackground().setAlpha(0);
    }

    /**
     * Restores the idle hints and removes the overlay; unlike settleDrag it does not restart the
     * arrow animation.
     */
    final void hideDragHint() {
        unlockTip.setVisibility(View.VISIBLE);
        dragHint.setVisibility(View.VISIBLE);
        dragArrow.setVisibility(View.VISIBLE);
        dimOverlay.setVisibility(View.GONE);
    }

    final void settleDrag() {
        // Same threshold as moveDragLayout; e.g. a key track 120 px high with keyTop 300 accepts
        // release offsets 181 through 419.
        if (Math.abs(dragOffset - keyTop) < keyTrack.getHeight()) {
            showPasswordDialog();
            dimOverlay.setVisibility(View.GONE);
        } else {
            if (status == null) {
                // With no status the method stops here, leaving the hints and overlay alpha as the
                // drag left them.
                return;
            }
            if (status.lock_state == 1) {
                statusText.setText("已开锁");
                statusText.setTextColor(getResources().getColor(2131492929));
            } else {
                statusText.setText("已上锁");
                statusText.setTextColor(getResources().getColor(2131492931));
            }
        }
        dragHint.setVisibility(View.VISIBLE);

        unlockTip.setVisibility(View.VISIBLE);
        dragArrow.startAnimation(hintAnimation);
        // Reset on both branches so the next drag starts from a transparent overlay.
        dimOverlay.getBackground().setAlpha(0);
    }

    private void measureDragLayout() {
        int[] layoutLocation = new int[2];
        // Screen coordinates include the status bar, so its height is subtracted to put both tops
        // in the same frame below it.
        dragLayout.getLocationOnScreen(layoutLocation);
        dragLayoutLeft = layoutLocation[0];
        dragLayoutTop = layoutLocation[1] - DensityUtils.statusBarHeight;
        int[] keyLayout = new int[2];
        keyTrack.getLocationOnScreen(keyLayout);
        keyTop = keyLayout[1] - DensityUtils.statusBarHeight;
        Logger.debug("DoorLockActivity", "oDragLayoutLeft:" + dragLayoutLeft + "oDragLayoutTop:" + dragLayoutTop + "oTopKey:" + keyTop + "getTop:" + keyTrack.getTop() + "titlebart:" + titlebar.getTop() + titlebar.getHeight());
        // Positive when the drag layout sits below the key, e.g. 900 - 500 = 400.
        dragRange = dragLayoutTop - keyTop;
    }

    private DoorLockDevice getDeviceFromIntent() {
        Intent intent = getIntent();
        if (intent == null) {
            return null;
        }
        // isTest is set here, before the deviceId is checked, so it is read even when no device is
        // found.
        isTest = intent.getBooleanExtra("istest", false);
        String deviceId = intent.getStringExtra("deviceId");
        Logger.debug("DoorLockActivity", "deviceId:" + deviceId);

        if (StringUtils.isEmpty(deviceId)) {
            return null;
        }
        Device device = DeviceCenter.getInstance().getDevice(deviceId);
        // Any other device type or an unknown id leaves device null, and every null-guarded method
        // in this class then does nothing.
        if (device instanceof DoorLockDevice) {
            return (DoorLockDevice) device;
        }
        return null;
    }

    private void loadLockStatus() {

        if (device != null) {
            String js = DeviceCenter.getInstance().getRealTimeStatus(device.id);
            Logger.debug("DoorLockActivity", "queryLockSatus2:" + js);
            ResPayload tmpPayload = device.transformRealTimeStatus(js);
            // A cache miss or a payload of another type clears status, so settleDrag and
            // unlockDoor do nothing until a fresh status arrives.
            if (tmpPayload != null && tmpPayload instanceof DLockStatusResPayload) {
                status = (DLockStatusResPayload) tmpPayload;
            } else {
                status = null;
            }
            refreshStatus(status);

            // true marks this query as following the cache read; the flag is handed to
            // RealTimeStatusCallback.
            requestStatus(true);
        }
    }

    private void requestStatus(final boolean fromCache) {
        if (device != null) {
            device.queryRealTimeStatus(new RealTimeStatusCallback(this, fromCache));
        }
    }

    private void showMenu(View anchor) {
        // Built once on first use and reused; the item texts come from a string array resource.
        if (menu == null) {
            String[] menuText = AppContext.getInstance().getContext().getResources().getStringArray(2131427333);
            menu = new ItemMenuDialog(this);
            menu.setItems(menuText, null,
                    2130903247, 2130903248,
                    new int[]{2131492948, 2131492948, 2131492931}, 1);
            menu.setOutsideTouchable(true);
            menu.setOnItemClickListener(new MenuItemClickListener(this));
        }
        menu.showAsDropDown(anchor, 5, -28);
    }

    final void unlockDoor() {
        Logger.debug("DoorLockActivity", "mDevice:" + device + "mDLockStatus:" + status + "mLockState:" + lockState);
        // Ignored with no device or status, or while an earlier unlock is still waiting for its
        // answer.
        if (device == null || status == null || lockState == OperateState.Opreating) {
            return;
        }
        // An already unlocked lock only gets a toast and a redraw; no command is sent.
        if (status != null && status.lock_state == 1) {
            toast.show("门锁已打开");
            refreshStatus(status);
        } else {
            // pwd_error is reset to -1 in both the local status and DeviceCenter's stored copy.
            // This lets onRealTimeStatusChanged recognise the next pushed pwd_error as this
            // attempt's answer.
            status.pwd_error = -1;
            DeviceCenter.getInstance().updateRealTimeStatus(device.id, status.toJson());
            // Set before sending so that pushes arriving meanwhile are filtered.
            lockState = OperateState.Opreating;
            device.unlock(password, new UnlockDoorCallback(this));
        }
    }

    final void lockDoor() {
        if (device == null || status == null || lockState == OperateState.Opreating) {
            return;
        }
        // The answer goes to LockDoorCallback; lockState is not changed here.
        device.lock(password, new LockDoorCallback(this));
    }

    private void showPasswordDialog() {
        // Needs a known status, matching the guard in unlockDoor.
        if (status == null) {
            return;
        }
        // The dialog and its views are inflated once and reused; later calls only reset the title.
        if (passwordDialog == null) {
            passwordDialog = new ActionDialog(this);
            View contentView = LayoutInflater.from(this).inflate(2130903252, null);
            passwordView = (GridPasswordView) contentView.findViewById(R.id.password_view);
            passwordTitle = (TextView) contentView.findViewById(R.id.pass_title);
            passwordClose = (ImageView) contentView.findViewById(R.id.pass_close);
            passwordTitle.setText("请输入开锁密码");
            passwordDialog.setContentView(contentView);
            // Cancel, outside touch and back are all disabled, so the close view is the only way
            // out set up here.
            passwordDialog.setCancelable(false);
            passwordDialog.setOutsideCancelable(false);
            passwordDialog.setBackCancelable(false);
            passwordClose.setOnClickListener(new PasswordCloseClickListener(this));
            passwordView.setOnPasswordChangedListener(new PasswordChangedListener(this));
        } else {
            passwordTitle.setText("请输入开锁密码");
        }
        // Each opening starts with an empty password.
        passwordView.clearPassword();
        passwordDialog.show();
        // One-shot task that runs 200 ms after the dialog is shown.
        timer.schedule(new PasswordDialogTimerTask(this), 200);
    }


    private void handleUnlockResult(int type, int result) {

        // Any result other than 200 counts as failure, including codes that have no message of
        // their own.
        lockState = result == 200 ? OperateState.OpreateSucc : OperateState.OpreateFailed;
        switch (type) {
            // Type 0 is the unlock path; any other type only updates lockState.
            case 0:
                if (200 == result) {
                    toast.show("开锁成功");
                } else if (515 == result) {
                    toast.show("门锁被禁止打开");
                } else if (1001 == result) {
                    toast.show("开锁密码错误");
                } else {
                    toast.show("开锁失败");
                }
                // Queries the device again so the view shows the lock's actual state; false marks
                // this query as not following a cache read.
                requestStatus(false);
                break;
            default:
                break;
        }
    }

    // Entry points for the helper classes of this package, which cannot reach the private methods.
    static void callHandleUnlockResult(DoorLockActivity activity, int type, int result) {
        activity.handleUnlockResult(type, result);
    }

    static void callShowMenu(DoorLockActivity activity, View anchor) {
        activity.showMenu(anchor);
    }

    static void callMoveDragLayout(DoorLockActivity activity, int offset) {
        activity.moveDragLayout(offset);
    }

    static void callRefreshStatus(DoorLockActivity activity, DLockStatusResPayload status) {
        activity.refreshStatus(status);
    }
}
