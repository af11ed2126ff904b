/*
 * Shows a smart door's detail screen: a door icon, a state line, a slide-to-unlock control, three
 * blinking rings and links to the visitor album and message record. Sliding the control checks
 * permission, asks for a password in a dialog and passes it to the presenter, which answers
 * through showUnlocked or showUnlockDone and the other show methods. blinkHandler runs on the main
 * looper; it animates the rings while an unlock is pending and schedules a state refresh five
 * seconds after a successful unlock. initAfterCreate must resolve the device before the album,
 * record or password flows run, since they read its id and name.
 */
package com.cydalin.ui.smartdoor.detail;

import android.content.Intent;
import android.graphics.drawable.TransitionDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.component.AppServices;
import com.cydalin.common.ResultCallback;
import com.cydalin.common.util.ResourceUtils;
import com.cydalin.smessage.bean.MessageTarget;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.coredev.devmgr.DeviceCenter;
import com.cydalin.spotmau.coredev.hal.DeviceBase;
import com.cydalin.spotmau.dev.smartdoor.SmartDoorDevice;
import com.cydalin.spotmau.family.storage.FamilyStorage;
import com.cydalin.spotmau.user.api.UserComponent;
import com.cydalin.ui.AppNavigator;
import com.cydalin.ui.device.view.UnlockingView;
import com.cydalin.ui.devicesetting.detail.base.BaseDevDetailFragment;
import com.cydalin.ui.doorlock.dialog.PasswordInputDialog;
import com.cydalin.ui.doorlock.DoorLockHelper;
import com.cydalin.ui.message.data.Type;
import com.cydalin.ui.message.detail2.MessageDetailActivity;
import com.cydalin.ui.view.BaseAlertDialogFragment;

