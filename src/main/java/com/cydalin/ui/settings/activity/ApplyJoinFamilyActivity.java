/*
 * Shows one family's details, taken from the launching intent, and offers actions that depend on
 * whether the user is bound to the family and whether they are its head. Unbound users get only
 * the apply button; bound members get enter plus either leave or, for the head, delete. Delete and
 * leave are gated by confirmation dialogs, and the delete path can first open the header-grant
 * screen, whose result under request code 1010 routes back into either the delete double check or
 * the leave dialog. Each server call shows a loading indicator, dismisses it in its callback, and
 * maps the result code to a message or next step.
 */
package com.cydalin.ui.settings.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import app.base.BasePresenter;
import app.component.AppServices;
import app.url.UrlBuilder;
import com.cydalin.common.ResultCallback;
import com.cydalin.common.util.ResourceUtils;
import com.cydalin.core.images.ImageLoader;
import com.cydalin.core.images.options.ImageOptions;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.family.bean.FamilyInfo;
import com.cydalin.spotmau.family.api.FamilyService;
import com.cydalin.spotmau.family.storage.FamilyStorage;
import com.cydalin.spotmau.user.utils.GuideFlagUtils;
import com.cydalin.ui.BaseActivity;
import com.cydalin.ui.device.manage.DeviceDeleteUtils;
import com.cydalin.ui.entrance.activity.MainActivity;
import com.cydalin.ui.usr.activity.FamilyHeaderGrantActivity;
import com.cydalin.ui.usr.activity.FamilySelectActivity;
import com.cydalin.ui.usr.adapter.CustomUserEditText;
import com.cydalin.ui.usr.utils.FamilyDialogs;
import com.cydalin.ui.view.CustomDialog;
import com.cydalin.ui.view.CustomTitlebar;

/**
 * 家庭详情页面，可申请加入、进入、退出或删除家庭
 */

public class ApplyJoinFamilyActivity extends BaseActivity implements View.OnClickListener{
    /**
     * Parsed from the "family" extra in bindViews; every action reads its id or fields, so it must
     * be set before any click handler can run, which holds because the listeners are also attached
     * in bindViews.
     */
    private FamilyInfo familyInfo;
    /**
     * The three dialogs are built lazily on first show and then reused, so each keeps a single
     * instance and registers its callback only once.
     */
    private CustomDialog logoutDialog;
    private CustomDialog deleteConfirmDialog;
    private CustomDialog deleteHomeDialog;

    /**
     * From the "is_family_binded" extra; false when the extra is missing, which leaves only the
     * apply button visible.
     */
    private boolean isFamilyBinded;
    /**
     * From the "from_guide" extra; when true, a successful join or enter marks the "joinfamily"
     * guide as shown, and a join also opens the family select screen.
     */
    private boolean fromGuide;
    /**
     * Assigned in onCreate before the super call, so it is already set when the base class's
     * onCreate runs.
     */
    private FamilyService familyService;

    /**
     * Request code 1010 is the one onActivityResult checks to continue the delete or leave flow
     * after this screen returns.
     */
    private void openHeaderGrant() {
        Intent i = new Intent(this, FamilyHeaderGrantActivity.class);
        i.putExtra("family_id", familyInfo.id);
        startActivityForResult(i, 1010);
    }

    /**
     * Stores this family as the current one before starting the main screen, then finishes so this
     * page is not left on the back stack.
     */
    private void enterMainAfterJoin() {
        if (fromGuide) {
            GuideFlagUtils.markGuideShown("joinfamily");
        }
        FamilyStorage.saveFamilyInfo(familyInfo);
        Intent i = new Intent(this, MainActivity.class);
        startActivity(i);
        finish();
    }

