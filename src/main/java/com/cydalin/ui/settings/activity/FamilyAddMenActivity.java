/*
 * Lets the user add a family member by phone number. The title bar's submit button checks the
 * number and searches for an account. If an account is found, that user is invited; if not, an
 * invitation goes to the number with the entered nickname and picked avatar. The avatar arrives
 * through onResult from a photo dialog, is kept in avatarBitmap and avatarPath, and is drawn
 * rounded by refreshAvatar. Each network call shows a loading indicator that its callback
 * dismisses, and each success path ends in finishWithResult, which passes the caller a "type" code
 * of 1, 2 or 3.
 */
package com.cydalin.ui.settings.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import app.base.BasePresenter;
import app.component.AppServices;
import com.cydalin.business.search.model.SearchUserResult;
import com.cydalin.business.search.repository.SearchUserRepository;
import com.cydalin.common.ResultCallback;
import com.cydalin.common.log.SpLogger;
import com.cydalin.common.util.ImageUtils;
import com.cydalin.common.util.ResourceUtils;
import com.cydalin.common.util.StringUtils;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.family.bean.InviteUnregisteredReq;
import com.cydalin.spotmau.family.storage.FamilyStorage;
import com.cydalin.business.user.bean.UserBaseInfo;
import com.cydalin.ui.BaseActivity;
import com.cydalin.ui.usr.adapter.CustomUserEditText;
import com.cydalin.ui.usr.utils.FamilyDialogs;
import com.cydalin.ui.view.AvatarPhotoDialogFragment;
import com.cydalin.ui.view.CustomDialog;
import com.cydalin.ui.view.CustomTitlebar;

public class FamilyAddMenActivity extends BaseActivity implements AvatarPhotoDialogFragment.PhotoResultListener {

    private CustomTitlebar titlebar; // 自定义操作栏
    private ImageView avatarView;
    private RelativeLayout avatarLayout;
    private CustomUserEditText nickNameEdit, phoneEdit;
    /**
     * Built on the first tap of the avatar area and reused for later taps.
     */
    private AvatarPhotoDialogFragment selectPhoneDialog;
    /**
     * Unrounded bitmap last returned by the photo dialog; recycled in onDestroy.
     */
    private Bitmap avatarBitmap;
    /**
     * File path of the picked avatar, sent as the avatar of an unregistered invite; stays null if
     * no photo was picked.
     */
    private String avatarPath;
    /**
     * Passed to the photo dialog when it is created.
     */
    private String defaultAvatarName = "avatar_member_add.jpg";

    @Override
    public int getLayoutId() {
        return R.layout.activity_family_addmen;
    }

    @Override
    public BasePresenter getPresenter() {
        return null;
    }

    @Override
    protected void onDestroy() {
        // Frees the picked bitmap's pixels as the activity goes away; clearing the field keeps
        // anything from touching the recycled bitmap.
        if (null != avatarBitmap) {
            avatarBitmap.recycle();
            avatarBitmap = null;
        }
        super.onDestroy();
    }

