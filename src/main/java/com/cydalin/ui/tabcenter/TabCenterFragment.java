/*
 * Drives the personal-center tab: it shows the signed-in user's name, role and avatar, cached
 * weather, unread-message and notice badges, a WeChat binding hint and an auto-scrolling advert
 * banner, and routes taps to other screens. Each time the tab becomes visible (onStart while not
 * hidden, or onHiddenChanged(false)), refreshUser re-reads the user, badges and weather, shows
 * pending guides, re-checks WeChat binding if a bind broadcast arrived, and reloads adverts if the
 * last load failed. A delayed Handler chains two one-time guide dialogs, and a three-state
 * animator listener slides the content in and then pulses the banner. Views are bound in
 * onViewCreated before any of this runs, and hiding or stopping the tab clears pending guide
 * messages and animations.
 */
package com.cydalin.ui.tabcenter;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.cydalin.business.advert.model.Advert;
import com.cydalin.common.ResultCallback;
import com.cydalin.common.util.ListUtils;
import com.cydalin.common.util.ResourceUtils;
import com.cydalin.common.util.SizeUtils;
import com.cydalin.common.util.StringUtils;
import com.cydalin.common.view.autoscrollpager.AutoScrollAdapter;
import com.cydalin.common.view.autoscrollpager.AutoScrollBase;
import com.cydalin.common.view.autoscrollpager.QuickAutoScrollViewPager;
import com.cydalin.core.images.ImageLoader;
import com.cydalin.core.images.callback.ImageResultListener;
import com.cydalin.core.images.options.ImageOptions;
import com.cydalin.smessage.bean.MessageTarget;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.collection.UsageReporter;
import com.cydalin.spotmau.cache2.AppSettingProvider;
import com.cydalin.spotmau.exception.HttpStatusChecker;
import com.cydalin.spotmau.family.bean.FamilyInfo;
import com.cydalin.spotmau.family.bean.WeatherData;
import com.cydalin.spotmau.family.storage.FamilyStorage;
import com.cydalin.spotmau.main.App;
import com.cydalin.spotmau.settings.interfaces.IAppSettingManager;
import com.cydalin.spotmau.user.bean.User;
import com.cydalin.spotmau.user.bean.UserProfile;
import com.cydalin.spotmau.user.api.UserComponent;
import com.cydalin.spotmau.user.utils.UserShowGuideUtils;
import com.cydalin.ui.AppNavigator;
import com.cydalin.ui.BaseActivity;
import com.cydalin.ui.guide.dialog.GuideBuilder;
import com.cydalin.ui.guide.BaseSplashFragment;
import com.cydalin.ui.helper.CloudStoreEntrance;
import com.cydalin.ui.helper.ShareUtils;
import com.cydalin.ui.helper.WeatherPrefs;
import com.cydalin.ui.share.ShareListFragment;
import com.cydalin.ui.usr.activity.UserQRCodeActivity;
import com.cydalin.ui.view.BaseAlertDialogFragment;
import com.cydalin.ui.view.MenuPopupWindow;
import com.cydalin.ui.view.ShadowLayout;

import app.component.AppServices;
import app.url.UrlBuilder;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 个人中心
 */
public class TabCenterFragment extends BaseSplashFragment implements View.OnClickListener {

    /**
     * Host activity cast from getActivity() in onViewCreated; navigation, receiver registration
     * and permission checks all go through it.
     */
    private BaseActivity activity;

    private View weatherLayout;
    private View userLayout;
    private TextView cityText;
    private TextView tempText;
    private TextView weatherText;

    private View contentLayout;

    private TextView nameText;
    private TextView roleText;
    private ImageView iconView;
    private ImageView qrcodeView;

    private TextView wechatText; // 微信绑定提示

    /**
     * Unread-message counter; refreshMsgBadges also changes its text, enabled state and padding by
     * count.
     */
    private TextView msgDot; // 消息计数
    private View familyDot; // 家庭通知
    private View cloudDot; // 云商店入口提示
    private View aboutDot; // 关于页提示

    /**
     * One listener shared by the content slide and the banner animations; animState decides what
     * each onAnimationEnd does.
     */
    private AnimatorListenerAdapter animListener;
    /**
     * Entry animation stage: 1 while the content slides in, 2 while the banner shrinks, 3 while it
     * grows back.
     */
    private AtomicInteger animState = new AtomicInteger(1);
    /**
     * Kept so stopAnimations can remove it from the banner's message queue if it has not run yet.
     */
    private Runnable advertShrink; // 延迟的广告缩小动画

