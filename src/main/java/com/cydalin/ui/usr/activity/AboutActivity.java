package com.cydalin.ui.usr.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import app.base.BasePresenter;
import app.component.AppServices;

import com.cydalin.common.ResultCallback;
import com.cydalin.common.log.ConsoleLogger;
import com.cydalin.common.log.FileLogger;
import com.cydalin.common.log.LogSink;
import com.cydalin.common.log.SpLogger;
import com.cydalin.common.util.AppInfoUtils;
import com.cydalin.common.util.ResourceUtils;
import com.cydalin.common.util.StringUtils;
import com.cydalin.common.view.ToastUtil;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.collection.UsageReporter;
import com.cydalin.spotmau.corecomponent.api.ComponentRegistry;
import com.cydalin.spotmau.main.App;
import com.cydalin.spotmau.thirdparty.miniprogram.MiniProgramLauncher;
import com.cydalin.spotmau.upgrade.bean.VersionInfo;
import com.cydalin.spotmau.upgrade.api.UpgradeService;
import com.cydalin.ui.AppNavigator;
import com.cydalin.ui.BaseActivity;
import com.cydalin.ui.helper.ShareUtils;
import com.cydalin.ui.share.ShareListFragment;
import com.cydalin.ui.view.CustomTitlebar;

import java.util.ArrayList;
import java.util.List;

/**
 * 关于界面
 */
