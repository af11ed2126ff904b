/*
 * Pages through the motion-detection images whose URLs arrive in the intent's ipc_url list, with
 * one dot indicator per image. onCreate builds the pager adapter and then hands it the URLs. The
 * adapter reports back through onLoadComplete, which stops and hides the loading spinner.
 * currentIndex names the highlighted dot, and updateIndicators redraws every dot from it.
 */
package com.cydalin.ehouse.ui.device.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.cydalin.base.BaseActivity;
import app.base.BasePresenter;
import com.cydalin.common.util.Logger;
import com.cydalin.common.view.CustomTitlebar;
import com.cydalin.ehouse.R;
import com.cydalin.ehouse.ui.device.adapter.IpcAdapterCallback;
import com.cydalin.ehouse.ui.device.adapter.IpcPagerAdapter;

import java.util.List;

public class IPCDetectCaptureActivity extends BaseActivity implements IpcAdapterCallback {

    private CustomTitlebar titlebar;

    private ViewPager pager;

    private IpcPagerAdapter adapter;

    /**
     * Sets how many dots are added; null when the intent lacks the extra.
     */
    private List<String> urls;

    private LinearLayout indicatorContainer;
    private ImageView loadingIcon;
    private Animation loadingAnimation;

    @Override
    public int getLayoutId() {
        return 2130903081;
    }

    @Override
    public void initData() {
        titlebar = (CustomTitlebar) findViewById(R.id.ipc_big_titlebar);
        indicatorContainer = (LinearLayout) findViewById(R.id.indicator_container);
        titlebar.showBackOnly("移动侦测照片");
        titlebar.setButtonOnClickCallback(new IpcTitlebarCallback(this));
        pager = (ViewPager) findViewById(R.id.pager_image);
        pager.setOnPageChangeListener(new IpcPageChangeListener(this));
        loadingIcon = (ImageView) findViewById(R.id.icon_loading);
        loadingAnimation = AnimationUtils.loadAnimation(this, 2130968587);
        loadingIcon.startAnimation(loadingAnimation);
    }

    @Override
    public BasePresenter getPresenter() {
        return null;
    }

    public void hideLoading() {
        if (loadingIcon != null) {
            loadingIcon.clearAnimation();
            loadingIcon.setVisibility(View.GONE);
        }
    }

    @Override
    public void onLoadComplete() {
        hideLoading();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The adapter must exist before loadIntentUrls passes it the URLs.
        initViewPager();
        loadIntentUrls();
    }

    private void initViewPager() {
        Logger.debug("ShowIpcLogIconActivity", "initViewPager");
        adapter = new IpcPagerAdapter(this, null);
        pager.setAdapter(adapter);
        adapter.setCallback(this);
    }

    /**
     * Index of the highlighted dot; -1 until URLs are loaded, which matches no dot.
     */
    int currentIndex = -1;

    private void loadIntentUrls() {
        Intent intent = getIntent();
        if (intent == null) {
            return;
        }
        urls = intent.getStringArrayListExtra("ipc_url");
        adapter.setUrls(urls);
        // Starts at the first page so its dot is highlighted as soon as the dots are added.
        currentIndex = 0;
        addIndicators();
    }

    private void addIndicators() {
        if (urls != null && !urls.isEmpty()) {
            for (int i = 0; i < urls.size(); i++) {
                ImageView indicator = new ImageView(this);
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                // Pixel margin, 8 px after each dot.
                lp.rightMargin = 8;
                lp.gravity = Gravity.CENTER_VERTICAL;
                indicator.setBackgroundResource(2130838145);
                indicator.setLayoutParams(lp);
                indicatorContainer.addView(indicator);
            }
        }
        // Runs even with no URLs; with no children its loop does nothing.
        updateIndicators();

    }

    /**
     * Exactly the dot at currentIndex gets the selected image and all others the plain one;
     * children that are not ImageViews are skipped.
     */
    final void updateIndicators() {
        for (int i = 0; i < indicatorContainer.getChildCount(); i++) {
            View child = indicatorContainer.getChildAt(i);
            if (null != child && child instanceof ImageView) {
                ImageView indicator = (ImageView) child;
                if (currentIndex == i) {
                    indicator.setBackgroundResource(2130838146);
                } else {
                    indicator.setBackgroundResource(2130838145);
                }
            }
        }
    }
}
