/*
 * Manages stored messages for a home and user in the greenDAO message table: insertion with
 * duplicate detection, paged and filtered listing, unread counts, read marking, deletion and
 * reassignment of messages to a home. Three private builders carry the logic. createQuery serves
 * listing and paging from MessageQueryParams, createUnreadQuery serves counting and marking by
 * MessageTarget, and createTargetQuery serves deletion. Read and delete methods load the matching
 * rows, change them in memory and write them back in one transaction with updateInTx or
 * deleteInTx.
 */
package com.cydalin.smessage.messaging

import com.cydalin.common.log.SpLogger
import com.cydalin.common.util.ListUtils
import com.cydalin.smessage.bean.MessageQueryParams
import com.cydalin.smessage.bean.MessageTarget
import com.cydalin.smessage.bean.SMessage
import com.cydalin.spotmau.db.DaoManager
import com.cydalin.spotmau.db.bean.EzSMessage
import com.cydalin.spotmau.db.bean.EzSMessageDao.Properties
import org.greenrobot.greendao.query.QueryBuilder

/**
 * Controller New Messages' Manager
 */
internal class SMessageManager {
    /**
     * The `!!` makes construction throw if DaoManager has no message DAO.
     */
    private val messageDao = DaoManager.getInstance().ezSMessageDao!!

    /**
     * 插入新消息
     * @return Long 插入后的新消息的 Id
     */
    fun insertSMessage(msg: SMessage, homeId : Int, userId: Int): Long {
        SpLogger.logDebug(SMessageContactManager.TAG, "insert msg: " + msg)

        val ezMessage = msg.transformToEzSMessage()
        ezMessage.homeId = homeId
        ezMessage.userId = userId
        // The check uses msg and the given home and user, so the converted copy above is discarded
        // when the message is already stored.
        if (isMessageExist(msg, homeId, userId)) {
            SpLogger.logDebug(SMessageContactManager.TAG, "msg is exist!!!")
            // 0 tells the caller that nothing was inserted; otherwise the new row id is returned.
            return 0
        }
        return messageDao.insertOrReplace(ezMessage)
    }

    /**
     * 根据消息的ID查询指定消息
     * @return ArrayList<SMessage> 返回查询结果
     */
    fun queryMessagesById(homeId: Int, userId : Int, msgId : Long) : ArrayList<SMessage> {
        val msgList = ArrayList<SMessage>()
        val builder: QueryBuilder<EzSMessage> = messageDao.queryBuilder()
        // Several rows can share one msgId within a home and user, for example with different
        // exMsgType values, so a list is returned.
        builder.where(Properties.MsgId.eq(msgId), Properties.HomeId.eq(homeId), Properties.UserId.eq(userId))
        var ezSMessageList = builder.build().list()
        if (ezSMessageList?.isNotEmpty() == true) {
            for (ezMessage in ezSMessageList) {
                val msg = SMessage()
                msg.transformFromEzSMessage(ezMessage)
                msgList.add(msg)
            }
        }
        return msgList
    }

    /**
     * 消息未读消息总数
     * @return 未读消息数
     */
    fun countSMessages(homeId : Int, userId: Int, msgTarget: MessageTarget?): Long {
        // The count covers only unread rows; a homeId or userId of 0 or below leaves that field
        // unfiltered (see createUnreadQuery).
        return createUnreadQuery(msgTarget, homeId, userId).count()
    }

    /**
     * 消息列表查询
     * 1 - 查询某个消息联系人的消息（根据 params 中的 beginMsgTime 或 beginMsgId 来确认查询的起始点, 获取消息的条数由 params中的 step 来控制）
     * 2 - 查告警或运营信息，直接在 params 中传递过滤条件
     * @return ArrayList<SMessage> 返回查询结果
     */
    fun querySMessages(homeId : Int, userId: Int, params : MessageQueryParams?): ArrayList<SMessage> {
        val msgList = ArrayList<SMessage>()

        // Order and size of the result come from the paging rules in createQuery.
        val builder = createQuery(params, homeId, userId)

        var messages: List<EzSMessage>? = builder.list()
        if (messages?.isNotEmpty() == true) {
            for (message in messages) {
                var msg = SMessage()
                msg.transformFromEzSMessage(message)
                msgList.add(msg)
            }
        }
        return msgList
    }

    /**
     * 已读标识
     * @return (无)
     */
    fun markMessageRead(homeId : Int, userId: Int,msgId: Long) {
        val builder = messageDao.queryBuilder()
        builder.where(Properties.MsgId.eq(msgId), Properties.HomeId.eq(homeId), Properties.UserId.eq(userId))

        val messageList = builder.build().list()
        // Every row with this msgId in the home and user is marked, not just one.
        for (ezMessage in messageList) {
            ezMessage.read = true
        }
        messageDao.updateInTx(messageList)
    }

