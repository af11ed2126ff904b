package com.cydalin.ui.mdb.setting.network;

import app.base.ContextProvider;

/**
 * Paired with SettingView through the ContextProvider type parameter.
 */
public interface SettingPresenter extends ContextProvider<SettingView> {
    void refreshSettings();

    void resetSettings();

    void setVolume(Integer volume);

    void setVoiceName(String name);
}
