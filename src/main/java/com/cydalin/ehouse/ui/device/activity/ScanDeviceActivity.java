/*
 * Runs the local device scan screen. When the phone is on Wi-Fi whose SSID equals the one saved in
 * SettingsManager, startScan creates a DeviceScanner with this activity as listener, starts a
 * one-second countdown Timer and spins the radar image. Found devices arrive through onDeviceFound
 * and are de-duplicated by deviceId into the products grid. Scanner finish or exception callbacks,
 * the scan button, the title bar and leaving the screen all end in stopScan, which stops timer and
 * scanner and resets the controls. A receiver registered between onStart and onStop re-checks
 * connectivity, and the countdown reaches the label through the shared handler as message codes
 * 100 and 200.
 */
package com.cydalin.ehouse.ui.device.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cydalin.base.BaseActivity;
import app.base.BasePresenter;
import com.cydalin.business.device.scan.DeviceScanner;
import com.cydalin.business.device.scan.OnDeviceScanListener;
import com.cydalin.business.product.bean.ProductBase;
import com.cydalin.business.product.bean.ProductType;
import com.cydalin.business.settings.SettingsManager;
import com.cydalin.business.settings.bean.SsidSettingBean;
import com.cydalin.common.util.AppConfig;
import com.cydalin.common.util.DensityUtils;
import com.cydalin.common.util.Logger;
import com.cydalin.common.util.NetworkUtils;
import com.cydalin.common.util.ResourceUtils;
import com.cydalin.common.util.WifiHelper;
import com.cydalin.common.view.CommonDialog;
import com.cydalin.common.view.CommonDialogBuilder;
import com.cydalin.common.view.CustomTitlebar;
import com.cydalin.common.view.WifiPasswordDialog;
import com.cydalin.core.hal.bean.Device;
import com.cydalin.ehouse.R;
import com.cydalin.ehouse.ui.device.adapter.DeclarePagerAdapter;
import com.cydalin.ehouse.ui.device.adapter.DeviceFindView;
import com.cydalin.ehouse.ui.device.bean.DeclareItemBean;
import com.cydalin.ehouse.ui.onekey.adapter.ProductGridAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 本地设备扫描
 */
@SuppressLint("ResourceAsColor")
public class ScanDeviceActivity extends BaseActivity implements OnDeviceScanListener {

    /**
     * Copied from DensityUtils.screenHeight in readIntentExtras; the slide animations multiply it
     * by a weight to get their travel distance. Being static, it is shared by every instance of
     * this activity.
     */
    private static int screenHeight;

    private CustomTitlebar titleBar;
    private Button btnScan;
    // 扫描中心图标
    ImageView ivRadarRotate;

    private ViewPager viewPager;
    private DeclarePagerAdapter pagerAdapter;
    private LinearLayout pageIndicatorLayout;

    /**
     * One numbered indicator per pager page, in the same order as dataList; onPageSelected
     * restyles them by index.
     */
    TextView[] pageIndicators;

    WifiPasswordDialog wifiDialog;

    /**
     * Last SSID read from NetworkUtils; refreshed when the Wi-Fi dialog opens and after returning
     * from the system Wi-Fi settings.
     */
    private String currentSsid;

    /**
     * A new instance is made in each onStart and unregistered in onStop.
     */
    private ScanDeviceActivity$NetworkConnectChangedReceiver networkReceiver;

    // Radar 动画
    private RelativeLayout llRadarViewContainer;
    LinearLayout sliderLayout;
    private LinearLayout ll_bottom;
    /**
     * Shared status label: it shows the searching text, countdown seconds and 扫描结束 from stopTimer,
     * and the slide animations hide or show it.
     */
    TextView mTvScanStatus;
    private TextView mtvNotFound;
    private TextView mtvBottomTextLeft;
    /**
     * Loaded once in initData with a linear interpolator; refreshStartScanState starts it and
     * refreshAfterStop clears it.
     */
    android.view.animation.Animation rotateAnim;

    //设备扫描
    DeviceScanner deviceScanner;

    // 已经添加的设备
    int deviceCount;

