/*
 * Keeps feedback conversation messages (FeedbackReplyInfo) in a greenDAO table and answers
 * per-feedback lookups: paged and full histories, counts, single messages, and the newest reply or
 * status-1 message. Messages are matched within a feedback_id either by localMessageid or by
 * message_id, and only rows with status 1 count as already present when the insert-or-update
 * helpers choose between adding a row and editing one. Every method is static and shares one DAO
 * taken from DataBaseEz at class load.
 */
package com.cydalin.core.db.bean;

import android.database.sqlite.SQLiteDatabase;

import com.cydalin.business.feedback.model.FeedbackReplyInfo;
import com.cydalin.common.util.Logger;
import com.cydalin.core.db.DataBaseEz;
import com.cydalin.core.db.dao.FeedbackReplyInfoDao;


import java.util.List;

public class DBFeedback {

    private static final String TAG = "DBFeedback";

    public static final String TB_NAME = "feedback_t";
    public static final String _ID = "_id";
    public static final String FB_MESSAGE_ID = "message_id";
    public static final String FB_LOCAL_MESSAGE_ID = "local_messageid";
    public static final String FB_FEEDBACK_ID = "feedback_id";
    public static final String FB_REPLAY_USER = "replay_user";
    public static final String FB_CONTENT_TYPE = "content_type";
    public static final String FB_CONTENT = "content";
    public static final String FB_CTIME = "ctime";
    public static final String FB_TYPE = "type";
    public static final String FB_STATUS = "status";
    public static final String FB_LOCAL_PATH = "local_path";

    /**
     * Read when the trigger string below is built during class initialisation, so changing this
     * field later does not change that SQL.
     */
    private static int FEEDBACK_CONUT = 12;
    /**
     * After each insert, if more than FEEDBACK_CONUT rows share the new row's feedback_id, deletes
     * every row of that feedback beyond the newest FEEDBACK_CONUT by ctime. Example: a 13th row
     * arrives; the inner query orders the 13 rows by ctime descending and skips 12, so only the
     * oldest is deleted.
     */
    private static final String DELETE_MSG_ON_INSTER_IF_MORE_THAN_12_TRIGGER =
            "CREATE TRIGGER delete_feedback_if_more_than_12  AFTER INSERT ON feedback BEGIN " +
                    " DELETE FROM feedback WHERE " +
                    "(SELECT count(_id) from feedback where feedback.feedback_id=new.feedback_id) >" +
                    FEEDBACK_CONUT + " and feedback._id in (SELECT feedback._id FROM feedback where " +
                    "feedback.feedback_id=new.feedback_id order by ctime DESC limit " +
                    "(select count(_id) from feedback where feedback.feedback_id=new.feedback_id) " +
                    "offset " + FEEDBACK_CONUT + "); END;";

    private static DBFeedback mFeedback;
    private static FeedbackReplyInfoDao mFBDao = DataBaseEz.getInstance().getFeedbackReplyInfoDao();

    /**
     * Installs the trigger on the given database; SQLite rejects a second run because the trigger
     * already exists.
     */
    private static void createFeedbackTrigger(SQLiteDatabase db) {
        db.execSQL(DELETE_MSG_ON_INSTER_IF_MORE_THAN_12_TRIGGER);
    }

    /**
     * Deletes every row matching both ids in one transaction and returns true even when none
     * matched.
     */
    public static Boolean deleteFeedbackMsg(String feedback_id, int localMessageid) {
        mFBDao.deleteInTx(mFBDao.queryBuilder().where(
                FeedbackReplyInfoDao.Properties.Feedback_id.eq(feedback_id),
                FeedbackReplyInfoDao.Properties.LocalMessageid.eq(localMessageid)
        ).list());
        return true;
    }

    public static boolean deleteTable() {
        return true;
    }

