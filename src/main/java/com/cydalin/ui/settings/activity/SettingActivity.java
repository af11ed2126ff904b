/*
 * Account settings screen that shows the signed-in user's name, phone, email, avatar, recorded
 * faces and WeChat link state, and sends each tap either to another screen or to the
 * SettingPresenter. bindViews gets the user manager and avatar picker, wires the views in
 * initTitlebar, fills them in setupViews, then creates a GuideHandler only while a guide is still
 * unseen. onStart posts a guide check and, if WxBindReceiver has set wxBindPending, asks the
 * presenter to reload linked accounts; onStop drops queued guide messages. The receiver is
 * registered on the first WeChat tap and unregistered in onDestroy. The WeChat status label's text
 * also decides which WeChat screen a tap opens.
 */
package com.cydalin.ui.settings.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.cydalin.business.facedetect.FaceDetectManager;
import com.cydalin.business.facerecog.bean.FaceInfo;
import com.cydalin.common.util.ResourceUtils;
import com.cydalin.common.util.StringUtils;
import com.cydalin.core.images.ImageLoader;
import com.cydalin.core.images.options.ImageOptions;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.collection.UsageReporter;
import com.cydalin.spotmau.cache2.AppSettingProvider;
import com.cydalin.spotmau.settings.interfaces.IAppSettingManager;
import com.cydalin.spotmau.user.UserApi;
import com.cydalin.spotmau.user.bean.User;
import com.cydalin.spotmau.user.bean.UserProfile;
import com.cydalin.spotmau.user.utils.UserShowGuideUtils;
import com.cydalin.ui.AppNavigator;
import com.cydalin.ui.BaseActivity;
import com.cydalin.ui.guide.dialog.GuideBuilder;
import com.cydalin.ui.family.SettingPresenter;
import com.cydalin.ui.usr.activity.ModifyContactActivity;
import com.cydalin.ui.usr.activity.ModifyUNameActivity;
import com.cydalin.ui.usr.activity.UserQRCodeActivity;
import com.cydalin.ui.usr.activity.ViewAvatarActivity;
import com.cydalin.ui.usr.utils.FingerprintAuthHelper;
import com.cydalin.ui.view.AvatarPhotoDialogFragment;
import com.cydalin.ui.view.BaseAlertDialogFragment;
import com.cydalin.ui.view.CustomDialog;
import com.cydalin.ui.view.CustomTitlebar;
import com.cydalin.ui.view.SettingIconView;
import com.cydalin.ui.view.SettingItemView;

import java.lang.ref.WeakReference;
import java.util.List;

import app.component.AppServices;
import app.base.BasePresenter;

public class SettingActivity extends BaseActivity implements View.OnClickListener, AvatarPhotoDialogFragment.PhotoResultListener {
    /**
     * Created once in bindViews with avatarFileName and avatarSize; this activity is its result
     * callback, so picks arrive in onResult.
     */
    private AvatarPhotoDialogFragment avatarPicker;
    private String avatarFileName = "avatar_user.jpg";
    private int avatarSize = 480;
    private TextView wechatStatusView;
    private TextView uploadLogView;
    private UserApi userManager;
    private Button logoutButton;
    private SettingIconView avatarIcon;
    private SettingItemView nameItem;
    private SettingItemView phoneItem;
    private SettingItemView emailItem;
    private SettingItemView faceItem;
    private SettingItemView qrCodeItem;
    private SettingItemView wechatItem;
    private SettingItemView fingerprintItem;
    private SettingPresenter presenter;

    private WxBindReceiver wxReceiver;
    /**
     * Copied from the current user in refreshUserInfo and passed as "user_id" to the name,
     * password and contact editors; it stays 0 if no user was found.
     */
    private int userId;
    /**
     * Set only when updateWechatStatus gets a non-null profile and kept after a later null
     * profile; bindWechat passes them on.
     */
    private String wechatPhone;
    private String wechatName;
    /**
     * Set by WxBindReceiver on a bind broadcast and cleared in onStart, so the linked-account
     * reload happens once, on the next start.
     */
    private boolean wxBindPending;
    /**
     * Null when both the face and WeChat guides were already seen, which turns checkGuides into a
     * no-op.
     */
    private Handler guideHandler;

