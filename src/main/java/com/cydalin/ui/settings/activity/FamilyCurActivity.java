/*
 * Shows and edits the current family's settings: its name, note, avatar, voice box switch, join
 * applications, pending invites and member list, with head-only actions to edit, invite, hand over
 * headship or dissolve. FamilyCurPresenter, created in setUp, does the loading and writing and
 * calls back into showFamilyInfo, showMembers, showApplies, showInvites, showAvatar and
 * setVoiceBoxState. Message notices and family-manager events are registered in onCreate, removed
 * in onDestroy, and turn into presenter reloads or item removals. A changed avatar passes through
 * the picker dialog, camera or gallery (request 101 or 100), crop (1002) and upload, then temp
 * files are cleaned up. First-use guides run face, then voice box, then add member, through
 * GuideHandler messages 1, 2 and 3.
 */
package com.cydalin.ui.settings.activity;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cydalin.business.message.MessageChecks;
import com.cydalin.common.ResultCallback;
import com.cydalin.common.log.SpLogger;
import com.cydalin.common.util.FileUtils;
import com.cydalin.common.util.ImageUtils;
import com.cydalin.common.util.ResourceUtils;
import com.cydalin.common.util.StringUtils;
import com.cydalin.core.images.ImageLoader;
import com.cydalin.core.images.options.ImageOptions;
import com.cydalin.smessage.api.MessageEventListener;
import com.cydalin.smessage.bean.MessageTarget;
import com.cydalin.smessage.bean.SMessage;
import com.cydalin.smessage.bean.SMessageContact;
import com.cydalin.spotmau.R;
import com.cydalin.ehouse.ui.settings.activity.FamilyInfoActivity;
import com.cydalin.ehouse.ui.settings.activity.FamilyShareActivity;
import com.cydalin.spotmau.collection.UsageReporter;
import com.cydalin.spotmau.family.api.FamilyService;
import com.cydalin.spotmau.family.bean.FamilyInfo;
import com.cydalin.spotmau.family.bean.FamilyMemberInfo;
import com.cydalin.spotmau.family.storage.FamilyStorage;
import com.cydalin.spotmau.main.App;
import com.cydalin.spotmau.user.bean.User;
import com.cydalin.spotmau.user.utils.UserShowGuideUtils;
import com.cydalin.ui.AppNavigator;
import com.cydalin.ui.BaseActivity;
import com.cydalin.ui.avatar.AvatarPickDialog;
import com.cydalin.ui.cloud.CloudNoticePrefs;
import com.cydalin.ui.device.manage.DeviceDeleteUtils;
import com.cydalin.ui.family.apply.BaseFamilyAdapter;
import com.cydalin.ui.family.apply.FamilyApplyAdapter;
import com.cydalin.ui.family.apply.FamilyInviteAdapter;
import com.cydalin.ui.family.apply.MemberListAdapter;
import com.cydalin.ui.family.FamilyCurPresenter;
import com.cydalin.ui.guide.dialog.GuideBuilder;
import com.cydalin.ui.usr.activity.FamilyHeaderGrantActivity;
import com.cydalin.ui.usr.activity.QrCodeFamilySearchActivity;
import com.cydalin.ui.usr.utils.BottomListPopupWindow;
import com.cydalin.ui.usr.utils.FamilyDialogs;
import com.cydalin.ui.view.BaseAlertDialogFragment;
import com.cydalin.ui.view.CustomDialog;
import com.cydalin.ui.view.CustomTitlebar;
import com.cydalin.ui.view.MenuPopupWindow;
import com.cydalin.ui.view.SettingItemView;

import app.base.BasePresenter;
import app.component.AppServices;
import androidx.collection.ArrayMap;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 家庭管理界面
 */
public class FamilyCurActivity extends BaseActivity implements View.OnClickListener, MessageEventListener, FamilyService.EventListener {

    /**
     * Cache directory read once when the class loads; every temp avatar path and the kept
     * avatar_temp.jpg copy are built inside it.
     */
    private final static String appCacheDir = App.getInstance().getConfig().getCacheDirPath();

    private FamilyCurPresenter presenter;
    /**
     * Records every path handed out by newTempFilePath so that clearTempFiles can delete them
     * after a crop has been uploaded.
     */
    private List<String> tempFilePaths = new ArrayList<>();
    /**
     * Options for loading the family image: the same add icon covers placeholder, fallback and
     * error, and the radius is the full public radius, matching the rounding that showAvatar
     * applies to a freshly cropped bitmap.
     */
    private ImageOptions avatarOptions = new ImageOptions.Builder()
            .placeholder(R.drawable.select_dlock_add_icon)
            .fallback(R.drawable.select_dlock_add_icon)
            .error(R.drawable.select_dlock_add_icon)
            .radius(ResourceUtils.getDimen(R.dimen.public_radius_full))
            .build();

    private boolean isDefaultAvatar = false;
    // 音箱开关状态
    private boolean voiceBoxEnabled = false;

    private CustomTitlebar titlebar;

    private SettingItemView switchItem;         // 家庭切换
    private LinearLayout    iconLayout;         // 家庭图标布局
    private ImageView       familyIconView;     // 家庭图标
    private ImageView       familyIconArrow;    // 家庭图标箭头

    private SettingItemView nameItem;           // 家庭名称
    private SettingItemView descItem;           // 家庭备注
    private SettingItemView permissionItem;     // 家庭权限
    private SettingItemView shareItem;          // 家庭分享
    private SettingItemView cloudItem;          // 云存储设置
    private SettingItemView blacklistItem;      // 黑名单
    private SettingItemView faceItem;           // 人脸库
    private SettingItemView voiceBoxItem;       // 音箱

    private RelativeLayout applyLayout;         // 入住申请布局
    private TextView noApplyText;               // 入住申请空列表提示
    private RecyclerView applyList;             // 入住申请列表
    private BaseFamilyAdapter applyAdapter;     // 入住申请适配器

