/*
 * Writes EZMessage and FeedbackReplyInfo rows through their generated DAOs into an in-memory
 * SQLite database and reads them back. setUp creates every table and then opens a DaoSession, so
 * each test starts from empty tables; tearDown closes the database and drops it all. Between
 * writing and reading, the tests call session.clear() so that loads and queries build new entities
 * from the stored columns instead of handing back the instance the session already holds.
 */
package com.cydalin.core.db.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.database.sqlite.SQLiteDatabase;

import com.cydalin.business.feedback.model.FeedbackReplyInfo;
import com.cydalin.core.db.bean.EZMessage;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DaoRoundTripTest {

    private SQLiteDatabase db;
    private DaoSession session;

    @Before
    public void setUp() {
        // A null cursor factory with create gives a memory-only database, so nothing survives from
        // one test to the next.
        db = SQLiteDatabase.create(null);
        // false asks for plain CREATE TABLE statements with no if-not-exists guard, which is fine
        // because the new database has no tables yet.
        DaoMaster.createAllTables(db, false);
        session = new DaoMaster(db).newSession();
    }

    @After
    public void tearDown() {
        db.close();
    }

    /**
     * Builds a user-type inbox message with ct set to 1000 + msgId and device id set to "dev-" +
     * msgId. For msgId 42 the test therefore expects ct 1042 and "dev-42". homeId stays null to
     * check that a null column reads back as null.
     */
    private static EZMessage message(int userId, long msgId, String title) {
        EZMessage msg = new EZMessage();
        msg.setUserId(userId);
        msg.setMsgId(msgId);
        msg.setMsgType(EZMessage.ID_TYPE_USER);
        msg.setTitle(title);
        msg.setInbox(true);
        msg.setCt(1000L + msgId);
        msg.setDeviceId("dev-" + msgId);
        msg.setHomeId(null);
        return msg;
    }

    @Test
    public void messageRowReadsBackWithEveryColumn() {
        EZMessageDao dao = session.getEZMessageDao();
        EZMessage sent = message(7, 42L, "door opened");
        // insert returns the new row id and also stores it in the entity's id, which the next
        // assertion compares.
        long rowId = dao.insert(sent);
        assertEquals(Long.valueOf(rowId), sent.getId());

        // Without clearing, load could return the same cached object and the column checks would
        // prove nothing about the stored row.
        session.clear();
        EZMessage read = dao.load(rowId);
        assertNotNull(read);
        assertEquals(7, read.getUserId());
        assertEquals(42L, read.getMsgId());
        assertEquals("door opened", read.getTitle());
        assertTrue(read.getInbox());
        assertEquals(1042L, read.getCt());
        assertEquals("dev-42", read.getDeviceId());
        assertNull(read.getHomeId());
    }

    @Test
    public void queriesAndUpdatesGoByColumn() {
        EZMessageDao dao = session.getEZMessageDao();
        dao.insert(message(7, 1L, "a"));
        dao.insert(message(8, 2L, "b"));
        dao.insert(message(7, 3L, "c"));

        // Two of the three rows belong to user 7. Ordering by ct descending puts msgId 3 (ct 1003,
        // title "c") first and msgId 1 (ct 1001) second.
        List<EZMessage> mine = dao.queryBuilder().where(EZMessageDao.Properties.UserId.eq(7))
                .orderDesc(EZMessageDao.Properties.Ct).list();
        assertEquals(2, mine.size());
        assertEquals("c", mine.get(0).getTitle());

        EZMessage first = mine.get(1);
        // Only this row is set to READED, so after the update the test expects exactly one row
        // with that value.
        first.setRead(EZMessage.READED);
        dao.update(first);
        session.clear();
        assertEquals(1, dao.queryBuilder().where(EZMessageDao.Properties.Read.eq(EZMessage.READED)).count());
        // No row was inserted for user 9, so the count must be 0.
        assertFalse(dao.queryBuilder().where(EZMessageDao.Properties.UserId.eq(9)).count() > 0);
    }

    @Test
    public void feedbackEntryRoundTripAndDelete() {
        FeedbackReplyInfoDao dao = session.getFeedbackReplyInfoDao();
        // status is never set here, so the read-back must match whatever value a new
        // FeedbackReplyInfo starts with.
        FeedbackReplyInfo info = new FeedbackReplyInfo();
        info.feedback_id = "fb1";
        info.message_id = 3;
        info.localMessageid = 11;
        info.content = "hello";
        info.ctime = "2026-12-14 20:00:00";
        dao.insert(info);

        session.clear();
        List<FeedbackReplyInfo> list = dao.queryBuilder()
                .where(FeedbackReplyInfoDao.Properties.Feedback_id.eq("fb1")).list();
        assertEquals(1, list.size());
        assertEquals("hello", list.get(0).content);
        assertEquals(11, list.get(0).localMessageid);
        assertEquals(info.status, list.get(0).status);

        // Deletes by the id read back from the table, which leaves the table with no rows.
        dao.deleteByKey(list.get(0).id);
        assertEquals(0, dao.count());
    }
}
