package com.cydalin.ui.doorlock.privilege.bind.v1;

import com.cydalin.ui.base.BasePresenter2;

/**
 * Presenter : 绑定用户列表
 */
public interface DoorlockUserBindPresenter extends BasePresenter2<DoorlockUserBindView> {

    /**
     * The position indexes the filtered list that was last shown.
     */
    void onItemClick(int position);

    void onRefresh();
}
