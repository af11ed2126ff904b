/*
 * Maps EzSMessage objects to rows of the EZ_SMESSAGE table, keyed by the local _id column, so that
 * greenDAO's AbstractDao can insert, update, load and delete them. The entity has 24 fields, all
 * nullable wrappers. bindValues copies each present value into statement parameters 1 to 24 and
 * leaves the rest NULL, and readEntity reads offsets 0 to 23 back, turning NULL into null. The two
 * Boolean fields, bodyBox and read, are stored as INTEGER 1 or 0 and decoded by testing for
 * non-zero. Properties, the createTable columns, the bind indexes and the cursor offsets share one
 * order, so any field change must be made in all of them.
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
 * DAO for table "EZ_SMESSAGE": stores EzSMessage entities; columns follow the entity's constructor order.
 */
public class EzSMessageDao extends AbstractDao<EzSMessage, Long> {

    public static final String TABLENAME = "EZ_SMESSAGE";

    /**
     * Properties of entity EzSMessage.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Only this property is flagged as the primary key; for every property, ordinal n is
         * cursor offset n and bind index n plus one.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        /**
         * MsgId is an ordinary column, not a key: the table declares no unique constraint on
         * MSG_ID, so rows with the same value are stored side by side and told apart only by _id.
         */
        public final static Property MsgId = new Property(1, Long.class, "msgId", false, "MSG_ID");
        public final static Property HomeId = new Property(2, Integer.class, "homeId", false, "HOME_ID");
        public final static Property UserId = new Property(3, Integer.class, "userId", false, "USER_ID");
        public final static Property BaseType = new Property(4, String.class, "baseType", false, "BASE_TYPE");
        /**
         * ExpireTime and CreateTime are Strings stored as TEXT, so any SQL comparison or ORDER BY
         * on them compares text, not numbers.
         */
        public final static Property ExpireTime = new Property(5, String.class, "expireTime", false, "EXPIRE_TIME");
        public final static Property CreateTime = new Property(6, String.class, "createTime", false, "CREATE_TIME");
        public final static Property BodyId = new Property(7, Long.class, "bodyId", false, "BODY_ID");
        public final static Property BodyBasicHomeId = new Property(8, Integer.class, "bodyBasicHomeId", false, "BODY_BASIC_HOME_ID");
        public final static Property BodyBasicDevId = new Property(9, String.class, "bodyBasicDevId", false, "BODY_BASIC_DEV_ID");
        public final static Property BodyBasicZoneId = new Property(10, Integer.class, "bodyBasicZoneId", false, "BODY_BASIC_ZONE_ID");
        public final static Property BodyBasicOperatorId = new Property(11, Integer.class, "bodyBasicOperatorId", false, "BODY_BASIC_OPERATOR_ID");
        public final static Property BodyBasicOperatorType = new Property(12, Integer.class, "bodyBasicOperatorType", false, "BODY_BASIC_OPERATOR_TYPE");
        public final static Property BodyTitle = new Property(13, String.class, "bodyTitle", false, "BODY_TITLE");
        public final static Property BodyText = new Property(14, String.class, "bodyText", false, "BODY_TEXT");
        public final static Property BodyTextFormat = new Property(15, String.class, "bodyTextFormat", false, "BODY_TEXT_FORMAT");
        public final static Property BodyGo = new Property(16, String.class, "bodyGo", false, "BODY_GO");
        public final static Property BodySid = new Property(17, Integer.class, "bodySid", false, "BODY_SID");
        /**
         * SQLite has no boolean column type, so BodyBox here and Read below map to INTEGER columns
         * holding 1 or 0, or NULL when unset.
         */
        public final static Property BodyBox = new Property(18, Boolean.class, "bodyBox", false, "BODY_BOX");
        public final static Property ExMsgType = new Property(19, String.class, "exMsgType", false, "EX_MSG_TYPE");
        public final static Property ExMsgSubType = new Property(20, String.class, "exMsgSubType", false, "EX_MSG_SUB_TYPE");
        public final static Property Ex = new Property(21, String.class, "ex", false, "EX");
        public final static Property CustomGoValue = new Property(22, String.class, "customGoValue", false, "CUSTOM_GO_VALUE");
        public final static Property Read = new Property(23, Boolean.class, "read", false, "READ");
    }

    public EzSMessageDao(DaoConfig config) {
        super(config);
    }

    public EzSMessageDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists false, creating the table when it already exists makes execSQL throw an
        // SQLException.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // Columns are listed in ordinal order 0 to 23; none has NOT NULL, so every field may be
        // saved as NULL, and BODY_BOX and READ are INTEGER so they can hold the Boolean flags.
        db.execSQL("CREATE TABLE " + constraint + "\"EZ_SMESSAGE\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ,"  +
                "\"MSG_ID\" INTEGER ,"  +
                "\"HOME_ID\" INTEGER ,"  +
                "\"USER_ID\" INTEGER ,"  +
                "\"BASE_TYPE\" TEXT ,"  +
                "\"EXPIRE_TIME\" TEXT ,"  +
                "\"CREATE_TIME\" TEXT ,"  +
                "\"BODY_ID\" INTEGER ,"  +
                "\"BODY_BASIC_HOME_ID\" INTEGER ,"  +
                "\"BODY_BASIC_DEV_ID\" TEXT ,"  +
                "\"BODY_BASIC_ZONE_ID\" INTEGER ,"  +
                "\"BODY_BASIC_OPERATOR_ID\" INTEGER ,"  +
                "\"BODY_BASIC_OPERATOR_TYPE\" INTEGER ,"  +
                "\"BODY_TITLE\" TEXT ,"  +
                "\"BODY_TEXT\" TEXT ,"  +
                "\"BODY_TEXT_FORMAT\" TEXT ,"  +
                "\"BODY_GO\" TEXT ,"  +
                "\"BODY_SID\" INTEGER ,"  +
                "\"BODY_BOX\" INTEGER ,"  +
                "\"EX_MSG_TYPE\" TEXT ,"  +
                "\"EX_MSG_SUB_TYPE\" TEXT ,"  +
                "\"EX\" TEXT ,"  +
                "\"CUSTOM_GO_VALUE\" TEXT ,"  +
                "\"READ\" INTEGER );");
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists false, dropping a table that is not there makes execSQL throw an
        // SQLException.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"EZ_SMESSAGE\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, EzSMessage entity) {
        // Each of the 24 parameters below is bound only when its field is non-null; clearing first
        // makes a skipped parameter NULL on a reused statement instead of leaving the previous
        // message's value.
        stmt.clearBindings();

        // A null id stays unbound, so SQLite assigns a new rowid on insert, which
        // updateKeyAfterInsert then writes back.
        Long id_ = entity.getId();
        if (id_ != null) {
            stmt.bindLong(1, id_);
        }

        // msgId is bound like any other column and plays no part in the key.
        Long msgId_ = entity.getMsgId();
        if (msgId_ != null) {
            stmt.bindLong(2, msgId_);
        }

        Integer homeId_ = entity.getHomeId();
        if (homeId_ != null) {
            stmt.bindLong(3, homeId_);
        }

        Integer userId_ = entity.getUserId();
        if (userId_ != null) {
            stmt.bindLong(4, userId_);
        }

        String baseType_ = entity.getBaseType();
        if (baseType_ != null) {
            stmt.bindString(5, baseType_);
        }

        // The time Strings are bound as text exactly as held in the entity; no date parsing
        // happens here.
        String expireTime_ = entity.getExpireTime();
        if (expireTime_ != null) {
            stmt.bindString(6, expireTime_);
        }

        String createTime_ = entity.getCreateTime();
        if (createTime_ != null) {
            stmt.bindString(7, createTime_);
        }

        Long bodyId_ = entity.getBodyId();
        if (bodyId_ != null) {
            stmt.bindLong(8, bodyId_);
        }

        // Long and Integer fields both go through bindLong: an Integer bodyBasicHomeId of 42 is
        // widened to 42L at index 9.
        Integer bodyBasicHomeId_ = entity.getBodyBasicHomeId();
        if (bodyBasicHomeId_ != null) {
            stmt.bindLong(9, bodyBasicHomeId_);
        }

        // String fields use bindString; an empty String is stored as empty TEXT, which stays
        // distinct from NULL.
        String bodyBasicDevId_ = entity.getBodyBasicDevId();
        if (bodyBasicDevId_ != null) {
            stmt.bindString(10, bodyBasicDevId_);
        }

        Integer bodyBasicZoneId_ = entity.getBodyBasicZoneId();
        if (bodyBasicZoneId_ != null) {
            stmt.bindLong(11, bodyBasicZoneId_);
        }

        Integer bodyBasicOperatorId_ = entity.getBodyBasicOperatorId();
        if (bodyBasicOperatorId_ != null) {
            stmt.bindLong(12, bodyBasicOperatorId_);
        }

        Integer bodyBasicOperatorType_ = entity.getBodyBasicOperatorType();
        if (bodyBasicOperatorType_ != null) {
            stmt.bindLong(13, bodyBasicOperatorType_);
        }

        String bodyTitle_ = entity.getBodyTitle();
        if (bodyTitle_ != null) {
            stmt.bindString(14, bodyTitle_);
        }

        String bodyText_ = entity.getBodyText();
        if (bodyText_ != null) {
            stmt.bindString(15, bodyText_);
        }

        String bodyTextFormat_ = entity.getBodyTextFormat();
        if (bodyTextFormat_ != null) {
            stmt.bindString(16, bodyTextFormat_);
        }

        String bodyGo_ = entity.getBodyGo();
        if (bodyGo_ != null) {
            stmt.bindString(17, bodyGo_);
        }

        Integer bodySid_ = entity.getBodySid();
        if (bodySid_ != null) {
            stmt.bindLong(18, bodySid_);
        }

        // Booleans become integers: true binds 1L and false 0L at index 19, while null leaves
        // index 19 NULL, so all three states survive a round trip.
        Boolean bodyBox_ = entity.getBodyBox();
        if (bodyBox_ != null) {
            stmt.bindLong(19, bodyBox_ ? 1L : 0L);
        }

        String exMsgType_ = entity.getExMsgType();
        if (exMsgType_ != null) {
            stmt.bindString(20, exMsgType_);
        }

        String exMsgSubType_ = entity.getExMsgSubType();
        if (exMsgSubType_ != null) {
            stmt.bindString(21, exMsgSubType_);
        }

        String ex_ = entity.getEx();
        if (ex_ != null) {
            stmt.bindString(22, ex_);
        }

        String customGoValue_ = entity.getCustomGoValue();
        if (customGoValue_ != null) {
            stmt.bindString(23, customGoValue_);
        }

        // Same three-way encoding as bodyBox for the read flag at index 24: true gives 1L, false
        // 0L and null NULL.
        Boolean read_ = entity.getRead();
        if (read_ != null) {
            stmt.bindLong(24, read_ ? 1L : 0L);
        }
    }

    /**
     * Mirrors the DatabaseStatement overload for the platform SQLiteStatement; every index and
     * null check must match the other overload.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, EzSMessage entity) {
        stmt.clearBindings();

        Long id_ = entity.getId();
        if (id_ != null) {
            stmt.bindLong(1, id_);
        }

        Long msgId_ = entity.getMsgId();
        if (msgId_ != null) {
            stmt.bindLong(2, msgId_);
        }

        Integer homeId_ = entity.getHomeId();
        if (homeId_ != null) {
            stmt.bindLong(3, homeId_);
        }

        Integer userId_ = entity.getUserId();
        if (userId_ != null) {
            stmt.bindLong(4, userId_);
        }

        String baseType_ = entity.getBaseType();
        if (baseType_ != null) {
            stmt.bindString(5, baseType_);
        }

        String expireTime_ = entity.getExpireTime();
        if (expireTime_ != null) {
            stmt.bindString(6, expireTime_);
        }

        String createTime_ = entity.getCreateTime();
        if (createTime_ != null) {
            stmt.bindString(7, createTime_);
        }

        Long bodyId_ = entity.getBodyId();
        if (bodyId_ != null) {
            stmt.bindLong(8, bodyId_);
        }

        Integer bodyBasicHomeId_ = entity.getBodyBasicHomeId();
        if (bodyBasicHomeId_ != null) {
            stmt.bindLong(9, bodyBasicHomeId_);
        }

        String bodyBasicDevId_ = entity.getBodyBasicDevId();
        if (bodyBasicDevId_ != null) {
            stmt.bindString(10, bodyBasicDevId_);
        }

        Integer bodyBasicZoneId_ = entity.getBodyBasicZoneId();
        if (bodyBasicZoneId_ != null) {
            stmt.bindLong(11, bodyBasicZoneId_);
        }

        Integer bodyBasicOperatorId_ = entity.getBodyBasicOperatorId();
        if (bodyBasicOperatorId_ != null) {
            stmt.bindLong(12, bodyBasicOperatorId_);
        }

        Integer bodyBasicOperatorType_ = entity.getBodyBasicOperatorType();
        if (bodyBasicOperatorType_ != null) {
            stmt.bindLong(13, bodyBasicOperatorType_);
        }

        String bodyTitle_ = entity.getBodyTitle();
        if (bodyTitle_ != null) {
            stmt.bindString(14, bodyTitle_);
        }

        String bodyText_ = entity.getBodyText();
        if (bodyText_ != null) {
            stmt.bindString(15, bodyText_);
        }

        String bodyTextFormat_ = entity.getBodyTextFormat();
        if (bodyTextFormat_ != null) {
            stmt.bindString(16, bodyTextFormat_);
        }

        String bodyGo_ = entity.getBodyGo();
        if (bodyGo_ != null) {
            stmt.bindString(17, bodyGo_);
        }

        Integer bodySid_ = entity.getBodySid();
        if (bodySid_ != null) {
            stmt.bindLong(18, bodySid_);
        }

        // The Boolean fields use the same 1L or 0L encoding here as in the other overload.
        Boolean bodyBox_ = entity.getBodyBox();
        if (bodyBox_ != null) {
            stmt.bindLong(19, bodyBox_ ? 1L : 0L);
        }

        String exMsgType_ = entity.getExMsgType();
        if (exMsgType_ != null) {
            stmt.bindString(20, exMsgType_);
        }

        String exMsgSubType_ = entity.getExMsgSubType();
        if (exMsgSubType_ != null) {
            stmt.bindString(21, exMsgSubType_);
        }

        String ex_ = entity.getEx();
        if (ex_ != null) {
            stmt.bindString(22, ex_);
        }

        String customGoValue_ = entity.getCustomGoValue();
        if (customGoValue_ != null) {
            stmt.bindString(23, customGoValue_);
        }

        Boolean read_ = entity.getRead();
        if (read_ != null) {
            stmt.bindLong(24, read_ ? 1L : 0L);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads only _id at offset 0; NULL gives a null key.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public EzSMessage readEntity(Cursor cursor, int offset) {
        // Arguments are in entity constructor order, which equals the column order; offsets 18 and
        // 23 hold the Booleans and are decoded with getShort != 0.
        EzSMessage entity = new EzSMessage( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0),
            cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1),
            cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2),
            cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3),
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4),
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5),
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6),
            cursor.isNull(offset + 7) ? null : cursor.getLong(offset + 7),
            cursor.isNull(offset + 8) ? null : cursor.getInt(offset + 8),
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9),
            cursor.isNull(offset + 10) ? null : cursor.getInt(offset + 10),
            cursor.isNull(offset + 11) ? null : cursor.getInt(offset + 11),
            cursor.isNull(offset + 12) ? null : cursor.getInt(offset + 12),
            cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13),
            cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14),
            cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15),
            cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16),
            cursor.isNull(offset + 17) ? null : cursor.getInt(offset + 17),
            cursor.isNull(offset + 18) ? null : cursor.getShort(offset + 18) != 0,
            cursor.isNull(offset + 19) ? null : cursor.getString(offset + 19),
            cursor.isNull(offset + 20) ? null : cursor.getString(offset + 20),
            cursor.isNull(offset + 21) ? null : cursor.getString(offset + 21),
            cursor.isNull(offset + 22) ? null : cursor.getString(offset + 22),
            cursor.isNull(offset + 23) ? null : cursor.getShort(offset + 23) != 0
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, EzSMessage entity, int offset) {
        // Refills an existing entity in place, setting all 24 fields, so nothing from before the
        // read is kept.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setMsgId(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setHomeId(cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2));
        entity.setUserId(cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3));
        entity.setBaseType(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setExpireTime(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setCreateTime(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setBodyId(cursor.isNull(offset + 7) ? null : cursor.getLong(offset + 7));
        entity.setBodyBasicHomeId(cursor.isNull(offset + 8) ? null : cursor.getInt(offset + 8));
        entity.setBodyBasicDevId(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setBodyBasicZoneId(cursor.isNull(offset + 10) ? null : cursor.getInt(offset + 10));
        entity.setBodyBasicOperatorId(cursor.isNull(offset + 11) ? null : cursor.getInt(offset + 11));
        entity.setBodyBasicOperatorType(cursor.isNull(offset + 12) ? null : cursor.getInt(offset + 12));
        entity.setBodyTitle(cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13));
        entity.setBodyText(cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14));
        entity.setBodyTextFormat(cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15));
        entity.setBodyGo(cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16));
        entity.setBodySid(cursor.isNull(offset + 17) ? null : cursor.getInt(offset + 17));
        // Any non-zero value decodes as true: a stored 1 gives true, 0 gives false and NULL gives
        // null, reversing the encoding in bindValues.
        entity.setBodyBox(cursor.isNull(offset + 18) ? null : cursor.getShort(offset + 18) != 0);
        entity.setExMsgType(cursor.isNull(offset + 19) ? null : cursor.getString(offset + 19));
        entity.setExMsgSubType(cursor.isNull(offset + 20) ? null : cursor.getString(offset + 20));
        entity.setEx(cursor.isNull(offset + 21) ? null : cursor.getString(offset + 21));
        entity.setCustomGoValue(cursor.isNull(offset + 22) ? null : cursor.getString(offset + 22));
        // Read uses the same decoding at offset 23.
        entity.setRead(cursor.isNull(offset + 23) ? null : cursor.getShort(offset + 23) != 0);
    }

    @Override
    protected final Long updateKeyAfterInsert(EzSMessage entity, long rowId) {
        // For example, a message inserted with a null id and given rowid 40 by SQLite gets id 40
        // here, which hasKey then reports.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(EzSMessage entity) {
        if (entity != null) {
            // Returns the local _id, not msgId; a null entity or one never inserted gives null.
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(EzSMessage entity) {
        // Needs a non-null entity; true only once id is set.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // True lets the base class change these entities in place, such as setting the key after
        // insert.
        return true;
    }

}
