/*
 * Shows the signed-in user's families, pending join applications and invitations in a
 * pull-to-refresh list, and offers logout, family creation and family search. The inherited
 * presenter supplies data through showGroupedFamilies or reports failure through loadFamilies.
 * Both of these clear the inherited loadingBlocked flag that a pull refresh sets. Creating a
 * family is gated on isPhoneUnbound: when it reports true, a dialog requests a bind captcha and
 * opens BindPhoneActivity with request code 1000, and onActivityResult resumes creation once the
 * result carries bindResult true. The NO_FAMILY extra read in onCreate is passed on to
 * CreateFamilyActivity.
 */
package com.cydalin.ui.usr.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.aspsine.swipetoloadlayout.OnRefreshListener;
import com.cydalin.business.message.impl.DeviceTokenRepositoryImpl;
import com.cydalin.business.message.request.DeviceTokenRequest;
import com.cydalin.common.ResultCallback;
import com.cydalin.common.util.AppInfoUtils;
import com.cydalin.common.util.ResourceUtils;
import com.cydalin.main.ApplicationHelper;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.family.bean.FamilyApply;
import com.cydalin.spotmau.family.bean.FamilyInfo;
import com.cydalin.spotmau.family.bean.FamilyUserInvite;
import com.cydalin.spotmau.main.App;
import com.cydalin.spotmau.main.ActivityTracker;
import com.cydalin.spotmau.user.bean.CaptchaSendInfo;
import com.cydalin.spotmau.user.bean.User;
import com.cydalin.spotmau.user.api.UserComponent;
import com.cydalin.spotmau.user.utils.CaptchaReqCountDownHelper;
import com.cydalin.spotmau.user.utils.TokenUtils;
import com.cydalin.ui.AppNavigator;
import com.cydalin.ui.family2.FamilyListAdapter;
import com.cydalin.ui.family2.FamilyListPresenter;
import com.cydalin.ui.push.PushTokenReporter;
import com.cydalin.ui.settings.activity.CreateFamilyActivity;
import com.cydalin.ui.view.CustomDialog;
import com.cydalin.ui.view.swipetoload.CustomSwipeToLoadLayout;

import app.service.ServiceLocator;
import app.component.AppServices;

import java.util.ArrayList;
import java.util.List;

/**
 * @desc 家庭选择页
 */
public class FamilySelectActivity extends BaseFamilyActivity implements FamilyListPresenter {
    private View listLayout;
    private View failLayout;
    private View tipsView;
    private CustomSwipeToLoadLayout swipeLayout;
    private RecyclerView recyclerView;
    private FamilyListAdapter adapter;
    /**
     * Copied from the NO_FAMILY intent extra in onCreate, defaulting to false, and forwarded
     * unchanged to CreateFamilyActivity by startCreateFamily.
     */
    boolean noFamily = false;
    /**
     * Created on the first showBindPhoneDialog call and reused afterwards, so its callback is
     * registered only once.
     */
    private CustomDialog dialog;

    @Override
    public int getLayoutId() {
        return R.layout.activity_family_select;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        noFamily = getIntent().getBooleanExtra("NO_FAMILY", false);
        ActivityTracker.getInstance().finishOthers(this);
        ServiceLocator.getLogger().setLevel(1);
    }

