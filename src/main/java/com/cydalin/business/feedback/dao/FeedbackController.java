/*
 * Keeps the reply messages of feedback topics in a local greenDAO table and reads them back. All
 * methods share one DAO taken from DaoManager when the class loads. Callers pass FeedbackReplyInfo
 * objects, which the to* methods convert to and from EZFeedbackReplyInfo entities. syncFeedbacks
 * decides per record whether to update a row already sent, matched by topic and server message_id,
 * or to insert a new one. updateByLocalMessageId instead matches by local message ID and copies
 * the server's ID and status onto the row.
 */
package com.cydalin.business.feedback.dao;

import com.cydalin.business.feedback.model.FeedbackReplyInfo;
import com.cydalin.common.log.SpLogger;
import com.cydalin.spotmau.db.DaoManager;
import com.cydalin.spotmau.db.bean.EZFeedbackReplyInfo;
import com.cydalin.spotmau.db.bean.EZFeedbackReplyInfoDao;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.query.QueryBuilder;
import org.greenrobot.greendao.query.WhereCondition;

/**
 * 主要作用 : 实现FeedbackInfo的具体操作
 * 存储 保存、更新
 * 获取 查询、某主题总数
 */
public class FeedbackController {

    /**
     * Per-topic reply limit spliced into the trigger text in the static block.
     */
    private static int MAX_REPLY_COUNT = 12;

    /**
     * Set once in the static block, so DaoManager must be able to supply the DAO when this class
     * is first used.
     */
    private static EZFeedbackReplyInfoDao feedbackDao;

    static {
        feedbackDao = DaoManager.getInstance().getEZFeedbackReplyInfoDao();

        // 每个主题最多保留 MAX_REPLY_COUNT 条回复的触发器语句，构建后并未执行
        String triggerSql = "CREATE TRIGGER delete_feedback_if_more_than_12  AFTER INSERT ON feedback BEGIN  DELETE FROM feedback WHERE (SELECT count(_id) from feedback where feedback.feedback_id=new.feedback_id) >"
                + MAX_REPLY_COUNT
                + " and feedback._id in (SELECT feedback._id FROM feedback where feedback.feedback_id=new.feedback_id order by ctime DESC limit (select count(_id) from feedback where feedback.feedback_id=new.feedback_id) offset "
                + MAX_REPLY_COUNT + "); END;";
    }

    /**
     * 根据 主题ID 查询所有回复消息
     *
     * @param feedbackId 主题ID
     * @return {@link List<FeedbackReplyInfo>}
     */
    public static List<FeedbackReplyInfo> findByFeedbackId(String feedbackId) {
        // Ascending ctime, oldest first; findRecentByFeedbackId returns the opposite order.
        QueryBuilder<EZFeedbackReplyInfo> qb = feedbackDao.queryBuilder();
        // The empty array fills greenDAO's varargs, so the topic match is the only condition.
        qb.where(EZFeedbackReplyInfoDao.Properties.Feedback_id.eq(feedbackId), new WhereCondition[0]);
        qb.orderAsc(new Property[]{EZFeedbackReplyInfoDao.Properties.Ctime});
        List<EZFeedbackReplyInfo> infos = qb.list();
        return toFeedbackInfos(infos);
    }

    /**
     * Always inserts a new row without checking for duplicates and has no false path; failures
     * surface only as exceptions from the DAO.
     */
    public static Boolean saveFeedback(FeedbackReplyInfo info) {
        feedbackDao.insert(toEntity(info));
        return true;
    }

    /**
     * Inserts the whole list in one transaction. The true flag sets generated keys on the
     * converted entities, which are not returned, so the caller's objects keep their id.
     */
    public static void saveAll(List<FeedbackReplyInfo> infos) {
        feedbackDao.insertInTx(toEntities(infos), true);
    }

    /**
     * 将Feedback列表更新/保存到数据库中
     * 如果某Feedback对应的message_id已发送成功，则更新，否则保存
     * @param infos
     */
    public static void syncFeedbacks(List<FeedbackReplyInfo> infos) {
        // Null or empty input does nothing.
        if (infos == null || infos.isEmpty()) return;

        for (FeedbackReplyInfo info : infos) {
            if (info == null) continue;
            // Only a stored row with the same message_id and STATUS_SUCCESS counts as sent. In any
            // other case, including a match that is in another status, another row is inserted.
            if (isSentReply(info)){
                SpLogger.logDebug("FeedbackController", "update:" + info);
                updateFeedback(info);
            }else {
                SpLogger.logDebug("FeedbackController", "insert:" + info);
                saveFeedback(info);
            }
        }
    }

