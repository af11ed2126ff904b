/*
 * Loads the user's profile when started and tells LinkedAccountView whether an account is linked
 * to the configured account server. start calls requestLinkedAccount, which shows loading, asks
 * LinkedAccountModel for the profile and, in the callback, hides loading and scans linked_accounts
 * for a host equal to the configured server. A match shows the profile's phone and name; every
 * other outcome shows the unlinked state. The view is held as a weak reference, and each call to
 * it first checks isViewAttached.
 */
package com.cydalin.ui.mdb.addguide.presenter;

import com.cydalin.spotmau.R;
import com.cydalin.spotmau.main.App;
import com.cydalin.spotmau.user.bean.UserProfile;
import com.cydalin.ui.mdb.addguide.model.LinkedAccountModel;
import com.cydalin.ui.mdb.addguide.view.LinkedAccountView;
import com.cydalin.ui.mdb.contract.MainPresenter;
import com.cydalin.ui.mdb.presenter.BaseDevicePresenter;

import java.lang.ref.WeakReference;
import java.util.List;

public class LinkedAccountPresenter extends BaseDevicePresenter {
    private LinkedAccountModel model;

    public LinkedAccountPresenter(LinkedAccountView view, LinkedAccountModel model) {
        super(model, view);
        this.model = model;
        // Replaces the view given to the base constructor with a weak reference, so later calls
        // skip it once it is gone.
        attachView(view);
    }

    @Override
    public void start() {
        super.start();
        requestLinkedAccount();
    }

    @Override
    public void refresh() {

    }

    @Override
    public void attachView(MainPresenter view) {
        this.view = new WeakReference<>((LinkedAccountView) view);
    }

    /**
     * 关联用户信息
     */
    public void requestLinkedAccount(){
        // initialized stays false while the request is pending and turns true when any result
        // arrives, whatever its code.
        initialized = false;
        if (loadingEnabled && isViewAttached()) {
            view.get().onRetry(R.string.global_loading);
        }
        model.loadAccount(new com.cydalin.common.ResultCallback<UserProfile>() {
            @Override
            public void onResultCallback(int code, UserProfile profile) {
                initialized = true;
                if (loadingEnabled && isViewAttached()) {
                    view.get().onBack();
                }
                // A code other than 200, a null or empty list, or no host match all fall through
                // to showAccount(null).
                if (code == 200) {
                    //获取账号配置信息成功
                    List<UserProfile.LinkedAccount> linkedAccounts = profile.linked_accounts;
                    if (null != linkedAccounts && !linkedAccounts.isEmpty()) {
                        for (UserProfile.LinkedAccount linkedAccount : profile.linked_accounts) {
                            // The first matching host wins and returns early, skipping the
                            // showAccount(null) below; a null host never matches.
                            if (App.getInstance().getConfig().getAccountServer().equals(linkedAccount.host)) {
                                showAccount(profile);
                                return;
                            }
                        }
                    }
                }
                showAccount(null);
            }
        });
    }

    /**
     * 显示当前的关联账号信息
     */
    private void showAccount(UserProfile profile) {
        // With no attached view the result is dropped and nothing is shown.
        if (isViewAttached()) {
            if (profile == null) {
                ((LinkedAccountView) view.get()).showLinkedAccount(false, null, null);
            } else {
                ((LinkedAccountView) view.get()).showLinkedAccount(true, profile.phone, profile.name);
            }
        }
    }
}
