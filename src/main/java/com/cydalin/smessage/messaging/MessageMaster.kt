/*
 * Single shared message store and cloud client behind MessageManager. Pushed notices go through
 * markMessagesRead into SMessageManager, each with a contact row in SMessageContactManager.
 * Advertisement pushes go through sendMessages into PopupAdvertiseManager, and both paths then
 * notify registered listeners through runOnMain. Notices that arrive before a home is known sit
 * under home 0 until showNotification moves them. Queries read the same stores and answer their
 * listener at once on the calling thread, while settings and subscription methods each send one
 * HTTPS request and report the HTTP status or a resolved error code.
 */
package com.cydalin.smessage.messaging

import android.content.Context
import android.os.Handler
import android.os.Looper
import app.net.http.HttpHelper
import app.net.http.ServiceFactory
import app.net.http.model.RequestConfig
import com.cydalin.common.ResultCallback
import com.cydalin.common.log.SpLogger
import com.cydalin.smessage.api.MessageEventListener
import com.cydalin.smessage.api.MessageLoadListener
import com.cydalin.smessage.api.MessageManager
import com.cydalin.smessage.api.MessageSettingApi
import com.cydalin.smessage.api.NoticeListener
import com.cydalin.smessage.api.OfflineMessageListener
import com.cydalin.smessage.api.SubscribeCallback
import com.cydalin.smessage.bean.AdMessage
import com.cydalin.smessage.bean.MessageDisturbSettings
import com.cydalin.smessage.bean.MessageQueryParams
import com.cydalin.smessage.bean.MessageTarget
import com.cydalin.smessage.bean.SMessage
import com.cydalin.smessage.bean.SMessageContact
import com.cydalin.smessage.bean.Subscription
import com.cydalin.smessage.bean.SubscriptionRule
import com.cydalin.spotmau.db.bean.HomeNotice
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import java.util.concurrent.CopyOnWriteArrayList

/**
 * The message center: keeps the pushed notices and their contacts in the local database, the popup
 * advertisements, and talks to the cloud for do-not-disturb settings and subscriptions. Listeners
 * are called on the main thread.
 */
class MessageMaster private constructor() : MessageManager {

    /**
     * The three stores are built on first use, so calls that never touch popups never create
     * PopupAdvertiseManager.
     */
    private val messages by lazy { SMessageManager() }
    private val contacts by lazy { SMessageContactManager() }
    private val popups by lazy { PopupAdvertiseManager() }

    /**
     * Copy-on-write lists let a listener add or remove listeners from inside a callback; the
     * running loop goes on over the old snapshot.
     */
    private val eventListeners = CopyOnWriteArrayList<MessageEventListener>()
    private val loadListeners = CopyOnWriteArrayList<MessageLoadListener>()
    private val mainHandler = Handler(Looper.getMainLooper())

    /**
     * Builds a fresh HTTPS token service for every request.
     */
    private fun settingApi(): MessageSettingApi =
        ServiceFactory.createTokenService(MessageSettingApi::class.java, RequestConfig.Builder().https(true).build())

    /**
     * On the main thread the task runs at once, so listeners are called before the caller returns;
     * from any other thread it is posted and runs later.
     */
    private fun runOnMain(task: () -> Unit) {
        if (Looper.myLooper() == Looper.getMainLooper()) task() else mainHandler.post(task)
    }

    // Popup advertisements are kept per user.
    override fun hasUnread(familyId: Int): Boolean = popups.hasUnreadPopup(familyId)

    override fun getMessageBeans(familyId: Int): ArrayList<HomeNotice> = popups.queryUnreadPopups(familyId)

    override fun saveMessageBean(notice: HomeNotice) {
        // Saving a popup notice only marks it read in the popup store.
        popups.markPopupRead(notice)
    }

    override fun markMessageRead(familyId: Int, userId: Int, target: MessageTarget?) {
        messages.markReadByFilter(familyId, userId, target)
    }

