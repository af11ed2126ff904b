/*
 * Shows one user found by a family-member search and lets the current user invite that user into
 * their family. bindViews finds the views and wires the back, avatar and invite handlers, then
 * reads the user passed in the intent and fills the page. The avatar loads through a rounded image
 * option, and only a successful load sets the flag that lets a tap open the full-size picture. The
 * invite call's status code picks the toast, the dialog, or whether the screen closes and reports
 * success to its caller.
 */
package com.cydalin.ui.settings.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cydalin.common.ResultCallback;
import com.cydalin.common.util.ResourceUtils;
import com.cydalin.common.util.StringUtils;
import com.cydalin.core.images.ImageLoader;
import com.cydalin.core.images.callback.ImageResultListener;
import com.cydalin.core.images.options.ImageOptions;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.family.storage.FamilyStorage;
import com.cydalin.business.user.bean.UserBaseInfo;
import com.cydalin.ui.BaseActivity;
import com.cydalin.ui.usr.utils.FamilyDialogs;
import com.cydalin.ui.view.CustomDialog;
import com.cydalin.ui.view.CustomTitlebar;
import app.component.AppServices;
import app.base.BasePresenter;

/**
 * <per>
 *     功能说明：查看搜索邀请的家庭成员信息。
 *         1.显示被搜索家庭成员的基本信息
 *         2.执行邀请操作
 * </per>
 */
public class SearchMemInfoActivity extends BaseActivity {
    private CustomTitlebar titlebar;
    private ImageView avatarView;
    private TextView tvEmail;
    private TextView tvPhone;
    private TextView tvName;
    private Button inviteButton;

    /**
     * Comes from the launching intent's "user" extra and stays null if that extra is absent, in
     * which case the invite button and the info binding do nothing.
     */
    private UserBaseInfo userInfo;

    //头像加载参数，使用统一组件出来圆形
    private ImageOptions avatarOptions
            = new ImageOptions.Builder().placeholder(R.drawable.chcd_headimage_logged).
            fallback(R.drawable.chcd_headimage_logged).error(R.drawable.chcd_headimage_logged).
            radius(ResourceUtils.getDimensionPixelSize(R.dimen.public_radius_full)).build();
    //图片点击时，显示原图
    private ImageOptions plainOptions = new ImageOptions.Builder().build();
    /**
     * Starts true and turns false only in the avatar load's success callback; while true, tapping
     * the avatar does nothing.
     */
    private boolean avatarNotLoaded = true;