    private RelativeLayout inviteLayout;        // 待接受邀请列表布局
    private TextView noInviteText;              // 待接受邀请空列表提示
    private RecyclerView inviteList;            // 待接受邀请列表
    private BaseFamilyAdapter inviteAdapter;    // 待接受邀请适配器

    private RelativeLayout memberLayout;        // 所属成员布局
    private View           memberHeaderView;    // 所属成员标题布局
    private ImageButton    addMemberButton;     // 添加成员
    private TextView       noMemberText;        // 所属成员空列表提示
    private RecyclerView   memberList;          // 所属成员列表
    private BaseFamilyAdapter memberAdapter;    // 所属成员适配器
    private Button         exitButton;          // 退出家庭


    private CustomDialog confirmDeleteDialog;  // 确认删除dialog
    private CustomDialog deleteHomeDialog;     // 解散家庭dialog
    private CustomDialog existHomeDialog;      // 退出家庭dialog

    private MenuPopupWindow addMenuPopup;       // 标题栏菜单PopupWindow

    /**
     * Stays null when all guides were already seen at bind time; showNextGuide and onStop check
     * for null before using it.
     */
    private Handler guideHandler; // 引导Handler
    /**
     * Output file of the camera capture, set just before takePhoto and read again when request 101
     * returns.
     */
    private String  avatarTempPath;          // 家庭头像临时地址
    /**
     * Output file of the crop step, uploaded when request 1002 returns.
     */
    private String  avatarRectPath;          // 裁剪后的家庭头像地址