    /**
     * Pages newest first: load_page 0 is the newest load_count rows; with load_count 10 and
     * load_page 2 the offset is 20, giving rows 21 to 30.
     */
    public static List<FeedbackReplyInfo> get10FeedbackMsg(String feedbackId, int load_count, int load_page) {
        return mFBDao.queryBuilder().where(
                FeedbackReplyInfoDao.Properties.Feedback_id.eq(feedbackId))
                .orderDesc(FeedbackReplyInfoDao.Properties.Ctime)
                .limit(load_count).offset(load_count * load_page).list();
    }

    /**
     * Oldest first, unlike the paged query above.
     */
    public static List<FeedbackReplyInfo> getAllByFeedbackId(String fb_id) {
        return mFBDao.queryBuilder().where(
                FeedbackReplyInfoDao.Properties.Feedback_id.eq(fb_id))
                .orderAsc(FeedbackReplyInfoDao.Properties.Ctime)
                .list();
    }

    /**
     * The long row count is narrowed to int.
     */
    public static int getCountAllMsg() {
        return (int) mFBDao.count();
    }

    /**
     * Loads every row of the feedback and counts them; 0 when there are none.
     */
    public static int getCountByFeedbackId(String feedbackId) {
        List<FeedbackReplyInfo> list = mFBDao.queryBuilder().where(
                FeedbackReplyInfoDao.Properties.Feedback_id.eq(feedbackId)).list();
        if (list == null || list.size() <= 0) {
            return 0;
        }
        return list.size();
    }

    public static List<FeedbackReplyInfo> getFeedbackAfterById(String feedbackId, int reply_id) {
        // Between is inclusive, so the message whose message_id equals reply_id is returned along
        // with every higher one, newest first.
        return mFBDao.queryBuilder().where(
                FeedbackReplyInfoDao.Properties.Feedback_id.eq(feedbackId),
                FeedbackReplyInfoDao.Properties.Message_id.between(
                        reply_id, Integer.MAX_VALUE)).orderDesc(
                FeedbackReplyInfoDao.Properties.Ctime).list();
    }

    /**
     * Returns the first row matching both ids, or null; no ordering is applied, so which duplicate
     * comes first is left to the database.
     */
    public static FeedbackReplyInfo getFeedbackInfo(String feedback_id, int localMessageId) {
        List<FeedbackReplyInfo> list = mFBDao.queryBuilder().where(
                FeedbackReplyInfoDao.Properties.Feedback_id.eq(feedback_id),
                FeedbackReplyInfoDao.Properties.LocalMessageid.eq(localMessageId)
        ).list();
        if (list == null || list.size() <= 0) {
            return null;
        }
        return list.get(0);
    }

    /**
     * Same lookup as getFeedbackInfo but keyed by message_id instead of localMessageid.
     */
    public static FeedbackReplyInfo getInfoByMessageId(String feedback_id, int message_id) {
        List<FeedbackReplyInfo> list = mFBDao.queryBuilder().where(
                FeedbackReplyInfoDao.Properties.Feedback_id.eq(feedback_id),
                FeedbackReplyInfoDao.Properties.Message_id.eq(message_id)
        ).list();
        if (list == null || list.size() <= 0) {
            return null;
        }
        return list.get(0);
    }

    public static DBFeedback getInstance() {
        if (mFeedback == null) {
            mFeedback = new DBFeedback();
        }
        return mFeedback;
    }

    /**
     * Newest row of type reply for the feedback, or null when there is none.
     */
    public static FeedbackReplyInfo getLastReplyInfo(String fbId) {
        List<FeedbackReplyInfo> list = mFBDao.queryBuilder().where(
                FeedbackReplyInfoDao.Properties.Feedback_id.eq(fbId),
                FeedbackReplyInfoDao.Properties.Type.eq("reply"))
                .orderDesc(FeedbackReplyInfoDao.Properties.Ctime)
                .list();
        if (list == null || list.size() <= 0) {
            return null;
        }
        return list.get(0);
    }

