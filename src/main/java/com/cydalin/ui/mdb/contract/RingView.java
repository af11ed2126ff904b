/*
 * Ring screen contract for the ring switch, a ready audio clip given by id and name, and an intent
 * result.
 */
package com.cydalin.ui.mdb.contract;

import android.content.Intent;

import app.base.MvpPresenter;

public interface RingView extends MvpPresenter<RingPresenter> {

    boolean isRingEnabled();

    void setRingOn(boolean isEnable);

    void onAudioReady(long ringId, String ringName);

    void onIntentResult(Intent data, String requestCode);

}
