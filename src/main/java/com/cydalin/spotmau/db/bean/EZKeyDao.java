/*
 * Maps EZKey objects to rows of the EZKEY table and back so that greenDAO's AbstractDao can
 * insert, update and query them. createTable and dropTable manage the table, the bindValues
 * overloads copy an entity into statement parameters 1 to 3, and the readEntity overloads copy a
 * cursor row into an entity, all in the column order fixed by Properties. The table declares no
 * primary key, so the key type is Void, readKey and getKey return null and hasKey returns false.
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
 * DAO for table "EZKEY": stores EZKey entities; columns follow the entity's constructor order.
 */
public class EZKeyDao extends AbstractDao<EZKey, Void> {

    public static final String TABLENAME = "EZKEY";

    /**
     * Properties of entity EZKey.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The first argument is the column's position: it is the cursor offset read in readEntity
         * and, plus one, the parameter index bound in bindValues, so reordering these means
         * changing both.
         */
        public final static Property UserId = new Property(0, int.class, "userId", false, "USER_ID");
        public final static Property DeviceId = new Property(1, String.class, "deviceId", false, "DEVICE_ID");
        public final static Property Key = new Property(2, String.class, "key", false, "KEY");
    }

    public EZKeyDao(DaoConfig config) {
        super(config);
    }

    public EZKeyDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // Only USER_ID is NOT NULL, matching the primitive int userId; DEVICE_ID and KEY accept
        // NULL for null Strings.
        db.execSQL("CREATE TABLE " + constraint + "\"EZKEY\" (" + //
                "\"USER_ID\" INTEGER NOT NULL ,"  +
                "\"DEVICE_ID\" TEXT ,"  +
                "\"KEY\" TEXT );");
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"EZKEY\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, EZKey entity) {
        // A statement may be reused for many entities, and null Strings below are left unbound, so
        // clearing first makes them NULL instead of carrying over the previous entity's values.
        stmt.clearBindings();
        stmt.bindLong(1, entity.getUserId());

        String deviceId_ = entity.getDeviceId();
        if (deviceId_ != null) {
            stmt.bindString(2, deviceId_);
        }

        String key_ = entity.getKey();
        if (key_ != null) {
            stmt.bindString(3, key_);
        }
    }

    /**
     * Binds exactly as the DatabaseStatement overload does, but for a platform SQLiteStatement;
     * the two must stay in step.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, EZKey entity) {
        stmt.clearBindings();
        stmt.bindLong(1, entity.getUserId());

        String deviceId_ = entity.getDeviceId();
        if (deviceId_ != null) {
            stmt.bindString(2, deviceId_);
        }

        String key_ = entity.getKey();
        if (key_ != null) {
            stmt.bindString(3, key_);
        }
    }

    @Override
    public Void readKey(Cursor cursor, int offset) {
        // With no key column there is nothing to read, so every row yields a null key.
        return null;
    }

    @Override
    public EZKey readEntity(Cursor cursor, int offset) {
        // Offsets 0 to 2 follow the Properties ordinals; a NULL text column becomes a null String,
        // not an empty one.
        EZKey entity = new EZKey( //
            cursor.getInt(offset + 0),
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1),
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2)
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, EZKey entity, int offset) {
        entity.setUserId(cursor.getInt(offset + 0));
        entity.setDeviceId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setKey(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
    }

    /**
     * No key field exists to receive the new row id, so the entity is left unchanged and null is
     * returned.
     */
    @Override
    protected final Void updateKeyAfterInsert(EZKey entity, long rowId) {
        // Unsupported or missing PK type
        return null;
    }

    @Override
    public Void getKey(EZKey entity) {
        return null;
    }

    @Override
    public boolean hasKey(EZKey entity) {
        // False for every entity, since none carries a key.
        return false;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

}
