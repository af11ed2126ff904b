/*
 * View contract adding one call that reports link state with username and nickname; the presenter
 * passes phone and name, or nulls when unlinked.
 */
package com.cydalin.ui.mdb.addguide.view;

import com.cydalin.ui.mdb.contract.MainPresenter;

public interface LinkedAccountView extends MainPresenter {

    /**
     * 显示关联的账号信息
     */
    public void showLinkedAccount(boolean linked,String username, String nickname);



}
