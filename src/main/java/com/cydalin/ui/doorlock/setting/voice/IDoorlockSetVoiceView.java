/*
 * View contract adding showVoiceLevel, which the presenter uses to preview and restore the
 * selected level.
 */
package com.cydalin.ui.doorlock.setting.voice;

import com.cydalin.ui.base.BaseView;

public interface IDoorlockSetVoiceView extends BaseView {

    void showVoiceLevel(int level);

}
