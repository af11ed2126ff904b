/*
 * Full-screen call activity meant to appear over the lock screen. onCreate disables the keyguard
 * through a KeyguardLock, which onDestroy re-enables. isReady adds window flags that show the
 * window when locked, turn the screen on and keep it on. bindViews shows a fresh MdbCalledFragment
 * in the content frame, and the back key is swallowed.
 */
package com.cydalin.ui.mdb.activity;

import android.app.KeyguardManager;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.WindowManager;

import androidx.fragment.app.FragmentTransaction;

import com.cydalin.common.log.SpLogger;
import com.cydalin.spotmau.R;
import com.cydalin.ui.BaseActivity;
import com.cydalin.ui.mdb.controller.CallController;
import com.cydalin.ui.mdb.settings.MdbCalledFragment;

import app.base.BaseFragment;
import app.base.BasePresenter;

public class MdbCallActivity extends BaseActivity {
    private BaseFragment currentFragment;
    private MdbCalledFragment callFragment;
    private KeyguardManager.KeyguardLock mKeyguardLock;

    public void showCallFragment() {
        callFragment = new MdbCalledFragment();
        FragmentTransaction fragment = getSupportFragmentManager().beginTransaction();
        if (currentFragment != null) {
            fragment.hide(currentFragment);
        }

        // The fragment is always newly created, so the isAdded check below is false and it is
        // added each time.
        currentFragment = callFragment;

        if (!currentFragment.isAdded()) {
            fragment.add(R.id.fl_call_content, currentFragment);
        }
        fragment.show(currentFragment);
        fragment.commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SpLogger.logDebug("MdbCallActivity", "onCreate: ...");
        KeyguardManager keyguardManager = (KeyguardManager) getSystemService(KEYGUARD_SERVICE);    //获取系统服务
        // The lock is re-enabled in onDestroy. The two calls must stay paired, or the keyguard
        // stays disabled after the call screen closes.
        mKeyguardLock = keyguardManager.newKeyguardLock("name");       //实例化 KeyguardLock
        mKeyguardLock.disableKeyguard();
    }

    @Override
    protected void onDestroy() {
        if (mKeyguardLock != null) {
            mKeyguardLock.reenableKeyguard();
        }
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            // Returning false without calling super means the default back handling never starts,
            // so back does not dismiss the call screen.
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected boolean isReady() {
        // Flags go on the window before the base readiness check, so the screen wakes and shows
        // above the lock screen.
        getWindow().addFlags(
                WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD |
                        WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
                        WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON |
                        WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
        );

        return super.isReady();
    }

    @Override
    public BasePresenter getPresenter() {
        // Builds a new CallController on each call; none is kept in a field.
        return new CallController(this);
    }

    @Override
    public void bindViews() {
        showCallFragment();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_cateye_call;
    }

}