    /**
     * Posting through faceItem runs the check after the item is attached, so the guide can point
     * at it. Only one message is sent: the face guide (1) wins, and the WeChat guide (2) follows
     * it through the dismiss listener in GuideHandler.
     */
    private void checkGuides() {
        if (guideHandler != null) {
            faceItem.post(new Runnable() {
                @Override
                public void run() {
                    if (!UserShowGuideUtils.isGuideShown(UserShowGuideUtils.GuideKey.USER_FACE)) {
                        guideHandler.sendEmptyMessage(1);
                    } else if (!UserShowGuideUtils.isGuideShown(UserShowGuideUtils.GuideKey.USER_WECHAT_BIND)) {
                        guideHandler.sendEmptyMessage(2);
                    }
                }
            });
        }
    }

    /**
     * Persisted flag under the USER module, false until markWechatHintShown runs;
     * updateWechatStatus uses it for the red dot.
     */
    private boolean isWechatHintShown() {
        return AppSettingProvider.getSettings().getBoolean(1,
                IAppSettingManager.ModuleType.USER, "wx_bind_hint_2", false);
    }

    private void openFaceRecord() {
        // A null or empty face list starts a new recording; any saved face opens the manager
        // instead.
        List<FaceInfo> faceList = FaceDetectManager.getInstance().getFaceList();
        if (faceList == null || faceList.isEmpty()) {
            AppNavigator.openFaceRecordStart(this);
        } else {
            AppNavigator.openFaceManager(this);
        }
    }

    /**
     * Reached when the status label shows the bound text; it hands on the name and phone cached
     * from the last non-null profile.
     */
    private void bindWechat() {
        AppNavigator.openWeixinUnbind(this, wechatName, wechatPhone);
    }

    private void unbindWechat() {
        AppNavigator.openHomeLink(this);
    }

    private void initGuideHandler() {
        // The handler is needed if either guide is still unseen; it uses the main looper because
        // it shows dialogs.
        if (!UserShowGuideUtils.isGuideShown(UserShowGuideUtils.GuideKey.USER_FACE)
                || !UserShowGuideUtils.isGuideShown(UserShowGuideUtils.GuideKey.USER_WECHAT_BIND)) {
            guideHandler = new GuideHandler(Looper.getMainLooper(), this);
        }
    }

    private void initTitlebar() {
        CustomTitlebar titlebar = findViewById(R.id.tb_msgbox_setting_titlebarview);
        titlebar.showBackAndTitle(getString(R.string.msg_box_setting_title));
        titlebar.setButtonOnClickCallback(new CustomTitlebar.ButtonClickCallback() {
            @Override
            public void onButtonClick(CustomTitlebar.ButtonType buttonClick, View view) {
                // Only the left image button is handled, and it closes the screen; other buttons
                // do nothing.
                switch (buttonClick) {
                    case LeftimgBtn:
                        finish();
                        break;
                }
            }
        });
        avatarIcon = findViewById(R.id.siv_userinfo_icon);
        nameItem = findViewById(R.id.siv_userinfo_name);
        phoneItem = findViewById(R.id.siv_userinfo_phone);
        emailItem = findViewById(R.id.siv_userinfo_eamil);
        faceItem = findViewById(R.id.siv_userinfo_facepic);
        qrCodeItem = findViewById(R.id.siv_userinfo_qrcode);
        // The password and widget items need only a click listener, so they stay local.
        SettingItemView changePwdItem = findViewById(R.id.siv_userinfo_pwd);
        SettingItemView desktopWidgetItem = findViewById(R.id.siv_userinfo_widget);
        fingerprintItem = findViewById(R.id.siv_userinfo_fp);
        // The WeChat item lives inside the included layout, so it is looked up through that
        // container.
        wechatItem = findViewById(R.id.include_wechat).findViewById(R.id.siv_submsg_wx);

        wechatStatusView = wechatItem.getContentTextView();
        wechatStatusView.setCompoundDrawablePadding((int) ResourceUtils.getDimension(R.dimen.public_drawable_padding));

        uploadLogView = findViewById(R.id.tv_upload_log);
        logoutButton = findViewById(R.id.btn_logout);

        avatarIcon.setOnClickListener(this);
        nameItem.setOnClickListener(this);
        phoneItem.setOnClickListener(this);
        emailItem.setOnClickListener(this);
        faceItem.setOnClickListener(this);
        qrCodeItem.setOnClickListener(this);
        changePwdItem.setOnClickListener(this);
        fingerprintItem.setOnClickListener(this);
        desktopWidgetItem.setOnClickListener(this);
        wechatItem.setOnClickListener(this);
        logoutButton.setOnClickListener(this);
    }

