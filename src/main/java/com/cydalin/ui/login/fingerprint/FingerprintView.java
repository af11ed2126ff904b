/*
 * Callbacks the fingerprint presenter drives. Login and fingerprint outcomes arrive as codes with
 * 0 for success, alongside family routing, upgrade gating and the add-fingerprint dialog.
 */
package com.cydalin.ui.login.fingerprint;

import app.base.ContextProvider;

import com.cydalin.spotmau.family.bean.FamilyInfo;

import java.util.List;

public interface FingerprintView extends ContextProvider<FingerprintPresenter> {
    boolean isLoginFlow();
    int getFamilyIdFromIntent();
    void onFamilyListLoaded(List<FamilyInfo> familyInfoList);
    void onFamilySelected(FamilyInfo familyInfo);
    void showFingerprintDialog(boolean doIt);
    void verifyLoginState();
    void onLoginError(int loginErr);
    void onFingerprintError(int loginErr);
    void showLoginProgress();
}
