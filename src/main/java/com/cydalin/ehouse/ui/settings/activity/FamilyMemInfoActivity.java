/*
 * Shows one family member, passed in as the "member" extra, and lets a family head grant head
 * rights to that member, blacklist them or remove them. Each action shows a loading dialog and
 * calls FamilyService with the current family id and the member's user_id. On success the screen
 * finishes with RESULT_OK and a "type" extra of "refresh" or "remove"; on failure it shows the
 * error code from msg.arg1. Pressing back also returns "refresh".
 */
package com.cydalin.ehouse.ui.settings.activity;

import android.content.Intent;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import app.base.BasePresenter;
import com.cydalin.base.BaseActivity;
import com.cydalin.business.family.FamilyManager;
import com.cydalin.business.family.service.FamilyService;
import com.cydalin.business.family.service.FamilyServiceCallback;
import com.cydalin.common.MessageCenter;
import com.cydalin.common.util.LoadingDialog;
import com.cydalin.common.util.StringUtils;
import com.cydalin.common.view.ActionDialog;
import com.cydalin.common.view.CustomTitlebar;
import com.cydalin.common.view.TitlebarCallback;
import com.cydalin.ehouse.R;
import com.cydalin.spotmau.family.bean.FamilyMemberInfo;
import com.cydalin.spotmau.user.utils.TokenUtils;
import com.cydalin.ehouse.ui.settings.adapter.AvatarDisplayer;

public class FamilyMemInfoActivity extends BaseActivity implements View.OnClickListener{

    private CustomTitlebar titleBar;
    private TextView nameText;
    private TextView phoneText;
    private TextView grantButton;
    private TextView blacklistButton;
    private TextView deleteButton;

    private ImageView avatarView;
    private LinearLayout operationLayout;

    /**
     * Null when the intent has no "member" extra. showMemberInfo and every action check for this
     * and do nothing in that case.
     */
    private FamilyMemberInfo member;
    private FamilyService familyService;
    LoadingDialog loadingDialog;

    private DisplayImageOptions avatarDisplayOptions = new DisplayImageOptions.Builder()
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .considerExifParams(true)
            .displayer(new AvatarDisplayer())
            .build();

    @Override
    public int getLayoutId() {
        return R.layout.activity_family_member_info;
    }

    /**
     * The caller can tell from "type" whether to reload the member ("refresh") or drop them from
     * its list ("remove").
     */
    final void finishWithResult(String msg){
        Intent intent = new Intent();
        intent.putExtra("type", msg);
        setResult(RESULT_OK, intent);
        this.finish();
    }

    private void readIntentMember(){
        Intent intent = this.getIntent();
        if(intent != null){
            member = (FamilyMemberInfo)intent.getSerializableExtra("member");
        }
    }

    @Override
    public void initData() {
        // The member must be read first because showMemberInfo at the end of initData depends on
        // it. The loading dialog and service must exist before any button can be clicked.
        readIntentMember();
        loadingDialog = new LoadingDialog(this);
        familyService = FamilyManager.getFamilyService();
        titleBar = (CustomTitlebar) findViewById(R.id.family_member_info_titlebar);
        titleBar.showTitleWithBack("家庭成员");

        titleBar.setButtonOnClickCallback(new TitlebarCallback() {

            @Override
            public void onBackClick() {
                // Back is handled as a successful "refresh" result rather than a cancel.
                finishWithResult("refresh");
            }
        });

        nameText = (TextView) findViewById(R.id.family_member_info_name);
        phoneText = (TextView) findViewById(R.id.family_member_info_phone);
        grantButton = (TextView) findViewById(R.id.family_member_info_grant);
        deleteButton = (TextView) findViewById(
                R.id.family_member_info_delete);
        blacklistButton = (TextView) findViewById(
                R.id.family_member_info_blacklist);
        avatarView = (ImageView) findViewById(
                R.id.family_member_info_avatar);

        operationLayout = (LinearLayout) findViewById(R.id.layout_family_member_info_bottom);
        grantButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
        blacklistButton.setOnClickListener(this);

        showMemberInfo();
    }