    @Override
    public void bindViews() {
        titlebar = findViewById(R.id.titlebar_searchmeminfo);
        titlebar.showBackAndTitle(ResourceUtils.getString(R.string.searchmem_meminfo));

        titlebar.setButtonOnClickCallback(new CustomTitlebar.ButtonClickCallback() {
            @Override
            public void onButtonClick(CustomTitlebar.ButtonType buttonType, View view) {
                switch (buttonType) {
                    case LeftimgBtn:
                        finish();
                        break;
                }
            }
        });
        avatarView = findViewById(R.id.iv_searchmeminfo_logo);
        tvEmail = findViewById(R.id.tv_searchmeminfo_email);
        tvPhone = findViewById(R.id.tv_searchmeminfo_phone);
        tvName = findViewById(R.id.tv_searchmeminfo_name);
        inviteButton = findViewById(R.id.btn_searchmeminfo);

        avatarView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAvatarDialog();
            }
        });

        inviteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                inviteMember();
            }
        });

        // Runs after every findViewById above, because bindUserInfo writes into those views.
        loadIntentData();
    }

    /**
     * 邀请该用户入席要做的事情
     */
    private void inviteMember() {
        // Guards against a missing "user" extra.
        if (userInfo == null) return;
        showLoading(ResourceUtils.getString(R.string.family_unregister_invite_ing));
        // Sends the "inviteMember" role request for the current family id and this user's id; the
        // loading dialog stays up until the callback dismisses it.
        AppServices.getFamilyManager().setMemberRole("inviteMember", FamilyStorage.getFamilyId(), userInfo.user_id, null, 0,
                new ResultCallback<Boolean>() {
                    @Override
                    public void onResultCallback(int i, Boolean data) {
                        dismissLoading();
                        // Only a 200 sets RESULT_OK, so the caller learns of a successful invite
                        // only here.
                        if (200 == i) {
                            showToast(ResourceUtils.getString(R.string.family_register_invite_su));
                            setResult(RESULT_OK);
                            finish();
                        } else if (404 == i) {
                            showToast(ResourceUtils.getString(R.string.family_register_invite_fail_no_found));
                            finish();
                        } else if (406 == i) {
                            showToast(ResourceUtils.getString(R.string.family_register_invite_already_men));
                            finish();
                        } else if (505 == i) {
                            showToast(ResourceUtils.getString(R.string.family_register_invite_already_black));
                            finish();
                        } else if (403 == i) {
                            showToast(ResourceUtils.getString(R.string.family_register_invite_fail_header));
                            finish();
                        } else if (407 == i) {
                            CustomDialog dialog =FamilyDialogs. showInvitedDialog(SearchMemInfoActivity.this, userInfo.phone, 2);
                            dialog.setDialogCallback(new CustomDialog.DialogCallback() {
                                @Override
                                public void DialogsCallBack(CustomDialog.ButtonType button, CustomDialog dialog) {
                                    dialog.cancel();
                                    finish();
                                }
                            });
                            dialog.show();
                        } else {
                            // Any other code only shows a failure toast and leaves the screen
                            // open, so the user can press invite again.
                            showToast(ResourceUtils.getString(R.string.family_unregister_invite_failed));
                        }
                    }
                });
    }

    /**
     * 获取传入的数据
     */
    private void loadIntentData() {
        Intent intent = getIntent();
        // With no intent there is no user to show, so the screen closes at once.
        if (intent == null) {
            finish();
            return;
        }
        userInfo = (UserBaseInfo) intent.getSerializableExtra("user");
        bindUserInfo();
    }

    /**
     * 显示大头像
     */
    private void showAvatarDialog() {
        // Returns while the small avatar has not loaded; a failed load keeps the flag true, so the
        // dialog never opens then.
        if (avatarNotLoaded) {
            return;
        }

        LinearLayout avatarLinearLayout = new LinearLayout(this);
        LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);
        linearParams.gravity = Gravity.CENTER;
        avatarLinearLayout.setLayoutParams(linearParams);
        avatarLinearLayout.setBackgroundColor(ResourceUtils.getColor(R.color.transparent));

        ImageView imageView = new ImageView(SearchMemInfoActivity.this);
        // A null avatar URL skips both the contains check and the replace and is passed to the
        // loader as it is.
        String avatarUrl = userInfo.avatar;
        int displayW = getResources().getDisplayMetrics().widthPixels;
        FrameLayout.LayoutParams imgLayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);

        // A URL containing "noavatar" gets its "middle" part swapped for "big" and keeps
        // wrap-content size, so the image shows at its own size.
        if (avatarUrl != null && avatarUrl.contains("noavatar")) {
            avatarUrl = avatarUrl.replace("middle", "big");           //原图
        } else {
            // Other avatars are drawn as a square as wide as the screen: on a 1080-pixel-wide
            // display the view is 1080 by 1080.
            imgLayoutParams.width = displayW;
            imgLayoutParams.height = displayW;  //按照比例要求来设置宽高
        }

        imgLayoutParams.gravity = Gravity.CENTER;
        imageView.setLayoutParams(imgLayoutParams);
        avatarLinearLayout.addView(imageView);
        Dialog dialog = new Dialog(SearchMemInfoActivity.this, R.style.MyDialog);
        dialog.setContentView(avatarLinearLayout);
        // Touching outside the picture closes the dialog.
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();

        // The image view already sits in the shown dialog, and plainOptions sets no placeholder or
        // corner radius, so the picture appears as fetched.
        ImageLoader.load(SearchMemInfoActivity.this, avatarUrl, imageView, plainOptions);
    }

    /**
     * 将已经获得的用户信息显示到页面上。
     */
    private void bindUserInfo() {
        if (userInfo == null) return;
        // Empty name, phone or email falls back to a placeholder string, so no field stays blank.
        tvName.setText(StringUtils.isEmpty(userInfo.name) ? ResourceUtils.getString(R.string.searchmem_meminfo_empty) : userInfo.name);
        tvPhone.setText(StringUtils.isEmpty(userInfo.phone) ? ResourceUtils.getString(R.string.userinfo_default_bind_text) : userInfo.phone);
        tvEmail.setText(StringUtils.isEmpty(userInfo.email) ? ResourceUtils.getString(R.string.userinfo_default_bind_text) : userInfo.email);
        // This load fills the small avatar with the rounded options and, on success, enables the
        // full-size view.
        ImageLoader.loadWithListener(this, userInfo.avatar, avatarView, avatarOptions, new ImageResultListener<Drawable>() {
            @Override
            public void onSuccess(Object url, Drawable drawable) {
                avatarNotLoaded = false;
            }

            @Override
            public void onFailure(Object url, Throwable throwable, String msg) {
            }
        });
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_search_meminfo;
    }

    @Override
    public BasePresenter getPresenter() {
        // No presenter is used; the activity calls the repositories itself.
        return null;
    }
}
