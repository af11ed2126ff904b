/*
 * Screen for adding a temporary door lock authorization: the user enters a nickname and/or a phone
 * number, can pick an avatar, and submits to the presenter. The presenter runs the multi-step add
 * flow and calls back into the view methods here to show hints and confirmation dialogs. In those
 * dialogs the right button resubmits the same inputs and the left button resets the presenter. Two
 * request codes come back through onActivityResult: 1002 (user validation, opened when the
 * presenter has no lock info) and 1007 (privilege edit, opened after an invite succeeds). Leaving
 * goes through onBackPressed, which returns RESULT_OK only when a lock privilege id exists.
 */
package com.cydalin.ui.doorlock.privilege.add;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.text.Editable;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;


import com.cydalin.common.log.SpLogger;
import com.cydalin.common.util.ImageUtils;
import com.cydalin.common.util.ResourceUtils;
import com.cydalin.spotmau.R;
import com.cydalin.ui.base.PresenterActivity;
import com.cydalin.ui.usr.adapter.CustomUserEditText;
import com.cydalin.ui.usr.utils.FamilyDialogs;
import com.cydalin.ui.view.AvatarPhotoDialogFragment;
import com.cydalin.ui.view.CustomDialog;
import com.cydalin.ui.view.CustomTitlebar;

/**
 * 新增临时授权
 */
public class DoorlockAddActivity extends PresenterActivity<DoorlockAddPresenterImpl> implements DoorlockAddView,AvatarPhotoDialogFragment.PhotoResultListener {


    private ImageView avatarView;
    private CustomUserEditText phoneEdit;
    private CustomUserEditText nickNameEdit;
    private Button okButton;

    //Constants
    private String avatarFileName = "avatar_dlock.jpg";
    /**
     * Passed with avatarFileName to AvatarPhotoDialogFragment.newInstance in bindViews.
     */
    private int avatarSize = 480;

    //AvatarPhotoDialogFragment
    private AvatarPhotoDialogFragment avatarPicker;
    /**
     * Set from the picker result, shown rounded in avatarView, used for the enlarged view, and
     * recycled in onDestroy.
     */
    private Bitmap avatarBitmap;
    /**
     * Read by the presenter through getAvatarPath when saving or inviting; it stays null until a
     * photo is chosen.
     */
    private String avatarPath; //avatar path, for upload
    /**
     * Assigned in checkIntentAndLogin and used as the dialog context in showRegisterConfirm.
     */
    private DoorlockAddActivity activityRef;

    /**
     * Returns false only when there is no launching intent. When the presenter lacks lock info it
     * starts user validation with code 1002 and still returns true, so the views are built while
     * that screen is open; a non-OK result then finishes this one.
     */
    private boolean checkIntentAndLogin() {
        Intent intent = getIntent();
        if (intent == null) {
            return false;
        }
        activityRef = DoorlockAddActivity.this;
        if (!presenter.hasLockInfo()) {
            presenter.openDoorlockDetail(1002);
        }
        return true;
    }

