/*
 * Maps DeviceCredential objects to rows of the five-column TEMP_PWD SQLite table for greenDAO. The
 * bindValues overloads fill statement parameters 1 to 5 in column order, and readEntity reads the
 * same columns back from a cursor starting at an offset. After an insert, the row id is copied
 * into the entity's id. Property ordinals, the CREATE TABLE order, the bind indexes and the
 * DeviceCredential constructor order must stay aligned.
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
 * DAO for table "TEMP_PWD": stores DeviceCredential entities; columns follow the entity's constructor order.
 */
public class TempPwdDao extends AbstractDao<DeviceCredential, Long> {

    /**
     * Must match the quoted name in the createTable and dropTable SQL, which do not use this
     * constant.
     */
    public static final String TABLENAME = "TEMP_PWD";

    /**
     * Properties of entity DeviceCredential.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        /**
         * Ordinals 1 and 3 use int.class, so their columns are declared NOT NULL and are always
         * bound, while ordinals 2 and 4 are nullable strings.
         */
        public final static Property I = new Property(1, int.class, "i", false, "I");
        public final static Property Pwd = new Property(2, String.class, "pwd", false, "PWD");
        public final static Property UserId = new Property(3, int.class, "userId", false, "USER_ID");
        public final static Property DeviceId = new Property(4, String.class, "deviceId", false, "DEVICE_ID");
    }

    public TempPwdDao(DaoConfig config) {
        super(config);
    }

    public TempPwdDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // _id is declared INTEGER PRIMARY KEY and so acts as the rowid; a NULL id on insert gets a
        // value assigned by SQLite.
        db.execSQL("CREATE TABLE " + constraint + "\"TEMP_PWD\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ,"  +
                "\"I\" INTEGER NOT NULL ,"  +
                "\"PWD\" TEXT ,"  +
                "\"USER_ID\" INTEGER NOT NULL ,"  +
                "\"DEVICE_ID\" TEXT );");
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"TEMP_PWD\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, DeviceCredential entity) {
        // Resets all five parameters to NULL so a reused statement does not keep values from the
        // previous entity for fields that are null now.
        stmt.clearBindings();

        Long id_ = entity.getId();
        if (id_ != null) {
            stmt.bindLong(1, id_);
        }
        // Primitive int values cannot be null, so parameters 2 and 4 are bound on every call
        // without a check.
        stmt.bindLong(2, entity.getI());

        String pwd_ = entity.getPwd();
        if (pwd_ != null) {
            stmt.bindString(3, pwd_);
        }
        stmt.bindLong(4, entity.getUserId());

        String deviceId_ = entity.getDeviceId();
        if (deviceId_ != null) {
            stmt.bindString(5, deviceId_);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, DeviceCredential entity) {
        // Same bindings as the DatabaseStatement overload, for the platform statement type; both
        // must change together.
        stmt.clearBindings();

        Long id_ = entity.getId();
        if (id_ != null) {
            stmt.bindLong(1, id_);
        }
        stmt.bindLong(2, entity.getI());

        String pwd_ = entity.getPwd();
        if (pwd_ != null) {
            stmt.bindString(3, pwd_);
        }
        stmt.bindLong(4, entity.getUserId());

        String deviceId_ = entity.getDeviceId();
        if (deviceId_ != null) {
            stmt.bindString(5, deviceId_);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public DeviceCredential readEntity(Cursor cursor, int offset) {
        // Arguments follow column order from the offset. The two int columns are read with getInt
        // directly, because the schema keeps them NOT NULL; the id and the string columns map NULL
        // to null.
        DeviceCredential entity = new DeviceCredential( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0),
            cursor.getInt(offset + 1),
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2),
            cursor.getInt(offset + 3),
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4)
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, DeviceCredential entity, int offset) {
        // Refreshes an existing instance in the same column order, so nullable fields are reset to
        // null when their columns are NULL.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setI(cursor.getInt(offset + 1));
        entity.setPwd(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setUserId(cursor.getInt(offset + 3));
        entity.setDeviceId(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
    }

    @Override
    protected final Long updateKeyAfterInsert(DeviceCredential entity, long rowId) {
        // Stores the SQLite row id from the insert as the entity's primary key and returns it as
        // the key.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(DeviceCredential entity) {
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(DeviceCredential entity) {
        // The entity counts as persisted-keyed when its id is non-null; a null entity is not
        // checked here.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Allows greenDAO to write the generated id and refreshed values back into
        // DeviceCredential instances.
        return true;
    }

}
