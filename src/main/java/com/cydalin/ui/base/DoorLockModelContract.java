package com.cydalin.ui.base;

import app.base.BaseModel;

/**
 * 门锁 Model 接口
 */
public interface DoorLockModelContract extends BaseModel {


}
