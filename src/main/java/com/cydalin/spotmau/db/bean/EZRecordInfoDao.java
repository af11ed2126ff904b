/*
 * Maps EZRecordInfo objects to rows of the EZRECORD_INFO table, keyed by the _id column, so that
 * greenDAO's AbstractDao can insert, update, load and delete them. bindValues copies the six
 * fields into statement parameters 1 to 6, and readEntity reads them back from cursor offsets 0 to
 * 5; both follow the order fixed by Properties and by the columns in createTable. After an insert,
 * updateKeyAfterInsert writes the id the database assigned onto the entity, and getKey and hasKey
 * then report it.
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
 * DAO for table "EZRECORD_INFO": stores EZRecordInfo entities; columns follow the entity's constructor order.
 */
public class EZRecordInfoDao extends AbstractDao<EZRecordInfo, Long> {

    public static final String TABLENAME = "EZRECORD_INFO";

    /**
     * Properties of entity EZRecordInfo.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * True marks _id as the primary key; its Long type lets an entity that was never inserted
         * have a null id.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property DevId = new Property(1, String.class, "devId", false, "DEV_ID");
        public final static Property StartTime = new Property(2, long.class, "startTime", false, "START_TIME");
        public final static Property Type = new Property(3, int.class, "type", false, "TYPE");
        public final static Property Length = new Property(4, long.class, "length", false, "LENGTH");
        public final static Property EndTime = new Property(5, long.class, "endTime", false, "END_TIME");
    }

    public EZRecordInfoDao(DaoConfig config) {
        super(config);
    }

    public EZRecordInfoDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // An INTEGER PRIMARY KEY column stands for the SQLite rowid, so inserting a NULL id lets
        // the database pick one; the four numeric columns are NOT NULL because their fields are
        // primitives.
        db.execSQL("CREATE TABLE " + constraint + "\"EZRECORD_INFO\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ,"  +
                "\"DEV_ID\" TEXT ,"  +
                "\"START_TIME\" INTEGER NOT NULL ,"  +
                "\"TYPE\" INTEGER NOT NULL ,"  +
                "\"LENGTH\" INTEGER NOT NULL ,"  +
                "\"END_TIME\" INTEGER NOT NULL );");
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"EZRECORD_INFO\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, EZRecordInfo entity) {
        // A null id or devId is left unbound, so this clearing is needed to make those parameters
        // NULL rather than the values of the entity bound before.
        stmt.clearBindings();

        Long id_ = entity.getId();
        if (id_ != null) {
            stmt.bindLong(1, id_);
        }

        String devId_ = entity.getDevId();
        if (devId_ != null) {
            stmt.bindString(2, devId_);
        }
        // Primitive fields cannot be null, so they are bound without a check; the int type is
        // widened to long here.
        stmt.bindLong(3, entity.getStartTime());
        stmt.bindLong(4, entity.getType());
        stmt.bindLong(5, entity.getLength());
        stmt.bindLong(6, entity.getEndTime());
    }

    /**
     * Same bindings as the DatabaseStatement overload, for the platform SQLiteStatement; both must
     * use the same indexes.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, EZRecordInfo entity) {
        stmt.clearBindings();

        Long id_ = entity.getId();
        if (id_ != null) {
            stmt.bindLong(1, id_);
        }

        String devId_ = entity.getDevId();
        if (devId_ != null) {
            stmt.bindString(2, devId_);
        }
        stmt.bindLong(3, entity.getStartTime());
        stmt.bindLong(4, entity.getType());
        stmt.bindLong(5, entity.getLength());
        stmt.bindLong(6, entity.getEndTime());
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Offset 0 is _id, so this gives the row's key, or null when the column is NULL.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public EZRecordInfo readEntity(Cursor cursor, int offset) {
        EZRecordInfo entity = new EZRecordInfo( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0),
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1),
            cursor.getLong(offset + 2),
            cursor.getInt(offset + 3),
            cursor.getLong(offset + 4),
            cursor.getLong(offset + 5)
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, EZRecordInfo entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setDevId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setStartTime(cursor.getLong(offset + 2));
        entity.setType(cursor.getInt(offset + 3));
        entity.setLength(cursor.getLong(offset + 4));
        entity.setEndTime(cursor.getLong(offset + 5));
    }

    @Override
    protected final Long updateKeyAfterInsert(EZRecordInfo entity, long rowId) {
        // For example, inserting an entity whose id is null leaves parameter 1 unbound, SQLite
        // assigns rowid 12, and this sets id to 12, so hasKey then returns true.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(EZRecordInfo entity) {
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(EZRecordInfo entity) {
        // The entity must not be null here; a null id means it has no key yet.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

}