    @Override
    public void bindViews() {
        // 退出登录
        ImageButton btnLogout = (ImageButton) findViewById(R.id.navbar_btn_logout);
        btnLogout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                logout();
            }
        });

        // 创建家庭
        findViewById(R.id.create_family_ll).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When the current user's header_perm is false, creation is blocked and the bind
                // dialog is shown instead; onActivityResult starts creation again after a
                // successful bind.
                if (isPhoneUnbound()) {
                    showBindPhoneDialog();
                    return;
                }
                startCreateFamily();
            }
        });

        // 搜索加入家庭
        findViewById(R.id.join_family_ll).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(FamilySelectActivity.this, FamilySearchActivity.class);
                startActivity(intent);
            }
        });

        listLayout = findViewById(R.id.layout_list);
        recyclerView = (RecyclerView) findViewById(R.id.swipe_target);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this,
                LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);

        adapter = new FamilyListAdapter(this);
        recyclerView.setAdapter(adapter);

        // 点击现有的家庭
        adapter.setSelectListener(new FamilyListAdapter.FamilySelectListener() {
            @Override
            public void onFamilySelected(FamilyInfo family) {
                AppNavigator.openApplyJoinFamily(getContext(), family, true, false);
            }
        });
        adapter.setApplyListener(new FamilyListAdapter.FamilyApplyListener() {
            @Override
            public void onApplyRejected(FamilyApply apply) {
                // presenter is an inherited field and is null-checked in every adapter callback,
                // so a tap before it exists is dropped; the refresh listener below calls it
                // without this check.
                if (presenter != null) {
                    presenter.showApplyDetail(apply);
                }
            }

            @Override
            public void onApplyCancelled(FamilyApply apply) {
                if (presenter != null) {
                    presenter.hideApply(apply);
                }
            }
        });
        adapter.setInviteListener(new FamilyListAdapter.FamilyInviteListener() {
            @Override
            public void onInviteApproved(FamilyUserInvite invite) {
                if (presenter != null) {
                    presenter.showInviteDetail(invite);
                }
            }

            @Override
            public void onInviteRejected(FamilyUserInvite invite) {
                if (presenter != null) {
                    presenter.hideInvite(invite);
                }
            }
        });

        swipeLayout = (CustomSwipeToLoadLayout) findViewById(R.id.layout_swipe_to_load);
        swipeLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Set before asking for a new list; showGroupedFamilies and loadFamilies are the
                // two paths in this class that clear it again.
                loadingBlocked = true;
                presenter.refreshList();
            }
        });

        tipsView = findViewById(R.id.tv_tips);
        // Initial tips visibility follows NO_FAMILY; once a list arrives, showGroupedFamilies
        // overrides it depending on whether group 1 has entries.
        tipsView.setVisibility(noFamily ? View.VISIBLE : View.GONE);
        failLayout = findViewById(R.id.layout_fail);
        Button btnRetry = (Button) findViewById(R.id.btn_retry);
        btnRetry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retry reloads the list, not through the swipe refresh, so loadingBlocked is not
                // set on this path.
                refreshFamilyList();
            }
        });
    }

    /**
     * Flattens the groups keyed 1, 2 and 3, in that order, into one adapter list, putting a header
     * string before each non-empty group and skipping missing or empty ones. For example, two
     * entries under key 1 and one under key 3 give [enter hint, e1, e2, invite tag, i1], five
     * items, with the apply header left out.
     */
    @Override
    public void showGroupedFamilies(SparseArray<List> groups) {
        List items = new ArrayList();
        boolean showCreate = false;
        List group = groups.get(1);
        if (group != null && group.size() > 0) {
            // showCreate becomes true only when key 1 has entries, and it then hides the tips
            // view.
            showCreate = true;
            items.add(ResourceUtils.getString(R.string.family_selection_enter_hint));
            items.addAll(group);
        }

        group = groups.get(2);
        if (group != null && group.size() > 0) {
            items.add(ResourceUtils.getString(R.string.family_selection_apply_title));
            items.addAll(group);
        }

        group = groups.get(3);
        if (group != null && group.size() > 0) {
            items.add(ResourceUtils.getString(R.string.family_selection_invite_tag));
            items.addAll(group);
        }

        adapter.setItems(items);

        tipsView.setVisibility(showCreate ? View.GONE : View.VISIBLE);
        swipeLayout.setRefreshing(false);
        // With all three groups empty, items stays empty, so the list layout is hidden and the
        // tips view is shown.
        listLayout.setVisibility(items.size() > 0 ? View.VISIBLE : View.GONE);
        failLayout.setVisibility(View.GONE);
        swipeLayout.setVisibility(View.VISIBLE);
        loadingBlocked = false;
    }

    /**
     * Shows the failure state: the retry layout becomes visible, the swipe container is hidden and
     * its spinner stopped, and the loading flag is cleared just as on success.
     */
    @Override
    public void loadFamilies() {
        swipeLayout.setRefreshing(false);
        listLayout.setVisibility(View.VISIBLE);
        failLayout.setVisibility(View.VISIBLE);
        swipeLayout.setVisibility(View.GONE);
        loadingBlocked = false;
    }

    private void startCreateFamily() {
        Intent intent = new Intent(this, CreateFamilyActivity.class);
        intent.putExtra("NO_FAMILY", noFamily);
        startActivity(intent);
    }

    /**
     * Returns true only for a user with a positive id whose header_perm is false; with no user or
     * a non-positive id it returns false, so family creation goes ahead without the bind prompt.
     */
    private boolean isPhoneUnbound() {
        User user = AppServices.getComponents().getUserComponent().getUser();
        if (user != null && user.id > 0) {
            return !user.header_perm;
        }
        return false;
    }

    /**
     * Steps run in this order: report the device token through registerToken, clear the stored
     * login password, log out through the user manager, then open UserLoginActivity and finish
     * this screen.
     */
    private void logout() {
        // 解除绑定
        final DeviceTokenRequest request = new DeviceTokenRequest(null,
                PushTokenReporter.getToken(), "phone", App.getInstance().getConfig().getClientId(),
                AppInfoUtils.getVersionName(ApplicationHelper.getInstance().getApplication()));
        // Because a null callback is passed, the outcome of this request is not observed and
        // logout continues without waiting for it.
        DeviceTokenRepositoryImpl.getInstance().registerToken(request, null);

        // 清除密码
        TokenUtils.setLoginPassword(null);

        // 返回登录页
        AppServices.getComponents().getUserComponent().getUserManager().logout("logout", null);

        startActivity(new Intent(this, UserLoginActivity.class));
        finish();
    }

    /**
     * The right button starts the captcha request and leaves the dialog open until that succeeds;
     * any other button cancels the dialog.
     */
    private void showBindPhoneDialog() {
        if (dialog == null) {
            dialog = new CustomDialog(this);
            dialog.setMessageRes(R.string.bind_phone_dialog_msg);
            dialog.setButtonTexts("取消", ResourceUtils.getString(R.string.bind_phone_dialog_right));
            dialog.setDialogCallback(new CustomDialog.DialogCallback() {
                @Override
                public void DialogsCallBack(CustomDialog.ButtonType buttonType, CustomDialog dialog) {
                    if (buttonType == CustomDialog.ButtonType.rightButton) {
                        requestBindCode(dialog);
                    } else {
                        dialog.cancel();
                    }
                }
            });
        }
        dialog.show();
    }

    //跳转绑定手机
    private void requestBindCode(final CustomDialog dialog) {
        UserComponent userComponent = AppServices.getComponents().getUserComponent();
        final User user = userComponent.getUser();
        // Without a current user nothing happens and the loading indicator is never shown, so no
        // dismiss is needed.
        if (user == null) return;
        // 申请绑定验证码
        showLoading(ResourceUtils.getString(R.string.modify_account_getcoding));
        userComponent.getUserManager().getCaptcha(null, new ResultCallback<CaptchaSendInfo>() {
            @Override
            public void onResultCallback(int error, CaptchaSendInfo info) {
                // Loading is dismissed before the result is inspected, so it is cleared on both
                // success and failure.
                dismissLoading();
                // Only error code 200 counts as success; every other value shows the failure toast
                // and leaves the bind dialog open for another try.
                if (200 == error) {
                    CaptchaReqCountDownHelper.recordCaptchaRequest(CaptchaReqCountDownHelper.CAPTCHA_TYPE_6, user.email);
                    //跳转到绑定手机页面
                    CaptchaReqCountDownHelper.putCaptchaToken("bindphone1", user.email);
                    // Request code 1000 must match the check in onActivityResult for creation to
                    // resume after binding.
                    startActivityForResult(new Intent(FamilySelectActivity.this, BindPhoneActivity.class), 1000);
                    dialog.cancel();
                } else {
                    showToast(ResourceUtils.getString(R.string.common_askvercode_failed));
                }
            }
        });
    }

    /**
     * Family creation resumes only when three conditions hold: request code 1000, RESULT_OK with
     * non-null data, and a bindResult extra of true. A cancelled or failed bind leaves the user on
     * this screen.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1000) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                if (data.getBooleanExtra("bindResult", false)) {
                    startCreateFamily();
                }
            }
        }
    }
}
