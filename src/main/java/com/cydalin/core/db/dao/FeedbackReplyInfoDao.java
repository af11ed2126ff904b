/*
 * Converts FeedbackReplyInfo objects to and from rows of the feedback table for greenDAO's
 * AbstractDao, reading and writing the entity's public fields directly. bindValues fills statement
 * parameters 1 to 11, and readEntity reads cursor columns offset+0 to offset+10, both in the order
 * of Properties. SQLite picks the Long _id key on insert, and updateKeyAfterInsert copies it back.
 * Several column names differ from their field names, for example localMessageid is stored in
 * local_messageid.
 */
package com.cydalin.core.db.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.cydalin.business.feedback.model.FeedbackReplyInfo;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * Maps feedback dialogue entries to the feedback table, keyed by the local row id (_id).
 */
public class FeedbackReplyInfoDao extends AbstractDao<FeedbackReplyInfo, Long> {

    public static final String TABLENAME = "feedback";

    /** Columns of the table, in table order (the ordinal is the cursor position). */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Feedback_id = new Property(1, String.class, "feedback_id", false, "feedback_id");
        public final static Property Message_id = new Property(2, int.class, "message_id", false, "message_id");
        public final static Property LocalMessageid = new Property(3, int.class, "localMessageid", false, "local_messageid");
        /**
         * The field is reply_user but the column is replay_user. CREATE TABLE and this Property
         * must keep that exact column spelling, because onUpgrade leaves an existing feedback
         * table as it is.
         */
        public final static Property Reply_user = new Property(4, String.class, "reply_user", false, "replay_user");
        public final static Property Content_type = new Property(5, String.class, "content_type", false, "content_type");
        public final static Property Content = new Property(6, String.class, "content", false, "content");
        public final static Property Type = new Property(7, String.class, "type", false, "type");
        public final static Property Ctime = new Property(8, String.class, "ctime", false, "ctime");
        public final static Property Status = new Property(9, int.class, "status", false, "status");
        public final static Property LocalPath = new Property(10, String.class, "localPath", false, "local_path");
    }

    public FeedbackReplyInfoDao(DaoConfig config) {
        super(config);
    }

    public FeedbackReplyInfoDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // message_id, local_messageid and status are NOT NULL because their fields are ints; every
        // other column accepts NULL.
        db.execSQL("CREATE TABLE " + constraint + "'feedback' (" +
                "'_id' INTEGER PRIMARY KEY," +
                "'feedback_id' TEXT," +
                "'message_id' INTEGER NOT NULL," +
                "'local_messageid' INTEGER NOT NULL," +
                "'replay_user' TEXT," +
                "'content_type' TEXT," +
                "'content' TEXT," +
                "'type' TEXT," +
                "'ctime' TEXT," +
                "'status' INTEGER NOT NULL," +
                "'local_path' TEXT" +
                ");");
    }

    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        db.execSQL("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'feedback'");
    }

    /** Creates the table when it is absent; an existing table keeps its rows. */
    public static void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Creates the feedback table only when it is absent; the columns of an existing table are
        // not changed.
        createTable(db, true);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, FeedbackReplyInfo entity) {
        // Clearing first makes each null field skipped below bind as NULL rather than keep the
        // previous entity's value in the reused statement.
        stmt.clearBindings();
        Long v1 = entity.id;
        if (v1 != null) {
            // A null id stays unbound, so the insert lets SQLite pick the _id.
            stmt.bindLong(1, v1);
        }
        String v2 = entity.feedback_id;
        if (v2 != null) {
            stmt.bindString(2, v2);
        }
        // The int fields are bound without a null check to match their NOT NULL columns. A field
        // never set is written as 0.
        stmt.bindLong(3, entity.message_id);
        stmt.bindLong(4, entity.localMessageid);
        String v5 = entity.reply_user;
        if (v5 != null) {
            stmt.bindString(5, v5);
        }
        String v6 = entity.content_type;
        if (v6 != null) {
            stmt.bindString(6, v6);
        }
        String v7 = entity.content;
        if (v7 != null) {
            stmt.bindString(7, v7);
        }
        String v8 = entity.type;
        if (v8 != null) {
            stmt.bindString(8, v8);
        }
        String v9 = entity.ctime;
        if (v9 != null) {
            stmt.bindString(9, v9);
        }
        // status is an int and always has a value, so it is bound with no check.
        stmt.bindLong(10, entity.status);
        String v11 = entity.localPath;
        if (v11 != null) {
            stmt.bindString(11, v11);
        }
    }

    @Override
    protected Long readKey(Cursor cursor, int offset) {
        // Reads only the _id column at offset; a NULL there gives a null key.
        return cursor.isNull(offset) ? null : cursor.getLong(offset);
    }

    @Override
    protected FeedbackReplyInfo readEntity(Cursor cursor, int offset) {
        FeedbackReplyInfo entity = new FeedbackReplyInfo();
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    protected void readEntity(Cursor cursor, FeedbackReplyInfo entity, int offset) {
        // Every nullable column is tested with isNull so that NULL becomes a Java null. The three
        // int columns are read directly, because the schema keeps them non-null.
        entity.id = cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
        entity.feedback_id = cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1);
        entity.message_id = cursor.getInt(offset + 2);
        entity.localMessageid = cursor.getInt(offset + 3);
        entity.reply_user = cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4);
        entity.content_type = cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5);
        entity.content = cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6);
        entity.type = cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7);
        entity.ctime = cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8);
        entity.status = cursor.getInt(offset + 9);
        entity.localPath = cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10);
    }

    @Override
    protected Long updateKeyAfterInsert(FeedbackReplyInfo entity, long rowId) {
        // The row id SQLite assigned becomes the entity's id, so later updates through getKey
        // reach the same row.
        entity.id = rowId;
        return rowId;
    }

    @Override
    protected Long getKey(FeedbackReplyInfo entity) {
        // A null entity, or one not yet inserted, gives a null key.
        return entity == null ? null : entity.id;
    }

    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }
}