    /**
     * Matches topic plus server message_id and copies only content and ctime; the other columns
     * stay as stored. Returns false without inserting when nothing matches.
     */
    public static boolean updateFeedback(FeedbackReplyInfo info) {
        EZFeedbackReplyInfo old = findByMessageId(info.feedback_id, info.message_id);
        if (old != null) {
            old.content = info.content;
            old.ctime = info.ctime;
            feedbackDao.update(old);
            return true;
        }
            return false;
    }


    /**
     * greenDAO ANDs both conditions. The query has no ordering, so if several rows share the pair,
     * whichever the query lists first is used.
     */
    private static EZFeedbackReplyInfo findByLocalMessageId(String feedbackId, int localMessageId) {
        QueryBuilder<EZFeedbackReplyInfo> qb = feedbackDao.queryBuilder();
        qb.where(EZFeedbackReplyInfoDao.Properties.Feedback_id.eq(feedbackId),
                new WhereCondition[]{EZFeedbackReplyInfoDao.Properties.LocalMessageid.eq(Integer.valueOf(localMessageId))});
        List<EZFeedbackReplyInfo> infos = qb.list();
        if (infos != null && infos.size() > 0) {
            return infos.get(0);
        }
        return null;
    }

    /**
     * Loads the whole topic and scans it in memory. Example: a stored message_id 7 with status
     * STATUS_SENDING and an incoming 7 gives false, so syncFeedbacks inserts.
     */
    private static Boolean isSentReply(FeedbackReplyInfo info){
        List<FeedbackReplyInfo> old = findByFeedbackId(info.feedback_id);
        if (old == null || old.isEmpty()) return false;
        for (FeedbackReplyInfo sent : old) {
            if (sent == null) continue;
            if (info.message_id==sent.message_id && sent.status == FeedbackReplyInfo.STATUS_SUCCESS) return true;
        }
        return false;
    }

    /**
     * 根据 主题ID 查询某主题的所有消息总数
     *
     * @param feedbackId 主题ID
     * @return {@code int} 某主题的所有消息总数
     */
    public static int countByFeedbackId(String feedbackId) {
        // Counts by loading and converting every row of the topic; the size check only turns a
        // null list into 0.
        QueryBuilder<EZFeedbackReplyInfo> qb = feedbackDao.queryBuilder();
        qb.where(EZFeedbackReplyInfoDao.Properties.Feedback_id.eq(feedbackId), new WhereCondition[0]);
        List<FeedbackReplyInfo> infos = toFeedbackInfos(qb.list());
        if (infos != null && infos.size() > 0) {
            return infos.size();
        } else {
            return 0;
        }
    }


    /**
     * 将 {@link FeedbackReplyInfo} 转成 {@link EZFeedbackReplyInfo}
     *
     * @param infos 被转换的对象列表集
     * @return {@link List<EZFeedbackReplyInfo>}
     */
    public static List<EZFeedbackReplyInfo> toEntities(List<FeedbackReplyInfo> infos) {
        // Null maps to null; a null element throws when its getters are called.
        if (infos == null) {
            return null;
        }

        List<EZFeedbackReplyInfo> feedbackInfos = new ArrayList<>();
        for (FeedbackReplyInfo info : infos) {
            feedbackInfos.add(new EZFeedbackReplyInfo(
                    info.getId(),
                    info.getFeedback_id(),
                    info.getMessage_id(),
                    info.getContent_type(),
                    info.getContent(),
                    info.getType(),
                    info.getCtime(),
                    info.getReply_user(),
                    info.getLocalPath(),
                    info.getStatus(),
                    info.getLocalMessageid()
            ));
        }
        return feedbackInfos;
    }

    /**
     * Latest means highest message_id, not newest ctime; returns null when the topic has no rows.
     */
    public static FeedbackReplyInfo findLatestByFeedbackId(String feedbackId) {
        QueryBuilder<EZFeedbackReplyInfo> qb = feedbackDao.queryBuilder();
        qb.where(EZFeedbackReplyInfoDao.Properties.Feedback_id.eq(feedbackId), new WhereCondition[0]);

        qb.orderDesc(EZFeedbackReplyInfoDao.Properties.Message_id);
        qb.limit(1);
        List<FeedbackReplyInfo> infos = toFeedbackInfos(qb.list());
        if (infos != null && infos.size() > 0) {
            return infos.get(0);
        }
        return null;
    }

