package com.cydalin.ui.doorlock.privilege.name;

import com.cydalin.ui.base.BasePresenter2;

public interface DoorlockNicknamePresenter extends BasePresenter2<DoorlockNicknameView> {

    /**
     * Receives the trimmed text from the title bar's save button.
     */
    void saveNickname(String nickname);
}
