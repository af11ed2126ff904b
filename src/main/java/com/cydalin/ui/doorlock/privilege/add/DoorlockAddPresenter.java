package com.cydalin.ui.doorlock.privilege.add;

import com.cydalin.ui.base.BasePresenter2;

/**
 * Marker for this screen's presenter; the operations live in DoorlockAddPresenterImpl.
 */
public interface DoorlockAddPresenter extends BasePresenter2<DoorlockAddView> {
}