    private void registerWxReceiver() {
        // Guard against registering twice when WeChat is tapped more than once; onDestroy
        // unregisters it and resets the field.
        if (wxReceiver != null) {
            return;
        }

        IntentFilter filter = new IntentFilter();
        filter.addAction("wx_bind_action");
        filter.addAction("wx_unbind_action");
        wxReceiver = new WxBindReceiver();
        registerReceiver(wxReceiver, filter);
    }

    private void markWechatHintShown() {
        AppSettingProvider.getSettings().putBoolean(1,
                IAppSettingManager.ModuleType.USER, "wx_bind_hint_2", true);
    }

    /**
     * Right button is the confirm action: presenter.logout runs before the dismiss. The left
     * button only dismisses.
     */
    private void showLogoutDialog() {
        CustomDialog dialog = new CustomDialog(this);
        dialog.setMessageRes(R.string.settings_logout_alert);
        dialog.setButtonTextRes(R.string.common_cancel, R.string.common_ok);

        dialog.setDialogCallback(new CustomDialog.DialogCallback() {
            @Override
            public void DialogsCallBack(CustomDialog.ButtonType buttonType, CustomDialog dialog) {
                switch (buttonType) {
                    case leftButton:
                        dialog.dismiss();
                        break;
                    case rightButton:
                        presenter.logout();
                        dialog.dismiss();
                        break;
                }
            }
        });

        dialog.show();
    }

    private void setupViews() {
        //初始设置样式
        refreshUserInfo();
        refreshFaceRecordStatus();

        //设置右侧二维码图标
        qrCodeItem.getContentTextView().setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.user_icon_qr, 0);

        // Without fingerprint hardware the item shows no arrow and is disabled.
        boolean enableFingerprintArrow = FingerprintAuthHelper.isHardwareDetected();
        fingerprintItem.setItemArrow(enableFingerprintArrow);
        fingerprintItem.setItemEnabled(enableFingerprintArrow);

        findViewById(R.id.include_wechat).findViewById(R.id.tv_submsg_title).setVisibility(View.GONE);
        wechatItem.setItemLine(true);
        // Starts in the unbound state; a profile reaching updateWechatStatus later switches it to
        // bound.
        updateWechatStatus(null);

