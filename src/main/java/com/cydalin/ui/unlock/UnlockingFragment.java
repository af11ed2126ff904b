/*
 * Full-screen, non-cancelable dialog that sends an unlock request for one door lock and animates
 * until a result arrives. It then shows the result for two seconds, reports the code to
 * resultCallback and dismisses itself. newInstance stores the device id and password, onCreateView
 * binds views, and onActivityCreated sends the request and registers for device packets. For
 * 2005/2006 or legacy-protocol locks, the request callback decides the result directly. Other
 * locks treat a 200 reply as an acknowledgement and wait up to 30 s for an unlocking or
 * unlocking_error packet. Results shown through showResultDelayed appear no sooner than 2.4 s
 * after the request started. Timers run on a handler that holds the fragment weakly.
 */
package com.cydalin.ui.unlock;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.cydalin.business.user.UserManager;

import com.cydalin.common.ResultCallback;
import com.cydalin.common.log.SpLogger;
import com.cydalin.common.util.ResourceUtils;
import com.cydalin.common.util.StringUtils;
import com.cydalin.common.view.ToastUtil;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.coredev.coap.payload.CoapMessage;
import com.cydalin.spotmau.coredev.devmgr.DeviceCenter;
import com.cydalin.spotmau.coredev.devmgr.interfaces.MonitorHost;
import com.cydalin.spotmau.coredev.hal.DeviceBase;
import com.cydalin.spotmau.dev.door.DoorLock;
import com.cydalin.spotmau.dev.door.bean.UnlockingErrEvent;
import com.cydalin.spotmau.family.storage.FamilyStorage;
import com.cydalin.ui.cbox.check.ScreenSizedDialog;
import com.cydalin.ui.doorlock.connect.DoorLockDialogs;
import com.cydalin.ui.doorlock.view.DoorlockUnlockingView;

import java.lang.ref.WeakReference;

public class UnlockingFragment extends ScreenSizedDialog implements MonitorHost.PacketListener {

    /**
     * Logger tag
     */
    private static final String TAG = "DoorlockUnlockingFragment";
    /**
     * msg id, show result
     */
    private static final int MSG_SHOW_RESULT = 1;
    /**
     * msg id, close fragment
     */
    private static final int MSG_CLOSE_DELAY = 2;
    /**
     * msg id, delay show result
     */
    private static final int MSG_DELAY_SHOW_RESULT = 3;

    /**
     * Three line drawables handed to the unlocking view in bindViews.
     */
    private int[] lineImages = {
            R.drawable.doorlock_img_insideline,
            R.drawable.doorlock_img_middleline,
            R.drawable.doorlock_img_outline
    };

    private TextView hintText;
    private TextView dotsText;
    private DoorlockUnlockingView unlockingView;
    private ImageView keyImage;
    private ImageView handleImage;

    private DoorLock doorLock;
    private ResultCallback<Integer> resultCallback;

    /**
     * Grows by one every tick and only its value mod 4 matters. It is never reset, so a restart
     * resumes mid-cycle.
     */
    private int dotIndex;
    /**
     * Stamped when the request is sent; showResultDelayed measures the 2.4 s minimum from here.
     */
    private long startTime;

    /**
     * Cycles the dots as "", ".", "..", "..." every 500 ms, so dotIndex 6 gives 6 % 4 = 2 and
     * shows "..". It reposts itself until resetViews removes it.
     */
    private Runnable dotsTicker = new Runnable() {
        @Override
        public void run() {
            if (dotIndex % 4 == 0) {
                dotsText.setText("");
            } else if (dotIndex % 4 == 1) {
                dotsText.setText(".");
            } else if (dotIndex % 4 == 2) {
                dotsText.setText("..");
            } else if (dotIndex % 4 == 3) {
                dotsText.setText("...");
            }
            dotIndex ++;
            dotsText.postDelayed(dotsTicker, 500);
        }
    };

    /**
     * Delivers the timeout, delayed-result and close messages; onDestroy clears all of them.
     */
    private Handler handler = new UnlockHandler(this);

