/*
 * Keeps the device awake and the keyguard off while the call activity is alive. onCreate wakes the
 * screen with a dim wake lock and disables the keyguard. onDestroy releases the wake lock and
 * re-enables the keyguard. Both steps use the activity set by attach, so attach has to come first.
 */
package com.cydalin.ui.mdb.controller;

import android.app.KeyguardManager;
import android.content.Context;
import android.os.PowerManager;

import com.cydalin.common.log.SpLogger;
import com.cydalin.ui.mdb.activity.MdbCallActivity;
import app.base.BaseActivity;
import app.base.BasePresenter;

/****************************************************
 * 来电、呼叫中心控制类
 *
 *****************************************************/
public class CallController extends BasePresenter {
    private MdbCallActivity callActivity;
    /**
     * Created and acquired in acquireWakeLock, released and cleared to null in releaseWakeLock.
     */
    private PowerManager.WakeLock mWakeLock;
    private KeyguardManager mKeyguardManager = null;
    /**
     * Non-null only between disableKeyguard and reenableKeyguard; releaseWakeLock relies on this
     * to know whether the keyguard needs restoring.
     */
    private KeyguardManager.KeyguardLock mKeyguardLock = null;

    public CallController(BaseActivity mActivity) {
        super(mActivity);
    }

    @Override
    public void attach(BaseActivity activity) {
        callActivity = (MdbCallActivity) activity;
    }

    @Override
    public void onPause() {

    }

    @Override
    public void onCreate() {
        super.onCreate();
        acquireWakeLock();
        SpLogger.logDebug("MdbCallController",  "onCreate: ...");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        releaseWakeLock();
        SpLogger.logDebug("MdbCallController",  "onDestory: ...");
    }


    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * 唤醒并保持屏幕常亮，解除锁屏
     */
    @SuppressWarnings({"deprecation"})
    public void acquireWakeLock() {
        PowerManager pm = (PowerManager) callActivity.getSystemService(Context.POWER_SERVICE);
        // ACQUIRE_CAUSES_WAKEUP turns the screen on when the lock is taken, rather than only
        // keeping it from sleeping.
        mWakeLock = pm.newWakeLock(
                PowerManager.ACQUIRE_CAUSES_WAKEUP |
                PowerManager.SCREEN_DIM_WAKE_LOCK,
                "CALL_ACTIVITY#" + CallController.class.getName()
        );

        // The isHeld check stops the same lock object from being acquired twice.
        if (mWakeLock != null && !mWakeLock.isHeld()) {
            mWakeLock.acquire();
        }

        mKeyguardManager = (KeyguardManager) callActivity.getSystemService(Context.KEYGUARD_SERVICE);
        if (mKeyguardManager != null) {
            mKeyguardLock = mKeyguardManager.newKeyguardLock("unlock");
            mKeyguardLock.disableKeyguard();//解锁
            SpLogger.logDebug("MdbCallController",  "enterIncallMode: disableKeyguard...");
        }
        SpLogger.logDebug("MdbCallController",  "initProwerManager: mKeyguardManager=" + mKeyguardManager);
    }

    /**
     * 重新启用Android系统的自动锁屏功能
     */
    public void releaseWakeLock() {
        // Each field is set to null after it is released, so a second call does nothing. Any
        // exception is only logged, so teardown in onDestroy goes on.
        try{
            if (mWakeLock != null) {
                mWakeLock.release();
                mWakeLock = null;
                SpLogger.logDebug("MdbCallController",  "releaseWakeLock: WakeLock.release ...");
            }
            if (mKeyguardLock != null) {
                mKeyguardLock.reenableKeyguard();
                mKeyguardLock = null;
                SpLogger.logDebug("MdbCallController",  "releaseWakeLock: reenableKeyguard....");
            }
        }catch (Exception e){
            SpLogger.logDebug("MdbCallController",e.getMessage());
        }
    }
}