    /**
     * 创建一个查询
     * @return QueryBuilder<EzSMessage> 返回查询构建类
     */
    private fun createQuery(params: MessageQueryParams?, homeId: Int, userId: Int): QueryBuilder<EzSMessage> {
        val builder = messageDao.queryBuilder()
        builder.where(Properties.HomeId.eq(homeId), Properties.UserId.eq(userId))
        if (params != null) {
            //如果设定了消息大类
            if (params.msgType != null) {
                // This equality and the exclusiveMsgType list below both filter ExMsgType and are
                // combined with AND, so rows must pass both.
                builder.where(Properties.ExMsgType.eq(params.msgType))
            }

            //如果设定了独立消息类型
            if (params.exclusiveMsgType != null) {
                builder.where(Properties.ExMsgType.`in`(params.exclusiveMsgType))
            }

            // operationMode 为 0 时不过滤操作者
            if (params.operationMode != null) {
                // Mode 0 applies no filter, mode 2 keeps rows with operator id 0, and any other
                // value keeps rows with a nonzero operator id.
                if (params.operationMode != 0) {
                    if (params.operationMode == 2) {
                        builder.where(Properties.BodyBasicOperatorId.eq(0))
                    } else {
                        builder.where(Properties.BodyBasicOperatorId.notEq(0))
                    }
                }
            }

            //操作者Id过滤
            if (params.operatorIdList != null && params.operatorIdList?.isNotEmpty() == true) {
                builder.where(Properties.BodyBasicOperatorId.`in`(params.operatorIdList))
            }

            //是否关联设备过滤
            if (params.relMoIdList != null && params.relMoIdList?.isNotEmpty() == true) {
                builder.where(Properties.BodyBasicDevId.`in`(params.relMoIdList))
            }

            //设定二级细分
            if (params.msgSubTypeList != null && params.msgSubTypeList?.isNotEmpty() == true && params.msgTitleList != null && params.msgTitleList?.isNotEmpty() == true) {
                // When both sub-types and titles are given, a row matches if either one matches;
                // when only one is given, it is an ordinary AND condition.
                builder.whereOr(Properties.ExMsgSubType.`in`(params.msgSubTypeList), Properties.BodyTitle.`in`(params.msgTitleList))
            } else {
                if (params.msgSubTypeList != null && params.msgSubTypeList?.isNotEmpty() == true) {
                    //设定二级细分
                    builder.where(Properties.ExMsgSubType.`in`(params.msgSubTypeList))
                }

                if (params.msgTitleList != null && params.msgTitleList?.isNotEmpty() == true) {
                    builder.where(Properties.BodyTitle.`in`(params.msgTitleList))
                }
            }

            //是否过滤已读标识
            if (params.isReaded != null) {
                builder.where(Properties.Read.eq(params.isReaded))
            }

            // 自定义的go的value
            if (params.customGoValue != null && params.customGoValue?.isNotEmpty() == true) {
                builder.where(Properties.CustomGoValue.`in`(params.customGoValue))
            }

            //设定查询基数数量，未设定或为 0 时默认为 10
            if (params.step != null) {
                if (params.step == 0) {
                    // The default is written back into the caller's params object, so it keeps
                    // step 10 after this call.
                    params.step = 10
                }
            } else {
                params.step = 10
            }

            //如果是需要查询分页数据，则步长设定为负数即可
            //是否设置了查询起始点
            if (params.beginMsgTime != null) {
                var step = params.step!!
                if (step > 0) {
                    // The forward case sets no order, so the rows come back in the database's
                    // default order.
                    builder.where(Properties.CreateTime.gt(params.beginMsgTime))
                    //设定查询基数数量
                    builder.limit(step)
                } else {
                    builder.where(Properties.CreateTime.lt(params.beginMsgTime))
                    builder.limit(Math.abs(step))
                    builder.orderDesc(Properties.CreateTime)
                }
            } else if (params.beginMsgId != null) {
                var step = params.step!!
                if (step > 0) {
                    // This compares the local row Id property, not MsgId.
                    builder.where(Properties.Id.gt(params.beginMsgId))
                    //设定查询基数数量
                    builder.limit(step)
                } else {
                    builder.where(Properties.Id.lt(params.beginMsgId))
                    builder.limit(Math.abs(step))
                    builder.orderDesc(Properties.CreateTime)
                }
            } else {
                // With no start point the result is the newest step messages.
                builder.limit(params.step!!)
                builder.orderDesc(Properties.CreateTime)
            }
        } else {
            // Without params the result is the ten newest messages of the home and user.
            builder.limit(10)
            builder.orderDesc(Properties.CreateTime)
        }

        return builder
    }

