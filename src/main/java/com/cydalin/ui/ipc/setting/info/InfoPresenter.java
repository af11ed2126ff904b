/*
 * Handlers for the three tappable rows of the info page.
 */
package com.cydalin.ui.ipc.setting.info;

import app.base.MvpPresenter;

public interface InfoPresenter extends MvpPresenter<InfoView> {

    void onLogClick();

    void onPositionClick();

    void onNameClick();
}