    @Override
    public void bindViews() {
        titlebar = (CustomTitlebar) findViewById(R.id.tb_familyaddmen_titlebar);
        titlebar.showBackTitleAndRightText(ResourceUtils.getString(R.string.family_add_men_hint),
                ResourceUtils.getString(R.string.str_gobal_submit));
        titlebar.setButtonOnClickCallback(new CustomTitlebar.ButtonClickCallback() {
            @Override
            public void onButtonClick(CustomTitlebar.ButtonType buttonType, View v) {
                // The back arrow closes without setting a result; the right-hand submit text
                // starts the account search.
                if (buttonType == CustomTitlebar.ButtonType.LeftimgBtn) {
                    finish();
                } else if (buttonType == CustomTitlebar.ButtonType.RighttvBtn) {
                    searchAccount();
                }
            }
        });

        avatarView = (ImageView) findViewById(R.id.iv_familyaddmen_avatar);
        avatarLayout = (RelativeLayout) findViewById(R.id.rl_familyaddmen_avatar);
        nickNameEdit = (CustomUserEditText) findViewById(R.id.et_familyaddmen_nname);
        phoneEdit = (CustomUserEditText) findViewById(R.id.et_familyaddmen_phone);
        // 上传头像
        avatarLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showSelectPhoneDialog();
            }
        });
        // Nothing is picked yet, so this shows the default head image.
        refreshAvatar();
    }

    /**
     * Rejects an empty or invalid phone number with a message before any network work, so the
     * loading indicator is only shown for a real search.
     */
    private void searchAccount() {
        final String account = phoneEdit.getText();
        if (StringUtils.isEmpty(account)) {
            showMessage(ResourceUtils.getString(R.string.userregister_account_empty));
            return;
        } else if (!StringUtils.isValidAccount(account)) {
            showMessage(ResourceUtils.getString(R.string.userregister_account_error));
            return;
        }
        showLoading(ResourceUtils.getString(R.string.family_unregister_invite_ing));
        SearchUserRepository.getInstance().search("searchUser", account, -1, -1, new ResultCallback<SearchUserResult>() {
            @Override
            public void onResultCallback(int i, SearchUserResult userBaseInfos) {
                SpLogger.logVerbose("FamilyAddMenActivity", "status:" + i + " data:" + userBaseInfos);
                // Runs before the status check so it pairs with showLoading on every
                // outcome.
                dismissLoading();
                // A 200 status with a non-null first entry in data means a registered account; 200
                // with null or empty data means the number is unregistered; any other status only
                // shows a failure message and keeps the screen open.
                if (200 == i) {
                    if (null != userBaseInfos && null != userBaseInfos.data
                            && !userBaseInfos.data.isEmpty() && null != userBaseInfos.data.get(0)) {
                        showRegisterDialog(userBaseInfos.data.get(0));
                    } else {
                        showUnregisteredDialog();
                    }
                } else {
                    showMessage(ResourceUtils.getString(R.string.family_add_men_failed));
                }
            }
        });
    }

    /**
     * 邀请未注册成员
     */
    private void inviteUnregisteredMember() {
        // Builds the invitation from the current nickname and phone fields, the picked avatar path
        // (null if none) and the stored family id; on status 200 the screen closes with type 2.
        showLoading(ResourceUtils.getString(R.string.family_unregister_invite_ing));
        final InviteUnregisteredReq inviteUnregisteredReq = new InviteUnregisteredReq();
        inviteUnregisteredReq.avatar = avatarPath;
        inviteUnregisteredReq.nick_name = nickNameEdit.getText();
        inviteUnregisteredReq.phone = phoneEdit.getText();
        inviteUnregisteredReq.home_id = FamilyStorage.getFamilyId();
        AppServices.getFamilyManager().inviteUnregisteredMember("inviteUnregisterMen", inviteUnregisteredReq, new ResultCallback<Boolean>() {
            @Override
            public void onResultCallback(int i, Boolean aBoolean) {
                dismissLoading();
                if (200 == i) {
                    showMessage(ResourceUtils.getString(R.string.family_unregister_invite_su));
                    finishWithResult(2);
                } else {
                    showMessage(ResourceUtils.getString(R.string.family_unregister_invite_failed));
                }
            }
        });
    }

    private void showSelectPhoneDialog() {
        if (selectPhoneDialog == null) {
            selectPhoneDialog = AvatarPhotoDialogFragment.newInstance(defaultAvatarName, 480, false);
            // Registering the activity as callback routes the picked photo into onResult.
            selectPhoneDialog.setCallback(FamilyAddMenActivity.this);
        }
        // Keeps a second tap from showing the same dialog fragment twice.
        if (selectPhoneDialog.isShowing()) {
            return;
        }
        selectPhoneDialog.showDialog(getDialogFragmentManager(), "ShowSelectPhoneDialog");
    }

    private void refreshAvatar() {
        // This local shadows the field and holds only the rounded copy, so the field keeps the
        // original for later redraws.
        Bitmap avatarBitmap = null;
        if (null != this.avatarBitmap) {
            avatarBitmap = ImageUtils.toRoundedCorners(this.avatarBitmap, (int) ResourceUtils.getDimension(R.dimen.public_radius_full));
        }

        if (null == avatarBitmap) {
            avatarView.setImageResource(R.drawable.chcd_headimage_logged);
        } else {
            avatarView.setImageBitmap(avatarBitmap);
        }
    }

    /**
     * 显示未注册对话框
     */
    private void showUnregisteredDialog() {
        CustomDialog customDialog = new CustomDialog(FamilyAddMenActivity.this);
        customDialog.setMessage(ResourceUtils.formatString(R.string.family_addmen_unregister,
                new Object[]{phoneEdit.getText()}));
        customDialog.setButtonTexts(ResourceUtils.getString(R.string.str_gobal_cancel), ResourceUtils.getString(R.string.str_gobal_ok));
        customDialog.setDialogCallback(new CustomDialog.DialogCallback() {
            @Override
            public void DialogsCallBack(CustomDialog.ButtonType leftBtn, CustomDialog dlg) {
                dlg.dismiss();
                // Only the right (OK) button sends the invitation; the cancel button just closes
                // the dialog.
                if (leftBtn == CustomDialog.ButtonType.rightButton) {
                    inviteUnregisteredMember();
                }
            }
        });
        customDialog.show();
    }

    /**
     * 显示注册对话框
     *
     * @param userInfo 用户基本信息
     */
    private void showRegisterDialog(final UserBaseInfo userInfo) {
        CustomDialog customDialog = new CustomDialog(FamilyAddMenActivity.this);
        customDialog.setMessage(ResourceUtils.formatString(R.string.family_addmen_register,
                new Object[]{phoneEdit.getText()}));
        customDialog.setButtonTexts(ResourceUtils.getString(R.string.str_gobal_cancel), ResourceUtils.getString(R.string.str_gobal_ok));
        // 设置回调事件
        customDialog.setDialogCallback(new CustomDialog.DialogCallback() {
            @Override
            public void DialogsCallBack(CustomDialog.ButtonType buttonId, CustomDialog buildDialog) {
                buildDialog.dismiss();
                // Only the right (OK) button invites the found user; cancel leaves the screen open
                // for another number.
                if (buttonId == CustomDialog.ButtonType.rightButton) {
                    inviteMember(userInfo);
                }
            }
        });
        customDialog.show();
    }

    /**
     * 邀请注册成员
     *
     * @param userInfo 用户基本信息
     */
    private void inviteMember(final UserBaseInfo userInfo) {
        // Without a user there is no user_id to add, so nothing is sent and no loading is shown.
        if (null == userInfo) return;
        showLoading(ResourceUtils.getString(R.string.family_unregister_invite_ing));
        AppServices.getFamilyManager().setMemberRole("inviteMember", FamilyStorage.getFamilyId(), userInfo.user_id, null, 0, new ResultCallback<Boolean>() {
            @Override
            public void onResultCallback(int i, Boolean aBoolean) {
                dismissLoading();
                // Status codes: 200 closes with type 1, 406 and 505 show a message and keep the
                // screen open, 407 opens a dialog built from the user's phone, and any other code
                // shows the general failure message.
                if (200 == i) {
                    // 邀请成功
                    showMessage(ResourceUtils.getString(R.string.family_register_invite_su));
                    finishWithResult(1);
                } else if (406 == i) {
                    // 已经是成员
                    showMessage(ResourceUtils.getString(R.string.family_register_invite_already_men));
                } else if (505 == i) {
                    showMessage(ResourceUtils.getString(R.string.family_register_invite_already_black));
                } else if (407 == i) {
                    CustomDialog dialog = FamilyDialogs.showInvitedDialog(FamilyAddMenActivity.this, userInfo.phone, 2);
                    // Any button on this dialog cancels it and closes the screen with type 3.
                    dialog.setDialogCallback(new CustomDialog.DialogCallback() {

                        @Override
                        public void DialogsCallBack(CustomDialog.ButtonType buttonId, CustomDialog buildDialog) {
                            buildDialog.cancel();
                            finishWithResult(3);
                        }
                    });
                    dialog.show();
                } else {
                    showMessage(ResourceUtils.getString(R.string.family_unregister_invite_failed));
                }

            }
        });
    }

    /**
     * Returns RESULT_OK with the outcome under "type": 1 after inviting a registered user, 2 after
     * inviting an unregistered number, 3 after the 407 dialog is closed.
     */
    private void finishWithResult(int result) {
        Intent intent = new Intent();
        // 把返回数据存入Intent
        intent.putExtra("type", result);
        // 设置返回数据
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void onResult(int index, Bitmap bm, String path) {
        SpLogger.logDebug("FamilyAddMenActivity", "setOnSelectListener index == " + index);
        // Only indexes 0 and 1 are handled; other indexes leave the current avatar unchanged. For
        // those two, a null bitmap keeps the previous avatar and shows a message.
        if (index == 0 || index == 1) {
            if (null == bm) {
                showMessage(ResourceUtils.getString(R.string.modify_avatar_empty));
                return;
            } else {
                this.avatarBitmap = bm;
                this.avatarPath = path;
                refreshAvatar();
            }
        }
    }
}