    /**
     * Must run before the picker is created in bindViews. The listeners set here reference
     * avatarPicker and okButton, but only when events arrive, by which point both are assigned.
     */
    private void initViews5() {
        //点击父控件的时候，输入区域失去焦点
        findViewById(R.id.ll_dlock_add_content).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                //如果点击的是父控件
                if (v.getId() == R.id.ll_dlock_add_content) {
                    SpLogger.logDebug("DoorlockAddActivity", "点击了输入区域以外");
                    //获取当前的x,y点
                    int x = (int) event.getRawX();
                    // Raw coordinates are screen-based, the same space getGlobalVisibleRect fills,
                    // so the contains checks below compare like with like.
                    int y = (int) event.getRawY();
                    //用于存放控件的范围
                    Rect rect1 = new Rect(), rect2 = new Rect();
                    //分别获取到这两个控件的范围
                    nickNameEdit.getGlobalVisibleRect(rect1);
                    phoneEdit.getGlobalVisibleRect(rect2);
                    //当点击的区域不在输入框的范围内
                    if (!rect1.contains(x, y) && !rect2.contains(x, y)) {
                        //如果当前获取到焦点的控件不为null则去隐藏软键盘
                        if (getCurrentFocus() != null) {
                            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
                        }
                    }
                }
                //没有消费这个touch事件
                return false;
            }
        });

        CustomTitlebar customTitlebar = (CustomTitlebar) findViewById(R.id.tb_dlock_add_titlebar);

        customTitlebar.setTitle(ResourceUtils.getString(R.string.dlock_add_title));
        customTitlebar.setButtonOnClickCallback(new CustomTitlebar.ButtonClickCallback() {
            @Override
            public void onButtonClick(CustomTitlebar.ButtonType buttonType, View view) {
                switch (buttonType) {
                    case LeftimgBtn:
                        // Routed through onBackPressed so the title bar back button sets the same
                        // activity result as the system back key.
                        onBackPressed();
                        break;

                    default:
                        break;
                }
            }
        });

        avatarView = (ImageView) findViewById(R.id.iv_dlock_add_icon);
        phoneEdit = (CustomUserEditText) findViewById(R.id.et_dlock_add_phone);
        nickNameEdit = (CustomUserEditText) findViewById(R.id.et_dlock_add_nname);

        phoneEdit.setOnTextChangeListener(new CustomUserEditText.OnTextChangeListener() {
            @Override
            public void afterTextChanged(Editable s) {
                // Together with the nickname listener, this keeps the button enabled whenever
                // either field has text. For example, phone "" and nickname "A" leaves it enabled;
                // it is disabled only when both are empty.
                if (s != null && s.length() > 0) {
                    // 当手机输入框有内容时 授权按钮可用
                    okButton.setEnabled(true);
                } else {
                    // 当手机输入框有内容为空时 授权按钮可用与否依赖被授权人名称输入框是否为空
                    okButton.setEnabled(!TextUtils.isEmpty(nickNameEdit.getText()));
                }
            }
        });

        nickNameEdit.setOnTextChangeListener(new CustomUserEditText.OnTextChangeListener() {
            @Override
            public void afterTextChanged(Editable s) {
                if (s != null && s.length() > 0) {
                    // 当被授权人名称输入框有内容时 授权按钮可用
                    okButton.setEnabled(true);
                } else {
                    // 当被授权人名称输入框有内容为空时 授权按钮可用与否依赖手机号码输入框是否为空
                    okButton.setEnabled(!TextUtils.isEmpty(phoneEdit.getText()));
                }
            }
        });

        avatarView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //点击头像选择头像
                avatarPicker.showDialog(getSupportFragmentManager(), "DoorlockAddActivity");
            }
        });


        okButton = (Button) findViewById(R.id.btn_ok);

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends trimmed values; the presenter chooses what to do from its current step, so
                // repeated taps resume the flow instead of restarting it.
                presenter.submit(nickNameEdit.getText().trim(), phoneEdit.getText().trim());
            }
        });
        // Starts disabled until a text listener sees input.
        okButton.setEnabled(false);
    }

    @Override
    public void showRegisterHint() {
        // Formatted with the untrimmed phone text as typed.
        String content = ResourceUtils.formatString(R.string.family_addmen_register,phoneEdit.getText());
        showConfirmDialog(content, ResourceUtils.getString(R.string.str_gobal_cancel), ResourceUtils
                .getString(R.string.str_gobal_ok));
    }

    @Override
    public void showRepeatCancelHint() {
        String ok = ResourceUtils.getString(R.string.str_gobal_cancel);
        // The right button is labelled invite; showConfirmDialog maps the right button to a
        // resubmit and the left one to resetState.
        showConfirmDialog(ResourceUtils.getString(R.string.dlock_add_repetition_hint_cancel), ok, ResourceUtils
                .getString(R.string.dlock_privil_edit_invite));
    }

    @Override
    public void onInviteSuccess() {
        // The privilege edit screen's return with code 1007 closes this screen in
        // onActivityResult.
        presenter.openPrivilegeEdit(1007);
    }

    @Override
    public void showUnregisterHint() {
        String content = ResourceUtils.formatString(R.string.family_addmen_unregister,phoneEdit.getText());
        showConfirmDialog(content, ResourceUtils.getString(R.string.str_gobal_cancel), ResourceUtils
                .getString(R.string.str_gobal_ok));
    }

    @Override
    public void showRegisterConfirm() {
        // Either button dismisses this dialog and opens privilege edit with 1007. Touching outside
        // cannot cancel it.
        CustomDialog dialog = FamilyDialogs.showInvitedDialog(activityRef, phoneEdit.getText()
                .trim(), 2);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setDialogCallback(new CustomDialog.DialogCallback() {
            @Override
            public void DialogsCallBack(CustomDialog.ButtonType buttonType, CustomDialog
                    customDialog) {
                customDialog.dismiss();
                presenter.openPrivilegeEdit(1007);
            }
        });
        dialog.show();
    }

    @Override
    public void showRejectedHint() {
        String cancel = ResourceUtils.getString(R.string.str_gobal_cancel);
        showConfirmDialog(ResourceUtils.getString(R.string.dlock_add_repetition_hint_reject), cancel,
                ResourceUtils.getString(R.string.dlock_privil_edit_invite));
    }

    @Override
    public String getAvatarPath() {
        return avatarPath;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Validation (1002) finishes this screen unless it returned RESULT_OK. A return from
        // privilege edit (1007) closes through onBackPressed whatever its result, so the caller
        // gets the added-privilege result.
        if (requestCode == 1002 && resultCode != RESULT_OK) {
            finish();
        } else if (requestCode == 1007) {
            onBackPressed();
        }
    }

    @Override
    public void onBackPressed() {
        // The result is set only when the presenter holds a lock privilege id above 0; otherwise
        // the screen finishes with no result set.
        if (presenter.isPrivilegeAdded()) {
            Intent intent = new Intent();
            intent.putExtra("doorlock_from_type", 0);
            setResult(RESULT_OK, intent);
        }
        finish();
    }

    @Override
    protected void onDestroy() {
        // Frees the chosen avatar's pixel memory when the screen goes away; nulling the field
        // prevents a second recycle.
        if (avatarBitmap != null) {
            avatarBitmap.recycle();
            avatarBitmap = null;
        }
        super.onDestroy();
    }

    @Override
    public void bindViews() {
        // On a missing intent the screen finishes before any view or the picker is set up.
        if (!checkIntentAndLogin()) {
            finish();
            return;
        }
        initViews5();
        //初始化头像选择
        avatarPicker = AvatarPhotoDialogFragment.newInstance(avatarFileName, avatarSize);
        avatarPicker.setCallback(this);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_doorlock_add;
    }

    /**
     * The right button resubmits the same trimmed inputs. After a successful phone query the
     * presenter's step is queryPhoneSuc, so this moves on to creating the lock privilege. Any
     * other button calls resetState, which sets the step back to normal and lockId back to 0.
     */
    private void showConfirmDialog(String confirmMsg, String leftBtn, String rightBtn) {
        CustomDialog dialog = new CustomDialog(this);
        dialog.setMessage(confirmMsg);
        dialog.setButtonTexts(leftBtn, rightBtn);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setDialogCallback(new CustomDialog.DialogCallback() {
            @Override
            public void DialogsCallBack(CustomDialog.ButtonType buttonType, CustomDialog
                    customDialog) {
                customDialog.dismiss();
                if (buttonType == CustomDialog.ButtonType.rightButton) {
                    presenter.submit(nickNameEdit.getText().trim(), phoneEdit.getText().trim());
                } else {
                    presenter.resetState();
                }
            }
        });
        dialog.show();
    }

    @Override
    protected DoorlockAddPresenterImpl createPresenter() {
        // The presenter reads the temp_map and lock_id_map extras from this intent.
        return new DoorlockAddPresenterImpl(getIntent());
    }

    @Override
    public app.base.BasePresenter getPresenter() {
        return null;
    }


    /////////////////////////////////
    //////////AVATAR////////////////
    ////////////////////////////////
    @Override
    public void onResult(int type, Bitmap bitmap, String path) {
        SpLogger.logDebug("DoorlockAddActivity", "setOnSelectListener index == " + type);

        // Types 0 and 1 deliver an image and path, and a null bitmap is rejected with a message.
        // Type 2 asks for the enlarged view. Other types are ignored.
        if (type == 0 || type == 1) {
            if (bitmap == null) {
                showMessage(ResourceUtils.getString(R.string.modify_avatar_empty));
                return;
            }
            avatarBitmap = bitmap;
            avatarPath = path;
            showAvatar();

        } else if (type == 2) {
            //放大
            onAvatarClick();
        }
    }

    /**
     * 点击大图
     */
    private void onAvatarClick() {
        if (avatarBitmap == null) {//开始没有设置头像时点击头像
            showMessage(ResourceUtils.getString(R.string.modify_avatar_setfirst));
            return;
        }

        FamilyDialogs.showBigAvatar(this, avatarBitmap);
    }

    private void showAvatar() {
        if (avatarBitmap != null) {
            // Rounded with the full radius dimension; if rounding returns null, the view keeps its
            // previous image.
            Bitmap round = ImageUtils.toRoundedCorners(avatarBitmap, ResourceUtils.getDimensionPixelSize
                    (R.dimen.public_radius_full));
            if (round != null) {
                avatarView.setImageBitmap(round);
            }
        }
    }


}