        //设置高亮文本
        String clickWords = getResources().getString(R.string.msg_box_upload_log_click); //可点击部分
        String content = getString(R.string.msg_box_upload_log_content);                 //文字全部内容
        SpannableString style = new SpannableString(content);
        //添加点击事件
        ClickableSpan click = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                presenter.uploadLog();
            }
        };
        // The span covers the first match of the clickable words, e.g. content "Tap here to
        // upload" with "here" gives indexStart 4 and indexEnd 8.
        int indexStart = content.indexOf(clickWords);
        int indexEnd = indexStart + clickWords.length();
        //下划线
        style.setSpan(new UnderlineSpan(), indexStart, indexEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        //文字颜色
        style.setSpan(new ForegroundColorSpan(ResourceUtils.getColor(R.color.public_color_main)), indexStart, indexEnd, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        style.setSpan(click, indexStart, indexEnd, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        uploadLogView.setText(style);
        // LinkMovementMethod is needed for the ClickableSpan to receive taps; the transparent
        // highlight hides the default pressed background.
        uploadLogView.setMovementMethod(LinkMovementMethod.getInstance());
        //去除点击后默认的背景
        uploadLogView.setHighlightColor(getResources().getColor(R.color.transparent));
    }

    public void viewAvatar() {
        // Nothing happens with no signed-in user; an empty avatar URL shows a hint instead of
        // opening the viewer.
        User curUser = userManager.getCurrentUser();
        if (null == curUser) {
            return;
        }
        String url = curUser.avatar;
        String fileMd5 = curUser.md5File;
        if (!TextUtils.isEmpty(url)) {
            Intent intent = new Intent();
            intent.setClass(this, ViewAvatarActivity.class);
            intent.putExtra("photo_url", url);
            intent.putExtra("file_md5", fileMd5);
            startActivity(intent);
        } else {
            showToast(R.string.modify_avatar_setfirst);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Matches the lazy registration in registerWxReceiver; the field is nulled so a later
        // registration could start fresh.
        if (wxReceiver != null) {
            unregisterReceiver(wxReceiver);
            wxReceiver = null;
        }
    }

    /**
     * Name and password editing share ModifyUNameActivity and differ only in "modify_type": 0 for
     * name, 1 for password.
     */
    public void openModifyName() {
        Intent intent = new Intent();
        intent.putExtra("user_id", userId);
        intent.putExtra("modify_type", 0);
        intent.setClass(this, ModifyUNameActivity.class);
        startActivity(intent);

    }

    public void openModifyPassword() {
        Intent intent = new Intent();
        intent.putExtra("user_id", userId);
        intent.putExtra("modify_type", 1);
        intent.setClass(this, ModifyUNameActivity.class);
        startActivity(intent);
    }

    /**
     * The QR screen gets the user's id and avatar URL; nothing opens without a current user.
     */
    public void openQrCode() {
        User user = userManager.getCurrentUser();
        if (user == null) {
            return;
        }
        Intent intent = new Intent(this, UserQRCodeActivity.class);
        intent.putExtra("userId", user.user_id);
        intent.putExtra("avatar", user.avatar);
        startActivity(intent);
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Runs on every start, so a guide that was dropped by onStop gets another chance.
        checkGuides();
        // Clearing the flag first means one bind broadcast triggers at most one reload.
        if (wxBindPending) {
            wxBindPending = false;
            if (presenter != null) {
                presenter.loadLinkedAccounts();
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Removes queued guide messages, such as the 50 ms follow-up, so no guide dialog opens
        // while the screen is stopped.
        if (guideHandler != null) {
            guideHandler.removeCallbacksAndMessages(null);
        }
    }

    public void refreshFaceRecordStatus() {
        List<FaceInfo> faceList = FaceDetectManager.getInstance().getFaceList();
        // With no faces the "unrecorded" text is shown; otherwise the count is formatted in, e.g.
        // 3 saved faces gives the "already recorded" string with 3.
        if (faceList == null || faceList.isEmpty()) {
            faceItem.getContentTextView().setText(ResourceUtils.getString(R.string.facerecord_unrecord));
        } else {
            faceItem.getContentTextView().setText(
                    ResourceUtils.formatString(R.string.facerecord_recordalready, new Object[]{faceList.size()}));
        }
    }

    public void refreshUserInfo() {
        // Returns before touching any view when there is no user, leaving earlier text and userId
        // as they were.
        User curUser = userManager.getCurrentUser();
        if (null == curUser) {
            return;
        }
        userId = curUser.user_id;

        if (StringUtils.isEmpty(curUser.name)) {
            nameItem.getContentTextView().setText(ResourceUtils.getString(R.string.userinfo_default_text));
        } else {
            nameItem.getContentTextView().setText(curUser.name);
        }

        if (StringUtils.isBlank(curUser.phone)) {
            phoneItem.getContentTextView().setText(ResourceUtils.getString(R.string.userinfo_default_bind_text));
        } else {
            phoneItem.getContentTextView().setText(curUser.phone);
        }

        if (StringUtils.isBlank(curUser.email)) {
            emailItem.getContentTextView().setText(ResourceUtils.getString(R.string.userinfo_default_bind_text));
        } else {
            emailItem.getContentTextView().setText(curUser.email);
        }

        // The same drawable serves as placeholder, fallback and error image; the signature comes
        // from the avatar file's md5.
        final ImageOptions imageOptions = new ImageOptions.Builder()
                .placeholder(R.drawable.chcd_headimage_logged)
                .fallback(R.drawable.chcd_headimage_logged)
                .error(R.drawable.chcd_headimage_logged)
                .radius((int) ResourceUtils.getDimension(R.dimen.public_radius_full))
                .signature(curUser.md5File)
                .build();
        ImageLoader.load(this, curUser.avatar, avatarIcon.getIvIcon(), imageOptions);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.siv_userinfo_icon:  //设置头像
                // The isShowing check keeps a quick double tap from showing the picker twice.
                if (!avatarPicker.isShowing()) {
                    avatarPicker.showDialog(getDialogFragmentManager(), "icon");
                }
                break;
            case R.id.siv_userinfo_name:   //修改昵称
                openModifyName();
                break;
            case R.id.siv_userinfo_pwd: // 修改密码
                openModifyPassword();
                break;
            case R.id.siv_userinfo_phone:    //修改手机号
                // Phone and email share ModifyContactActivity: type 2 edits the phone and type 3
                // the email.
                openContactModify(2);
                break;
            case R.id.siv_userinfo_eamil:    //修改邮箱
                openContactModify(3);
                break;
            case R.id.siv_userinfo_facepic:   //捕获人脸信息
                openFaceRecord();
                break;
            case R.id.siv_userinfo_qrcode:
                openQrCode();
                break;
            case R.id.siv_userinfo_widget: //桌面小部件
                AppNavigator.openWidgetSettings(this);
                break;
            case R.id.siv_userinfo_fp:    // 指纹
                AppNavigator.openFingerprintSettings(this);
                break;
            case R.id.siv_submsg_wx:
                // The receiver is registered before either screen opens, so broadcasts sent from
                // them are caught.
                registerWxReceiver();
                // The label's text acts as state: the bound text set by updateWechatStatus leads
                // to bindWechat, any other text marks the hint seen, clears the dot and opens the
                // home link.
                if (wechatStatusView.getText().equals(ResourceUtils.getString(R.string.submsg_wx_guide_bind))) {
                    bindWechat();
                } else {
                    markWechatHintShown();
                    updateWechatStatus(null);
                    unbindWechat();
                }
                // Reported on every WeChat tap, whichever branch ran.
                UsageReporter.reportAppBehavior("geren", "geren-weixin", "geren-weixin", 1, null);
                break;
            case R.id.btn_logout:
                showLogoutDialog();
                break;
        }
    }

    /**
     * modifyType is forwarded unchanged as "modify_type"; onClick passes 2 or 3.
     */
    public void openContactModify(int modifyType) {
        Intent intent = new Intent();
        intent.putExtra("user_id", userId);
        intent.putExtra("modify_type", modifyType);
        intent.setClass(this, ModifyContactActivity.class);
        startActivity(intent);
    }

    public void updateWechatStatus(UserProfile profile) {
        // Guards calls made before initTitlebar has looked up the label.
        if (wechatStatusView == null) {
            return;
        }

        if (profile == null) {
            wechatStatusView.setText(ResourceUtils.getString(R.string.submsg_wx_guide_unbind));
        } else {
            wechatStatusView.setText(ResourceUtils.getString(R.string.submsg_wx_guide_bind));
            wechatPhone = profile.phone;
            wechatName = profile.name;
        }

        // The red dot appears only when unbound and the hint flag is still false, e.g. first visit
        // unbound gives the dot; after one tap the flag is true and it is gone.
        int dotResId = !isWechatHintShown() && profile == null ? R.drawable.shape_round_red_alert_small : 0;
        wechatStatusView.setCompoundDrawablesWithIntrinsicBounds(0, 0, dotResId, 0);
    }

    @Override
    public void onResult(int type, Bitmap bitmap, String fileUrl) {
        // Types 0 and 1 return a bitmap to upload, and a null bitmap only shows a toast; type 2
        // opens the avatar viewer. Other types are ignored.
        switch (type) {
            case 0:
            case 1:
                if (bitmap == null)
                    showToast(ResourceUtils.getString(R.string.modify_avatar_empty));
                else {
                    presenter.uploadAvatar(bitmap, fileUrl);
                }
                break;
            case 2:
                viewAvatar();
                break;
        }
    }

    /**
     * Static with a WeakReference so queued messages do not keep a finished activity alive; the
     * two flags keep each guide from being shown twice by one handler.
     */
    private static class GuideHandler extends Handler {
        private WeakReference<SettingActivity> activityRef;

        private boolean faceGuideShown = false;
        private boolean wechatGuideShown = false;

        public GuideHandler(Looper looper, SettingActivity activity) {
            super(looper);
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            final SettingActivity activity = activityRef.get();
            // Messages arriving after the activity is gone or finishing are dropped.
            if (activity == null || activity.isFinishing()) {
                return;
            }

            final GuideBuilder guideBuilder = new GuideBuilder();
            switch (msg.what) {
                case 1:
                    // The persisted check is repeated here because the guide may have been seen
                    // since the message was queued.
                    if (faceGuideShown) return;
                    if (!UserShowGuideUtils.isGuideShown(UserShowGuideUtils.GuideKey.USER_FACE)) {
                        guideBuilder.setTarget(UserShowGuideUtils.GuideKey.USER_FACE, activity.faceItem);
                        guideBuilder.setDismissListener(new BaseAlertDialogFragment.DismissListener() {
                            @Override
                            public void onDialogDismissed(BaseAlertDialogFragment dialog) {
                                // Chains to the WeChat guide 50 ms after the face guide closes,
                                // then removes the listener so it fires only once.
                                GuideHandler.this.sendEmptyMessageDelayed(2, 50);
                                guideBuilder.setDismissListener(null);
                            }
                        });
                        guideBuilder.showDialog(activity.getDialogFragmentManager(), UserShowGuideUtils.GuideKey.USER_FACE.name());
                        faceGuideShown = true;
                    }
                    break;
                case 2:
                    if (wechatGuideShown) return;
                    if (!UserShowGuideUtils.isGuideShown(UserShowGuideUtils.GuideKey.USER_WECHAT_BIND)) {
                        guideBuilder.setTarget(UserShowGuideUtils.GuideKey.USER_WECHAT_BIND, activity.wechatItem);
                        guideBuilder.setDismissListener(null);
                        guideBuilder.showDialog(activity.getDialogFragmentManager(), UserShowGuideUtils.GuideKey.USER_WECHAT_BIND.name());
                        // The WeChat guide is the last one, so all remaining queued guide messages
                        // are discarded.
                        removeCallbacksAndMessages(null);
                        wechatGuideShown = true;
                    }
                    break;
            }
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_msg_box_settings;
    }

    @Override
    public BasePresenter getPresenter() {
        return presenter;
    }

    /**
     * The presenter is created here and returned by getPresenter; onClick, onStart and onResult
     * all go through it.
     */
    @Override
    public void setUp() {
        presenter = new SettingPresenter(this);
    }

    @Override
    public void bindViews() {
        // The user manager must be set before setupViews, because refreshUserInfo reads the
        // current user through it.
        userManager = AppServices.getUserManager();
        avatarPicker = AvatarPhotoDialogFragment.newInstance(avatarFileName, avatarSize);
        avatarPicker.setCallback(this);

        initTitlebar();
        setupViews();
        // Created after the views exist, since the guides target faceItem and wechatItem.
        initGuideHandler();
    }

    /**
     * Inner class so it can write wxBindPending and update the WeChat label directly.
     */
    class WxBindReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent data) {
            if (data == null) return;

            if ("wx_bind_action".equals(data.getAction())) {
                // A bind only sets the flag, and the reload waits for onStart; an unbind resets
                // the label to unbound at once.
                wxBindPending = true;
            } else if ("wx_unbind_action".equals(data.getAction())) {
                updateWechatStatus(null);
            }
        }
    }
}
