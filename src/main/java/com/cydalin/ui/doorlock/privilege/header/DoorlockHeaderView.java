package com.cydalin.ui.doorlock.privilege.header;

import com.cydalin.ui.base.BaseView;

/**
 * 门锁授权密码加载
 */
public interface DoorlockHeaderView extends BaseView {
}