    /**
     * Sends the delete request through auditInvite with the family id; only result 200 counts as
     * success, and every other code shows the same failure message and keeps the page open.
     */
    private void deleteFamily() {
        showLoading(ResourceUtils.getString(R.string.family_del_home_loading));
        familyService.auditInvite( "tag_del_home", familyInfo.id, new ResultCallback<Boolean>() {
            @Override
            public void onResultCallback(int resultCode, Boolean objResult) {
                dismissLoading();
                if (resultCode == 200) {
                    showMessage(R.string.family_del_home_suc);
                    // If the deleted family is the one stored as current, FamilyDialogs takes
                    // over. Any other family just closes this page.
                    if (familyInfo.id == FamilyStorage.getFamilyId()) {
                        // Fully qualified because the imported FamilyDialogs is a different class
                        // from usr.utils.
                        com.cydalin.ui.guide.helper.FamilyDialogs.resetAndSelectFamily(activity);
                    } else {
                        finish();
                    }

                } else {
                    showMessage(R.string.family_del_home_fail);
                }
            }
        });
    }

    /**
     * Submits the join request through cancelHomeApply. Only 200 and 407 close the page; codes
     * 406, 505, 401, 404 and any other code show a message and leave the page open so the user can
     * stay on the details.
     */
    private void applyJoinFamily() {
        showLoading(ResourceUtils.getString(R.string.applyjoin_family_ing));
        familyService.cancelHomeApply("applyjoinhome", familyInfo.id, new ResultCallback<String>() {
                    @Override
                    public void onResultCallback(int i, String s) {
                        dismissLoading();
                        if (i == 200) {
                            showMessage(ResourceUtils.getString(R.string.applyjoin_family_suc));
                            // Event 14 is posted with no payload through the family manager after
                            // a successful request.
                            AppServices.getFamilyManager().postEvent(14, null);
                            if (fromGuide) {
                                GuideFlagUtils.markGuideShown("joinfamily");
                                // openFamilySelect is started before finish below, so in the guide
                                // flow the user lands on family select instead of the previous
                                // screen.
                                openFamilySelect();
                            }
                            ApplyJoinFamilyActivity.this.finish();
                        } else if (i == 406) {
                            showMessage(ResourceUtils.getString(R.string.applyjoin_family_alin));
                        } else if (i == 505) {
                            showMessage(ResourceUtils.getString(R.string.applyjoin_family_isblack));
                        } else if (i == 401) {
                            showMessage(ResourceUtils.getString(R.string.applyjoin_family_sessiontimeout));
                        } else if (i == 404) {
                            showMessage(ResourceUtils.getString(R.string.applyjoin_family_notfound));
                        } else if (i == 407) {
                            // For 407 the invited dialog is shown with the family name and phone
                            // text; any of its buttons cancels it and then runs the same guide
                            // handling and finish as the success branch.
                            CustomDialog dialog = FamilyDialogs.showInvitedDialog(
                                    ApplyJoinFamilyActivity.this, familyInfo.getFamilyNameWithPhone(), 1);
                            dialog.setDialogCallback(new CustomDialog.DialogCallback() {
                                @Override
                                public void DialogsCallBack(CustomDialog.ButtonType buttonType,
                                                            CustomDialog customDialog) {
                                    customDialog.cancel();
                                    if (fromGuide) {
                                        GuideFlagUtils.markGuideShown("joinfamily");
                                        openFamilySelect();
                                    }
                                    ApplyJoinFamilyActivity.this.finish();
                                }
                            });
                            dialog.show();
                        } else {
                            showMessage(ResourceUtils.getString(R.string.applyjoin_family_fal));
                        }
                    }
                });
    }

    /**
     * Leaves the family through grantHomePerm. 501 opens the privilege-failed dialog with type 3
     * and keeps the page, 200 succeeds, 505 and 507 show their own messages, and other codes a
     * generic failure.
     */
    private void joinExistingHome() {
        showLoading(ResourceUtils.getString(R.string.family_exist_home_loading));
        familyService.grantHomePerm("exist_home", familyInfo.id, new ResultCallback<Boolean>() {
            @Override
            public void onResultCallback(int resultCode, Boolean objResult) {
                dismissLoading();
                if (501 == resultCode) {
                    FamilyDialogs.showPrivilegeFailedDialog((Context) activity, 3);
                } else if (resultCode == 200) {
                    showMessage(R.string.family_exist_home_suc);

                    //退出的是当前家庭
                    if (familyInfo.id == FamilyStorage.getFamilyId()) {
                        // Leaving the stored current family hands control to resetAndSelectFamily
                        // instead of only finishing; leaving any other family just closes this
                        // page.
                        com.cydalin.ui.guide.helper.FamilyDialogs.resetAndSelectFamily(activity);
                    } else {
                        finish();
                    }
                } else if (resultCode == 505) {
                    showMessage(R.string.family_exist_home_fail_not_in_family);
                } else if (resultCode == 507) {
                    showMessage(R.string.family_exist_home_fail_family_header);
                } else {
                    showMessage(R.string.family_exist_home_fail);
                }
            }
        });
    }

