package com.cydalin.ui.entrance.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import com.cydalin.common.log.SpLogger;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.collection.UsageReporter;
import com.cydalin.spotmau.main.App;
import com.cydalin.ui.BaseActivity;
import com.cydalin.ui.splash.SplashPresenter;
import com.cydalin.ui.message.push.PushBrandManager;
import com.cydalin.ui.view.CustomDialog;
import app.base.BasePresenter;

import java.util.List;

import pl.droidsonroids.gif.AnimationListener;
import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

/**
 * Turns off Android lint's ResourceAsColor check for the whole class.
 */
@SuppressLint("ResourceAsColor")
public class SplashActivity extends BaseActivity {

    public static final String TAG = SplashActivity.class.getSimpleName();
    /**
     * Created in setUp; the GIF completion and the permission result both rely on it having been
     * set.
     */
    private SplashPresenter presenter;
    private GifDrawable gifDrawable;
    private Handler handler;
    /**
     * Built on first use and then reused, so later calls only replace its callback.
     */
    private CustomDialog permissionDialog = null;

    @Override
    public int getLayoutId() {
        return R.layout.activity_splash;
    }

    @Override
    public BasePresenter getPresenter() {
        return presenter;
    }

    @Override
    public void setUp() {
        presenter = new SplashPresenter(this);
    }

    @Override
    public void bindViews() {
        showGifAnimation();
    }

    private void showGifAnimation() {
        SpLogger.logDebug(TAG, "show gif animation");
        handler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                TextView tv = (TextView) findViewById(R.id.iv_splash_copyright);
                tv.setText(App.getInstance().getConfig().getCopyrightText());
                // Fades the text from whatever alpha the layout gives it up to fully opaque over
                // 400 ms.
                tv.animate().alpha(1).setDuration(400);
                return true;
            }
        });
        GifImageView gifImageView = (GifImageView) findViewById(R.id.iv_splash_gif);
        try {
            gifDrawable = new GifDrawable(getAssets(), "mobility_home.gif");
            // A loop count of 1 plays the animation once, so the completion listener starts the
            // permission check once.
            gifDrawable.setLoopCount(1);
            gifDrawable.addAnimationListener(new AnimationListener() {
                @Override
                public void onAnimationCompleted(int i) {
                    SpLogger.logDebug(TAG, "gif completed");
                    presenter.checkPermissions();
                }
            });
            gifImageView.setImageDrawable(gifDrawable);
            handler.sendEmptyMessageDelayed(0, 2000);// 控制显示时长
        } catch (Exception e) {
            SpLogger.logError(TAG, "splash gif err");
            SpLogger.logError(TAG, Log.getStackTraceString(e));
            // If the GIF cannot load, a static image is shown and the permission check starts
            // once onCreate is done (the presenter makes its handler there), so startup does not
            // wait on an animation that will never finish.
            gifImageView.setImageResource(R.drawable.shanping_android);
            handler.post(new Runnable() {
                @Override
                public void run() {
                    presenter.checkPermissions();
                }
            });
        }
    }

    /**
     * Finishing keeps the splash out of the back stack.
     */
    public void gotoGuide() {
        Intent intent = new Intent(this, GuideActivity.class);
        startActivity(intent);
        finish();
    }

    public void showPermissionDialog(final List<String> permissionList) {
        if (permissionDialog == null) {
            permissionDialog = new CustomDialog(this);
            permissionDialog.setTitle(R.string.family_del_home_dialog_title);
            permissionDialog.setMessageRes(R.string.permission_dialog_text);
            permissionDialog.setButtonTextRes(R.string.str_gobal_cancel,
                    R.string.global_permission_approval);
            permissionDialog.setCancelable(false);
            permissionDialog.setCanceledOnTouchOutside(false);
            permissionDialog.setTitleBottomLineVisible(true);
            permissionDialog.setDividerVisible(true);
            permissionDialog.setTitleColor(R.color.public_color_text_alert);
            permissionDialog.setBottomBarBackground(0);
        }
        // Set on every call, so the approve button requests the list passed this time, not the
        // list from the first call.
        permissionDialog.setDialogCallback(new CustomDialog.DialogCallback() {
            @Override
            public void DialogsCallBack(CustomDialog.ButtonType buttonType, CustomDialog mDialog) {
                switch (buttonType) {
                    // Declining closes the splash, so the app does not go on without the
                    // permissions.
                    case leftButton:
                        mDialog.cancel();
                        SplashActivity.this.finish();
                        break;
                    case rightButton:
                        mDialog.cancel();
                        // Request code 1 ties this request to the check in
                        // onRequestPermissionsResult.
                        ActivityCompat.requestPermissions(SplashActivity.this, permissionList.toArray(new String[permissionList.size()]), 1);
                        break;
                    default:
                        break;
                }
            }
        });

        permissionDialog.show();
    }

    @Override
    protected boolean isStatusBarEnabled() {
        return false;
    }

    @Override
    protected boolean shouldCheckUpgrade() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so anything the base class runs during creation already sees
        // the debug setting, which follows whether the build is debuggable.
        App.getInstance().debugMode = (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        super.onCreate(savedInstanceState);

        hideSystemUi();

        PushBrandManager.getInstance().connectHms(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (null != handler) {
            // 退出关闭
            handler.removeCallbacksAndMessages(null);
        }

        if (gifDrawable != null) {
            // Releases the GIF's native frame memory; the drawable cannot be drawn after this.
            gifDrawable.recycle();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == 1) {
            // An empty result means the request ended with nothing decided, and it is treated like
            // a denial.
            if (grantResults.length < 1) {
                finish();
                return;
            }
            // Every entry must be granted. For example, results {GRANTED, DENIED} finish at index
            // 1, and enterApp is never reached.
            for (int i = 0; i < grantResults.length; i++) {
                if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                    finish();
                    return;
                }

            }
            presenter.enterApp();
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onResume() {
        super.onResume();
        hideSystemUi();

        // Reports the "startup" key with value "0" on each resume, not only the first.
        UsageReporter.reportSystemKeyValue("startup", "0");

    }

    /**
     * 隐藏系统导航栏
     */
    private void hideSystemUi() {
        if (getWindow() == null) {
            return;
        }
        final WindowManager.LayoutParams params = getWindow().getAttributes();
        if (params == null) {
            return;
        }
        params.systemUiVisibility = View.SYSTEM_UI_FLAG_IMMERSIVE
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        getWindow().setAttributes(params);
    }

}