    private void unlockWithPassword(String password) {
        startUnlocking();
        startTime = System.currentTimeMillis();
        int uid = UserManager.getInstance().getUserId();
        boolean headUser = FamilyStorage.isFamilyHead();
        int familyId = FamilyStorage.getFamilyId();
        // A non-empty password of exactly six characters takes the remote-unlock request. Anything
        // else, including null or a five-character string, takes the member-privilege request.
        if (!StringUtils.isEmpty(password) && password.length() == 6) {//远程开锁
            doorLock.setRemoteUnlockPrivilege(headUser, familyId, uid, password, new ResultCallback<Boolean>() {
                @Override
                public void onResultCallback(int code, Boolean result) {
                    boolean flag;

                    // These locks show the result immediately, without the 2.4 s minimum.
                    if (doorLock.isProduct2005Or2006() || doorLock.isLegacyProtocol()) { //case: 老协议
                        flag = 200 == code;
                        showResult(flag, code);
                    } else {
                        if (200 == code) { //成功，等30s设备返回结果
                            // The 30 s message shows a failure with code 0 unless an unlocking
                            // packet cancels it first.
                            handler.sendEmptyMessageDelayed(MSG_SHOW_RESULT, 30 * 1000);
                        } else {
                            // The failure still waits out the 2.4 s minimum.
                            showResultDelayed(false, code);
                        }
                    }
                }
            });
        } else {//密码开锁
            doorLock.setMemberPrivilege(headUser, familyId, uid, password, new ResultCallback<Boolean>() {
                @Override
                public void onResultCallback(int code, Boolean result) {
                    boolean flag;

                    if (doorLock.isProduct2005Or2006() || doorLock.isLegacyProtocol()) { //case: 老协议
                        flag = 200 == code;
                        showResult(flag, code);
                    } else {
                        if (200 == code) { //成功，等30s设备返回结果
                            handler.sendEmptyMessageDelayed(MSG_SHOW_RESULT, 30 * 1000);
                        } else {
                            showResultDelayed(false, code);
                        }
                    }
                }
            });
        }
    }

    private void loadDevice() {
        // Both values come from newInstance. A device id that is unknown or not a door lock closes
        // the dialog before any request is sent.
        String deviceId = getArguments().getString("deviceId");
        String pwd = getArguments().getString("password");
        DeviceBase device = DeviceCenter.getInstance().getDevice(deviceId);
        if (device instanceof DoorLock) {
            doorLock = (DoorLock) device;
        } else {
            ToastUtil.showShort(getActivity(),ResourceUtils.getString(R.string.global_invalid_device));
            dismiss();
            return;
        }

        unlockWithPassword(pwd);
    }

    /**
     * Stops every looping animation and the dot ticker; runs before each result is shown and on
     * destroy.
     */
    private void resetViews() {
        unlockingView.stopAnimation();
        unlockingView.setVisibility(View.INVISIBLE);
        dotsText.removeCallbacks(dotsTicker);
        keyImage.clearAnimation();
        handleImage.clearAnimation();
    }

    private void setupWindow() {
        // Requesting the no-title feature has to happen before the dialog's content view is set,
        // which the DialogFragment does after onCreateView returns.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawableResource(android.R.color.transparent);
    }

    private void startUnlocking() {
        unlockingView.setVisibility(View.VISIBLE);
        unlockingView.startAnimation();

        dotsText.post(dotsTicker);
        startKeyBlink();
    }

    private void startHandleRotation() {
        // Turns the handle 30 degrees about its own center over 800 ms and keeps the final angle.
        RotateAnimation rotateAnimation = new RotateAnimation(0, 30, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        rotateAnimation.setDuration(800);
        rotateAnimation.setFillAfter(true);
        handleImage.startAnimation(rotateAnimation);
    }

    private void startKeyBlink() {
        // Fades the key from opaque to transparent every 1200 ms, repeating until resetViews
        // clears it.
        AlphaAnimation animation = new AlphaAnimation(1.0f,0.0f);
        animation.setDuration(1200);
        animation.setRepeatCount(Animation.INFINITE);
        keyImage.startAnimation(animation);
    }

    /**
     * Stops animations and unregisters the packet listener before super.onDestroy(), so no more packets
     * reach this dialog.
     */
    @Override
    public void onDestroy() {
        resetViews();
        DeviceCenter.getInstance().removeOnDeviceEventListener(this);
        // Drops any pending timeout, delayed result or close message so none fires after
        // destruction.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Done in onStart because the dialog window exists by then; it makes the dialog fill the
        // screen.
        getDialog().getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
    }

    private void bindViews(View v) {
        hintText = (TextView) v.findViewById(R.id.tv_doorlock_unlocking_hint);
        dotsText = (TextView) v.findViewById(R.id.tv_doorlock_unlocking);
        unlockingView = (DoorlockUnlockingView) v.findViewById(R.id.iv_doorlock_unlocking);
        unlockingView.setListImg(lineImages);
        handleImage = (ImageView) v.findViewById(R.id.iv_doorlockunlocking_handle);
        keyImage = (ImageView) v.findViewById(R.id.iv_doorlockunlocking_key);
    }

    /**
     * Arguments travel in the Bundle so loadDevice can read them back under the same two keys.
     */
    public static UnlockingFragment newInstance(String deviceId, String password) {
        UnlockingFragment frag = new UnlockingFragment();
        Bundle args = new Bundle();
        args.putString("deviceId", deviceId);
        args.putString("password", password);
        frag.setArguments(args);
        return frag;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_doorlock_unlocking, container, false);

        bindViews(view);
        setupWindow();
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Back presses and outside taps cannot close the dialog while unlocking.
        setCancelable(false);
        loadDevice();

        // Registered only after the request has been sent.
        DeviceCenter.getInstance().addOnDeviceEventListener(this);
    }