    /**
     * 将 {@link FeedbackReplyInfo} 转成 {@link EZFeedbackReplyInfo}
     *
     * @param info 被转换的对象
     * @return {@link EZFeedbackReplyInfo} 转换后的对象
     */
    public static EZFeedbackReplyInfo toEntity(FeedbackReplyInfo info) {
        // The argument order must match toEntities and the entity constructor; null maps to null.
        if (info == null) {
            return null;
        }

        return new EZFeedbackReplyInfo(
                info.getId(),
                info.getFeedback_id(),
                info.getMessage_id(),
                info.getContent_type(),
                info.getContent(),
                info.getType(),
                info.getCtime(),
                info.getReply_user(),
                info.getLocalPath(),
                info.getStatus(),
                info.getLocalMessageid()
        );
    }

    /**
     * Finds the row by topic and local message ID and overwrites message_id, status, content and
     * ctime, so a row known only by its local ID takes on the server's ID. Returns false when
     * nothing matches.
     */
    public static boolean updateByLocalMessageId(FeedbackReplyInfo info) {
        EZFeedbackReplyInfo old = findByLocalMessageId(info.getFeedback_id(), info.getLocalMessageid());
        if (old != null) {
            old.message_id = info.getMessage_id();
            old.status = info.getStatus();
            old.content = info.getContent();
            old.ctime = info.getCtime();
            feedbackDao.update(old);
            return true;
        } else {
            return false;
        }
    }

    /**
     * 将 {@link EZFeedbackReplyInfo} 转成 {@link FeedbackReplyInfo}
     *
     * @param entities 被转换的对象列表集
     * @return {@link List<FeedbackReplyInfo>} 转换后的对象列表集
     */
    public static List<FeedbackReplyInfo> toFeedbackInfos(List<EZFeedbackReplyInfo> entities) {
        // Null maps to null and an empty list to an empty list; every public query in this class
        // returns through this method.
        if (entities == null) {
            return null;
        }

        List<FeedbackReplyInfo> replyInfos = new ArrayList<>();
        for (EZFeedbackReplyInfo entity : entities) {
            replyInfos.add(new FeedbackReplyInfo(
                    entity.id,
                    entity.feedback_id,
                    Integer.valueOf(entity.message_id),
                    entity.content_type,
                    entity.content,
                    entity.type,
                    entity.ctime,
                    entity.reply_user,
                    entity.localPath,
                    Integer.valueOf(entity.status),
                    Integer.valueOf(entity.localMessageid)
            ));
        }
        return replyInfos;
    }

    /**
     * 根据 主题ID 查询某主题的以创建时间降序排序的最新 {@param count} 条回复消息
     *
     * @param feedbackId 主题ID
     * @param count      返回多少条消息
     * @return {@link List<FeedbackReplyInfo>} 最新的 {@param count} 条回复
     */
    public static List<FeedbackReplyInfo> findRecentByFeedbackId(String feedbackId, int count) {
        // Newest first by ctime, at most count rows, which is the reverse of the order
        // findByFeedbackId uses.
        QueryBuilder<EZFeedbackReplyInfo> qb = feedbackDao.queryBuilder();
        qb.where(EZFeedbackReplyInfoDao.Properties.Feedback_id.eq(feedbackId), new WhereCondition[0]);
        qb.orderDesc(EZFeedbackReplyInfoDao.Properties.Ctime);
        qb.limit(count);
        return toFeedbackInfos(qb.list());
    }

    /**
     * 根据消息的 {@param msgId} 和 {@param feedbackId} 从数据库中取出该消息
     *
     * @param feedbackId 主题ID
     * @param msgId      消息ID
     * @return {@link EZFeedbackReplyInfo}
     */
    private static EZFeedbackReplyInfo findByMessageId(String feedbackId, int msgId) {
        // Returns the entity rather than a converted copy, so updateFeedback can modify and update
        // the object greenDAO maps to the row.
        QueryBuilder<EZFeedbackReplyInfo> qb = feedbackDao.queryBuilder();
        qb.where(EZFeedbackReplyInfoDao.Properties.Feedback_id.eq(feedbackId),
                new WhereCondition[]{EZFeedbackReplyInfoDao.Properties.Message_id.eq(Integer.valueOf(msgId))});
        List<EZFeedbackReplyInfo> infos = qb.list();
        if (infos != null && infos.size() > 0) {
            return infos.get(0);
        } else {
            return null;
        }
    }
}
