package com.cydalin.ui.family2;

import app.base.BasePresenter2;

import com.cydalin.spotmau.family.bean.FamilyApply;
import com.cydalin.spotmau.family.bean.FamilyUserInvite;

/**
 * Family list view contract; it extends BasePresenter2 typed with FamilyListPresenter.
 */
public interface FamilyListView extends BasePresenter2<FamilyListPresenter> {
    void refreshList();
    void showInviteDetail(FamilyUserInvite invite);
    void showApplyDetail(FamilyApply apply);

    void hideInvite(FamilyUserInvite invite);
    void hideApply(FamilyApply apply);

    void onResume();
    void onPaused();
}