    /**
     * Scans newest first and returns the first row with status 1; null when the feedback has no
     * rows or none has status 1.
     */
    public static FeedbackReplyInfo getLastSuccessFeedbackInfo(String fb_id) {
        List<FeedbackReplyInfo> list = mFBDao.queryBuilder().where(
                FeedbackReplyInfoDao.Properties.Feedback_id.eq(fb_id))
                .orderDesc(FeedbackReplyInfoDao.Properties.Ctime)
                .list();
        if (list == null || list.size() <= 0) {
            return null;
        } else {
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i).status == 1) {
                    return list.get(i);
                }
            }
            return null;
        }
    }

    /**
     * Inserts the whole list in one transaction; the true flag asks greenDAO to set each entity's
     * primary key from its inserted row.
     */
    public static void insertListByOnline(List<FeedbackReplyInfo> list) {
        mFBDao.insertInTx(list, true);
    }

    /**
     * Returns true without inspecting the insert result.
     */
    public static Boolean insertMsgByOnline(FeedbackReplyInfo feedback_info) {
        mFBDao.insert(feedback_info);
        return true;
    }

    /**
     * Null input is ignored. When a status-1 row with the same message_id exists, the row found by
     * localMessageid receives the new message_id, status and content; otherwise a new row is
     * inserted.
     */
    public static void insertOrUpdateInfo(FeedbackReplyInfo info) {
        if (info == null) {
            return;
        }
        if (isAlreadyInDB(info)) {
            updateFeedBackInfo(info);
        } else {
            insertMsgByOnline(info);
        }
    }

    /**
     * Same presence check as insertOrUpdateInfo, but an existing row is found by message_id and
     * only its content is replaced; null entries are skipped.
     */
    public static void insertOrUpdateList(List<FeedbackReplyInfo> list) {
        if (list == null || list.isEmpty()) {
            return;
        }
        for (FeedbackReplyInfo info : list) {
            if (info != null) {
                if (isAlreadyInDB(info)) {
                    Logger.debug("FeedbackController", "update:" + info);
                    updateInfo(info);
                } else {
                    Logger.debug("FeedbackController", "insert:" + info);
                    insertMsgByOnline(info);
                }
            }
        }
    }

    /**
     * Loads all rows of the feedback and returns true only if one has the same message_id and
     * status 1; a match with any other status counts as absent, so the caller inserts a new row.
     */
    private static Boolean isAlreadyInDB(FeedbackReplyInfo info) {
        List<FeedbackReplyInfo> list = getAllByFeedbackId(info.feedback_id);
        if (list == null || list.isEmpty()) {
            return false;
        }
        for (FeedbackReplyInfo info1 : list) {
            if (info1 != null && info.message_id == info1.message_id && info1.status == 1) {
                return true;
            }
        }
        return false;
    }

    /**
     * Locates the row by feedback_id and localMessageid and copies message_id, status and content
     * onto it; returns false without writing when none exists.
     */
    public static boolean updateFeedBackInfo(FeedbackReplyInfo info) {
        FeedbackReplyInfo feedbackInfo = getFeedbackInfo(info.feedback_id, info.localMessageid);
        if (feedbackInfo != null) {
            feedbackInfo.message_id = info.message_id;
            feedbackInfo.status = info.status;
            feedbackInfo.content = info.content;
            mFBDao.update(feedbackInfo);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Looks the row up by message_id and overwrites only content; false when no row matches.
     */
    public static boolean updateInfo(FeedbackReplyInfo info) {
        FeedbackReplyInfo feedbackInfo = getInfoByMessageId(info.feedback_id, info.message_id);
        if (feedbackInfo != null) {
            feedbackInfo.content = info.content;
            mFBDao.update(feedbackInfo);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Looks the row up by localMessageid and overwrites only localPath; false when no row matches.
     */
    public static boolean updateLocalPath(FeedbackReplyInfo info) {
        FeedbackReplyInfo feedbackInfo = getFeedbackInfo(info.feedback_id, info.localMessageid);
        if (feedbackInfo != null) {
            feedbackInfo.localPath = info.localPath;
            mFBDao.update(feedbackInfo);
            return true;
        } else {
            return false;
        }
    }
}
