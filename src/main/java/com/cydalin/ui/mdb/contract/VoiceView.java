/*
 * Voice screen contract for refresh, playback and saving, and for rename, name lookup and delete
 * by list position.
 */
package com.cydalin.ui.mdb.contract;

import app.base.MvpPresenter;

public interface VoiceView extends MvpPresenter<VoicePresenter> {

    void onVoiceRefresh();

    void playVoice();

    void stopVoice();

    void onVoiceSave();

    void onVoiceRenamed(int pos, String name);

    String getVoiceName(int pos);

    void onVoiceDelete(int pos);
}
