/*
 * Maps HomeMessage objects to rows of the EZ_SMESSAGE_CONTACT table, keyed by _id, so that
 * greenDAO's AbstractDao can insert, update, load and delete them. Every field is a nullable
 * wrapper. bindValues binds each of parameters 1 to 6 only when its value is present, and
 * readEntity turns each NULL at offsets 0 to 5 into null. Properties, the createTable columns, the
 * bind indexes and the cursor offsets share one order. After an insert, updateKeyAfterInsert puts
 * the id the database assigned on the entity, where getKey and hasKey then read it.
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
 * DAO for table "EZ_SMESSAGE_CONTACT": stores HomeMessage entities; columns follow the entity's constructor order.
 */
public class EzSMessageContactDao extends AbstractDao<HomeMessage, Long> {

    public static final String TABLENAME = "EZ_SMESSAGE_CONTACT";

    /**
     * Properties of entity HomeMessage.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinal n is cursor offset n and bind index n plus one; only Id is flagged as the
         * primary key.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property HomeId = new Property(1, Integer.class, "homeId", false, "HOME_ID");
        public final static Property UserId = new Property(2, Integer.class, "userId", false, "USER_ID");
        public final static Property MsgType = new Property(3, String.class, "msgType", false, "MSG_TYPE");
        public final static Property TargetUserId = new Property(4, Integer.class, "targetUserId", false, "TARGET_USER_ID");
        public final static Property TargetDevId = new Property(5, String.class, "targetDevId", false, "TARGET_DEV_ID");
    }

    public EzSMessageContactDao(DaoConfig config) {
        super(config);
    }

    public EzSMessageContactDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // No column besides the key has a NOT NULL constraint, matching the all-wrapper fields;
        // the order must match the Properties ordinals.
        db.execSQL("CREATE TABLE " + constraint + "\"EZ_SMESSAGE_CONTACT\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ,"  +
                "\"HOME_ID\" INTEGER ,"  +
                "\"USER_ID\" INTEGER ,"  +
                "\"MSG_TYPE\" TEXT ,"  +
                "\"TARGET_USER_ID\" INTEGER ,"  +
                "\"TARGET_DEV_ID\" TEXT );");
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists false, dropping a table that is not there makes execSQL throw an
        // SQLException.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"EZ_SMESSAGE_CONTACT\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, HomeMessage entity) {
        // Every field below is skipped when null, so clearing first is what leaves such parameters
        // NULL on a reused statement instead of the prior entity's values.
        stmt.clearBindings();

        Long id_ = entity.getId();
        if (id_ != null) {
            stmt.bindLong(1, id_);
        }

        // Integer values are widened to long for bindLong: a homeId of 7 binds as 7L at index 2.
        Integer homeId_ = entity.getHomeId();
        if (homeId_ != null) {
            stmt.bindLong(2, homeId_);
        }

        Integer userId_ = entity.getUserId();
        if (userId_ != null) {
            stmt.bindLong(3, userId_);
        }

        String msgType_ = entity.getMsgType();
        if (msgType_ != null) {
            stmt.bindString(4, msgType_);
        }

        Integer targetUserId_ = entity.getTargetUserId();
        if (targetUserId_ != null) {
            stmt.bindLong(5, targetUserId_);
        }

        String targetDevId_ = entity.getTargetDevId();
        if (targetDevId_ != null) {
            stmt.bindString(6, targetDevId_);
        }
    }

    /**
     * Same bindings as the DatabaseStatement overload, for the platform SQLiteStatement; both must
     * be changed together.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, HomeMessage entity) {
        stmt.clearBindings();

        Long id_ = entity.getId();
        if (id_ != null) {
            stmt.bindLong(1, id_);
        }

        Integer homeId_ = entity.getHomeId();
        if (homeId_ != null) {
            stmt.bindLong(2, homeId_);
        }

        Integer userId_ = entity.getUserId();
        if (userId_ != null) {
            stmt.bindLong(3, userId_);
        }

        String msgType_ = entity.getMsgType();
        if (msgType_ != null) {
            stmt.bindString(4, msgType_);
        }

        Integer targetUserId_ = entity.getTargetUserId();
        if (targetUserId_ != null) {
            stmt.bindLong(5, targetUserId_);
        }

        String targetDevId_ = entity.getTargetDevId();
        if (targetDevId_ != null) {
            stmt.bindString(6, targetDevId_);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Offset 0 holds _id, giving the key or null.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public HomeMessage readEntity(Cursor cursor, int offset) {
        // Arguments follow the entity constructor's order, which equals the column order; a change
        // to either must keep them aligned.
        HomeMessage entity = new HomeMessage( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0),
            cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1),
            cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2),
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3),
            cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4),
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5)
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, HomeMessage entity, int offset) {
        // Sets all six fields on an existing entity, so no earlier value survives the read.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setHomeId(cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1));
        entity.setUserId(cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2));
        entity.setMsgType(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setTargetUserId(cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4));
        entity.setTargetDevId(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
    }

    @Override
    protected final Long updateKeyAfterInsert(HomeMessage entity, long rowId) {
        // For an entity inserted with a null id, SQLite chooses the rowid, for example 3, and this
        // copies 3 into the entity and returns it.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(HomeMessage entity) {
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(HomeMessage entity) {
        // Requires a non-null entity; false means no id has been set.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

}