    /**
     * Any button first cancels the dialog; only the right button goes on to leave the family, so
     * the left button acts as a plain cancel.
     */
    private void showLogoutDialog() {
        if (logoutDialog == null) {
            logoutDialog = DeviceDeleteUtils.createConfirmDialog(ApplyJoinFamilyActivity.this, R.string.family_exist_home_dialog_text);
            logoutDialog.setDialogCallback(new CustomDialog.DialogCallback() {
                @Override
                public void DialogsCallBack(CustomDialog.ButtonType buttonType, CustomDialog customDialog) {
                    customDialog.cancel();
                    switch (buttonType) {
                        case rightButton:
                            joinExistingHome();
                            break;
                    }
                }
            });
        }
        logoutDialog.show();
    }

    /**
     * First step of deletion, shown with a caution title. The left option opens the header-grant
     * screen and leaves this dialog up, while the right option closes it and moves to the double
     * check.
     */
    private void showDeleteDialog() {
        if (deleteHomeDialog == null) {
            deleteHomeDialog = DeviceDeleteUtils.createOptionDialog(ApplyJoinFamilyActivity.this, R.string.family_del_home_dialog_text_02, R.string.family_del_home_dialog_option_text_01, R.string.family_del_home_dialog_option_text_02);
            deleteHomeDialog.setTitle(R.string.common_dialog_title_caution);
            deleteHomeDialog.setTitleColor(R.color.public_color_main);
            deleteHomeDialog.setDialogCallback(new CustomDialog.DialogCallback() {
                @Override
                public void DialogsCallBack(CustomDialog.ButtonType buttonType, CustomDialog customDialog) {
                    switch (buttonType) {
                        case leftButton:
                            // The dialog is not cancelled here; onActivityResult cancels it when
                            // the grant screen returns RESULT_OK.
                            openHeaderGrant();
                            break;
                        case rightButton:
                            customDialog.cancel();
                            showDoubleCheckDialog();
                            break;
                    }
                }
            });
        }
        deleteHomeDialog.show();
    }

    /**
     * Always flags the target as opened from the guide with from_type 1; both callers reach it
     * only inside a fromGuide check.
     */
    private void openFamilySelect() {
        Intent i = new Intent(this, FamilySelectActivity.class);
        i.putExtra("from_guide", true);
        i.putExtra("from_type", 1);
        startActivity(i);
    }

