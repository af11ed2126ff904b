/*
 * Pages full screen through a device's snapshot files, starting at a position passed in the
 * intent. onCreate reads "deviceId" and "key_position" and resolves the IPCTutk, finishing with a
 * toast if there is none. It then attaches an empty adapter to the pager and fills it with the
 * device's snapshot list, jumping to the start position. Tapping a page shows or hides the back
 * button, the page indicator and the bottom bar together. The indicator shows the 1-based position
 * over the adapter's page count.
 */
package com.cydalin.ehouse.ui.ipc.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cydalin.base.BaseActivity;
import app.base.BasePresenter;
import com.cydalin.business.center.device.DeviceCenter;
import com.cydalin.business.device.ipc.bean.IPCTutk;
import com.cydalin.common.util.Logger;
import com.cydalin.core.hal.bean.Device;
import com.cydalin.ehouse.R;
import com.cydalin.ehouse.ui.ipc.adapter.OnPageClickListener;
import com.cydalin.ehouse.ui.ipc.adapter.SnapshotPagerAdapter;

import java.io.File;
import java.util.List;

/**
 * 截屏列表
 */
public class ScreenshotPlaybackActivity extends BaseActivity implements OnPageClickListener {
    /**
     * Defaults to 0, the first snapshot, when the intent has no "key_position".
     */
    int initialPosition;
    SnapshotPagerAdapter snapshotAdapter;

    private ImageView backButton;
    ViewPager pager;
    private TextView pageIndicator;

    private RelativeLayout bottomBar;
    private ImageView previousButton;
    private ImageView nextButton;

    /**
     * Starts false, so the first tap shows the bars.
     */
    private boolean barsVisible = false;
    private String deviceId;
    private IPCTutk ipcDevice;

    @Override
    public int getLayoutId() {
        return 2130903110;
    }

    @Override
    public BasePresenter getPresenter() {
        return null;
    }

    @Override
    public void onPageClick(int position) {
        toggleBars();
    }

    final void updatePageIndicator(int position) {
        // The position is 0-based, so page 0 of 5 shows "1/5".
        pageIndicator.setText((position + 1) + "/" + snapshotAdapter.getCount());
    }

    @Override
    public void initData() {
        pager = (ViewPager) findViewById(R.id.vp_screenshot);
        pager.setOnPageChangeListener(new ScreenshotPageChangeListener(this));

        pageIndicator = (TextView) findViewById(R.id.tv_page_indicator);

        bottomBar = (RelativeLayout) findViewById(R.id.rl_bottom_bar);

        backButton = (ImageView) findViewById(R.id.iv_btn_back);
        backButton.setOnClickListener(new ScreenshotBackClickListener(this));

        previousButton = (ImageView) findViewById(R.id.iv_btn_previous);
        previousButton.setOnClickListener(new ScreenshotPreviousClickListener(this));

        nextButton = (ImageView) findViewById(R.id.iv_btn_next);
        nextButton.setOnClickListener(new ScreenshotNextClickListener(this));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Extras are read first, then the pager gets its adapter, and only then are snapshots
        // loaded, because loadSnapshots uses the device, the adapter and the pager.
        readIntentExtras();
        initViewPager();
        loadSnapshots();
    }

    private void readIntentExtras() {
        Intent intent = getIntent();
        if (intent != null) {
            deviceId = intent.getStringExtra("deviceId");
            Logger.info("ScreenshotPlaybackActivity", "initDevIdFromIntent:mDevId=" + deviceId);

            if (!TextUtils.isEmpty(deviceId)) {
                Device device = DeviceCenter.getInstance().getDevice(deviceId);
                if (device instanceof IPCTutk)
                    ipcDevice = (IPCTutk) device;
            }
        }
        if (ipcDevice == null) {
            Toast.makeText(this, 2131165809, Toast.LENGTH_SHORT).show();
            finish();
        }

        if (TextUtils.isEmpty(deviceId)) {
            Logger.error("ScreenshotPlaybackActivity", "Error:mDevId from intent is null!!!");
        } else {
            Logger.info("ScreenshotPlaybackActivity", "initDevIdFromIntent:mDevId=" + deviceId);
        }

        // The start position is read even when no device was found.
        initialPosition = intent.getIntExtra("key_position", 0);
    }

    private void initViewPager() {
        Logger.info("ScreenshotPlaybackActivity", "initViewPager");

        // The adapter starts with no list; loadSnapshots hands it the files later.
        snapshotAdapter = new SnapshotPagerAdapter(this, null);
        snapshotAdapter.setOnPageClickListener(this);
        pager.setAdapter(snapshotAdapter);
    }

    private void loadSnapshots() {
        // finish() does not stop onCreate, so this guard keeps a missing device from being used.
        if (ipcDevice == null)
            return;

        List<File> snapshots = ipcDevice.getSnapshots();
        snapshotAdapter.setSnapshots(snapshots);
        pager.setCurrentItem(initialPosition);
        // The indicator is set directly for the first page shown.
        updatePageIndicator(initialPosition);
    }

    private void toggleBars() {
        Logger.info("ScreenshotPlaybackActivity", "mViewPager.setOnClickListener");
        // The three views are always shown or hidden together, following this one flag.
        barsVisible = !barsVisible;
        if (barsVisible) {
            backButton.setVisibility(View.VISIBLE);
            pageIndicator.setVisibility(View.VISIBLE);
            bottomBar.setVisibility(View.VISIBLE);
        } else {
            backButton.setVisibility(View.GONE);
            pageIndicator.setVisibility(View.GONE);
            bottomBar.setVisibility(View.GONE);
        }
    }
}
