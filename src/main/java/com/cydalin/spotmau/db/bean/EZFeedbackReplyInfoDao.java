/*
 * Maps EZFeedbackReplyInfo objects to the EZFEEDBACK_REPLY_INFO table, keyed by a Long id. Unlike
 * a text key, _id is declared INTEGER PRIMARY KEY, which makes it SQLite's rowid. An insert with a
 * null id therefore gets a number from SQLite, and updateKeyAfterInsert copies it back into the
 * entity. Three fields are primitive ints in NOT NULL columns and are bound and read without null
 * handling. The rest follow the usual ordinal order shared by createTable, bindValues and
 * readEntity.
 */
package com.cydalin.spotmau.db.bean;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "EZFEEDBACK_REPLY_INFO": stores EZFeedbackReplyInfo entities; columns follow the entity's constructor order.
 */
public class EZFeedbackReplyInfoDao extends AbstractDao<EZFeedbackReplyInfo, Long> {

    public static final String TABLENAME = "EZFEEDBACK_REPLY_INFO";

    /**
     * Properties of entity EZFeedbackReplyInfo.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The key is a boxed Long so a new, unsaved entity can have a null id and leave numbering
         * to SQLite.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Feedback_id = new Property(1, String.class, "feedback_id", false, "FEEDBACK_ID");
        /**
         * int.class marks a primitive field. Its column is NOT NULL, and it has no null state in
         * the entity.
         */
        public final static Property Message_id = new Property(2, int.class, "message_id", false, "MESSAGE_ID");
        public final static Property Content_type = new Property(3, String.class, "content_type", false, "CONTENT_TYPE");
        public final static Property Content = new Property(4, String.class, "content", false, "CONTENT");
        public final static Property Type = new Property(5, String.class, "type", false, "TYPE");
        public final static Property Ctime = new Property(6, String.class, "ctime", false, "CTIME");
        public final static Property Reply_user = new Property(7, String.class, "reply_user", false, "REPLY_USER");
        public final static Property LocalPath = new Property(8, String.class, "localPath", false, "LOCAL_PATH");
        public final static Property Status = new Property(9, int.class, "status", false, "STATUS");
        public final static Property LocalMessageid = new Property(10, int.class, "localMessageid", false, "LOCAL_MESSAGEID");
    }

    public EZFeedbackReplyInfoDao(DaoConfig config) {
        super(config);
    }

    public EZFeedbackReplyInfoDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // INTEGER PRIMARY KEY without NOT NULL is the rowid alias, so a NULL _id on insert is
        // replaced by a new row number. MESSAGE_ID, STATUS and LOCAL_MESSAGEID reject NULL.
        db.execSQL("CREATE TABLE " + constraint + "\"EZFEEDBACK_REPLY_INFO\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ,"  +
                "\"FEEDBACK_ID\" TEXT ,"  +
                "\"MESSAGE_ID\" INTEGER NOT NULL ,"  +
                "\"CONTENT_TYPE\" TEXT ,"  +
                "\"CONTENT\" TEXT ,"  +
                "\"TYPE\" TEXT ,"  +
                "\"CTIME\" TEXT ,"  +
                "\"REPLY_USER\" TEXT ,"  +
                "\"LOCAL_PATH\" TEXT ,"  +
                "\"STATUS\" INTEGER NOT NULL ,"  +
                "\"LOCAL_MESSAGEID\" INTEGER NOT NULL );");
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists false, a missing table makes SQLite raise an error.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"EZFEEDBACK_REPLY_INFO\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, EZFeedbackReplyInfo entity) {
        // This clears values left by the previous entity so skipped null fields bind as NULL. That
        // matters most for id, where NULL lets SQLite assign the key.
        stmt.clearBindings();

        Long id_ = entity.getId();
        if (id_ != null) {
            // A non-null id is bound to parameter 1, so the insert keeps that exact key instead of
            // getting a new one.
            stmt.bindLong(1, id_);
        }

        String feedback_id_ = entity.getFeedback_id();
        if (feedback_id_ != null) {
            stmt.bindString(2, feedback_id_);
        }
        // message_id is an int, so it is bound with no null check. A field never set on the entity
        // is stored as 0.
        stmt.bindLong(3, entity.getMessage_id());

        String content_type_ = entity.getContent_type();
        if (content_type_ != null) {
            stmt.bindString(4, content_type_);
        }

        String content_ = entity.getContent();
        if (content_ != null) {
            stmt.bindString(5, content_);
        }

        String type_ = entity.getType();
        if (type_ != null) {
            stmt.bindString(6, type_);
        }

        String ctime_ = entity.getCtime();
        if (ctime_ != null) {
            stmt.bindString(7, ctime_);
        }

        String reply_user_ = entity.getReply_user();
        if (reply_user_ != null) {
            stmt.bindString(8, reply_user_);
        }

        String localPath_ = entity.getLocalPath();
        if (localPath_ != null) {
            stmt.bindString(9, localPath_);
        }
        // Status and localMessageid go to parameters 10 and 11, their ordinals 9 and 10 plus 1.
        // Both are bound unconditionally.
        stmt.bindLong(10, entity.getStatus());
        stmt.bindLong(11, entity.getLocalMessageid());
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, EZFeedbackReplyInfo entity) {
        // This is the same mapping for Android's SQLiteStatement, including the unconditional int
        // bindings, so both methods must change together.
        stmt.clearBindings();

        Long id_ = entity.getId();
        if (id_ != null) {
            stmt.bindLong(1, id_);
        }

        String feedback_id_ = entity.getFeedback_id();
        if (feedback_id_ != null) {
            stmt.bindString(2, feedback_id_);
        }
        stmt.bindLong(3, entity.getMessage_id());

        String content_type_ = entity.getContent_type();
        if (content_type_ != null) {
            stmt.bindString(4, content_type_);
        }

        String content_ = entity.getContent();
        if (content_ != null) {
            stmt.bindString(5, content_);
        }

        String type_ = entity.getType();
        if (type_ != null) {
            stmt.bindString(6, type_);
        }

        String ctime_ = entity.getCtime();
        if (ctime_ != null) {
            stmt.bindString(7, ctime_);
        }

        String reply_user_ = entity.getReply_user();
        if (reply_user_ != null) {
            stmt.bindString(8, reply_user_);
        }

        String localPath_ = entity.getLocalPath();
        if (localPath_ != null) {
            stmt.bindString(9, localPath_);
        }
        stmt.bindLong(10, entity.getStatus());
        stmt.bindLong(11, entity.getLocalMessageid());
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is column offset+0. A NULL there yields a null Long rather than 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public EZFeedbackReplyInfo readEntity(Cursor cursor, int offset) {
        // The int columns at offset+2, +9 and +10 are read without isNull, which matches their NOT
        // NULL declarations. The other columns map NULL to null.
        EZFeedbackReplyInfo entity = new EZFeedbackReplyInfo( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0),
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1),
            cursor.getInt(offset + 2),
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3),
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4),
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5),
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6),
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7),
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8),
            cursor.getInt(offset + 9),
            cursor.getInt(offset + 10)
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, EZFeedbackReplyInfo entity, int offset) {
        // This repopulates an existing entity from the same positions as the constructor path.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setFeedback_id(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setMessage_id(cursor.getInt(offset + 2));
        entity.setContent_type(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setContent(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setType(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setCtime(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setReply_user(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setLocalPath(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setStatus(cursor.getInt(offset + 9));
        entity.setLocalMessageid(cursor.getInt(offset + 10));
    }

    @Override
    protected final Long updateKeyAfterInsert(EZFeedbackReplyInfo entity, long rowId) {
        // rowId is the row number SQLite used. Since _id is the rowid alias, it is the key, and it
        // is written back so the entity carries its new id. For example, if the table's highest id
        // is 41 and a null-id entity is inserted, SQLite normally picks 42, and the entity's id
        // becomes 42.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(EZFeedbackReplyInfo entity) {
        // A null entity gives a null key.
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(EZFeedbackReplyInfo entity) {
        // The entity must be non-null. A null id means it has not been stored yet.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // true permits update and refresh, which use the in-place readEntity.
        return true;
    }

}
