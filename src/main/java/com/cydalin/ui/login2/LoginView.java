/*
 * Callbacks the login presenter drives on its screen: input prefill, loading and error display,
 * the upgrade-check gate, the requested family id, and navigation once a family is chosen or a
 * list is loaded.
 */
package com.cydalin.ui.login2;

import app.base.ContextProvider;

import com.cydalin.spotmau.family.bean.FamilyInfo;

import java.util.List;

public interface LoginView extends ContextProvider<LoginPresenter> {

    boolean needsConfirm();

    int getFamilyId();

    void onFamilySelected(FamilyInfo family);

    void confirmLogin(String account, String userid, boolean needConfirm);

    void onFamilyListLoaded(List<FamilyInfo> family);

    void fillCredentials(String account, String password);

    void showLoading();
    void showError(int errorCode);
}