    // 最终搜索到的设备
    List<ProductBase> products;
    GridView gridView;
    ProductGridAdapter productAdapter;

    protected final String logTag = "ScanDeviceActivityN";
    private final int scanTypeFirst = 1;
    private final int scanTypeSecond = 2;
    /**
     * Makes onResume post the 100 and 200 handler messages only on the first resume.
     */
    boolean hasSentInitMessages = false;
    /**
     * True until startScan runs; the network receiver auto-starts a scan only while it is true, so
     * a later reconnect does not restart scanning.
     */
    boolean isFirstScan = true;
    boolean isMeasuring = false;

    List<DeviceFindView> deviceFindViews;
    /**
     * Non-null only while a countdown runs; stopTimer cancels both timer and task and sets them
     * back to null.
     */
    Timer scanTimer;
    TimerTask scanTimerTask;

    private String[] loadTitle;
    private String[] loadDescription;
    /**
     * Indexed alongside load_title_string in initViewPagerAndIndicators, so it needs at least as
     * many entries as that array; it holds four.
     */
    private final int[] imageResIds = {R.drawable.dev_ic_store_car,
            R.drawable.dev_ic_recharge, R.drawable.dev_ic_hvac,
            R.drawable.dev_ic_loundary};
    CommonDialog connectDialog;
    DeclareItemBean[] dataList;

    /**
     * Set only by cancelScanOnBack; once true, refreshAfterStop no longer shows the not-found
     * hint.
     */
    boolean userStopped = false;

    WifiHelper wifiHelper;

    // 第三方扫描配网相关
    private int defaultScanTime = 60;// 默认扫描时间
    /**
     * Read from the isPacket extra in readIntentExtras, defaulting to true.
     */
    boolean isFromPacket = true;
    /**
     * Text form of the product_id int extra, "0" when absent; startScan passes it to the scanner
     * and gives IPCNeo a longer scan.
     */
    private String productId = "0";
    /**
     * True only when the is_create_family extra equals 3; a missing extra gives -1 and so false.
     */
    boolean isCreateFamily = false;//是否在创建家庭时进来