    /**
     * True exactly when hasUnreadMessages finds none for the same filter; a null target is passed
     * on as it is.
     */
    override fun isMessageRead(familyId: Int, userId: Int, target: MessageTarget?): Boolean =
        !messages.hasUnreadMessages(familyId, userId, target)

    /**
     * The count is whatever countSMessages returns for this filter.
     */
    override fun countUnread(familyId: Int, userId: Int, target: MessageTarget?): Long =
        messages.countSMessages(familyId, userId, target)

    /**
     * Pushed messages other than notices: popups are stored for the user, then every load listener
     * gets the batch.
     */
    override fun sendMessages(familyId: Int, userId: Int, adMessages: ArrayList<AdMessage>) {
        // Only popup messages are stored; the others still reach the listeners in the same batch,
        // which is the caller's own list.
        for (message in adMessages) {
            if (popups.isPopupMessage(message)) {
                popups.insertPopupMessage(message, familyId, userId)
            }
        }
        runOnMain { for (l in loadListeners) l.onMessagesLoaded(adMessages) }
    }

    /**
     * Pushed notices: each new one is stored with its contact, then the event listeners hear of
     * the new notices and of the contacts they touched. With no home entered yet (familyId -1)
     * they are kept under home 0, which showNotification moves into the home entered.
     */
    override fun markMessagesRead(familyId: Int, userId: Int, notices: ArrayList<SMessage>) {
        // Any negative id maps to 0: -1 gives 0, while 5 stays 5.
        val homeId = maxOf(familyId, 0)
        val added = ArrayList<SMessage>()
        val touched = ArrayList<SMessageContact>()
        for (msg in notices) {
            // An insert result of 0 counts as not stored, so that notice is neither reported nor
            // given a contact.
            if (messages.insertSMessage(msg, homeId, userId) == 0L) {
                continue
            }
            added.add(msg)
            val contact = contactOf(msg)
            // A notice without exMsgType is reported but makes no contact, so touched can be
            // shorter than added, or even empty.
            if (contact.msgType != null) {
                contacts.insertSMessageContact(contact, homeId, userId)
                touched.add(contact)
            }
        }
        // If nothing was stored, no listener is called at all, not even onMessagesUpdated.
        if (added.isEmpty()) {
            return
        }
        runOnMain {
            // Each listener gets the notices before the contacts they touched.
            for (l in eventListeners) {
                l.onNoticesReceived(added)
                l.onMessagesUpdated(touched)
            }
        }
    }

    /**
     * The member check wins over the device check; a notice that is neither gets a contact with
     * only its type and message.
     */
    private fun contactOf(msg: SMessage): SMessageContact {
        val contact = SMessageContact()
        contact.msgType = msg.exMsgType
        if (msg.isMemberMsg()) {
            contact.userId = msg.body.basicInfo.operatorId
        } else if (msg.isDeviceMsg()) {
            contact.devId = msg.body.basicInfo.devId
        }
        contact.message = msg
        return contact
    }

    override fun addMessageListener(listener: MessageLoadListener) {
        // A second registration of the same listener is ignored, so each listener hears an event
        // once.
        if (!loadListeners.contains(listener)) loadListeners.add(listener)
    }

    override fun removeMessageListener(listener: MessageLoadListener) {
        loadListeners.remove(listener)
    }

    override fun addEventListener(listener: MessageEventListener) {
        if (!eventListeners.contains(listener)) eventListeners.add(listener)
    }

    override fun removeEventListener(listener: MessageEventListener) {
        eventListeners.remove(listener)
    }

