package com.cydalin.ui.doorlock.privilege.name;

import com.cydalin.ui.base.BaseView;

/**
 * Declares nothing; every view call the presenter makes comes from BaseView.
 */
public interface DoorlockNicknameView extends BaseView {
}
