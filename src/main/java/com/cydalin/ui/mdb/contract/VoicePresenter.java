/*
 * Voice screen calls for loading and messages, one or two voice lists, and the playing and
 * selected state of a voice by id, paired with VoiceView.
 */
package com.cydalin.ui.mdb.contract;

import app.base.ContextProvider;
import com.cydalin.business.voice.bean.VoiceData;

import java.util.List;

public interface VoicePresenter extends ContextProvider<VoiceView> {

    void dismissLoading();

    void setRingLoading(boolean isLoading);

    void onRingRefresh();

    void showVoiceLists(List<VoiceData> list1, List<VoiceData> list2);

    void showVoiceList(List<VoiceData> list);

    void showMessage(int resId);

    void showLoading(String text);

    void setVoicePlaying(String id, boolean isPlaying);

    void setVoiceSelected(String id, boolean isSelect);
}