    @Override
    public BasePresenter getPresenter() {
        return null;
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()){
            case R.id.family_member_info_grant:
                showGrantDialog();
                break;
            case R.id.family_member_info_blacklist:
                addToBlacklist();
                break;
            case R.id.family_member_info_delete:
                deleteMember();
                break;
            default:
                break;
        }
    }

    /**
     * Reached only through the confirm button of the dialog built in showGrantDialog.
     */
    final void grantHomePermission(){
        if (member != null) {
            loadingDialog.showLoading("正在操作中");
            familyService.grantHomePerm("grantHomePerm", FamilyManager.getFamilyId(),
                    member.user_id, new FamilyServiceCallback() {

                        @Override
                        public void onRequestDone(boolean isSuccess,
                                Message msg, Object extraData) {
                            // The loading dialog is hidden before either outcome, so a failure
                            // does not leave it on screen.
                            loadingDialog.hideLoading();
                            if (isSuccess) {
                                finishWithResult("refresh");
                                MessageCenter.showMessage("授予家长权限成功");
                            } else {
                                MessageCenter
                                        .showErrorMessage(msg.arg1);
                            }
                        }
                    });
        }
    }

    /**
     * The bottom operation bar is shown only when the current user is the family head and the
     * member is someone else. For example, a head viewing their own entry has equal ids, so the
     * bar is GONE.
     */
    private void showMemberInfo(){
        if(member != null){
            nameText.setText(member.name);
            phoneText.setText(member.phone);
            ImageLoader.getInstance().displayImage(member.avatar, avatarView, avatarDisplayOptions);

            //如果是自己，或者非家长，隐藏底侧操作条
            operationLayout.setVisibility((FamilyManager.isFamilyHeader() && member.user_id != TokenUtils.getCurrentUser().user_id)?View.VISIBLE:View.GONE);
        }
    }

    /**
     * Calls the service straight away with no confirmation dialog. On success it returns "remove".
     */
    public void deleteMember(){
        if (member != null) {
            loadingDialog.showLoading("正在操作中");
            familyService.delUser("delUser", FamilyManager.getFamilyId(), member.user_id,
                    new FamilyServiceCallback() {

                        @Override
                        public void onRequestDone(boolean isSuccess,
                                Message msg, Object extraData) {
                            loadingDialog.hideLoading();
                            if (isSuccess) {
                                finishWithResult("remove");
                                MessageCenter.showMessage("删除家庭成员成功");
                            } else {
                                MessageCenter
                                        .showErrorMessage(msg.arg1);
                            }
                        }
                    });
        }
    }

    /**
     * Like deleteMember: no confirmation, and "remove" on success, since a blacklisted member also
     * leaves the list.
     */
    public void addToBlacklist(){
        if (member != null) {
            loadingDialog.showLoading("正在操作中");
            familyService.addBlackUser("addBlackUser",
                    FamilyManager.getFamilyId(), member.user_id,
                    new FamilyServiceCallback() {

                        @Override
                        public void onRequestDone(boolean isSuccess,
                                Message msg, Object extraData) {
                            loadingDialog.hideLoading();
                            if (isSuccess) {
                                finishWithResult("remove");
                                MessageCenter.showMessage("加入黑名单成功");
                            } else {
                                MessageCenter
                                        .showErrorMessage(msg.arg1);
                            }
                        }
                    });
        }
    }

    /**
     * The prompt quotes the member's name in brackets and falls back to the phone number when the
     * name is empty. Only the right button ("授予") triggers the grant; the left button just closes
     * the dialog.
     */
    private void showGrantDialog()
    {
        if(member != null) {
            ActionDialog dialog = new ActionDialog(this);

            String message = "";
            if(!StringUtils.isEmpty(member.name))
            {
                message = "授予[" + member.name + "]家长权限后你将不再是家长，确定要授予吗？";
            }else
            {
                message = "授予" + member.phone + "家长权限后你将不再是家长，确定要授予吗？";
            }
            dialog.setMessage(message);
            dialog.setButtons("取消", "授予");
            dialog.setOnClickCallback(new ActionDialog.OnClickCallback() {
                @Override
                public void onClick(View view, int position, int requestId, Object extraData)
                {
                    if(position==ActionDialog.BUTTON_RIGHT)
                    {
                        grantHomePermission();
                    }
                }
            });
            dialog.show();
        }
    }
}