public class AboutActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = "AboutActivity";
    private CustomTitlebar titlebar; // 标题栏
    private ImageView upgradeNewView; // 新版本标志
    private ImageView logoView; // Logo
    private TextView copyrightView; // 版权信息
    private TextView versionView;
    public int logoHitCount;
    public int copyrightHitCount;
    public int versionHitCount;
    /**
     * Obtained from getMessageManager and used only to switch gray test mode on or off.
     */
    private UpgradeService debugSettings;
    /**
     * Time in milliseconds of the last version tap; it decides whether the next tap continues the
     * sequence.
     */
    private long lastVersionClickTime;

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Called before super.onCreate because Android rejects window features that are requested
        // after content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        debugSettings = AppServices.getComponents().getMessageManager();
        logoHitCount = 0;
        copyrightHitCount = 0;
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onPause() {
        logoHitCount = 0;
        copyrightHitCount = 0;
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public BasePresenter getPresenter() {
        return null;
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_about;
    }

    @Override
    public void bindViews() {
        titlebar = (CustomTitlebar) findViewById(R.id.tb_about_titlebar);
        titlebar.showBackAndTitle(ResourceUtils.getString(R.string.about_title));
        titlebar.setButtonOnClickCallback(new CustomTitlebar.ButtonClickCallback() {
            @Override
            public void onButtonClick(CustomTitlebar.ButtonType buttontype, View view) {
                if (buttontype == CustomTitlebar.ButtonType.LeftimgBtn) {
                    finish();
                }
            }
        });

        RelativeLayout updateRl = findViewById(R.id.rl_about_upgrade);
        upgradeNewView = (ImageView) findViewById(R.id.iv_about_upgradenew);
        logoView = (ImageView) findViewById(R.id.iv_about);
        versionView = (TextView) findViewById(R.id.tv_version_code);
        versionView.setText("" + AppInfoUtils.getVersionName(AboutActivity.this, AboutActivity.this.getPackageName()));
        versionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Activity activity = AboutActivity.this;
                final String versionName = AppInfoUtils.getVersionName(activity, activity.getPackageName());
                final int versionCode = AppInfoUtils.getVersionCode(activity, activity.getPackageName());
                SpLogger.logDebug(TAG, "--------app-----v@" + versionName + "-" + versionCode);

                try {
                    long now = System.currentTimeMillis();
                    // A gap of more than 10 seconds restarts the count at 1, so taps must come at
                    // most 10 s apart; e.g. taps at 0 s, 5 s and 16 s give counts 1, 2 and 1.
                    if ((now - lastVersionClickTime) > 10 * 1000) {
                        versionHitCount = 1;
                    } else {
                        versionHitCount ++ ;
                    }
                    lastVersionClickTime = now;
                    // Tap 10 shows the version toast, tap 15 shows a countdown of 20 - 15 = 5, and
                    // tap 20 applies the logging tags and restarts the count at 0.
                    if (10 == versionHitCount) {
                        ToastUtil.showShort(AboutActivity.this, "version:" + versionName + "-" + versionCode);
                    } else if (versionHitCount == 15) {
                        AboutActivity.this.showMessage(getResources().getString(R.string.change_log_printer_countdown, "" + (20 - versionHitCount)));
                    } else if (versionHitCount > 20) {
                        showLogModeStatus();
                    } else if (versionHitCount == 20) {
                        // Sets the extra tag filter, persists the output types, and then reports
                        // which sink is active.
                        SpLogger.getConfig().setExtraTags("CoapPx-MonitorCt");
                        SpLogger.getConfig().saveOutputTypes();
                        showLogModeStatus();
                        versionHitCount = 0;
                    }
                    SpLogger.logDebug(TAG, "logPrinterCount:" + versionHitCount);

                } catch (Exception e) {
                }
            }
        });
        logoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                logoHitCount ++ ;
                if ( logoHitCount > 20) {
                    AboutActivity.this.showMessage("当前已处于灰度测试模式");
                } else if (logoHitCount == 20) {
                    debugSettings.setGrayTestEnabled(true);
                    AboutActivity.this.showMessage("当前已处于灰度测试模式");
                    copyrightHitCount = 0;
                } else if (10 < logoHitCount) {
                    AboutActivity.this.showMessage(getResources().getString(R.string.show_dev_countdown, "" + (20 - logoHitCount)));
                }
                SpLogger.logDebug(TAG, logoHitCount + " hitCount to test");
            }
        });
        copyrightView = (TextView) findViewById(R.id.tv_copyright);
        copyrightView.setText(App.getInstance().getConfig().getCopyright());
        copyrightView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the exact 20th tap disables gray test mode and clears the logo count, which
                // lets the logo sequence run again; later taps change nothing.
                copyrightHitCount ++ ;
                if (copyrightHitCount == 20) {
                    debugSettings.setGrayTestEnabled(false);
                    logoHitCount = 0;
                }
                SpLogger.logDebug(TAG, copyrightHitCount + " hitCount back to normal");
            }
        });

        bindClickListeners();
        updateUpgradeBadge();
    }

    private void openMiniProgram() {
        MiniProgramLauncher.launchMiniProgram(this);
        UsageReporter.reportAppBehavior("", "", "", 1, null);
    }

    /**
     * Always returns true, so bindClickListeners makes the mall row visible and clickable.
     */
    private boolean isMallEnabled() {
        return true;
    }
    private void openUrl(String url) {
        // An empty URL returns without navigating.
        if(StringUtils.isEmpty(url)) {
            return;
        }
        AppNavigator.openUrlInApp(this, url );
    }

    /**
     * On Android 6.0 and later, collects the storage permissions reported as not granted and
     * requests them under code 1003; the answer arrives in onRequestPermissionsResult. When none
     * are missing, or on older versions where permissions are granted at install, it shares at
     * once.
     */
    private void checkSharePermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            List<String> listPermission = new ArrayList<>();
            if (ContextCompat.checkSelfPermission(this, "")
                    != PackageManager.PERMISSION_GRANTED) {
                listPermission.add(Manifest.permission.READ_EXTERNAL_STORAGE);
            }
            if (ContextCompat.checkSelfPermission(this, "")
                    != PackageManager.PERMISSION_GRANTED) {
                listPermission.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }

            // The array is sized to the list, so toArray fills this array.
            String[] perArray = new String[listPermission.size()];
            if (!listPermission.isEmpty()) {
                ActivityCompat.requestPermissions(this, listPermission.toArray(perArray), 1003);
            } else {
                shareApp();
            }
        } else {
            shareApp();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == 1003) {
            // Only the first result is examined, so sharing goes ahead when the first requested
            // permission was granted; otherwise a denial hint is shown.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                shareApp();
            } else {
                showToast(R.string.permission_req_deny_sd_hint);
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    private void checkUpgrade2() {
        showLoading(ResourceUtils.getString(R.string.upgrade_result_progress));
        final UpgradeService upgradeService = ComponentRegistry.getComponent(UpgradeService.class);
        upgradeService.checkVersion(new ResultCallback<VersionInfo>() {
            @Override
            public void onResultCallback(int errCode, VersionInfo resultInfo) {
                // The loading indicator is dismissed on every result code.
                dismissLoading();
                // Code 200 sets the new-version flag and passes the result's toString to
                // UpgradeActivity as version_str. Code 201 clears the flag and reports that the
                // app is current. Any other code counts as a failure.
                if (200 == errCode) {
                    upgradeService.setHasNewVersion(true);
                    Intent intent = new Intent(AboutActivity.this, UpgradeActivity.class);
                    intent.putExtra("version_str", resultInfo.toString());
                    AboutActivity.this.startActivity(intent);
                } else if (201 == errCode) {
                    upgradeService.setHasNewVersion(false);
                    ToastUtil.showToast(AboutActivity.this, R.string.upgrade_result_is_new, Toast.LENGTH_SHORT);
                } else {
                    ToastUtil.showToast(AboutActivity.this, R.string.upgrade_result_failure, Toast.LENGTH_SHORT);
                    SpLogger.logInfo(TAG, "check error !");
                }
            }
        });
        // This refresh runs as soon as checkVersion returns, so if the callback arrives later, the
        // badge shows the flag as it stood before this check.
        updateUpgradeBadge();
        UsageReporter.reportAppBehavior("", "", "", 1, null);
    }

    private void showLogModeStatus() {
        // The console sink is checked first, so it is the one reported when both sinks are
        // present; with neither sink, nothing is shown.
        List<LogSink> list = SpLogger.getConfig().getSinks();
        if (list.contains(ConsoleLogger.getInstance())) {
            showMessage("当前已处于控制台输出日志模式");
        } else if (list.contains(FileLogger.getInstance())) {
            showMessage("当前已处于文件输出日志模式");
        }
    }

    private void shareApp() {
        // These share target ids are passed in this order to ShareListFragment, together with web
        // share parameters built by ShareUtils.
        ArrayList<Integer> targets = new ArrayList<>();
        targets.add(0);
        targets.add(2);
        targets.add(3);
        targets.add(4);
        targets.add(1);
        ShareListFragment.newInstance(this, ShareUtils.createWebShareParams(this), targets).show(getSupportFragmentManager(), "share");
    }

    /**
     * Every row uses this activity as its listener, so taps land in onClick, which dispatches on
     * the view id.
     */
    private void bindClickListeners() {
        View userRl = findViewById(R.id.rl_about_user);
        View shareRl = findViewById(R.id.rl_about_share);
        View moreRl = findViewById(R.id.rl_about_mall);
        View noticeRl = findViewById(R.id.rl_about_notice);
        View privacyRl = findViewById(R.id.rl_about_privacy);
        View updateRl = findViewById(R.id.rl_about_upgrade);

        userRl.setOnClickListener(this);
        shareRl.setOnClickListener(this);
        if(isMallEnabled()) {
            moreRl.setVisibility(View.VISIBLE);
            moreRl.setOnClickListener(this);
        } else {
            moreRl.setVisibility(View.INVISIBLE);
        }
        noticeRl.setOnClickListener(this);
        privacyRl.setOnClickListener(this);
        updateRl.setOnClickListener(this);
    }

    /**
     * Uses GONE rather than INVISIBLE, so the badge takes no space when there is no new version.
     */
    private void updateUpgradeBadge() {
        if (AppServices.getComponents().getMessageManager().hasNewVersion()) {
            upgradeNewView.setVisibility(View.VISIBLE);
        } else {
            upgradeNewView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_about_share:
                checkSharePermission();
                break;
            case R.id.rl_about_user:
                openUrl(App.getInstance().getConfig().getUserAgreementUrl());
                break;
            case R.id.rl_about_mall:
                openMiniProgram();
                break;
            case R.id.rl_about_notice:
                openUrl( App.getInstance().getConfig().getNoticeUrl());
                break;
            case R.id.rl_about_privacy:
                openUrl(App.getInstance().getConfig().getPrivacyUrl());
                break;
            case R.id.rl_about_upgrade:
                checkUpgrade2();
                break;
        }
    }
}