public class SmartDoorFragment extends BaseDevDetailFragment<SmartDoorPresenter> implements
        SmartDoorView, View.OnClickListener {

    /**
     * Created in initAfterCreate; stays null when the id does not resolve to a smart door, which
     * onDestroy allows for.
     */
    private Handler blinkHandler;
    private ImageView doorIcon;
    private ImageView bgImage1, bgImage2, bgImage3;
    private TextView stateText;
    private UnlockingView unlockView;
    private PasswordInputDialog passwordDialog;
    /**
     * Resolved from the device center in initAfterCreate using the deviceId argument set by
     * newInstance.
     */
    private SmartDoorDevice device;

    /**
     * The id is read back under the same "deviceId" key in initAfterCreate.
     */
    public static SmartDoorFragment newInstance(String deviceId) {
        Bundle args = new Bundle();
        args.putString("deviceId", deviceId);
        SmartDoorFragment fragment = new SmartDoorFragment();
        fragment.setArguments(args);
        return fragment;
    }

    private void showPasswordDialog(String id) {
        // The dialog and its result callback are created once and reused; later calls show it
        // again only if it is not already added.
        if (passwordDialog == null) {
            passwordDialog = PasswordInputDialog.newInstance(id);
            passwordDialog.setCallback(new ResultCallback<String>() {
                @Override
                public void onResultCallback(int code, String result) {
                    // Clearing the dismiss listener first keeps a dismissal after the password is
                    // submitted from sliding the control back while the request runs.
                    passwordDialog.setDismissListener(null);
                    // Permission is checked again at submit time; if it fails, the control slides
                    // back instead of the password being sent.
                    if (presenter.checkPermission()) {
                        setUnlocking(true);
                        presenter.unlockWithPassword(result);
                    } else {
                        setUnlocking(false);
                    }
                }
            });
            passwordDialog.showDialog(getFragmentManager(), "SmartDoorInputPwdDialog");
        } else {
            if (!passwordDialog.isAdded()) {
                passwordDialog.showDialog(getFragmentManager(), "SmartDoorInputPwdDialog");
            }
        }

        // The dismiss listener is set on every call, since the submit callback clears it;
        // dismissing without submitting slides the control back.
        passwordDialog.setDismissListener(new BaseAlertDialogFragment.DismissListener() {
            @Override
            public void onDialogDismissed(BaseAlertDialogFragment dialog) {
                setUnlocking(false);
            }
        });
    }

    private TransitionDrawable getTransition(boolean open) {
        // Picks the opening or closing transition; showDoorState runs it over 500 ms when the
        // state has changed.
        int drawableId = open ? R.drawable.transition_smartdoor_on : R.drawable.transition_smartdoor_off;
        return (TransitionDrawable) ResourceUtils.getDrawable(drawableId);
    }

    private void toggleBlink(boolean open) {
        if (open) {
            // Starts the ring cycle at message 1; handleMessage then posts the next ring every 500
            // ms.
            blinkHandler.sendEmptyMessage(1);
        } else {
            // Removing every message also drops a pending message 4 refresh scheduled by
            // showUnlocked.
            blinkHandler.removeCallbacksAndMessages(null);
            bgImage1.setVisibility(View.INVISIBLE);
            bgImage2.setVisibility(View.INVISIBLE);
            bgImage3.setVisibility(View.INVISIBLE);
        }
    }

    private void setUnlocking(boolean unlocking) {
        if (unlocking) {
            // Shows the loading label on the control, hides the state line and starts the ring
            // blink until the presenter reports the outcome.
            unlockView.showStatus(true, ResourceUtils.getString(R.string.sm_slide_loading));
            stateText.setVisibility(View.INVISIBLE);
            toggleBlink(true);
        } else {
            // Used when permission is denied or the password dialog is dismissed without
            // submitting.
            unlockView.slideBack();
        }
    }

    private void openAlbum() {
        AppNavigator.openVisitorCloudForDevice(getActivity(), device);
    }

    private void openRecord() {
        // Opens the message detail screen for this device, then marks this device's messages read
        // for the current family and user.
        Intent i = new Intent(getContext(), MessageDetailActivity.class);
        i.putExtra("TYPE", Type.DEVICE.key);
        i.putExtra("DEVICE", device.id);
        i.putExtra("USER", 0);
        i.putExtra("TITLE", device.name);
        startActivity(i);
        MessageTarget messageTarget = new MessageTarget();
        messageTarget.setMsgType("device");
        messageTarget.setTargetDeviceId(device.id);
        UserComponent userComponent = AppServices.getComponents().getUserComponent();
        AppServices.getMessageManager().markMessageRead(FamilyStorage.getFamilyId(), userComponent.getCurrentUserId(), messageTarget);
    }

    private void openLog() {
        // Called after a successful unlock to show the door-open dialog.
        DoorLockHelper.showDoorOpenDialog(activity);
    }

    @Override
    public void showSleep() {
        doorIcon.setImageResource(R.drawable.device_control_door_off);
        stateText.setVisibility(View.VISIBLE);
        stateText.setText(R.string.dev_status_sleep);
        unlockView.setVisibility(View.VISIBLE);
        unlockView.reset();
    }

    @Override
    public void showUnlockDone() {
        // Stopping the blink before refreshing lets the presenter redraw the state after a failed
        // unlock.
        toggleBlink(false);
        presenter.refreshState();
    }

    @Override
    public void onDestroy() {
        // Drops queued blink and refresh messages so none reaches the views or presenter after
        // destruction.
        if (blinkHandler != null) {
            blinkHandler.removeCallbacksAndMessages(null);
        }
        super.onDestroy();
    }

    @Override
    public void showOffline() {
        doorIcon.setImageResource(R.drawable.device_control_door_offline);
        stateText.setVisibility(View.VISIBLE);
        stateText.setText(R.string.global_dev_offline);
        // Hiding the control removes the unlock action while the device is offline.
        unlockView.setVisibility(View.INVISIBLE);
        unlockView.reset();
    }

    @Override
    public void onClick(View v) {
        // Only the album and record labels register this listener, in bindViews.
        switch (v.getId()) {
            case R.id.tv_smartdoor_detail_album:
                openAlbum();
                break;
            case R.id.tv_smartdoor_detail_record:
                openRecord();
                break;
        }
    }

    @Override
    public void initAfterCreate() {
        Bundle args = getArguments();
        String id = args.getString("deviceId");
        DeviceBase deviceBase = DeviceCenter.getInstance().getDevice(id);
        // A null result or a different device type closes the screen, and blinkHandler is then
        // never created.
        if (!(deviceBase instanceof SmartDoorDevice)) {
            getActivity().finish();
            return;
        }
        device = (SmartDoorDevice) deviceBase;
        // Messages 1-3 blink the three background rings in turn; 4 refreshes the door state.
        blinkHandler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                if (msg == null) {
                    return true;
                }
                switch (msg.what) {
                    // Each step flips one ring and schedules the next 500 ms later, so ring 1 is
                    // toggled at 0, 1500 and 3000 ms and stays visible or hidden for 1500 ms at a
                    // time.
                    case 1:
                        if (bgImage1.getVisibility() == View.VISIBLE) {
                            bgImage1.setVisibility(View.INVISIBLE);
                        } else {
                            bgImage1.setVisibility(View.VISIBLE);
                        }
                        blinkHandler.sendEmptyMessageDelayed(2, 500);
                        break;
                    case 2:
                        if (bgImage2.getVisibility() == View.VISIBLE) {
                            bgImage2.setVisibility(View.INVISIBLE);
                        } else {
                            bgImage2.setVisibility(View.VISIBLE);
                        }
                        blinkHandler.sendEmptyMessageDelayed(3, 500);
                        break;
                    case 3:
                        if (bgImage3.getVisibility() == View.VISIBLE) {
                            bgImage3.setVisibility(View.INVISIBLE);
                        } else {
                            bgImage3.setVisibility(View.VISIBLE);
                        }
                        blinkHandler.sendEmptyMessageDelayed(1, 500);
                        break;
                    case 4:
                        // Sent by showUnlocked 5000 ms after the door opens, so the presenter
                        // redraws the door once the unlock display has been shown.
                        presenter.refreshState();
                        break;
                }
                return true;
            }
        });
    }

    @Override
    public void showUnlocked() {
        // Clearing the blink first also clears old messages, so the 5000 ms refresh queued next is
        // the only one left pending.
        toggleBlink(false);
        showDoorState(true, true);
        blinkHandler.sendEmptyMessageDelayed(4, 5000);
        openLog();
    }

    @Override
    protected SmartDoorPresenter createPresenter(String deviceId) {
        return new SmartDoorPresenterImpl(deviceId);
    }

    @Override
    public void showDoorState(boolean unlocked, boolean changed) {
        unlockView.setVisibility(View.VISIBLE);
        if (unlocked) {
            stateText.setVisibility(View.VISIBLE);
            stateText.setText(R.string.sm_slide_end);
            unlockView.showStatus(changed, null);
        } else {
            stateText.setVisibility(View.INVISIBLE);
            unlockView.reset();
        }
        // changed is true only on a lock-state transition reported by the presenter, for example
        // locked to unlocked, which plays the 500 ms icon transition; otherwise the static on or
        // off icon is set.
        if (changed) {
            TransitionDrawable transitionDrawable = getTransition(unlocked);
            doorIcon.setImageDrawable(transitionDrawable);
            transitionDrawable.startTransition(500);
        } else {
            doorIcon.setImageResource(unlocked ? R.drawable.device_control_door_on : R.drawable.device_control_door_off);
        }
    }

    @Override
    public void bindViews(View root) {
        doorIcon = (ImageView) root.findViewById(R.id.iv_smartdoor_detail_icon);
        bgImage1 = (ImageView) root.findViewById(R.id.iv_smartdoor_detail_bg1);
        bgImage2 = (ImageView) root.findViewById(R.id.iv_smartdoor_detail_bg2);
        bgImage3 = (ImageView) root.findViewById(R.id.iv_smartdoor_detail_bg3);
        stateText = (TextView) root.findViewById(R.id.tv_smartdoor_detail_state);
        unlockView = (UnlockingView) root.findViewById(R.id.view_smartdoor_detail_controller);
        unlockView.setOnUnlockingControllerListener(new UnlockingView.UnlockingControllerListener() {
            @Override
            public void onUnlock() {
                // On a denial the presenter has already shown its permission toast when a view is
                // attached; here the control is just slid back.
                if (!presenter.checkPermission()) {
                    setUnlocking(false);
                } else {
                    showPasswordDialog(device.id);
                }
            }
        });
        TextView album = (TextView) root.findViewById(R.id.tv_smartdoor_detail_album);
        TextView record = (TextView) root.findViewById(R.id.tv_smartdoor_detail_record);
        album.setOnClickListener(this);
        record.setOnClickListener(this);
    }

    @Override
    public void showStatusText(int textRes) {
        stateText.setVisibility(View.VISIBLE);
        stateText.setText(textRes);
        // Status-text states, such as missing data or frozen, show the closed door with the
        // control reset.
        doorIcon.setImageResource(R.drawable.device_control_door_off);
        unlockView.setVisibility(View.VISIBLE);
        unlockView.reset();
    }

    @Override
    public void onOffline() {
        // Unlike showOffline, this does not reset the control and shows the invalid-device text.
        doorIcon.setImageResource(R.drawable.device_control_door_offline);
        stateText.setVisibility(View.VISIBLE);
        stateText.setText(R.string.global_invalid_device);
        unlockView.setVisibility(View.INVISIBLE);
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_detail_smartdoor;
    }

}