    /**
     * 按过滤器标记为已读
     * @return (无)
     */
    fun markReadByFilter(homeId : Int, userId: Int,filter: MessageTarget?) {
        // 1 - 获取需要标记已读的消息列表
        val messageList = createUnreadQuery(filter, homeId, userId).list()
        // 2 - 循环修改
        for (ezSMessage in messageList) {
            ezSMessage.read = true
        }
        // 3 - 更新
        messageDao.updateInTx(messageList)
    }

    fun moveMessagesToHome(homeId: Int, userId: Int) {
        // Passing null params to createQuery also applies its default limit of ten newest rows, so
        // each call moves at most ten messages that have home id 0 for this user.
        val messageList = createQuery(null, 0, userId).list()
        if(!messageList.isEmpty()) {
            for (message in messageList) {
                message.homeId = homeId;
            }
            messageDao.updateInTx(messageList)
        }
    }

    /**
     * 创建一个带过滤条件的查询
     * @return QueryBuilder<EzSMessage> 返回查询构建类
     */
    private fun createUnreadQuery(msgTarget: MessageTarget?, homeId: Int, userId: Int): QueryBuilder<EzSMessage> {
        val builder = messageDao.queryBuilder()
        // An ID of 0 or below for home or user drops that condition, so counts can span all homes
        // or all users.
        builder.where(Properties.Read.notEq(true))
        if (homeId > 0) {
            builder.where(Properties.HomeId.eq(homeId))
        }
        if (userId > 0) {
            builder.where(Properties.UserId.eq(userId))
        }
        if (msgTarget != null) {
            var msgType = msgTarget.msgType
        if (msgType != null) {
            when {
                // A type beginning with "member" filters on the operator id, one beginning with
                // "device" filters on the device id, and either way the full type must equal
                // ExMsgType.
                msgType.startsWith("member") -> {
                    builder.where(Properties.BodyBasicOperatorId.eq(msgTarget.targetUserId))
                }
                msgType.startsWith("device") -> {
                    builder.where(Properties.BodyBasicDevId.eq(msgTarget.targetDeviceId))
                }
            }
            builder.where(Properties.ExMsgType.eq(msgType))
        }

        if (ListUtils.isNotEmpty(msgTarget.customGoValue)) {
            builder.where(Properties.CustomGoValue.`in`(msgTarget.customGoValue))
        }
    }
        return builder
    }

    /**
     * Unlike createUnreadQuery, home and user are always matched exactly, the read flag is ignored
     * and customGoValue is not applied; a null filter selects every message of the home and user.
     */
    private fun createTargetQuery(filter: MessageTarget?, homeId: Int, userId: Int): QueryBuilder<EzSMessage> {
        val builder = messageDao.queryBuilder()
        builder.where(Properties.HomeId.eq(homeId), Properties.UserId.eq(userId))
        //如果有指定《消息大类》参数，需要做条件过滤
        var msgType = filter?.msgType
        if (filter?.msgType != null) {
            if (msgType?.startsWith("member")!!) {
                builder.where(Properties.BodyBasicOperatorId.eq(filter?.targetUserId))
            } else if (msgType?.startsWith("device")!!) {
                builder.where(Properties.BodyBasicDevId.eq(filter?.targetDeviceId))
            }

            builder.where(Properties.ExMsgType.eq(msgType))
        }

        return builder;
    }

    /**
     * 检查是否数据库中已存在当前信息
     *
     * @param msg 需要入库的消息
     * @return 这条信息在消息中已存在
     */
    private fun isMessageExist(
        msg: SMessage,
        homeId: Int,
        userId: Int
    ): Boolean {
        // Without an id or exMsgType the message cannot be matched, so it is always inserted.
        if (msg.id == null || msg.exMsgType == null) {
            return false
        }

        val builder: QueryBuilder<EzSMessage> = messageDao.queryBuilder()
        builder.where(Properties.MsgId.eq(msg.id), Properties.ExMsgType.eq(msg.exMsgType), Properties.HomeId.eq(homeId), Properties.UserId.eq(userId))

        return builder.count() > 0
    }


    /**
     * 是否有未读消息
     *
     * @param msgTarget 过滤器条件
     * @return 是否有某个类型的未读
     */
    fun hasUnreadMessages(homeId : Int, userId : Int, msgTarget: MessageTarget?): Boolean {
        // Goes through countSMessages, so the same unread rules and the same skip of home or user
        // ids of 0 or less apply.
        return countSMessages(homeId, userId, msgTarget) > 0L
    }

    /**
     * 清理数据库数据
     */
    fun deleteMessages(filter: MessageTarget?, homeId: Int, userId: Int) {
        val builder = createTargetQuery(filter, homeId, userId)
        val list = builder.list();
        // All rows selected by createTargetQuery are deleted in one transaction.
        messageDao.deleteInTx(list)
    }
}
