/*
 * Keeps a per-home, per-user table of message contacts, each identified by message type plus a
 * target member user or target device. Insert and remove both first look up the existing row with
 * the same key through one shared query builder. Insert returns the existing id without writing
 * when a match is found, so repeated inserts do not add rows; remove deletes only a matched row.
 * The query method returns every contact of a home and user, converted back into SMessageContact
 * objects.
 */
package com.cydalin.smessage.messaging

import com.cydalin.common.log.SpLogger
import com.cydalin.smessage.bean.SMessageContact
import com.cydalin.spotmau.db.DaoManager
import com.cydalin.spotmau.db.bean.HomeMessage as EzSMessageContact
import com.cydalin.spotmau.db.bean.EzSMessageContactDao
import com.cydalin.spotmau.db.bean.EzSMessageContactDao.Properties
import org.greenrobot.greendao.query.QueryBuilder

/**
 * 对外提供增删查改接口
 */
class SMessageContactManager {

    /**
     * The `!!` makes construction throw NullPointerException if DaoManager yields no contact DAO.
     */
    private val contactDao: EzSMessageContactDao = DaoManager.getInstance().ezSMessageContactDao!!

    /**
     * 插入消息联系人
     * @return Long 返回联系人的ID
     */
    fun insertSMessageContact(contact: SMessageContact, homeId : Int, userId : Int): Long {
        val builder = createQueryBuilder(homeId, userId, contact)
        // A match means the contact is already stored, so its row id is returned and nothing is
        // written.
        val oldEzContact = builder.unique()
        if (oldEzContact != null) {
            SpLogger.logDebug(TAG, "contact is exist: $contact")
            return oldEzContact.id
        }
        SpLogger.logDebug(TAG, "insert contact: $contact")
        val newEzContact = contact.transformToEzSMessageContact()
        newEzContact.homeId = homeId
        newEzContact.userId = userId
        // The result is the row id of the newly written contact, the same kind of value the early
        // return gives for an existing one.
        return contactDao.insertOrReplace(newEzContact);
    }

    /**
     * 删除联系人
     * @return Boolean 返回是否删除成功
     */
    fun removeSMessageContact(contact: SMessageContact, homeId: Int, userId: Int): Boolean {
        val builder = createQueryBuilder(homeId, userId, contact)
        val oldEzContact = builder.unique()
        if (oldEzContact != null) {
            SpLogger.logDebug(TAG, "remove contact: $contact")
            contactDao.delete(oldEzContact)
            return true
        }
        // No stored row matched the key, so nothing was deleted.
        return false
    }

    /**
     * 查询联系人
     * @return ArrayList<SMessageContact> 返回联系人列表
     */
    fun querySMessageContacts(homeId: Int, userId: Int): ArrayList<SMessageContact> {
        val builder = contactDao.queryBuilder()
        builder.where(Properties.HomeId.eq(homeId), Properties.UserId.eq(userId))

        var messages: List<EzSMessageContact>? = builder.list()
        var messageContacts = ArrayList<SMessageContact>()
        // With no rows the method returns an empty list, never null.
        if (messages != null && !messages.isEmpty()) {
            for (ezContact in messages) {
                var contact = SMessageContact()
                contact.transformFromEzSMessageContact(ezContact)
                messageContacts.add(contact)
            }
        }
        return messageContacts
    }

    /**
     * The key always includes home, user and msgType; a member contact adds its target user id and
     * a device contact adds its device id, so a contact that is neither is matched by the first
     * three fields alone.
     */
    private fun createQueryBuilder(homeId : Int, userId : Int, contact : SMessageContact) : QueryBuilder<EzSMessageContact> {
        val builder = contactDao.queryBuilder()
        builder.where(Properties.HomeId.eq(homeId), Properties.UserId.eq(userId), Properties.MsgType.eq(contact.msgType))
        if (contact.isMemberContact()) {
            builder.where(Properties.TargetUserId.eq(contact.userId))
        } else if (contact.isDeviceContact())  {
            builder.where(Properties.TargetDevId.eq(contact.devId))
        }
        return builder
    }

    companion object {
        /**
         * SMessageManager also logs under this tag.
         */
        const val TAG = "MessageMaster"
    }

}
