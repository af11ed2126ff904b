/*
 * Stores popup advertisement messages in the local greenDAO database and hands the unread ones
 * back, newest first. insertPopupMessage converts an AdMessage and tags it with home and user.
 * hasUnreadPopup and queryUnreadPopups share one query builder. markPopupRead sets the flag on a
 * returned row and writes it back, so the row no longer matches later unread queries. All storage
 * goes through the DaoManager singleton.
 */
package com.cydalin.smessage.messaging

import com.cydalin.smessage.bean.AdMessage
import com.cydalin.spotmau.db.DaoManager
import com.cydalin.spotmau.db.bean.HomeNotice
import com.cydalin.spotmau.db.bean.PopupAdvertiseMessageDao
import org.greenrobot.greendao.query.QueryBuilder

/**
 * 广告弹窗功能处理
 */
internal class PopupAdvertiseManager {

    /**
     * 插入新消息
     */
    fun insertPopupMessage(message: AdMessage, homeId : Int, userId : Int) {
        val popupMessage = message.transformToPopupAdvertiseMessage()
        popupMessage.homeId = homeId
        popupMessage.userId = userId
        val daoManager: DaoManager = DaoManager.getInstance()
        // insertOrReplace overwrites a stored row with the same primary key rather than failing,
        // so inserting the same converted message again updates it.
        daoManager.popupAdvertiseMessageDao.insertOrReplace(popupMessage)
    }

    /**
     * 构建一个查询
     *
     * @return 查询构造器
     */
    private fun createUnreadPopupQuery(userId : Int): QueryBuilder<HomeNotice> {
        val daoManager = DaoManager.getInstance()
        val builder: QueryBuilder<HomeNotice> = daoManager.popupAdvertiseMessageDao.queryBuilder()
        // Rows are matched on user id and read flag only; the home id written on insert is not a
        // filter here.
        builder.where(PopupAdvertiseMessageDao.Properties.UserId.eq(userId))
        builder.where(PopupAdvertiseMessageDao.Properties.IsRead.eq(false))
        builder.orderDesc(PopupAdvertiseMessageDao.Properties.CreateTime)
        return builder
    }

    /**
     * 是否包含未读弹窗消息
     *
     * @return 是否包含未读弹窗消息
     */
    fun hasUnreadPopup(userId : Int): Boolean {
        return createUnreadPopupQuery(userId).count() > 0
    }

    /**
     * 判断消息类型是否为消息弹窗
     *
     * @param msg 消息
     * @return 是否为消息弹窗
     */
    fun isPopupMessage(msg: AdMessage): Boolean {
        // A null action is simply unequal to the literal, so it yields false.
        return "POPUP_AD" == msg.action
    }

    /**
     * 根据条件获取未读消息弹窗消息列表
     *
     * @return 未读消息弹窗消息列表
     */
    fun queryUnreadPopups(userId : Int): ArrayList<HomeNotice> {
        val popupMessageList = ArrayList<HomeNotice>()
        val list = createUnreadPopupQuery(userId).list()
        if (list != null && !list.isEmpty()) {
            popupMessageList.addAll(list)
        }
        return popupMessageList
    }

    /**
     * 标记消息弹窗已读
     *
     * @param message 已读消息弹窗
     */
    fun markPopupRead(message: HomeNotice) {
        message.isRead = true
        val daoManager = DaoManager.getInstance()
        daoManager.popupAdvertiseMessageDao.update(message)
    }
}
