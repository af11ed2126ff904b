/*
 * Hands out the FamilyIntegrateManager from its instance() call through a companion getService(),
 * callable without creating a factory.
 */
package com.cydalin.business.family

import com.cydalin.business.factory.FamilyIntegrateManager

/**
 * 业务管理的工厂类
 */
class FamilyIntegrateFactory {
    companion object {
        /**
         * 普通接口获取方法实现
         * */
        fun getService(): FamilyIntegrateManager {
            return FamilyIntegrateManager.instance()
        }
    }

}