    /**
     * Builds one DeclareItemBean per entry of load_title_string, pairing it with the description
     * and image at the same index, and feeds them to the pager. It then adds a numbered TextView
     * indicator per page with a spacer image between neighbours: three titles give indicators 1,
     * 2, 3 and two spacers, with indicator 1 starting selected to match the pager's first page.
     */
    private void initViewPagerAndIndicators() {

        loadTitle = getResources().getStringArray(R.array.load_title_string);
        loadDescription = getResources().getStringArray(
                R.array.load_description_string);
        // 根据加载文件生成数据
        int length = loadTitle.length;
        dataList = new DeclareItemBean[length];
        for (int index = 0; index < length; index++) {
            dataList[index] = new DeclareItemBean(loadTitle[index],
                    loadDescription[index], imageResIds[index]);
        }

        viewPager = (ViewPager) findViewById(R.id.desc_wrapper);
        pagerAdapter = new DeclarePagerAdapter(this, dataList);
        viewPager.setAdapter(pagerAdapter);

        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int arg0) {
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageSelected(int position) {
                // Exactly one indicator, the one at the selected position, gets the selected
                // background and dark text; every other one is reset, so an earlier selection
                // never stays highlighted.
                for (int i = 0; i < pageIndicators.length; i++) {
                    if (i == position) {
                        pageIndicators[i]
                                .setBackgroundResource(R.drawable.dev_page_indicator_bg_select);
                        pageIndicators[i]
                                .setTextColor(getResources().getColor(
                                        R.color.color_282828));
                    } else {
                        pageIndicators[i]
                                .setBackgroundResource(R.drawable.dev_page_indicator_background);
                        pageIndicators[i]
                                .setTextColor(getResources().getColor(
                                        R.color.color_bbbbbb));
                    }
                }
            }
        });

        pageIndicatorLayout = (LinearLayout) findViewById(R.id.layout_page_indicator);
        pageIndicators = new TextView[length];
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);

        // 根据加载文件生成指示器
        for (int index = 0; index < length; index++) {
            TextView textView = new TextView(this);
            textView.setGravity(Gravity.CENTER);
            textView.setText("" + (index + 1));
            if (index == 0) {
                textView.setBackgroundResource(R.drawable.dev_page_indicator_bg_select);
                textView.setTextColor(getResources().getColor(
                        R.color.color_282828));
            } else {
                textView.setBackgroundResource(R.drawable.dev_page_indicator_background);
                textView.setTextColor(getResources().getColor(
                        R.color.color_bbbbbb));
            }
            textView.setLayoutParams(params);
            pageIndicators[index] = textView;
            pageIndicatorLayout.addView(textView);

            if (index != length - 1) {
                // 添加间隔
                ImageView imageView = new ImageView(this);
                imageView.setImageResource(R.drawable.dev_page_indicator_interval_background);
                pageIndicatorLayout.addView(imageView);
            }

        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.dev_activity_scan_device_pro2;
    }

    @Override
    public void onDeviceFound(Device device, ProductBase product, int scanType) {
        // Scanner callback; the work happens in the synchronized processNewDevice.
        processNewDevice(device, product, scanType);
    }

    @Override
    public void onScanFinish(boolean mode) {
        Logger.d(logTag, "onScanFinish: " + mode);
        // The flag tells refreshAfterStop whether anything was found. With an empty list it is
        // false, and unless the user stopped the scan, the not-found hint appears.
        boolean free = products.size() > 0 ? true : false;
        stopScan(free);
    }

    @Override
    public void onScanException() {
        Logger.d(logTag, "onScanException: ");
        // Handled like a normal finish; products is not cleared, so whatever was found so far
        // stays in the grid.
        boolean free = products.size() > 0 ? true : false;
        stopScan(free);

    }

    @Override
    public void initData() {
        DensityUtils.init(this);
        titleBar = (CustomTitlebar) findViewById(R.id.dev_scan_device_title);
        // The right text is later switched to 取消 while scanning and to 完成 after stopping.
        titleBar.setTitleAndRightText(ResourceUtils.getString(R.string.done),
                ResourceUtils.getString(R.string.cancel));
        titleBar.setRightTxtColor(getResources().getColor(R.color.green));

        if (isFromPacket) {
            titleBar.setTitleTxt(getResources().getString(
                    R.string.scan_device_title));
        } else {
            titleBar.setTitleTxt(getResources().getString(
                    R.string.scan_device_title));
        }
        mTvScanStatus = (TextView) findViewById(R.id.dev_txt_scan_status);

        btnScan = (Button) findViewById(R.id.dev_btn_scan);
        btnScan.setOnClickListener(clickListener);

        ivRadarRotate = (ImageView) findViewById(R.id.dev_iv_radar_rotate);
        rotateAnim = AnimationUtils.loadAnimation(this, R.anim.dev_rotate_radar);
        LinearInterpolator lin = new LinearInterpolator(); // 以线性效果旋转
        rotateAnim.setInterpolator(lin); // 设置旋转插值器
        // readIntentExtras sets this grid's adapter, so it must be bound before that method runs.
        gridView = (GridView) findViewById(R.id.gridView);
        mtvNotFound = (TextView) findViewById(R.id.dev_tv_scan_not_found);
        mtvNotFound.setOnClickListener(clickListener);
        mtvBottomTextLeft = (TextView) findViewById(R.id.dev_tv_product_scroll);

        titleBar.setButtonOnClickCallback(new CustomTitlebar.ButtonOnClickCallback() {
            @Override
            public void leftBtnOnClick() {
                onBackPressed();
            }

            @Override
            public void rightBtnOnClick() {
                // 扫描中为取消，扫描结束后为完成
                if (deviceScanner != null) {
                    // The flag is whether anything was found, and userStopped is not set on this
                    // path, so cancelling an empty scan here shows the not-found hint.
                    stopScan(products.size() > 0);
                } else {
                    // With no active scanner the right button just closes the screen.
                    finish();
                }
            }
        });

        llRadarViewContainer = (RelativeLayout) findViewById(R.id.layout_radar);

        sliderLayout = (LinearLayout) findViewById(R.id.layout_slider);
        sliderLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Fixed top margins: 640 px while the radar is shown, 0 when it is gone; INVISIBLE
                // matches neither branch and changes nothing.
                if (llRadarViewContainer.getVisibility() == View.VISIBLE) {// 雷达在展示
                    ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) sliderLayout
                            .getLayoutParams();
                    params.topMargin = 640;
                    sliderLayout.setLayoutParams(params);
                } else if (llRadarViewContainer.getVisibility() == View.GONE) {// 雷达不在展示
                    ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) sliderLayout
                            .getLayoutParams();
                    params.topMargin = 0;
                    sliderLayout.setLayoutParams(params);
                }
            }
        });
        ll_bottom = (LinearLayout) findViewById(R.id.ll_bottom);
        // 点击底部区域
        ll_bottom.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (llRadarViewContainer.getVisibility() == View.VISIBLE) {// 雷达在展示

                    // A visible radar slides the panel up and hides it; a hidden radar slides it
                    // back down and shows it again.
                    slideUp(0.68F);
                } else if (llRadarViewContainer.getVisibility() == View.GONE) {// 雷达不在展示
                    createAnimDown(0.68F);
                }
            }
        });

        setupPrivacyLinks();

        initViewPagerAndIndicators();

    }

    /**
     * 设置找不到设备时的提示超链接
     */
    private void setupPrivacyLinks() {
        SpannableString cameraSpan = new SpannableString("这里");
        // 添加点击事件
        cameraSpan.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
            }
        }, 0, "这里".length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

        SpannableString otherSpan = new SpannableString("这里");
        // 添加点击事件
        otherSpan.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
            }
        }, 0, "这里".length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

        // setText replaces any earlier content and each append adds to the end, so each clickable
        // span follows its own lead-in text.
        mtvNotFound.setText("找不到设备？\n监控摄像头点");
        mtvNotFound.append(cameraSpan);
        mtvNotFound.append("，其他设备点");
        mtvNotFound.append(otherSpan);
        // 用于响应点击事件
        mtvNotFound.setMovementMethod(LinkMovementMethod.getInstance());

    }

    /**
     * Reads the launch extras and creates the list and adapter that the scan callbacks rely on.
     * onScanFinish and the title bar call products.size(), so this must run before any scan
     * starts.
     */
    private void readIntentExtras() {
        Intent intent = getIntent();
        isFromPacket = intent.getBooleanExtra("isPacket", true);
        // An absent extra yields "0"; an extra of 5 becomes "5", which startScan compares against
        // the IPCNeo id as text.
        productId = "" + intent.getIntExtra("product_id", 0);
        isCreateFamily = intent.getIntExtra("is_create_family", -1) == 3;

        deviceFindViews = new ArrayList<>();
        wifiHelper = new WifiHelper();

        products = new ArrayList<ProductBase>();
        productAdapter = new ProductGridAdapter(this, products);
        gridView.setAdapter(productAdapter);

        // Copied once; the slide animations use this copy, not any later DensityUtils value.
        screenHeight = DensityUtils.screenHeight;

        // 雷达动画显示
        radarVisible = AppConfig.isRadarVisible();

    }

    /**
     * Switches the bottom area to the grid; showEmptyHint below is its mirror, and both hide
     * mtvBottomTextLeft.
     */
    private void showProductList() {
        mtvNotFound.setVisibility(View.GONE);
        mtvBottomTextLeft.setVisibility(View.GONE);
        gridView.setVisibility(View.VISIBLE);
    }

    private void showEmptyHint() {
        mtvNotFound.setVisibility(View.VISIBLE);
        mtvBottomTextLeft.setVisibility(View.GONE);
        gridView.setVisibility(View.GONE);
    }

    /**
     * Both callers, the scan button and the network receiver, run checkEnvironment first. A new
     * DeviceScanner replaces any earlier reference. The countdown is started with the same length
     * as the scan, so the seconds shown match the scan.
     */
    final void startScan() {
        deviceScanner = new DeviceScanner(ScanDeviceActivity.this);
        deviceScanner.setOnScanListener(ScanDeviceActivity.this);
        int scanTime = 60;
        // productId is text, so the IPCNeo id is turned into a string for the comparison: if that
        // id were 7, only "7" would get 80 seconds, and every other product gets 60.
        if (productId.equals("" + ProductType.IPCNeo.id)) {
            scanTime = 80;
        } else {
            scanTime = 60;
        }
        startCountdown(scanTime);
        deviceScanner.startScan(productId, scanTime);
        // Cleared before the UI refresh so the network receiver will not auto-start another scan.
        isFirstScan = false;
        refreshStartScanState();

    }

    /**
     * The bottom hint shows only while the list is still empty; the radar spin started here keeps
     * going until refreshAfterStop clears it.
     */
    private void refreshStartScanState() {
        Logger.d(logTag, "refreshWithStartFind");
        btnScan.setText(getResources().getString(R.string.stop_find_device));
        mtvNotFound.setVisibility(View.GONE);
        mtvBottomTextLeft
                .setVisibility(products.size() > 0 ? View.GONE : View.VISIBLE);
        titleBar.setRightTxt("取消");
        ivRadarRotate.startAnimation(rotateAnim);
    }

    /**
     * Does nothing without an active scan. Setting userStopped first keeps refreshAfterStop from
     * showing the not-found hint on this and every later stop.
     */
    final void cancelScanOnBack() {
        if (deviceScanner != null) {
            userStopped = true;
            stopScan(true);

        }
    }

    /**
     * Returns true only when Wi-Fi is connected and its SSID equals the saved one. Otherwise it
     * shows the matching dialog and returns false: the connect dialog when Wi-Fi is off, the Wi-Fi
     * password dialog on an SSID mismatch. onResume calls it on every resume, so a dialog
     * reappears each time the screen returns while the condition fails.
     */
    final boolean checkEnvironment() {
        Logger.d(logTag, "checkEnviroment");
        if (!NetworkUtils.isWifiConnected(this)) {
            showConnectDialog();
            return false;
        } else if (isSsidMatched()) {
            return true;
        } else {
            showWifiDialog();
            return false;
        }
    }

    /**
     * A missing setting or an empty saved SSID counts as no match; otherwise String.equals makes
     * the comparison exact and case-sensitive.
     */
    private boolean isSsidMatched() {

        SsidSettingBean settingBean = SettingsManager.getInstance().getSsidSetting();
        if (settingBean != null
                && !TextUtils.isEmpty(settingBean.getSsid())
                && settingBean.getSsid().equals(getCurrentSsid())) {
            return true;
        }

        return false;
    }

    private void showWifiDialog() {
        // Built once with its listener; later calls only refresh the SSID and show it again.
        if (wifiDialog == null) {
            wifiDialog = new WifiPasswordDialog(
                    ScanDeviceActivity.this);
            wifiDialog
                    .setOnWifiListener(new WifiPasswordDialog.OnWifiListener() {

                        @Override
                        public void onConfirm(String mWIFI, String mPassword) {
                            connectWifi(mWIFI, mPassword);
                        }

                        @Override
                        public void onCancel() {
                            // Cancelling this dialog closes the whole scan screen.
                            finish();
                        }

                        @Override
                        public void onOpenSettings() {
                            openWifiSettings();
                        }
                    });
        }

        wifiDialog.setCancelable(false);

        currentSsid = getCurrentSsid();
        wifiDialog.setSsid(currentSsid);
        wifiDialog.show();
    }

    final void openWifiSettings() {
        Intent wifiSettingsIntent = new Intent();
        wifiSettingsIntent.setAction(Settings.ACTION_WIFI_SETTINGS);
        startActivity(wifiSettingsIntent);
    }

    /**
     * Saves the entered SSID and password as the setting that isSsidMatched compares against; an
     * empty SSID only shows a toast and saves nothing.
     */
    final void connectWifi(String ssid, String password) {
        if (TextUtils.isEmpty(ssid)) {
            Toast.makeText(ScanDeviceActivity.this, getResources().getString(R.string.wifi_not_null),
                    Toast.LENGTH_SHORT).show();
        } else {
            // A null password is stored as an empty string.
            if (TextUtils.isEmpty(password)) {
                password = "";
            }
            SsidSettingBean bean = new SsidSettingBean();
            bean.setSsid(ssid);
            bean.setPassword(password);
            SettingsManager.getInstance().setSsidSetting(bean);
        }
    }

    /**
     * Runs on the Timer's background thread, so it touches no views; it posts code 200 with the
     * remaining seconds and the handler updates the label on the main thread. A 60 s scan posts
     * 60, 59 and so on, and the handler ignores values of 0 or below.
     */
    class ScanCountdownTask extends TimerTask {

        @Override
        public void run() {
            // 每秒把剩余时间交给主线程显示
            Message msg = Message.obtain();
            msg.what = 200;
            msg.arg1 = scanSeconds;
            handler.sendMessage(msg);
            // Decremented after posting, so the first message carries the full scan time; it keeps
            // falling past zero until the timer is cancelled.
            scanSeconds--;
        }
    }

    // 扫描设备定时器
    private void startCountdown(int scanTime) {
        // Cancels any running countdown first so two timers never post at once; stopTimer also
        // sets the label to 扫描结束 until the next tick overwrites it.
        if (scanTimer != null) {
            stopTimer();
        }
        scanTimer = new Timer();
        this.scanSeconds = scanTime;
        scanTimerTask = new ScanCountdownTask();
        // A delay of 0 posts the first tick at once, then one every 1000 ms.
        scanTimer.scheduleAtFixedRate(scanTimerTask, 0, 1000);
    }

    /**
     * Can be called with no timer running: the label still changes to 扫描结束 and only the cancel
     * step is skipped.
     */
    private void stopTimer() {
        mTvScanStatus.setText("扫描结束");
        if (scanTimer != null) {
            scanTimerTask.cancel();
            scanTimer.cancel(); // 退出计时器
            scanTimerTask = null;
            scanTimer = null;
        }
    }

    /**
     * 有新设备被找到
     *
     * @param device
     */
    private synchronized void processNewDevice(Device device, ProductBase product, int scanType) {
        // Adds the product only if no listed product has the same deviceId, so repeat reports of
        // one device are dropped. Only scanType 1 raises deviceCount. A new product also hides the
        // radar if it is shown, and since that resets radarShown, this happens once.
        Logger.d(logTag, "processNewDevice : " + device.id);

        if (!containsProduct(product)) {
            showProductList();
            products.add(product);
            productAdapter.notifyDataSetChanged();
            if (scanType == 1) {
                increaseDeviceCount(device);
            }

            if (radarShown)
                setRadarVisible(false);
        }

    }

    /**
     * Linear search; duplicates are decided by deviceId alone.
     */
    private boolean containsProduct(ProductBase pd) {
        for (ProductBase product : products) {
            if (product.deviceId.equals(pd.deviceId)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Holds the state last passed to setRadarVisible; processNewDevice reads it to hide the radar.
     */
    private boolean radarShown = false;

    /**
     * Showing also records true in AppConfig and in the static radarVisible; hiding changes
     * neither. Both paths attach a slide animation and set the container's visibility at once, and
     * the hide path sets GONE again when its animation ends.
     */
    private void setRadarVisible(boolean isShow) {
        radarShown = isShow;
        if (isShow) {
            radarVisible = true;
            AppConfig.setRadarVisible(radarVisible);
            Animation radarAnimationShow = AnimationUtils.loadAnimation(this,
                    R.anim.dev_translate_show_notify);
            // 设置实现动画监听接口
            radarAnimationShow
                    .setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                            // 当动画开始的时候执行
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {
                            // 当动画重复的时候执行
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                        }
                    });
            llRadarViewContainer.setAnimation(radarAnimationShow);
            llRadarViewContainer.setVisibility(View.VISIBLE);
        } else {
            Animation radarAnimationHide = AnimationUtils.loadAnimation(this,
                    R.anim.dev_translate_hide_notify);
            // 设置实现动画监听接口
            radarAnimationHide
                    .setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                            // 当动画开始的时候执行
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {
                            // 当动画重复的时候执行
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            llRadarViewContainer.setVisibility(View.GONE);
                        }
                    });

            llRadarViewContainer.setAnimation(radarAnimationHide);
            llRadarViewContainer.setVisibility(View.GONE);
        }
    }

    // 创建 从顶部下拉的动画 实体方法
    private void createAnimDown(float weight) {
        // Starts the slider one weight of the screen height above its place and moves it back to 0
        // in 150 ms: with screenHeight 1920 and weight 0.68 it starts at -1305.6 px. The radar and
        // status text reappear only when the animation ends.
        float moveY = 0 - screenHeight * weight;

        TranslateAnimation ta = new TranslateAnimation(0, 0, moveY, 0);
        AnimationSet set = new AnimationSet(true);
        set.addAnimation(ta);
        set.setDuration(150);

        set.setInterpolator(new AccelerateInterpolator());
        // 设置实现动画监听接口
        set.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                llRadarViewContainer.setVisibility(View.VISIBLE);
                mTvScanStatus.setVisibility(View.VISIBLE);
            }
        });
        sliderLayout.startAnimation(set);
    }

    private void slideUp(float weight) {
        createAnimUp(weight);
    }

    // 创建 从底部向上的动画
    private void createAnimUp(float weight) {
        // Mirror of createAnimDown: moves the slider from its place up by screenHeight times
        // weight, then hides the radar and the status label. The label text changes to 点击展开更多设备
        // only while a scan is active, and it is changed while the label is hidden.
        float moveY = 0 - screenHeight * weight;

        TranslateAnimation ta = new TranslateAnimation(0, 0, 0, moveY);
        AnimationSet set = new AnimationSet(true);
        set.addAnimation(ta);
        set.setDuration(150);

        set.setInterpolator(new AccelerateDecelerateInterpolator());
        // 设置实现动画监听接口
        set.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                llRadarViewContainer.setVisibility(View.GONE);
                mTvScanStatus.setVisibility(View.GONE);

                if (deviceScanner != null) {
                    mTvScanStatus.setText("点击展开更多设备");
                }

            }
        });

        sliderLayout.startAnimation(set);
    }

    /**
     * 停止设备扫描并刷新界面
     */
    private void stopScan(boolean unfind) {
        // Order matters: the timer stops first so no more ticks reach the label, then the scanner.
        // deviceScanner is set to null so the scan button and title bar treat the screen as idle.
        // A false argument lets refreshAfterStop show the not-found hint unless userStopped is
        // set.
        stopTimer();
        if (deviceScanner != null) {
            deviceScanner.stopScan();
        }
        deviceScanner = null;
        refreshAfterStop(unfind);
    }

    /**
     * Static, so the value loaded from AppConfig in readIntentExtras is shared across instances;
     * setRadarVisible(true) writes it back.
     */
    static boolean radarVisible = false;// 是否显示扫描雷达

    /**
     * Set on both the scan button and the not-found text, but only the scan button's id is
     * handled.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                // 启动设备搜索事件
                case R.id.dev_btn_scan:
                    // The button toggles: with a running scanner it stops the scan, otherwise it
                    // starts one only after checkEnvironment passes.
                    if (deviceScanner != null) {
                        final boolean free = products.size() > 0 ? true : false;
                        stopScan(free);
                    } else {
                        boolean connected = checkEnvironment();
                        if (connected) {
                            startScan();
                        }
                    }
                    break;
                default:
                    break;
            }

        }
    };

    /**
     * Puts the controls back in the idle state. clearAnimation is wrapped so that a failure there
     * is only logged and the button and title text are still reset.
     */
    private void refreshAfterStop(boolean unfind) {
        Logger.d(logTag, "refreshWithStopFind unfind: " + unfind);

        if (!unfind && !userStopped) {
            showEmptyHint();
        }
        try {
            ivRadarRotate.clearAnimation();
        } catch (Exception e) {
            Logger.d(logTag, "ivRadarRotate clearAnimation exception");
        }
        btnScan.setText(getResources().getString(R.string.find_device));
        titleBar.setRightTxt("完成");
        Logger.d(logTag, "refreshWithStopFind final");
    }

    @Override
    public void finish() {
        super.finish();
        // Called after super.finish so the exit uses the hide animation; 0 gives the next screen
        // no enter animation.
        overridePendingTransition(0, R.anim.dev_translate_hide_notify);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // super.onBackPressed normally finishes the activity; the scan is stopped afterwards so
        // the scanner and timer do not keep running.
        cancelScanOnBack();
    }

    @Override
    public void onStart() {
        super.onStart();
        // A fresh receiver each start, paired with the unregister in onStop. Because this Wi-Fi
        // action is a sticky broadcast, the receiver gets the current state right after
        // registering.
        networkReceiver = new ScanDeviceActivity$NetworkConnectChangedReceiver(this);
        IntentFilter filter = new IntentFilter();
        filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        registerReceiver(networkReceiver, filter);
    }

    @Override
    public void onStop() {
        super.onStop();
        if (networkReceiver != null)
            unregisterReceiver(networkReceiver);
    }

    private void increaseDeviceCount(Device device) {
        // The device argument is not used; only the count goes up.
        deviceCount++;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Logger.d(logTag, "onCreate");

        // readIntentExtras uses gridView, so the view binding in initData must already have
        // happened by this point.
        readIntentExtras();
    }

    @Override
    protected void onDestroy() {
        // Stops a scan that is still running; true keeps the not-found hint from appearing on the
        // way out.
        if (deviceScanner != null) {
            stopScan(true);
        }

        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();

    }

    /**
     * Requires wifiDialog to have been created by showWifiDialog.
     */
    public void updateCurrentSsid(String ssid) {
        // 后续只要使用最新，更新
        currentSsid = ssid;
        wifiDialog.setSsid(ssid);
    }

    @Override
    public BasePresenter getPresenter() {
        return null;
    }

    public void showConnectDialog() {
        // Built once and shown again on later calls; its button opens the system Wi-Fi settings
        // with request code 1, which onActivityResult handles.
        if (connectDialog == null) {
            connectDialog = new CommonDialogBuilder(this).setMessage(
                            R.string.wifi_not_connected)
                    .setPositiveButton(R.string.open_setting,
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Intent wifiSettingsIntent = new Intent();
                                    wifiSettingsIntent.setAction(Settings.ACTION_WIFI_SETTINGS);
                                    startActivityForResult(wifiSettingsIntent, 1);
                                }
                            }).create();
        }
        connectDialog.show();
    }

    public String getCurrentSsid() {
        return NetworkUtils.getWifiSsid(this);
    }

    public void dismissConnectDialog() {
        if (connectDialog != null)
            connectDialog.dismiss();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Code 1 refreshes the SSID only on RESULT_OK and only if the Wi-Fi dialog exists; code
        // 2001 refreshes whatever the result code is.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 1:
                    currentSsid = getCurrentSsid();
                    if (wifiDialog != null) {
                        updateCurrentSsid(currentSsid);
                    }
                    break;
                default:
                    break;
            }
        }

        if (requestCode == 2001) {
            currentSsid = getCurrentSsid();
            updateCurrentSsid(currentSsid);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        //首次进入先发送消息
        if (!hasSentInitMessages) {
            // The 100 ms and 200 ms delays show the searching text first. The empty 200 message
            // then carries arg1 of 0, so the handler leaves that text unchanged.
            handler.sendEmptyMessageDelayed(100, 100);
            handler.sendEmptyMessageDelayed(200, 200);
            hasSentInitMessages = true;
        }

        checkEnvironment();
    }

    /**
     * 定时器距离结束剩余时间(s)
     */
    int scanSeconds = 60;

    // Handler用于延时执行操作
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message message) {

            // Code 100 shows the searching text. Code 200 formats arg1 seconds with txt_second and
            // skips values of zero or less, so a countdown that runs past zero stops updating the
            // label.
            switch (message.what) {
                // 显示扫描状态
                case 100:
                    mTvScanStatus.setVisibility(View.VISIBLE);
                    mTvScanStatus.setText("设备搜索中请耐心等待..");
                    break;
                // 显示倒计时
                case 200:
                    if (message.arg1 > 0) {
                        mTvScanStatus.setText(String.format(getResources().getString(R.string.txt_second), message.arg1));
                    }
                    break;

                default:

            }
        }
    };
}
