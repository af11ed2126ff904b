/*
 * Lets the logic side ask the screen to refresh, to show or hide an invitation or application, and
 * to pass on resume and pause events.
 */
package com.cydalin.ui.family2;

import app.base.MvpPresenter;

import com.cydalin.spotmau.family.bean.FamilyApply;
import com.cydalin.spotmau.family.bean.FamilyUserInvite;

/**
 * Family list view contract; it extends MvpPresenter typed with FamilyListPresenter.
 */
public interface FamilyListView extends MvpPresenter<FamilyListPresenter> {
    void refreshList();
    void showInviteDetail(FamilyUserInvite invite);
    void showApplyDetail(FamilyApply apply);

    void hideInvite(FamilyUserInvite invite);
    void hideApply(FamilyApply apply);

    void onResume();
    void onPaused();
}