    /**
     * Called when the user enters a home: notices stored before a home was known move to it with
     * their contacts, then the event listeners hear that the messages are in sync.
     */
    override fun showNotification(context: Context?, familyId: Int, userId: Int) {
        // Moving runs only for a home id above 0; the sync event is sent in every case.
        if (familyId > 0) {
            messages.moveMessagesToHome(familyId, userId)
            // The contact list is read once before the loop; each contact is written under the new
            // home before it leaves home 0.
            for (contact in contacts.querySMessageContacts(0, userId)) {
                contacts.insertSMessageContact(contact, familyId, userId)
                contacts.removeSMessageContact(contact, 0, userId)
            }
        }
        runOnMain { for (l in eventListeners) l.onSyncFinished() }
    }

    /** Drops the contact from the message list (its messages stay stored). */
    override fun updateMessageFilter(contact: SMessageContact, familyId: Int, userId: Int) {
        contacts.removeSMessageContact(contact, familyId, userId)
    }

    /**
     * The stored contacts, each with its newest message.
     */
    override fun loadMessagesByType(familyId: Int, userId: Int, listener: OfflineMessageListener?) {
        // Each contact is filled in place with the first message that matches its type and, for
        // member or device contacts, its operator or device id. A contact with no match gets null.
        val list = contacts.querySMessageContacts(familyId, userId)
        for (contact in list) {
            val params = MessageQueryParams()
            params.msgType = contact.msgType
            params.step = 1
            if (contact.isMemberContact() && contact.userId != null) {
                params.operatorIdList = arrayListOf(contact.userId!!)
            } else if (contact.isDeviceContact() && contact.devId != null) {
                params.relMoIdList = arrayListOf(contact.devId!!)
            }
            contact.message = messages.querySMessages(familyId, userId, params).firstOrNull()
        }
        // Called directly on the caller's thread, unlike the event and load listeners.
        listener?.onOfflineMessages(list)
    }

    override fun queryMessages(familyId: Int, userId: Int, params: MessageQueryParams?, listener: NoticeListener?) {
        // params may be null and is passed to querySMessages unchanged.
        listener?.onNoticesLoaded(messages.querySMessages(familyId, userId, params))
    }

    /** Marks the message msgId read. */
    override fun deleteMessagesBefore(familyId: Int, userId: Int, msgId: Long) {
        messages.markMessageRead(familyId, userId, msgId)
    }

    /** Gives the listener the stored messages with the id msgId. */
    override fun deleteMessagesBeforeNotify(familyId: Int, userId: Int, msgId: Long, listener: NoticeListener?) {
        // Answered at once on the caller's thread.
        listener?.onNoticesLoaded(messages.queryMessagesById(familyId, userId, msgId))
    }

    override fun loadSettings(familyId: Int, callback: ResultCallback<MessageDisturbSettings>?) {
        settingApi().getMessageSetting(familyId).enqueue(object : Callback<MessageDisturbSettings> {
            override fun onResponse(call: Call<MessageDisturbSettings>, response: Response<MessageDisturbSettings>) {
                // Every HTTP answer lands here, errors included: the status goes as the code, and
                // Retrofit gives a null body for a non-2xx answer.
                callback?.onResultCallback(response.code(), response.body())
            }

            override fun onFailure(call: Call<MessageDisturbSettings>, t: Throwable) {
                // A call that never got an answer reports a code from HttpHelper.resolveErrorCode
                // and no settings.
                callback?.onResultCallback(HttpHelper.resolveErrorCode(t), null)
            }
        })
    }

    override fun setMessageSetting(settings: MessageDisturbSettings, familyId: Int, callback: ResultCallback<Boolean>?) {
        settingApi().updateMessageSetting(familyId, settings).enqueue(object : Callback<Void> {
            override fun onResponse(call: Call<Void>, response: Response<Void>) {
                // Success means a 2xx status; the status itself goes along as the code.
                callback?.onResultCallback(response.code(), response.isSuccessful)
            }

            override fun onFailure(call: Call<Void>, t: Throwable) {
                callback?.onResultCallback(HttpHelper.resolveErrorCode(t), false)
            }
        })
    }

