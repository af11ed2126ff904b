/*
 * Chooses what to show at launch inside one container: a splash advert when adverts are already
 * cached, the guide pages on a first launch, or the login screen directly. Each fragment reports
 * completion through a CompleteCallback that leads on toward login. gotoLogin forwards the
 * incoming "key_msg_bundle" extra and finishes this activity. Because isFirstLaunch returns false,
 * the path taken is the advert followed by login, or login directly.
 */
package com.cydalin.ui.entrance.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;

import androidx.fragment.app.FragmentTransaction;

import com.cydalin.business.advert.helper.AdvertHelper;
import com.cydalin.business.advert.model.Advert;
import com.cydalin.common.util.AppInfoUtils;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.settings.interfaces.IAppSettingManager;
import com.cydalin.ui.BaseActivity;
import com.cydalin.ui.guide.GuideFragment;
import com.cydalin.ui.guide.SplashAdvertFragment;
import com.cydalin.ui.guide.listener.CompleteCallback;
import com.cydalin.ui.usr.activity.UserLoginActivity;
import app.service.ServiceLocator;
import app.base.BasePresenter;

import java.util.List;

/**
 * 引导页
 */
public class GuideActivity extends BaseActivity {
    private AdvertHelper guideManager;

    @Override
    public int getLayoutId() {
        return R.layout.activity_guide;
    }

    @Override
    public BasePresenter getPresenter() {
        return null;
    }

    @Override
    public void bindViews() {

    }

    @Override
    protected boolean shouldCheckUpgrade() {
        return false;
    }

    public void refreshAdverts() {
        guideManager.refresh();
    }

    private void saveVersionCode() {
        int versionCode = AppInfoUtils.getVersionCode(this, getPackageName());
        // Stores the installed version code in the APP module settings under "version_code"; this
        // write happens only when the guide pages are shown.
        ServiceLocator.getSettingManager(false).putInt(0, IAppSettingManager.ModuleType.APP, "version_code", versionCode);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Applied before super.onCreate, so the window starts out without the navigation bar.
        hideSystemUi();
        super.onCreate(savedInstanceState);
        guideManager = new AdvertHelper();
        guideManager.setup("app_android", 1080, 1920);
        // The decision uses only adverts cached by an earlier launch; the refresh at the end is
        // requested after the first screen has been chosen.
        if (hasGuideData()) {
            showAdvertFragment();
        } else {
            if (isFirstLaunch()) {
                showGuideFragment();
            } else {
                //跳转到登录页面
                gotoLogin();
            }
        }
        refreshAdverts();
    }

    /**
     * 广告图片是否已缓存成功
     */
    private boolean hasGuideData() {
        List<Advert> adverts = guideManager.loadCachedAdverts();
        // A null cache and an empty cache both count as having nothing to show.
        if (adverts != null && adverts.size() > 0) {
            return true;
        }
        return false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reapplied on every resume so the navigation bar is hidden again when the user comes
        // back.
        hideSystemUi();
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
        // Immersive mode keeps the navigation bar hidden through touches until the user swipes in
        // from the edge.
        params.systemUiVisibility = View.SYSTEM_UI_FLAG_IMMERSIVE
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        getWindow().setAttributes(params);
    }

    private void showAdvertFragment() {
        final FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        final SplashAdvertFragment fragment = new SplashAdvertFragment();
        transaction.replace(R.id.layout_guide, fragment, "advert");
        transaction.commit();
        // commit only schedules the transaction, so the listener is in place before the fragment
        // can start and complete.
        fragment.setCompleteListener(new CompleteCallback() {
            @Override
            public void onComplete() {
                if (isFirstLaunch()) {
                    showGuideFragment();
                } else {
                    //跳转到登录页
                    gotoLogin();
                }
            }
        });
    }

    private void showGuideFragment() {
        final FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        final GuideFragment guideFragment = new GuideFragment();
        transaction.replace(R.id.layout_guide, guideFragment, "guide");
        transaction.commit();
        guideFragment.setCompleteListener(new CompleteCallback() {
            @Override
            public void onComplete() {
                gotoLogin();
            }
        });
        saveVersionCode();
    }

    /**
     * 当前是都首次打开app
     */
    private boolean isFirstLaunch() {
        return false;
    }

    private void gotoLogin() {
        Intent intent = new Intent();
        // May be null when the launching intent carries no such bundle; it is passed on unchanged.
        Bundle msgBundle = getIntent().getBundleExtra("key_msg_bundle");
        intent.putExtra("key_msg_bundle", msgBundle);
        intent.setClass(this, UserLoginActivity.class);
        // Finishing removes this screen, so pressing back from login does not return to it.
        startActivity(intent);
        finish();
    }
}