    /**
     * Finds views and sets listeners that apply to every user; the icon, name, note and blacklist
     * listeners are attached later by showFamilyInfo, and only for the family head.
     */
    protected void initViews() {
        //-----------------------------------------家庭基本信息-----------------------------------------//
        switchItem = findViewById(R.id.siv_familymag_switch);
        iconLayout = findViewById(R.id.ll_familymag_icon);
        familyIconView = findViewById(R.id.iv_familymag_icon);
        familyIconArrow = findViewById(R.id.iv_familymag_icon_arrow);
        nameItem = findViewById(R.id.siv_familymag_name);
        descItem = findViewById(R.id.siv_familymag_desc);
        permissionItem = findViewById(R.id.siv_familymag_per);
        shareItem = findViewById(R.id.siv_familymag_share);
        cloudItem = findViewById(R.id.siv_familymag_cloud);
        blacklistItem = findViewById(R.id.siv_familymag_blacklist);
        faceItem = findViewById(R.id.mdb_family_face);
        voiceBoxItem = findViewById(R.id.siv_familymag_voicebox);

        // Cloud storage and blacklist are head-only; showFamilyInfo repeats this check after the
        // family data has loaded.
        cloudItem.setVisibility(canManageFamily() ? View.VISIBLE : View.GONE);
        blacklistItem.setVisibility(canManageFamily() ? View.VISIBLE : View.GONE);

        // Limits the name to one line of at most 10 ems and cuts it with an ellipsis at the end;
        // the note below gets the same treatment.
        nameItem.getContentTextView().setMaxEms(10);
        nameItem.getContentTextView().setMaxLines(1);
        nameItem.getContentTextView().setEllipsize(TextUtils.TruncateAt.valueOf("END"));

        descItem.getContentTextView().setMaxEms(10);
        descItem.getContentTextView().setMaxLines(1);
        descItem.getContentTextView().setEllipsize(TextUtils.TruncateAt.valueOf("END"));

        // 图标
        shareItem.getContentTextView()
                .setCompoundDrawablesWithIntrinsicBounds(0,
                        0,
                        R.drawable.user_icon_qr,
                        0);

        // These four rows respond for every member; the rows that change family data get their
        // listeners in showFamilyInfo.
        switchItem.setOnClickListener(this);
        shareItem.setOnClickListener(this);
        cloudItem.setOnClickListener(this);
        faceItem.setOnClickListener(this);

        // The row shows a loading state until the presenter reports the real value through
        // setVoiceBoxState, which stops it.
        voiceBoxItem.setVisibility(View.VISIBLE);
        voiceBoxItem.startLoading();
        // Non-heads get a toast, and the switch is put back to voiceBoxEnabled because the click
        // itself may already have changed it. Heads enter loading and request the opposite of the
        // stored state; voiceBoxEnabled itself changes only when setVoiceBoxState is called back.
        voiceBoxItem.getSwitchToggleButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!FamilyStorage.isFamilyHead()) {
                    showToast(R.string.familymag_voicebox_err);
                    setVoiceBoxState(voiceBoxEnabled);
                    return;
                }
                voiceBoxItem.startLoading();
                presenter.setVoiceBoxState(!voiceBoxEnabled);
            }
        });

        //-----------------------------------------入住申请-----------------------------------------//
        applyLayout = findViewById(R.id.rl_familymag_apply);
        // The application section stays hidden until showApplies decides whether to show the list
        // or the empty hint.
        applyLayout.setVisibility(View.GONE);
        noApplyText = findViewById(R.id.tv_familymag_noapply);
        applyList = findViewById(R.id.rv_familymag_apply_list);

        // Tapping the empty hint asks the presenter to reload the applications with refresh true.
        noApplyText.setOnClickListener(this);

        LinearLayoutManager applyLayoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
        applyAdapter = new FamilyApplyAdapter(this);
        applyList.setLayoutManager(applyLayoutManager);
        applyList.setAdapter(applyAdapter);
        // With nested scrolling off, the list scrolls together with the outer page, and since it
        // is not focusable it does not take focus when items are set.
        applyList.setNestedScrollingEnabled(false);
        applyList.setFocusable(false);

        //-----------------------------------------邀请成员-----------------------------------------//
        inviteLayout = findViewById(R.id.rl_familymag_invite);
        inviteLayout.setVisibility(View.GONE);
        noInviteText = findViewById(R.id.tv_familymag_noinvite);
        inviteList = findViewById(R.id.rv_familymag_invite_list);
        noInviteText.setOnClickListener(this);

        LinearLayoutManager inviteLayoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
        inviteAdapter = new FamilyInviteAdapter(this);
        inviteList.setLayoutManager(inviteLayoutManager);
        inviteList.setAdapter(inviteAdapter);
        inviteList.setNestedScrollingEnabled(false);
        inviteList.setFocusable(false);

        //-----------------------------------------所属成员-----------------------------------------//
        memberHeaderView = findViewById(R.id.layout_familymag_member_header);
        memberLayout = findViewById(R.id.rl_familymag_member);
        addMemberButton = findViewById(R.id.btn_familymag_member_add);
        noMemberText = findViewById(R.id.tv_familymag_nomember);
        exitButton = findViewById(R.id.btn_familymag_exit);
        memberList = findViewById(R.id.rv_familymag_member_list);
        noMemberText.setOnClickListener(this);
        addMemberButton.setOnClickListener(this);
        exitButton.setOnClickListener(this);
        // The member section stays hidden until showMembers has data or an empty result.
        memberLayout.setVisibility(View.GONE);

        LinearLayoutManager memberLayoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
        memberAdapter = new MemberListAdapter(this);
        memberList.setLayoutManager(memberLayoutManager);
        memberList.setAdapter(memberAdapter);
        memberList.setNestedScrollingEnabled(false);
        memberList.setFocusable(false);
    }

    /**
     * Creates the handler when at least one guide is still unseen. Because && binds tighter than
     * ||, the voice box guide counts only while voiceBoxItem is shown; the face and add-member
     * guides count regardless.
     */
    private void initGuideHandler() {
        // 显示引导
        if (!UserShowGuideUtils.isGuideShown(UserShowGuideUtils.GuideKey.FAMILY_FACE)
                || !UserShowGuideUtils.isGuideShown(UserShowGuideUtils.GuideKey.FAMILY_VOICE_BOX) && voiceBoxItem.isShown()
                || !UserShowGuideUtils.isGuideShown(UserShowGuideUtils.GuideKey.FAMILY_ADD_MEMBER)) {
            guideHandler = new GuideHandler(Looper.getMainLooper(), this);
        }
    }

    /**
     * Static handler with a weak reference, so queued guide messages do not hold the activity.
     * Message 1 shows the face guide, 2 the voice box guide and 3 the add-member guide. Each
     * dismiss listener queues the next applicable guide after 50 ms, and the three flags stop a
     * guide from showing twice for the life of this handler.
     */
    private static class GuideHandler extends Handler {
        private WeakReference<FamilyCurActivity> activityRef;
        private boolean faceGuideShown = false;
        private boolean voiceGuideShown = false;
        private boolean memberGuideShown = false;

        public GuideHandler(Looper looper, FamilyCurActivity activity) {
            super(looper);
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(final Message msg) {
            // Drops the message when the activity has been collected or is finishing, so no dialog
            // is shown on a dead window.
            final FamilyCurActivity activity = activityRef.get();
            if (activity == null || activity.isFinishing()) {
                return;
            }
            final GuideBuilder builder = new GuideBuilder();
            switch (msg.what) {
                // Face guide. On dismiss it chains to 2 if the voice box row is visible, to 3 if
                // the user is head, and otherwise clears every queued message because no further
                // guide applies.
                case 1:
                    // 人脸库引导
                    if (faceGuideShown) {
                        return;
                    }
                    if (!UserShowGuideUtils.isGuideShown(UserShowGuideUtils.GuideKey.FAMILY_FACE)) {
                        builder.setTarget(UserShowGuideUtils.GuideKey.FAMILY_FACE, activity.faceItem);
                        builder.setDismissListener(new BaseAlertDialogFragment.DismissListener() {
                            @Override
                            public void onDialogDismissed(BaseAlertDialogFragment dialog) {
                                if (activity.voiceBoxItem.isShown()) {
                                    sendEmptyMessageDelayed(2, 50);
                                } else if (FamilyStorage.isFamilyHead()) {
                                    sendEmptyMessageDelayed(3, 50);
                                } else {
                                    removeCallbacksAndMessages(null);
                                }
                                // 释放上下文，解除内存泄漏问题，引用对象包含对activity的引用
                                builder.setDismissListener(null);
                            }
                        });
                        builder.show(activity.getSupportFragmentManager(), UserShowGuideUtils.GuideKey.FAMILY_FACE.name());
                        // The flag is set only after the guide is shown; if the guide was already
                        // seen elsewhere, nothing is shown and the flag stays false.
                        faceGuideShown = true;
                    }
                    break;
                case 2:
                    // 音箱引导
                    if (voiceGuideShown) {
                        return;
                    }
                    // Voice box guide, shown only if unseen and the row is on screen; on dismiss
                    // it chains to 3 for heads and otherwise clears the queue.
                    if (!UserShowGuideUtils.isGuideShown(UserShowGuideUtils.GuideKey.FAMILY_VOICE_BOX) && activity.voiceBoxItem.isShown()) {
                        builder.setTarget(UserShowGuideUtils.GuideKey.FAMILY_VOICE_BOX, activity.voiceBoxItem);
                        builder.setDismissListener(new BaseAlertDialogFragment.DismissListener() {
                            @Override
                            public void onDialogDismissed(BaseAlertDialogFragment dialog) {
                                if (FamilyStorage.isFamilyHead()) {
                                    sendEmptyMessageDelayed(3, 50);
                                } else {
                                    removeCallbacksAndMessages(null);
                                }
                                // 释放上下文，解除内存泄漏问题，引用对象包含对activity的引用
                                builder.setDismissListener(null);
                            }
                        });
                        builder.show(activity.getSupportFragmentManager(), UserShowGuideUtils.GuideKey.FAMILY_VOICE_BOX.name());
                        voiceGuideShown = true;
                    }
                    break;
                case 3:
                    // 添加成员引导
                    if (memberGuideShown) {
                        return;
                    }
                    // Add-member guide, needing an unseen key, head status and a visible member
                    // header. It is the last guide, so it has no dismiss listener and clears any
                    // pending messages.
                    if (!UserShowGuideUtils.isGuideShown(UserShowGuideUtils.GuideKey.FAMILY_ADD_MEMBER) && FamilyStorage.isFamilyHead() && activity.memberHeaderView.isShown()) {
                        builder.setTarget(UserShowGuideUtils.GuideKey.FAMILY_ADD_MEMBER, activity.memberHeaderView);
                        builder.setDismissListener((BaseAlertDialogFragment.DismissListener) null);
                        builder.show(activity.getSupportFragmentManager(), UserShowGuideUtils.GuideKey.FAMILY_ADD_MEMBER.name());
                        removeCallbacksAndMessages(null);
                        memberGuideShown = true;
                    }
                    break;
            }
        }
    }

    /**
     * Picks the first unseen guide in the order face, voice box, add member, and sends its message
     * by posting through the target view so the send runs later on the UI thread. It is called
     * from onStart and again from showMembers for heads.
     */
    private void showNextGuide() {
        if (guideHandler == null) {
            return;
        }
        if (!UserShowGuideUtils.isGuideShown(UserShowGuideUtils.GuideKey.FAMILY_FACE)) {
            faceItem.post(new Runnable() {
                @Override
                public void run() {
                    guideHandler.sendEmptyMessage(1);
                }
            });
        } else if (!UserShowGuideUtils.isGuideShown(UserShowGuideUtils.GuideKey.FAMILY_VOICE_BOX) && voiceBoxItem.isShown()) {
            voiceBoxItem.post(new Runnable() {
                @Override
                public void run() {
                    guideHandler.sendEmptyMessage(2);
                }
            });
        } else if (!UserShowGuideUtils.isGuideShown(UserShowGuideUtils.GuideKey.FAMILY_ADD_MEMBER)) {
            // The add-member guide waits until the add button is visible, which showMembers sets
            // only for heads with a non-empty member list; it calls back here at that point.
            if (addMemberButton.getVisibility() != View.VISIBLE) {
                return;
            }
            addMemberButton.post(new Runnable() {
                @Override
                public void run() {
                    guideHandler.sendEmptyMessage(3);
                }
            });
        } else {
            guideHandler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Every head-only decision in this activity goes through this check.
     */
    private boolean canManageFamily() {
        return FamilyStorage.isFamilyHead();
    }

    /**
     * Prefixes the file name with the current time in milliseconds, e.g. time 12345 and
     * "avatar_rect.jpg" give "<cache>/12345_avatar_rect.jpg", so repeated picks do not overwrite
     * each other.
     */
    private String newTempFilePath(String fileName) {
        String path = appCacheDir + File.separator + System.currentTimeMillis() + "_" + fileName;
        tempFilePaths.add(path);
        return path;
    }

    /**
     * 清除临时文件
     */
    private void clearTempFiles() {
        // Runs on a worker executor. When a camera photo exists it is first copied to a fixed
        // avatar_temp.jpg after removing the old one; the copy must come first because
        // avatarTempPath is itself in tempFilePaths and is deleted by the loop below.
        com.huawei.android.hms.agent.common.ThreadUtil.INSTANCE.execute(new Runnable() {
            @Override
            public void run() {
                if (!TextUtils.isEmpty(avatarTempPath)) {
                    String fileName = "avatar_temp.jpg";
                    String newFilePath = appCacheDir + File.separator + fileName;
                    FileUtils.deleteFile(newFilePath);
                    FileUtils.copyFile(avatarTempPath, newFilePath);
                }

                if (tempFilePaths != null && tempFilePaths.size() > 0) {
                    for (String filePath : tempFilePaths) {
                        FileUtils.deleteFile(filePath);
                    }
                }
            }
        });
    }

    /**
     * Builds a message target that matches the two join-application custom-go values.
     */
    private MessageTarget buildJoinApplyMessage() {
        List<String> customGos = new ArrayList<>(2);
        customGos.add("NEW_USER_JOIN_APPLY");
        customGos.add("JOIN_APPLY_APPROVED");

        MessageTarget target = new MessageTarget();
        target.setCustomGoValue(customGos);
        return target;
    }

    /**
     * Marks join-application messages for the logged-in user as read through the message manager,
     * and does nothing when no user is logged in.
     */
    private void subscribeJoinApplyMessages() {
        User user = AppServices.getComponents().getUserManager().getUser();
        if (user == null) {
            return;
        }

        AppServices.getMessageManager().markMessageRead(-1, user.getUserId(), buildJoinApplyMessage());
    }

    /**
     * Receives the picker choice: 1002 creates a new camera file and takes a photo with request
     * 101; 1003 opens the gallery with request 100; any other type is ignored.
     */
    private ResultCallback<Integer> phoneSelectCallback = new ResultCallback<Integer>() {
        @Override
        public void onResultCallback(int code, Integer type) {
            switch (type) {
                case 1002: // 拍照
                    avatarTempPath = newTempFilePath("avatar_temp.jpg");
                    presenter.takePhoto(avatarTempPath, 101);
                    break;
                case 1003: // 相册
                    presenter.pickImage(100);
                    break;
            }
        }
    };

    /**
     * Opens the avatar picker dialog of type 3 and routes its choice to phoneSelectCallback.
     */
    private void showSelectPhoneDialog() {
        AvatarPickDialog mPhoneDialog = AvatarPickDialog.newInstanceWithType(3);
        mPhoneDialog.setResultCallback(phoneSelectCallback);
        mPhoneDialog.showDialog(getSupportFragmentManager(), "ShowSelectPhoneDialog");
    }

    /**
     * The left title-bar button closes the activity; the right one opens the add-member drop-down
     * from showMenu.
     */
    private void initTitlebar() {
        titlebar = (CustomTitlebar) findViewById(R.id.tb_familymag_titlebar);
        titlebar.showBackAndTitle(ResourceUtils.getString(R.string.settings_family_manager));
        titlebar.setButtonOnClickCallback(new CustomTitlebar.ButtonClickCallback() {
            @Override
            public void onButtonClick(CustomTitlebar.ButtonType buttonType, View v) {
                switch (buttonType) {
                    case LeftimgBtn:
                        finish();
                        break;
                    case RightimgBtn:
                        showMenu(v);
                        break;
                }
            }
        });
    }

    /**
     * Puts a red dot at the left of the cloud row while the preference asks for it; tapping the
     * cloud row removes it and stores false.
     */
    private void showCloudRedDot() {
        if (CloudNoticePrefs.shouldShowRedDot()) {
            cloudItem.getContentTextView().setCompoundDrawablesWithIntrinsicBounds(R.drawable.shape_round_red_alert, 0, 0, 0);
        }
    }

    /**
     * Dispatches clicks by view id. Name and note open FamilyInfoActivity with from_type 0 or 1
     * under request 1001, so showFamilyInfo refreshes on return. Exit opens the
     * hand-over-or-dissolve dialog for heads and the plain exit confirmation for everyone else.
     * The empty-list hints reload their list with refresh true.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.mdb_family_face: // 人脸库
                AppNavigator.openFaceLibrary(FamilyCurActivity.this);
                break;
            case R.id.ll_familymag_icon:
                showSelectPhoneDialog();
                break;
            case R.id.siv_familymag_desc:
                Intent intent = new Intent(FamilyCurActivity.this, FamilyInfoActivity.class);
                intent.putExtra("from_type", 1);
                startActivityForResult(intent, 1001);
                break;
            case R.id.siv_familymag_switch:
                UsageReporter.reportAppBehavior("","", "",1, null);
                AppNavigator.openFamilySwitch(this);
                break;
            case R.id.siv_familymag_blacklist:
                startActivity(new Intent(FamilyCurActivity.this, FamilyBlackActivity.class));
                break;
            case R.id.siv_familymag_name:
                Intent nameIntent = new Intent(this, FamilyInfoActivity.class);
                nameIntent.putExtra("from_type", 0);
                startActivityForResult(nameIntent, 1001);
                break;
            case R.id.siv_familymag_share:
                startActivity(new Intent(FamilyCurActivity.this, FamilyShareActivity.class));
                break;
            case R.id.siv_familymag_cloud:
                startActivity(new Intent(FamilyCurActivity.this, FamilyCloudActivity.class));
                cloudItem.getContentTextView()
                        .setCompoundDrawablesWithIntrinsicBounds(0,
                                0,
                                0,
                                0);
                CloudNoticePrefs.setShowRedDot(false);
                break;
            case R.id.btn_familymag_exit:
                if (canManageFamily()) {
                    showDeleteOptionsDialog();
                } else {
                    showExistHomeDialog();
                }
                break;
            case R.id.btn_familymag_member_add:
                showAddMemberMenu(view);
                break;
            case R.id.tv_familymag_nomember:
                presenter.loadMembers(true);
                break;
            case R.id.tv_familymag_noinvite:
                presenter.loadInviteData(true);
                break;
            case R.id.tv_familymag_noapply:
                presenter.loadApplyData(true);
                break;
            default:
                break;
        }
    }

    /**
     * Registers for message notices and family events for the lifetime of the activity; onDestroy
     * unregisters both before calling super.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppServices.getMessageManager().addEventListener(this);
        AppServices.getFamilyManager().setListener(this);
    }

    @Override
    protected void onDestroy() {
        AppServices.getMessageManager().removeEventListener(this);
        AppServices.getFamilyManager().removeListener(this);
        super.onDestroy();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_family_cur;
    }

    @Override
    public BasePresenter getPresenter() {
        return presenter;
    }

    /**
     * The presenter is created here, and every later presenter call in this class relies on it
     * already existing.
     */
    @Override
    public void setUp() {
        presenter = new FamilyCurPresenter(this);
    }

    /**
     * initViews must run before showCloudRedDot and initGuideHandler, because they read cloudItem
     * and voiceBoxItem.
     */
    @Override
    public void bindViews() {
        subscribeJoinApplyMessages();
        initTitlebar();
        initViews();
        showCloudRedDot();
        initGuideHandler();
    }

    /**
     * Tries the next guide each time the activity becomes visible; onStop clears queued guide
     * messages so no guide opens while it is hidden, while the handler's shown flags are kept.
     */
    @Override
    protected void onStart() {
        super.onStart();
        showNextGuide();
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (guideHandler != null) {
            guideHandler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * 更新音箱开关状态
     */
    public void setVoiceBoxState(boolean boxState) {
        voiceBoxItem.getSwitchToggleButton().setChecked(boxState);
        voiceBoxItem.stopLoading();
        voiceBoxEnabled = boxState;
    }

    /**
     * Does nothing without a logged-in user whose id is positive, or without stored family info.
     * Otherwise it fills the text, then applies head rules: non-heads get dimmed, arrowless name
     * and note rows, a disabled icon, hidden cloud and blacklist rows, and cleared listeners, so a
     * role change reported by event 2 takes effect on the next call.
     */
    public void showFamilyInfo() {
        User user = AppServices.getComponents().getUserManager().getUser();
        if (user == null || user.user_id <= 0) {
            return;
        }
        FamilyInfo familyInfo = FamilyStorage.loadFamilyInfo();
        if (familyInfo == null) {
            return;
        }

        int mainColor = ResourceUtils.getColor(R.color.public_color_main);
        int explainColor = ResourceUtils.getColor(R.color.public_color_text_explain);

        nameItem.getContentTextView().setText(familyInfo.name);
        // A missing or empty note is shown as blank text.
        descItem.getContentTextView().setText(StringUtils.isEmpty(familyInfo.desc) ? "" : familyInfo.desc);
        permissionItem.getContentTextView()
                .setText(canManageFamily() ? "" : "");
        permissionItem.getContentTextView()
                .setTextColor(canManageFamily() ? mainColor : explainColor);

        iconLayout.setEnabled(canManageFamily());
        familyIconArrow.setVisibility(canManageFamily() ? View.VISIBLE : View.GONE);
        nameItem.setItemEnabledWithAlpha(canManageFamily(), true);
        descItem.setItemEnabledWithAlpha(canManageFamily(), true);
        nameItem.setItemArrow(canManageFamily());
        descItem.setItemArrow(canManageFamily());
        cloudItem.setVisibility(canManageFamily() ? View.VISIBLE : View.GONE);
        blacklistItem.setVisibility(canManageFamily() ? View.VISIBLE : View.GONE);

        if (canManageFamily()) {
            iconLayout.setOnClickListener(this);
            nameItem.setOnClickListener(this);
            descItem.setOnClickListener(this);
            blacklistItem.setOnClickListener(this);
        } else {
            iconLayout.setOnClickListener(null);
            nameItem.setOnClickListener(null);
            descItem.setOnClickListener(null);
            blacklistItem.setOnClickListener(null);
        }

        // The image is loaded only when the family has an image URL; otherwise the icon keeps
        // whatever it already shows.
        if (StringUtils.isEmpty(familyInfo.image)) {
            isDefaultAvatar = false;
        } else {
            isDefaultAvatar = true;
            ImageLoader.loadImage(FamilyCurActivity.this, familyInfo.image, familyIconView, avatarOptions);
        }
    }

    /**
     * An empty or null list shows the section with the empty hint and hides the add button,
     * leaving the exit button text as it was. With members, heads get the add button and the
     * dissolve-or-exit label and then call showNextGuide, because the add-member guide needs that
     * button visible.
     */
    public void showMembers(ArrayList<FamilyMemberInfo> infoList, boolean refresh) {
        if (infoList == null || infoList.isEmpty()) {
            memberLayout.setVisibility(View.VISIBLE);
            addMemberButton.setVisibility(View.GONE);
            memberList.setVisibility(View.GONE);
            noMemberText.setVisibility(View.VISIBLE);
        } else {
            if (canManageFamily()) {
                addMemberButton.setVisibility(View.VISIBLE);
                exitButton.setText(ResourceUtils.getString(R.string.family_menu_del_exist));
                showNextGuide();
            } else {
                addMemberButton.setVisibility(View.GONE);
                exitButton.setText(ResourceUtils.getString(R.string.family_menu_exist));
            }
            memberLayout.setVisibility(View.VISIBLE);
            memberList.setVisibility(View.VISIBLE);
            noMemberText.setVisibility(View.GONE);
            memberAdapter.setItems(infoList);
        }
    }

    /**
     * With an empty result, a refresh hides the whole section while an initial load shows it with
     * the empty hint; e.g. (empty, true) gives GONE, while (null, false) gives the section and
     * hint visible. Non-empty data shows the list.
     */
    public void showApplies(ArrayList applies, boolean refresh) {
        if (applies == null || applies.isEmpty()) {
            if (refresh) {
                applyLayout.setVisibility(View.GONE);
            } else {
                applyLayout.setVisibility(View.VISIBLE);
                applyList.setVisibility(View.GONE);
                noApplyText.setVisibility(View.VISIBLE);
            }
        } else {
            applyLayout.setVisibility(View.VISIBLE);
            applyList.setVisibility(View.VISIBLE);
            noApplyText.setVisibility(View.GONE);
            applyAdapter.setItems(applies);
        }
    }

    /**
     * Follows the same rules as showApplies for the invite section: an empty refresh hides it, an
     * empty initial load shows the hint, and data fills the adapter.
     */
    public void showInvites(ArrayList invites, boolean refresh) {
        if (invites == null || invites.isEmpty()) {
            if (refresh) {
                inviteLayout.setVisibility(View.GONE);
            } else {
                inviteLayout.setVisibility(View.VISIBLE);
                inviteList.setVisibility(View.GONE);
                noInviteText.setVisibility(View.VISIBLE);
            }
        } else {
            inviteLayout.setVisibility(View.VISIBLE);
            inviteList.setVisibility(View.VISIBLE);
            noInviteText.setVisibility(View.GONE);
            inviteAdapter.setItems(invites);
        }
    }

    /**
     * The popup is built once with request code 1008 and reused; it opens below the title-bar
     * button, shifted by the menu x offset and pulled up by the list margin, unless it is already
     * showing.
     */
    private void showMenu(View v) {
        if (addMenuPopup == null) {
            addMenuPopup = FamilyDialogs.showAddMemberMenu(this, 1008);
        }
        if (!addMenuPopup.isShowing()) {
            addMenuPopup.showAsDropDown(v,
                    ResourceUtils.getDimen(R.dimen.list_menu_show_x),
                    -ResourceUtils.getDimen(R.dimen.public_list_margin));
        }
    }

    /** 显示添加成员菜单 */
    private void showAddMemberMenu(View anchorView) {
        // Item 0 opens FamilyAddMenActivity with request 1009. Item 1 opens the QR scan, first
        // requesting camera permission with code 1007 on API 23 and later when it is missing; that
        // path returns without dismissing the popup, while the other paths dismiss it.
        final BottomListPopupWindow popupWindow = new BottomListPopupWindow(this);
        popupWindow.setData(getResources().getStringArray(R.array.familymag_addmen));
        popupWindow.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                switch (position) {
                    case 0:
                        Intent intent = new Intent(FamilyCurActivity.this, FamilyAddMenActivity.class);
                        startActivityForResult(intent, 1009);
                        break;
                    case 1:
                        // 6.0申请权限
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            List<String> permissionList = new ArrayList<>();
                            int cameraPermission = ContextCompat.checkSelfPermission(FamilyCurActivity.this, "");
                            if (cameraPermission != PackageManager.PERMISSION_GRANTED) {
                                permissionList.add("android.permission.CAMERA");
                            }
                            if (permissionList.size() > 0) {
                                String[] permissions = new String[permissionList.size()];
                                permissionList.toArray(permissions);

                                ActivityCompat.requestPermissions(FamilyCurActivity.this, permissions, 1007);
                                return;
                            }
                        }
                        openQrCodeSearch();
                        break;
                }
                popupWindow.dismiss();
            }
        });
        popupWindow.showAtBottom(anchorView);
    }

    /**
     * Shows a message instead of scanning when the camera cannot be used; the scanner starts with
     * type 1 and reports back through request 1009.
     */
    private void openQrCodeSearch() {
        if (!FamilyDialogs.canUseCamera(this)) {
            showMessage(ResourceUtils.getString(R.string.camera_not_use));
            return;
        }

        Intent intent = new Intent(this, QrCodeFamilySearchActivity.class);
        intent.putExtra("type", 1);
        startActivityForResult(intent, 1009);
    }

    /**
     * For code 1007, a grant in the first result opens the scanner and anything else shows the
     * denial hint; super is called for every request code.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // 相机权限
        if (requestCode == 1007) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                openQrCodeSearch();
            } else {
                showMessage(R.string.permission_req_deny_camera_hint);
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * 显示头像
     */
    public void showAvatar(Bitmap bitmap) {
        // Shows a rounded copy of the cropped bitmap, or the default image when rounding returns
        // null, and then recycles the input, so callers must not use the bitmap they passed after
        // this returns.
        Bitmap newBitmap = ImageUtils.toRoundedCorners(bitmap, ResourceUtils.getDimen(R.dimen.public_radius_full));
        if (newBitmap != null) {
            familyIconView.setImageBitmap(newBitmap);
            isDefaultAvatar = true;
            SpLogger.logDebug("FamilyCurActivity", "showAvatar:isDefaultAvatar=" + isDefaultAvatar);
        } else {
            familyIconView.setImageResource(R.drawable.image_default);
        }
        if (bitmap != null) {
            bitmap.recycle();
        }
    }


    /**
     * 解散家庭 dialog
     */
    private void showDeleteOptionsDialog() {
        // Built once and reused. Left opens the head-grant screen and leaves this dialog open,
        // because onActivityResult for request 1010 cancels it; right closes it and opens the
        // dissolve confirmation.
        if (deleteHomeDialog == null) {
            deleteHomeDialog = DeviceDeleteUtils.createOptionDialog(this,
                    R.string.family_del_home_dialog_text_02,
                    R.string.family_del_home_dialog_option_text_01,
                    R.string.family_del_home_dialog_option_text_02);
            deleteHomeDialog.setTitle(R.string.common_dialog_title_caution);
            deleteHomeDialog.setTitleColor(R.color.public_color_main);
            deleteHomeDialog.setDialogCallback(new CustomDialog.DialogCallback() {
                @Override
                public void DialogsCallBack(CustomDialog.ButtonType buttonType, CustomDialog dialog) {
                    switch (buttonType) {
                        case leftButton:
                            openHeaderGrant();
                            break;
                        case rightButton:
                            dialog.cancel();
                            showDeleteHomeDialog();
                            break;
                    }
                }
            });
        }
        deleteHomeDialog.show();
    }

    /**
     * Passes the current family id so the grant screen works on this family; its result comes back
     * as request 1010.
     */
    private void openHeaderGrant() {
        Intent intent = new Intent(this, FamilyHeaderGrantActivity.class);
        intent.putExtra("family_id", FamilyStorage.getFamilyId());
        startActivityForResult(intent, 1010);
    }

    /**
     * 退出家庭dialog
     */
    private void showExistHomeDialog() {
        // Built once; any button closes it, and only the right button asks the presenter to go on
        // with leaving the family through checkHomeExists.
        if (existHomeDialog == null) {
            existHomeDialog = DeviceDeleteUtils.createConfirmDialog(this, R.string.family_exist_home_dialog_text);
            existHomeDialog.setDialogCallback(new CustomDialog.DialogCallback() {
                @Override
                public void DialogsCallBack(CustomDialog.ButtonType buttonType, CustomDialog dialog) {
                    dialog.cancel();
                    switch (buttonType) {
                        case rightButton:
                            presenter.checkHomeExists();
                            break;
                    }
                }
            });
        }
        existHomeDialog.show();
    }

    /**
     * Final confirmation for dissolving; any button closes it, and only the right button calls
     * presenter.deleteHome.
     */
    private void showDeleteHomeDialog() {
        if (confirmDeleteDialog == null) {
            confirmDeleteDialog = DeviceDeleteUtils.createConfirmDialog(this, R.string.family_del_home_double_check_dialog_text_02);
            confirmDeleteDialog.setTitle(R.string.common_dialog_title_caution);
            confirmDeleteDialog.setTitleColor(R.color.public_color_main);
            confirmDeleteDialog.setDialogCallback(new CustomDialog.DialogCallback() {
                @Override
                public void DialogsCallBack(CustomDialog.ButtonType buttonType, CustomDialog dialog) {
                    dialog.cancel();
                    switch (buttonType) {
                        case rightButton:
                            presenter.deleteHome();
                            break;
                    }
                }
            });
        }
        confirmDeleteDialog.show();
    }

    /**
     * Any result other than OK returns early for every request code, so a cancelled grant screen
     * leaves the options dialog open.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        SpLogger.logDebug("FamilyCurActivity", "onActivityResult:requestCode=" + requestCode + ",resultCode=" + resultCode);
        if (resultCode != RESULT_OK) {
            SpLogger.logError("FamilyCurActivity", "bail due to resultCode=" + resultCode);
            return;
        }
        switch (requestCode) {
            // A gallery pick is cropped to 480 into a new temp file with crop result 1002; the
            // last argument is false here and true for the camera branch.
            case 100: // 从相册返回
                if (data == null) {
                    return;
                }
                Uri uri = data.getData();
                SpLogger.logDebug("FamilyCurActivity", "REQUEST_CODE_SELECT_IMAGE:uri=" + uri);
                avatarRectPath = newTempFilePath("avatar_rect.jpg");
                presenter.cropAvatar(uri, 480, 1002, avatarRectPath, false);
                break;
            case 101: // 拍照
                // Crops the camera file whose path was stored by phoneSelectCallback before
                // takePhoto.
                File file = new File(avatarTempPath);
                avatarRectPath = newTempFilePath("avatar_rect.jpg");
                presenter.cropAvatar(Uri.fromFile(file), 480, 1002, avatarRectPath, true);
                break;
            case 1001: // 修改家庭信息后返回
                showFamilyInfo();
                break;
            case 1002: // 裁剪返回
                // Uploads the cropped file before clearTempFiles queues the deletion of all temp
                // files on a worker thread.
                presenter.setHomeAvatar(avatarRectPath, 480);
                clearTempFiles();
                break;
            case 1008: {
                presenter.clearDeviceList(true);
                break;
            }
            // The add screen and the QR scanner report type 1 for a normal invite and 2 for an
            // unregistered one; a missing extra gives -1, which reloads nothing.
            case 1009: {
                if (data == null) {
                    break;
                }
                int type = data.getIntExtra("type", -1);
                if (type == 1) {
                    presenter.loadInvites(true);
                } else if (type == 2) {
                    presenter.loadUnregisteredInvites(true);
                }
                break;
            }
            // Closes the options dialog, then asks for the dissolve confirmation when is_to_del is
            // true and for the exit confirmation otherwise.
            case 1010: {
                if (deleteHomeDialog != null) {
                    deleteHomeDialog.cancel();
                }
                if (data.getBooleanExtra("is_to_del", false)) {
                    showDeleteHomeDialog();
                } else {
                    showExistHomeDialog();
                }
                break;
            }
        }
    }

    /**
     * Acts on four custom-go values, and only when the message's home id equals the current family
     * id; a mismatch returns before any reload. Because the values differ, at most one branch runs
     * for a given message.
     */
    private void dispatchMessage(SMessage message) {
        String customGo = MessageChecks.getCustomGo(message);
        int homeId = MessageChecks.getHomeId(message);

        SpLogger.logDebug("FamilyCurActivity", "" + customGo + ",cur id == " + FamilyStorage.getFamilyId() + ",msg id == " + homeId + " === " + message.toString());
        // 授权家庭
        if ("GRANT_HOME_PERM".equals(customGo)) {
            if (homeId != FamilyStorage.getFamilyId()) {
                return;
            }
            presenter.loadFamilyInfo();
        }
        // 家庭入住申请
        if ("NEW_USER_JOIN_APPLY".equals(customGo)) {
            if (homeId != FamilyStorage.getFamilyId()) {
                return;
            }
            presenter.loadApplies(true);
        }
        // 接受用户入住
        if ("ACCEPT_INVITE_JOIN_HOME".equals(customGo)) {
            // 非当前家庭
            if (homeId != FamilyStorage.getFamilyId()) {
                return;
            }
            // An accepted join changes members, invites and applications together, so all three
            // are reloaded; only the member list is reloaded with refresh true.
            presenter.loadMembers(true);
            presenter.loadInvites(false);
            presenter.loadApplies(false);
        }
        // 拒绝用户入住
        if ("REJECT_INVITE_JOIN_HOME".equals(customGo)) {
            if (homeId != FamilyStorage.getFamilyId()) {
                return;
            }
            presenter.loadInvites(true);
        }
    }

    /**
     * Ignores null or empty batches and dispatches each notice in order.
     */
    @Override
    public void onNoticesReceived(ArrayList<SMessage> arrayList) {
        if (arrayList == null || arrayList.isEmpty()) {
            return;
        }
        for (SMessage message : arrayList) {
            dispatchMessage(message);
        }
    }

    @Override
    public void onMessagesUpdated(ArrayList<SMessageContact> arrayList) {
        // do nothing
    }

    @Override
    public void onSyncFinished() {
        // do nothing
    }

    /**
     * 家庭相关数据变化
     *
     * @param event 事件
     * @param data  事件关联的数据
     */
    @Override
    public void onResult(int event, Object data) {
        SpLogger.logDebug("FamilyCurActivity", "onHomeDataChanged == " + event);
        switch (event) {
            case 1:
                presenter.removeInvite(data);
                presenter.loadInvites(true);
                break;
            case 2: {
                presenter.loadMembers(true);
                presenter.refreshFamilyLists();
                showFamilyInfo();
                break;
            }
            case 3:
                presenter.removeInvite(data);
                break;
            case 4:
                presenter.removeMember(data);
                presenter.loadMembers(true);
                break;
            case 5:
            case 6:
                presenter.removeMember(data);
                break;
            case 7:
            case 8:
                presenter.removeApply(data);
                break;
            case 9: {
                // An ArrayMap carries one home id mapped to a result, and only its first entry is
                // used; e.g. {7 → r} calls replaceInvite(7, r). An empty map does nothing, while
                // any other data type reloads the invites.
                if (data instanceof ArrayMap) {
                    Iterator iterator = ((ArrayMap) data).entrySet().iterator();
                    if (iterator.hasNext()) {
                        Map.Entry entry = (Map.Entry) iterator.next();
                        int homeId = (Integer) entry.getKey();
                        Object result = entry.getValue();
                        presenter.replaceInvite(homeId, result);
                        return;
                    }
                    break;
                }
                presenter.loadInvites(true);
                break;
            }
            case 10:
                presenter.removeApply(data);
                break;
            case 12:
                presenter.removeApply(data);
                break;
            case 13:
                presenter.removeMember(data);
                break;
            default:
                break;
        }
    }
}