    /**
     * Null ids are left out rather than sent empty: home 7 with no user gives only home_id=7.
     */
    private fun receivers(familyId: Int?, userId: Int?): HashMap<String, String> {
        val map = HashMap<String, String>()
        if (familyId != null) map["home_id"] = familyId.toString()
        if (userId != null) map["subscriber_user_id"] = userId.toString()
        return map
    }

    /**
     * Request body shared by create and update; rules may be null.
     */
    private fun subscription(familyId: Int, userId: Int, rules: ArrayList<SubscriptionRule>?): Subscription {
        val subscription = Subscription()
        subscription.homeId = familyId
        subscription.subscriberUserId = userId
        subscription.ruleList = rules
        return subscription
    }

    /** Lists the user's subscriptions in the home. */
    override fun loadMessageCount(familyId: Int, userId: Int, callback: SubscribeCallback?) {
        settingApi().listSubscriptions(receivers(familyId, userId)).enqueue(object : Callback<ArrayList<Subscription>> {
            override fun onResponse(call: Call<ArrayList<Subscription>>, response: Response<ArrayList<Subscription>>) {
                callback?.onQueryResult(response.code(), response.isSuccessful, response.body())
            }

            override fun onFailure(call: Call<ArrayList<Subscription>>, t: Throwable) {
                callback?.onQueryResult(HttpHelper.resolveErrorCode(t), false, null)
            }
        })
    }

    /** Creates a subscription with the rules. */
    override fun sendMessagesWithCallback(familyId: Int, userId: Int, rules: ArrayList<SubscriptionRule>?, callback: SubscribeCallback?) {
        settingApi().createSubscription(subscription(familyId, userId, rules)).enqueue(object : Callback<Subscription> {
            override fun onResponse(call: Call<Subscription>, response: Response<Subscription>) {
                // subscriptionId is read from the returned body and is null when there is no body.
                callback?.onCreateResult(response.code(), response.isSuccessful, response.body()?.subscriptionId)
            }

            override fun onFailure(call: Call<Subscription>, t: Throwable) {
                callback?.onCreateResult(HttpHelper.resolveErrorCode(t), false, null)
            }
        })
    }

    /** Replaces the rules of the subscription sourceId. */
    override fun sendMessageByRule(sourceId: String, familyId: Int, userId: Int, rules: ArrayList<SubscriptionRule>?, callback: SubscribeCallback?) {
        val body = subscription(familyId, userId, rules)
        // The id goes in both the path and the body.
        body.subscriptionId = sourceId
        settingApi().updateSubscription(sourceId, body).enqueue(object : Callback<Void> {
            override fun onResponse(call: Call<Void>, response: Response<Void>) {
                callback?.onUpdateResult(response.code(), response.isSuccessful)
            }

            override fun onFailure(call: Call<Void>, t: Throwable) {
                callback?.onUpdateResult(HttpHelper.resolveErrorCode(t), false)
            }
        })
    }

    /** Deletes the subscription sourceId for the home and user given. */
    override fun queryRelatedMessages(sourceId: String, familyId: Int?, userId: Int?, callback: SubscribeCallback?) {
        // Either id may be null and is then left out of the request.
        settingApi().deleteSubscription(sourceId, receivers(familyId, userId)).enqueue(object : Callback<Void> {
            override fun onResponse(call: Call<Void>, response: Response<Void>) {
                callback?.onDeleteResult(response.code(), response.isSuccessful)
            }

            override fun onFailure(call: Call<Void>, t: Throwable) {
                SpLogger.logError(SMessageContactManager.TAG, "delete subscription failed: $t")
                callback?.onDeleteResult(HttpHelper.resolveErrorCode(t), false)
            }
        })
    }

    companion object {
        /**
         * Kotlin's default lazy is synchronized, so racing first calls still share one instance.
         */
        private val instance by lazy { MessageMaster() }

        /**
         * JvmStatic lets Java call MessageMaster.getInstanceLazy() without going through
         * Companion.
         */
        @JvmStatic
        fun getInstanceLazy(): MessageMaster = instance
    }
}