    @Override
    public void onPacket(CoapMessage packet) {
        // Ignores packets from other devices and any that arrive before a door lock has been
        // loaded.
        if (packet == null || doorLock == null || !doorLock.id.equals(packet.devId)) {
            return;
        }

        SpLogger.logDebug(TAG, "onDeviceEventNotified：" + packet);

        if (packet.uri.equals("event/unlocking")) { //成功
            // A device answer cancels the 30 s timeout.
            handler.removeMessages(MSG_SHOW_RESULT);
            showResultDelayed(true, 200);
        } else if (packet.uri.equals("event/unlocking_error")) { //失败
            handler.removeMessages(MSG_SHOW_RESULT);
            // Falls back to code 0, the same code the timeout uses, when the payload is missing or
            // of another type.
            int result = 0;
            if (packet.payload != null && packet.payload instanceof UnlockingErrEvent) {
                result = ((UnlockingErrEvent) packet.payload).code;
            }
            showResultDelayed(false, result);
        }
    }

    /**
     * 开锁过程至少保持2.4s以上
     */
    private void showResultDelayed(boolean success, int result) {
        // If the result comes 1000 ms after startTime, it is posted with a delay of 2400 +
        // startTime - now = 1400 ms. arg1 carries 0 for success or 1 for failure, and arg2 carries
        // the code.
        long now = System.currentTimeMillis();
        if (now - startTime < 2400) {
            Message delayMsg = Message.obtain();
            delayMsg.arg1 = success ? 0 : 1;
            delayMsg.arg2 = result;
            delayMsg.what = MSG_DELAY_SHOW_RESULT;
            handler.sendMessageDelayed(delayMsg, 2400 + startTime - now);
        } else {
            showResult(success, result);
        }
    }

    /**
     * Schedules the close 2000 ms later, carrying the result code, so the outcome stays visible
     * that long.
     */
    private void showResult(boolean success, int result) {
        resetViews();
        dotsText.setText("");
        if (success) {
            hintText.setText(ResourceUtils.getString(R.string.doorlock_unlocking_already));
            startHandleRotation();
        } else {
            // The failure text depends on the device id and the result code.
            hintText.setText(DoorLockDialogs.getUnlockResultMessage(doorLock.id, result));
        }

        Message msg = Message.obtain();
        msg.what = MSG_CLOSE_DELAY;
        msg.arg1 = result;
        handler.sendMessageDelayed(msg, 2000);
    }

    public void setResultCallback(ResultCallback<Integer> resultCallback) {
        this.resultCallback = resultCallback;
    }

    /**
     * Holds the fragment weakly so queued delayed messages do not keep a closed dialog in memory.
     */
    private static class UnlockHandler extends Handler {
        private WeakReference<UnlockingFragment> fragmentRef;

        public UnlockHandler(UnlockingFragment fragment) {
            this.fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            UnlockingFragment fragment = fragmentRef.get();
            if (msg == null || fragment == null) {
                return;
            }

            SpLogger.logDebug(TAG, "handleMessage：" + msg.what);
            if (MSG_SHOW_RESULT == msg.what) { //不开门，此处开不开门意思为本地是否做了显示结果
                // Timeout path, shown as a failure with code 0.
                fragment.showResult(false, 0);
            } else if (MSG_CLOSE_DELAY == msg.what) { //关闭对话框
                if (fragment.resultCallback != null) {
                    // Reports the constant 1 with the result code.
                    fragment.resultCallback.onResultCallback(1, msg.arg1);
                }
                // A detached fragment has no manager and is skipped. dismissAllowingStateLoss
                // still closes the dialog after state has been saved.
                if (fragment.getFragmentManager() != null) {
                    fragment.dismissAllowingStateLoss();
                }
            } else if (MSG_DELAY_SHOW_RESULT == msg.what) { //延迟一定时间再显示
                boolean success = msg.arg1 == 0;
                fragment.showResult(success, msg.arg2);
            }
        }
    }
}