    /**
     * Last confirmation before deleting; only the right button calls deleteFamily, any button
     * closes the dialog.
     */
    private void showDoubleCheckDialog() {
        if (deleteConfirmDialog == null) {
            deleteConfirmDialog = DeviceDeleteUtils.createConfirmDialog(this, R.string.family_del_home_double_check_dialog_text_02);
            deleteConfirmDialog.setTitle(R.string.common_dialog_title_caution);
            deleteConfirmDialog.setTitleColor(R.color.public_color_main);
            deleteConfirmDialog.setDialogCallback(new CustomDialog.DialogCallback() {
                @Override
                public void DialogsCallBack(CustomDialog.ButtonType buttonType, CustomDialog customDialog) {
                    customDialog.cancel();
                    switch (buttonType) {
                        case rightButton:
                            deleteFamily();
                            break;
                    }
                }
            });
        }
        deleteConfirmDialog.show();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Other result codes or request codes are ignored, so backing out of the grant screen
        // leaves the delete dialog showing.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 1010) {
                if (deleteHomeDialog != null) {
                    deleteHomeDialog.cancel();
                }

                // Relies on the grant screen returning an intent with RESULT_OK, since data is
                // read directly. is_to_del true continues to the delete double check; false or
                // missing falls back to the leave dialog.
                if (data.getBooleanExtra("is_to_del", false)) {
                    showDoubleCheckDialog();
                } else {
                    showLogoutDialog();
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        // bindViews shows only the buttons valid for the user's relation to the family, so each
        // case here is reachable only in that state.
        switch (v.getId()) {
            case R.id.btn_family_info_invite:
                applyJoinFamily();
                break;
            case R.id.btn_family_info_go:
                enterMainAfterJoin();
                break;
            case R.id.btn_family_info_del:
                showDeleteDialog();
                break;
            case R.id.btn_family_info_logout:
                showLogoutDialog();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        familyService = AppServices.getFamilyManager();
        super.onCreate(savedInstanceState);
    }

    @Override
    public void bindViews() {
        Intent i = getIntent();
        // The "family" parcelable extra is required; every later step dereferences familyInfo.
        familyInfo = (FamilyInfo) i.getParcelableExtra("family");
        isFamilyBinded = i.getBooleanExtra("is_family_binded", false);
        fromGuide = i.getBooleanExtra("from_guide", false);
        CustomTitlebar titlebar = (CustomTitlebar) findViewById(R.id.tb_family_info_titlebar);
        titlebar.setTitleText(ResourceUtils.getString(R.string.family_info_normal_title));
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

        ImageView iv = findViewById(R.id.iv_family_info_icon);
        // A non-empty image path is turned into a full API URL first; an empty one is passed on
        // unchanged, and the same default drawable set for placeholder, fallback and error covers
        // a missing or failing image.
        String url = familyInfo.image;
        if(!TextUtils.isEmpty(url)){
            url = UrlBuilder.buildApiUrl(true,familyInfo.image);
        }
        ImageLoader.load(this, url, iv, new ImageOptions.Builder()
                .placeholder(R.drawable.personal_fammage_default)
                .fallback(R.drawable.personal_fammage_default)
                .error(R.drawable.personal_fammage_default)
                .radius((int) ResourceUtils.getDimension(R.dimen.public_radius_full))
                .build());

        CustomUserEditText nameEt = findViewById(R.id.et_family_info_name);
        CustomUserEditText descEt = findViewById(R.id.et_family_info_desc);
        nameEt.setTextMsg(familyInfo.name);
        descEt.setTextMsg(familyInfo.desc);
        // Name and description are display-only on this page.
        nameEt.setEditEnable(false);
        descEt.setEditEnable(false);

        Button invite = (Button) findViewById(R.id.btn_family_info_invite);
        Button go = (Button) findViewById(R.id.btn_family_info_go);
        Button del = (Button) findViewById(R.id.btn_family_info_del);
        Button logout = (Button) findViewById(R.id.btn_family_info_logout);

        go.setOnClickListener(this);
        del.setOnClickListener(this);
        invite.setOnClickListener(this);
        logout.setOnClickListener(this);

        if (isFamilyBinded) {
            // 已经绑定的家庭，显示逛一逛和退出家庭(或删除家庭)
            invite.setVisibility(View.GONE);
            go.setVisibility(View.VISIBLE);

            // The head sees delete instead of leave, so exactly one of the two is visible for a
            // bound member.
            if (familyInfo.isFamilyHeader()) {
                del.setVisibility(View.VISIBLE);
                logout.setVisibility(View.GONE);
            } else {
                del.setVisibility(View.GONE);
                logout.setVisibility(View.VISIBLE);
            }
        } else {
            // 未加入的家庭，显示申请加入家庭入口
            invite.setVisibility(View.VISIBLE);
            go.setVisibility(View.GONE);
            del.setVisibility(View.GONE);
            logout.setVisibility(View.GONE);
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_applyjoinfamily;
    }

    @Override
    public BasePresenter getPresenter() {
        // No presenter; the activity calls the family service directly.
        return null;
    }
}