    // Banner广告
    private ShadowLayout advertShadow;
    private QuickAutoScrollViewPager advertPager;
    private List<Advert> adverts = new ArrayList<>();
    /**
     * Three states: null before any load result or after a retry was started, false after a
     * successful load, true after a failed one; only true makes refreshUser reload.
     */
    private Boolean advertsLoaded; // 为 true 时下次刷新重新加载

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_tab_center, container, false);
    }

    @Override
    protected int getStatusBarColor() {
        return R.color.public_color_black;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Must be set first, since binding, the receiver and the WeChat check all use activity.
        activity = (BaseActivity) getActivity();
        bindViews(view);
        initAdvertViews(view);
        initGuide();
        registerWxReceiver();
        // Runs the WeChat check once now; later checks happen only after a bind broadcast sets
        // wxBindPending.
        checkWechatBind();
        startEntryAnimation();
    }

    private void initAdvertViews(View view) {
        advertShadow = view.findViewById(R.id.shadow_tab_center_advert);
        advertPager = view.findViewById(R.id.view_tab_center_advert);

        // 监听点击跳转
        advertPager.setOnItemClickListener(new AutoScrollBase.OnItemClickListener() {
            @Override
            public void onItemClick(int i, View view) {
                // A single advert with an empty go value includes the placeholder Advert that
                // setAdverts adds when the list is empty, so tapping the default banner opens the
                // cloud store; any other case opens the tapped advert's target, e.g. three remote
                // adverts and a tap on index 2 opens adverts.get(2).
                if (adverts.size() != 1 || !TextUtils.isEmpty(adverts.get(0).getGo())) {
                    AppNavigator.openBannerTarget(activity, adverts.get(i));
                } else {
                    // 商店
                    AppNavigator.openCommonCloudStore(activity);
                }
            }
        });

        // 等待首次布局，设置高度，加载图片
        advertPager.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Removed at once so the height is computed and adverts loaded only on the first
                // layout pass.
                advertPager.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                // 根据图片尺寸计算容器高度
                BitmapFactory.Options options = new BitmapFactory.Options();
                // Decodes the bundled banner drawable only to read its pixel size from
                // options.outWidth and outHeight.
                BitmapFactory.decodeResource(getResources(), R.drawable.personal_cloudstore_banner, options);
                // 宽度相同，高度变化
                double scale = SizeUtils.getScale(advertPager.getWidth(), options.outWidth, 2);
                ViewGroup.LayoutParams params = advertPager.getLayoutParams();
                params.height = (int) ((double) options.outHeight * scale);
                advertPager.setLayoutParams(params);

                // 显示默认的云商店图片
                setAdverts(null);
                // 加载远程的广告信息
                loadAdverts();
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Matches the request code passed by requestStoragePermission; only the first grant result
        // is checked before opening the share dialog.
        if (requestCode == 1234) {
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                showShareDialog();
            } else {
                activity.showMessage(R.string.permission_req_deny_sd_hint);
            }
        }
    }

    /**
     * Set by the receiver on a bind broadcast and consumed by refreshUser, which then queries the
     * server again.
     */
    private boolean wxBindPending; // 收到微信绑定广播

    // 微信绑定广播接收
    private WxBindReceiver wxReceiver;

    /**
     * Bind broadcasts are only recorded for the next refresh; unbind broadcasts update the hint at
     * once while the activity is not finishing.
     */
    class WxBindReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                if (WX_BIND_ACTION.equals(intent.getAction())) {
                    wxBindPending = true;
                } else if (WX_UNBIND_ACTION.equals(intent.getAction())) {
                    if (activity != null && !activity.isFinishing()) {
                        updateWechatBadge(false);
                    }
                }
            }
        }
    }

    /**
     * 切换显示状态变化
     *
     * @param hidden
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Becoming visible reloads all shown data and replays the entry animation; becoming hidden
        // drops queued guide messages and cancels animations so none play on a hidden tab.
        if (!hidden) {
            refreshUser();
            startEntryAnimation();
        } else {
            if (guideHandler != null) {
                guideHandler.removeCallbacksAndMessages(null);
            }

            stopAnimations();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // 刷新数据
        if (!isHidden()) {
            refreshUser();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Queued guide messages would otherwise fire after the fragment stops; GuideHandler also
        // ignores them while hidden.
        if (guideHandler != null) {
            guideHandler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (wxReceiver != null) {
            // Pairs with registerWxReceiver in onViewCreated; clearing the field keeps a second
            // onDestroy from unregistering twice.
            activity.unregisterReceiver(wxReceiver);
            wxReceiver = null;
        }
    }

    /**
     * 刷新用户信息
     */
    private void refreshUser() {
        // 用户更新
        UserComponent userComponent = AppServices.getComponents().getUserManager();
        User user = userComponent.getUser();
        // A user with user_id of 0 or less is shown as not logged in, the same as a null user.
        if (user != null && user.user_id > 0) {
            updateUser(user);
        } else {
            updateUser(null);
        }
        refreshMsgBadges();

        loadWeather();
        showGuide();

        if (wxBindPending) {
            wxBindPending = false;

            // Only re-queries WeChat binding when a bind broadcast arrived since the last refresh;
            // the flag is cleared first so each broadcast triggers one check.
            checkWechatBind();
        }

        // 上次加载失败时重新加载广告
        if (advertsLoaded != null && advertsLoaded) {
            // Reset to null so a second refresh does not start another load before this one
            // reports back.
            advertsLoaded = null; // 重置加载状态

            loadAdverts();
        }
    }

    private void loadAdverts() {
        AppServices.getComponents().getServiceComponent().getAdvertCallback().fetchCloudMallAdverts(new ResultCallback<List<Advert>>() {
            @Override
            public void onResultCallback(int errorCode, List<Advert> data) {
                // Stores failure rather than success, so true means the next refreshUser should
                // retry; setAdverts still runs with whatever data came back, and null or empty
                // data falls back to the placeholder.
                advertsLoaded = !HttpStatusChecker.isSuccess(errorCode);

                setAdverts(data);
            }
        });
    }

    private void loadWeather() {
        // 城市信息
        if (WeatherPrefs.isWeatherExpired()) { // 过期更新
            AppServices.getFamilyManager().getHomeEnvInfo(null, true, true, true, new ResultCallback<WeatherData>() {
                @Override
                public void onResultCallback(int i, WeatherData data) {
                    // A reply counts only with code 200, non-null location and a non-empty city;
                    // anything else clears the stored weather, which makes showWeather hide the
                    // weather row.
                    if (i == 200 && data != null
                            && data.location != null && !TextUtils.isEmpty(data.location.city)) {
                        updateWeather(data);
                    } else {
                        updateWeather((WeatherData) null);
                    }

                    // Called after the store is updated or cleared, so the view always reflects
                    // what WeatherPrefs now holds.
                    showWeather();
                }
            });
        } else {
            showWeather();
        }
    }

    /**
     * 检测微信是否已经绑定 (微信绑定检测)
     */
    private void checkWechatBind() {
        UserComponent userComponent = AppServices.getComponents().getUserManager();
        if (userComponent == null) {
            return;
        }
        userComponent.getUserManager().getUserSettings(null, new ResultCallback<UserProfile>() {
            @Override
            public void onResultCallback(int i, UserProfile userProfile) {
                // Any code other than 200 leaves the hint as it is.
                if (i == 200) {
                    if (userProfile.linked_accounts != null && !userProfile.linked_accounts.isEmpty()) {
                        for (UserProfile.LinkedAccount account : userProfile.linked_accounts) {
                            // The account is treated as bound when any linked account's host
                            // equals the configured WeChat host; the first match hides the hint
                            // and returns.
                            if (App.getInstance().getConfig().getWechatHost().equals(account.host)) {
                                updateWechatBadge(true);
                                return;
                            }
                        }
                    }

                    updateWechatBadge(false);
                }
            }
        });
    }

    private void dismissWechatHint() {
        // Writes the same USER-module key that isWechatHintDismissed reads; the two must stay in
        // step or the red dot will not stay hidden.
        AppSettingProvider.getSettings().putBoolean(1, IAppSettingManager.ModuleType.USER, "wx_bind_hint_4", true);
    }

    private void updateWechatBadge(boolean bindState) {
        // The hint view exists only after bindViews, and this can be reached from the receiver or
        // a server reply.
        if (wechatText == null) {
            return;
        }

        // Bound hides the hint; unbound shows it with the small WeChat icon on the left and, until
        // the hint is dismissed, a red dot on the right.
        wechatText.setVisibility(bindState ? View.GONE : View.VISIBLE);
        if (!bindState) {
            wechatText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.share_wechat_small, 0,
                    isWechatHintDismissed() ? 0 : R.drawable.shape_round_red_alert_small, 0);
        }
    }

    // 提示是否已关闭
    private boolean isWechatHintDismissed() {
        // Defaults to false, so the red dot shows until the hint is tapped once.
        return AppSettingProvider.getSettings().getBoolean(1, IAppSettingManager.ModuleType.USER, "wx_bind_hint_4", false);
    }

    private void openWechatBind() {
        AppNavigator.openHomeLink(activity);
    }

    public void openQrCode() {
        UserComponent userComponent = AppServices.getComponents().getUserManager();
        User user = userComponent.getUser();
        // Without a current user there is no id for the QR code screen, so nothing opens.
        if (user == null) {
            return;
        }
        Intent intent = new Intent(activity, UserQRCodeActivity.class);
        intent.putExtra("userId", user.user_id);
        intent.putExtra("avatar", user.avatar);
        startActivity(intent);
    }

    public void refreshMsgBadges() {
        // aboutDot is the last view bindViews assigns, so a non-null value means all badge views
        // are bound; isAdded guards calls made while detached.
        if (isAdded() && aboutDot != null) {
            int msgCount = getMsgCount();
            int msgPadding = ResourceUtils.getDimen(R.dimen.center_tab_msg_count_padding);
            // Caps the text at "99+", e.g. 150 unread shows "99+", while 7 shows "7".
            msgDot.setText(msgCount > 99 ? "99+" : String.valueOf(msgCount));
            // Counts under 10 keep the view enabled with no side padding; 10 and above disable it
            // and pad both sides by center_tab_msg_count_padding, e.g. 12 gives padded "12", 7
            // gives unpadded "7".
            msgDot.setEnabled(msgCount < 10);
            msgDot.setPadding(msgCount < 10 ? 0 : msgPadding, 0, msgCount < 10 ? 0 : msgPadding, 0);
            msgDot.setVisibility(msgCount > 0 ? View.VISIBLE : View.GONE);
            familyDot.setVisibility(hasFamilyNotice() ? View.VISIBLE : View.GONE);
            // The cloud dot stays visible until the cloud store entrance has been marked shown,
            // which onClick does on the first tap.
            cloudDot.setVisibility(CloudStoreEntrance.isCloudStoreEntranceShown() ? View.GONE : View.VISIBLE);
            aboutDot.setVisibility(AppServices.getComponents().getVersionManager().hasNewVersion() ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Returns true only when a user and a stored family exist and messages of the three family
     * types listed below are not all read for that family and user.
     */
    private boolean hasFamilyNotice() {
        User user = AppServices.getComponents().getUserManager().getUser();
        if (user == null) {
            return false;
        }

        FamilyInfo currentFamily = FamilyStorage.loadFamilyInfo();
        if (currentFamily == null) {
            return false;
        }

        List<String> messageTypes = new ArrayList<>(3);
        messageTypes.add("NEW_USER_JOIN_APPLY"); // 申请信息
        messageTypes.add("JOIN_APPLY_APPROVED"); // 加入家庭同意
        messageTypes.add("INVITE_USER_JOIN_HOME"); // 邀请加入家庭

        MessageTarget target = new MessageTarget();
        target.setCustomGoValue(messageTypes);

        // 未读通知
        return !AppServices.getMessageManager().isMessageRead(currentFamily.id, user.getUserId(), target);
    }

    private int getMsgCount() {
        UserComponent component = AppServices.getComponents().getUserManager();
        // Counts unread messages for the stored family and current user with an empty target, and
        // narrows the long result to int.
        long count = AppServices.getMessageManager().countUnread(FamilyStorage.getFamilyId(), component.getCurrentUserId(), new MessageTarget());
        return (int) count;
    }

    private static final String WX_BIND_ACTION = "wx_bind_action";
    private static final String WX_UNBIND_ACTION = "wx_unbind_action";
    /**
     * Null when both guides were already shown at onViewCreated; showGuide then does nothing.
     */
    private Handler guideHandler;

    /**
     * Static with a weak fragment reference so queued messages do not keep a destroyed fragment
     * alive; message 1 shows the QR code guide, message 2 the settings guide.
     */
    private static class GuideHandler extends Handler {
        private WeakReference<TabCenterFragment> fragmentRef;
        /**
         * These flags stop a guide from being shown twice by the same handler, even before
         * UserShowGuideUtils records it as shown.
         */
        private boolean qrcodeShown = false;
        private boolean guideSetShown = false;

        public GuideHandler(Looper looper, TabCenterFragment instance) {
            super(looper);
            fragmentRef = new WeakReference<>(instance);
        }

        @Override
        public void handleMessage(Message msg) {
            final TabCenterFragment instance = fragmentRef.get();
            // Messages are dropped once the fragment is gone or isHidden() is true.
            if (instance == null || instance.isHidden()) {
                return;
            }
            switch (msg.what) {
                case 1:
                    if (qrcodeShown) { // 已显示过
                        return;
                    }
                    // If the QR guide is already recorded as shown, nothing happens here and no
                    // message 2 is sent; showGuide sends 2 directly in that case.
                    if (!UserShowGuideUtils.isGuideShown(UserShowGuideUtils.GuideKey.PERSON_TAB_QRCODE)) {
                        final GuideBuilder builder = new GuideBuilder();
                        builder.setTarget(UserShowGuideUtils.GuideKey.PERSON_TAB_QRCODE, instance.qrcodeView);
                        builder.setDismissListener(new BaseAlertDialogFragment.DismissListener() {
                            @Override
                            public void onDialogDismissed(BaseAlertDialogFragment dialog) {
                                // Chains the settings guide 50 ms after the QR guide closes; the
                                // listener is then cleared so later dismissals send nothing.
                                sendEmptyMessageDelayed(2, 50);
                                builder.setDismissListener(null);
                            }
                        });
                        builder.show(instance.getParentFragmentManager(), UserShowGuideUtils.GuideKey.PERSON_TAB_QRCODE.name());
                        qrcodeShown = true;
                    }
                    break;
                case 2:
                    if (guideSetShown) { // 已显示过
                        return;
                    }
                    if (!UserShowGuideUtils.isGuideShown(UserShowGuideUtils.GuideKey.PERSON_TAB_SET)) {
                        final GuideBuilder builder = new GuideBuilder();
                        builder.setTarget(UserShowGuideUtils.GuideKey.PERSON_TAB_SET, instance.userLayout);
                        builder.setDismissListener((BaseAlertDialogFragment.DismissListener) null);
                        builder.show(instance.getParentFragmentManager(), UserShowGuideUtils.GuideKey.PERSON_TAB_SET.name());
                        // The settings guide is the last one, so any other queued guide message is
                        // dropped.
                        removeCallbacksAndMessages(null);
                        guideSetShown = true;
                    }
                    break;
            }
        }
    }

    private void initGuide() {
        // A handler is needed while either the QR code guide or the settings guide is still
        // unseen.
        if (!UserShowGuideUtils.isGuideShown(UserShowGuideUtils.GuideKey.PERSON_TAB_QRCODE) || !UserShowGuideUtils.isGuideShown(UserShowGuideUtils.GuideKey.PERSON_TAB_SET)) {
            guideHandler = new GuideHandler(Looper.getMainLooper(), this);
        }
    }

    // 显示尚未展示过的引导
    private void showGuide() {
        if (guideHandler != null) {
            // Posted to the QR view so it runs after the view is attached and laid out, as the
            // guide dialog targets it.
            qrcodeView.post(new Runnable() {
                @Override
                public void run() {
                    // Sends message 1 if the QR guide is unseen, which chains to 2 on dismiss;
                    // otherwise sends 2 for the settings guide; when both are seen it clears the
                    // queue.
                    if (!UserShowGuideUtils.isGuideShown(UserShowGuideUtils.GuideKey.PERSON_TAB_QRCODE)) {
                        guideHandler.sendEmptyMessage(1);
                    } else if (!UserShowGuideUtils.isGuideShown(UserShowGuideUtils.GuideKey.PERSON_TAB_SET)) {
                        guideHandler.sendEmptyMessage(2);
                    } else {
                        guideHandler.removeCallbacksAndMessages(null);
                    }
                }
            });
        }
    }

    private void registerWxReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(WX_BIND_ACTION);
        filter.addAction(WX_UNBIND_ACTION);
        wxReceiver = new WxBindReceiver();
        // Registered on the activity so broadcasts arrive whether or not the tab is visible;
        // onDestroy unregisters it.
        activity.registerReceiver(wxReceiver, filter);
    }

    @Override
    public void onClick(View view) {
        // Stays null for views with no usage tag, so those taps are not reported.
        String tag = null;
        switch (view.getId()) {
            case R.id.layout_tab_center_about:
                AppNavigator.openAbout(activity);
                tag = "gr-guanyuwm";
                break;
            case R.id.layout_tab_center_cloud:
                AppNavigator.openCommonCloudStore(activity);
                // Marks the entrance as seen so refreshMsgBadges hides cloudDot from the next
                // refresh on.
                CloudStoreEntrance.markCloudStoreEntranceShown(); // 点击过云商店入口
                tag = "gr-yunshangdian";
                break;
            case R.id.layout_tab_center_family:
                AppNavigator.openCurrentFamily(activity);
                tag = "gr-jiatinggl";
                break;
            case R.id.layout_tab_center_msg:
                AppNavigator.openMessages(activity);
                tag = "gr-xiaoxi";
                break;
            case R.id.layout_tab_center_room:
                AppNavigator.openGroupList(activity);
                tag = "gr-fangjiangl";
                break;
            case R.id.layout_tab_center_support:
                AppNavigator.openLink(activity, App.getInstance().getConfig().getSupportUrl());
                tag = "gr-fuwuzc";
                break;
            case R.id.iv_tab_center_qrcode:
                showQrcodeMenu(view);
                tag = "gr-erweima";
                break;
            case R.id.tv_tab_center_arrow:
                AppNavigator.openSettings(activity);
                tag = "gr-grshezhi";
                break;
            case R.id.iv_tab_center_share:
                requestStoragePermission();
                tag = "gr-fenxiangapp";
                break;
            case R.id.tv_tab_center_wechat:
                // The hint is marked dismissed before updateWechatBadge(false) redraws it, so it
                // stays visible but loses the red dot; this case sets no tag and goes on to
                // default, so no usage report is sent.
                dismissWechatHint();
                updateWechatBadge(false);
                openWechatBind();
            default:
                break;
        }

        if (!TextUtils.isEmpty(tag)) {
            // Every tagged tap is reported under the "gr" category, with the tag as both second
            // and third argument.
            UsageReporter.reportAppBehavior("gr", tag, tag, 1, null);
        }
    }

    private void requestStoragePermission() {
        // Runtime permission checks apply only from Android M; older versions go straight to the
        // share dialog.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) { // 请求读写外部存储权限
            List<String> permissions = new ArrayList<>();
            if (ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {
                permissions.add(Manifest.permission.READ_EXTERNAL_STORAGE);
            }
            if (ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }

            // The array is sized to the list so toArray fills it rather than allocating a new one.
            String[] reqPermissions = new String[permissions.size()];
            if (!permissions.isEmpty()) {
                // The result comes back in onRequestPermissionsResult with code 1234; when both
                // permissions are already granted the dialog opens at once.
                requestPermissions(permissions.toArray(reqPermissions), 1234);
            } else {
                showShareDialog();
            }
        } else {
            showShareDialog();
        }
    }

    private void showShareDialog() {
        // Share type ids passed to ShareListFragment in this order.
        ArrayList<Integer> typeList = new ArrayList<>();
        typeList.add(0);
        typeList.add(2);
        typeList.add(3);
        typeList.add(4);
        typeList.add(1);

        ShareListFragment.newInstance(activity, ShareUtils.createWebShareParams(activity), typeList)
                .show(getParentFragmentManager(), "share");
    }

    private void showQrcodeMenu(View v) {
        final String[] menuArray = ResourceUtils.getStringArray(R.array.select_qrcode_array);
        final MenuPopupWindow menu = new MenuPopupWindow(getActivity(), menuArray);
        menu.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 opens the family share screen, position 1 the user's own QR code;
                // other positions only close the menu.
                switch (position) {
                    case 0:
                        AppNavigator.openFamilyShare(activity);
                        break;
                    case 1:
                        openQrCode();
                        break;
                    default:
                        break;
                }
                menu.dismiss();
            }
        });
        // Drops down from the tapped QR icon, moved right by list_menu_show_x and up by
        // center_tab_weather_margin_top.
        menu.showAsDropDown(v, ResourceUtils.getDimen(R.dimen.list_menu_show_x), -ResourceUtils.getDimen(R.dimen.center_tab_weather_margin_top));
    }

    private void bindViews(View view) {
        // Every clickable view routes to onClick, which picks the action by view id.
        view.findViewById(R.id.tv_tab_center_arrow).setOnClickListener(this);
        view.findViewById(R.id.iv_tab_center_share).setOnClickListener(this);
        view.findViewById(R.id.layout_tab_center_room).setOnClickListener(this);
        view.findViewById(R.id.layout_tab_center_support).setOnClickListener(this);
        view.findViewById(R.id.layout_tab_center_msg).setOnClickListener(this);
        view.findViewById(R.id.layout_tab_center_family).setOnClickListener(this);
        view.findViewById(R.id.layout_tab_center_cloud).setOnClickListener(this);
        view.findViewById(R.id.layout_tab_center_about).setOnClickListener(this);
        qrcodeView = view.findViewById(R.id.iv_tab_center_qrcode);
        qrcodeView.setOnClickListener(this);

        userLayout = view.findViewById(R.id.layout_tab_center_user);

        weatherLayout = view.findViewById(R.id.ll_tab_center_weather);
        cityText = view.findViewById(R.id.tv_tab_center_city);
        tempText = view.findViewById(R.id.tv_tab_center_temp);
        weatherText = view.findViewById(R.id.tv_tab_center_weather);

        contentLayout = view.findViewById(R.id.layout_tab_center_content);

        nameText = view.findViewById(R.id.tv_tab_center_name);
        roleText = view.findViewById(R.id.tv_tab_center_role);
        iconView = view.findViewById(R.id.iv_tab_center_icon);

        wechatText = view.findViewById(R.id.tv_tab_center_wechat); // 微信绑定提示
        wechatText.setOnClickListener(this);

        msgDot = view.findViewById(R.id.view_tab_center_msg_dot);
        familyDot = view.findViewById(R.id.view_tab_center_family_dot);
        cloudDot = view.findViewById(R.id.view_tab_center_cloud_dot);
        aboutDot = view.findViewById(R.id.view_tab_center_about_dot);
    }

    /**
     * 更新用户信息
     *
     * @param user 用户信息
     */
    private void updateUser(User user) {
        // A null user shows the not-logged-in texts and lets loadAvatar fall back to the default
        // avatar.
        if (user == null) {
            nameText.setText(ResourceUtils.getString(R.string.settings_not_login));
            roleText.setText(ResourceUtils.getString(R.string.settings_not_login_hint));
            loadAvatar(null, null);
        } else {
            // An empty name shows the no-nickname string; the role text reflects whether the
            // stored family marks this user as head.
            nameText.setText(StringUtils.isEmpty(user.name) ? ResourceUtils.getString(R.string.settings_no_nickname) : user.name);
            roleText.setText(ResourceUtils.getString(FamilyStorage.isFamilyHead() ? R.string.familymag_header : R.string.familymag_member));
            loadAvatar(user.md5File, user.avatar);
        }
    }

    private void updateWeather(WeatherData data) {
        // Null clears every stored weather value; otherwise city, district, temperature,
        // description, icon name and the current time are saved together.
        if (data == null) {
            WeatherPrefs.clearWeather();
        } else {
            WeatherPrefs.saveCity(data.location.city);
            WeatherPrefs.saveZone(data.location.district);
            WeatherPrefs.saveCurrentTemp(data.weather.temp);
            WeatherPrefs.saveWeather(data.weather.weather);
            WeatherPrefs.saveIconName(data.weather.img);
            WeatherPrefs.saveTime(System.currentTimeMillis());
        }
    }

    private void showWeather() {
        String city = WeatherPrefs.getCity();

        // 是否显示天气
        if (TextUtils.isEmpty(city)) {
            weatherLayout.setVisibility(View.GONE);
        } else {
            weatherLayout.setVisibility(View.VISIBLE);
            cityText.setText(WeatherPrefs.getCity());
            tempText.setText(WeatherPrefs.getCurrentTemp());
            weatherText.setText(WeatherPrefs.getWeather());
            // Looks up the stored icon name as a drawable in the app package; getIdentifier
            // returns 0 when no drawable has that name, and a 0 id sets no left icon.
            int drawable = App.getInstance().getAppContext().getResources().
                    getIdentifier(WeatherPrefs.getIconName(), "drawable", App.getInstance().getPackageName());
            weatherText.setCompoundDrawablesWithIntrinsicBounds(drawable, 0, 0, 0);
        }
    }

    // 启动渐变动画
    private void startEntryAnimation() {
        // Posted so contentLayout has its measured height when the slide offset is set.
        contentLayout.post(new Runnable() {
            @Override
            public void run() {
                animListener = new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        switch (animState.get()) {
                            case 1: // 内容动画结束，延迟启动广告缩小动画
                                // The shrink starts 150 ms after the slide ends and is stored in
                                // advertShrink so stopAnimations can remove it before it runs.
                                advertShrink = new Runnable() {
                                    @Override
                                    public void run() {
                                        animState.set(2);
                                        // Shrinks the banner to 80% scale and half alpha in 100
                                        // ms; its end moves the state to 2 and triggers the
                                        // restore.
                                        advertShadow.animate().scaleX(.8F).scaleY(.8F).alpha(.5F)
                                                .setDuration(100).setListener(animListener).start();
                                    }
                                };
                                advertShadow.postDelayed(advertShrink, 150);
                                break;
                            case 2: // 广告恢复动画
                                // Grows the banner back to full scale and alpha in 100 ms; its end
                                // reaches state 3.
                                animState.set(3);
                                advertShadow.animate().scaleX(1).scaleY(1).alpha(1)
                                        .setDuration(100).setListener(animListener).start();
                                break;
                            case 3: // 广告结束动画
                                // Final stage: resets scale and alpha to 1 so an interrupted or
                                // repeated run leaves the banner at rest.
                                advertShadow.clearAnimation();
                                advertShadow.setScaleX(1);
                                advertShadow.setScaleY(1);
                                advertShadow.setAlpha(1);
                                break;
                        }
                    }
                };

                // Reset on every start, because the shared listener branches on this value and a
                // previous run may have left it at 2 or 3.
                animState.set(1); // 启动状态
                // Starts the content one full height lower and slides it up to 0 over 200 ms; its
                // end begins the banner stage.
                contentLayout.setTranslationY(contentLayout.getHeight());
                contentLayout.animate().translationY(0)
                        .setDuration(200)
                        .setListener(animListener)
                        .start();
            }
        });
    }

    // 取消动画
    private void stopAnimations() {
        contentLayout.clearAnimation();
        // The listener is removed before cancel so cancelling does not deliver an end callback
        // that would move the animation state machine on.
        contentLayout.animate().setListener(null).cancel();

        advertShadow.clearAnimation();
        advertShadow.animate().setListener(null).cancel();
        // Drops the delayed shrink that was posted on this view, so a hidden tab does
        // not resume the advert animation later.
        if (advertShrink != null) {
            advertShadow.removeCallbacks(advertShrink);
        }
    }

    /**
     * 更新图片信息
     *
     * @param md5  头像版本md5
     * @param path 头像地址
     */
    private void loadAvatar(String md5, String path) {
        // Placeholder, fallback and error all use the default avatar, rounded by the full radius
        // dimension, and the md5 is passed as the image signature.
        ImageOptions options = new ImageOptions.Builder().placeholder(R.drawable.personal_defaultavatar)
                .fallback(R.drawable.personal_defaultavatar).error(R.drawable.personal_defaultavatar)
                .radius(ResourceUtils.getDimen(R.dimen.public_radius_full))
                .signature(md5).build();
        ImageLoader.load(this, path, iconView, options);
    }

    public void setAdverts(List<Advert> data) {
        // The list is cleared and refilled in place, since the click listener in initAdvertViews
        // reads this same list.
        adverts.clear();
        // 构建默认显示的数据
        if (ListUtils.isEmpty(data)) {
            // With null or empty data one blank Advert is added, so the pager always has at least
            // one page and the placeholder banner is shown.
            adverts.add(new Advert());
        } else {
            adverts.addAll(data);
        }

        // 广告图片展示
        ImageOptions options = new ImageOptions.Builder()
                .placeholder(R.drawable.personal_cloudstore_banner)// 加载中
                .fallback(R.drawable.personal_cloudstore_banner)// 空地址
                .error(R.drawable.personal_cloudstore_banner) // 错误
                .radius(ResourceUtils.getDimen(R.dimen.public_round_radius_20px))
                .build();
        AutoScrollAdapter adapter = new AutoScrollAdapter<Advert>(adverts) {
            @Override
            public void renderItem(ImageView imageView, int position, Advert item) {
                imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                // 生成最终的图像地址
                String finalUrl = UrlBuilder.buildApiUrl(true, item.getImage());
                // 加载地址
                ImageLoader.load(activity, finalUrl, imageView, options, new ImageResultListener<Drawable>() {
                    @Override
                    public void onFailure(Object model, Throwable throwable, String id) {
                        // The shadow gets the same color on failure and on success, so it is set
                        // once any load finishes.
                        advertShadow.setShadowColor(ResourceUtils.getColor(R.color.public_shadow_color_home_tab));
                    }

                    @Override
                    public void onSuccess(Object model, Drawable target) {
                        advertShadow.setShadowColor(ResourceUtils.getColor(R.color.public_shadow_color_home_tab));
                    }
                });
            }
        };
        // A new adapter is built on every call and auto-scroll is restarted, both for the
        // placeholder and for the remote list.
        advertPager.setAdapter(adapter);
        advertPager.startAutoScroll(); // 开始滚动
    }

}
