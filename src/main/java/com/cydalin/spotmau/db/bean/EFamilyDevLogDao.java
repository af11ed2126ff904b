/*
 * Maps EFamilyDevLog objects to the EFAMILY_DEV_LOG table, whose fourteen columns use a
 * caller-supplied text primary key. Properties gives each column an ordinal and name. createTable
 * declares the columns in that ordinal order. bindValues writes fields to statement parameter
 * ordinal+1, and readKey and both readEntity methods read cursor column offset+ordinal. Those
 * orderings must stay in step, or values land in the wrong columns. The key is never generated by
 * the database.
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
 * DAO for table "EFAMILY_DEV_LOG": stores EFamilyDevLog entities; columns follow the entity's constructor order.
 */
public class EFamilyDevLogDao extends AbstractDao<EFamilyDevLog, String> {

    /**
     * This is the unquoted table name, matching the quoted name used in createTable and dropTable.
     */
    public static final String TABLENAME = "EFAMILY_DEV_LOG";

    /**
     * Properties of entity EFamilyDevLog.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinal 0 is this column's position everywhere below. The true flag marks it as primary
         * key, stored in the "_id" column.
         */
        public final static Property Id = new Property(0, String.class, "id", true, "_id");
        public final static Property Device_id = new Property(1, String.class, "device_id", false, "DEVICE_ID");
        public final static Property Name = new Property(2, String.class, "name", false, "NAME");
        public final static Property Action = new Property(3, String.class, "action", false, "ACTION");
        public final static Property Msg = new Property(4, String.class, "msg", false, "MSG");
        /**
         * Numeric fields use Integer rather than int so a NULL INTEGER column can round-trip as
         * null.
         */
        public final static Property Level = new Property(5, Integer.class, "level", false, "LEVEL");
        public final static Property User_id = new Property(6, Integer.class, "user_id", false, "USER_ID");
        public final static Property Username = new Property(7, String.class, "username", false, "USERNAME");
        public final static Property Product_id = new Property(8, Integer.class, "product_id", false, "PRODUCT_ID");
        public final static Property Ctime = new Property(9, String.class, "ctime", false, "CTIME");
        public final static Property Go = new Property(10, String.class, "go", false, "GO");
        public final static Property Params = new Property(11, String.class, "params", false, "PARAMS");
        public final static Property Data = new Property(12, String.class, "data", false, "DATA");
        public final static Property Type = new Property(13, Integer.class, "type", false, "TYPE");
    }

    public EFamilyDevLogDao(DaoConfig config) {
        super(config);
    }

    public EFamilyDevLogDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // The _id column is TEXT PRIMARY KEY NOT NULL, so an insert whose entity has a null id is
        // rejected by SQLite. With ifNotExists true, an existing table is left untouched.
        db.execSQL("CREATE TABLE " + constraint + "\"EFAMILY_DEV_LOG\" (" + //
                "\"_id\" TEXT PRIMARY KEY NOT NULL ,"  +
                "\"DEVICE_ID\" TEXT ,"  +
                "\"NAME\" TEXT ,"  +
                "\"ACTION\" TEXT ,"  +
                "\"MSG\" TEXT ,"  +
                "\"LEVEL\" INTEGER ,"  +
                "\"USER_ID\" INTEGER ,"  +
                "\"USERNAME\" TEXT ,"  +
                "\"PRODUCT_ID\" INTEGER ,"  +
                "\"CTIME\" TEXT ,"  +
                "\"GO\" TEXT ,"  +
                "\"PARAMS\" TEXT ,"  +
                "\"DATA\" TEXT ,"  +
                "\"TYPE\" INTEGER );");
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists false, dropping a table that does not exist raises an SQLite error.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"EFAMILY_DEV_LOG\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, EFamilyDevLog entity) {
        // Statements are reused across entities, and a null field is simply left unbound, which
        // SQLite reads as NULL. Without clearBindings, the previous entity's value would stay in
        // that slot.
        stmt.clearBindings();

        // SQLite parameters are 1-based, so the field with ordinal n goes to parameter n+1. For
        // example, Id (0) goes to 1 and Type (13) goes to 14.
        String id_ = entity.getId();
        if (id_ != null) {
            stmt.bindString(1, id_);
        }

        String device_id_ = entity.getDevice_id();
        if (device_id_ != null) {
            stmt.bindString(2, device_id_);
        }

        String name_ = entity.getName();
        if (name_ != null) {
            stmt.bindString(3, name_);
        }

        String action_ = entity.getAction();
        if (action_ != null) {
            stmt.bindString(4, action_);
        }

        String msg_ = entity.getMsg();
        if (msg_ != null) {
            stmt.bindString(5, msg_);
        }

        Integer level_ = entity.getLevel();
        if (level_ != null) {
            // The Integer is unboxed and widened to long for bindLong, and the column type is
            // INTEGER.
            stmt.bindLong(6, level_);
        }

        Integer user_id_ = entity.getUser_id();
        if (user_id_ != null) {
            stmt.bindLong(7, user_id_);
        }

        String username_ = entity.getUsername();
        if (username_ != null) {
            stmt.bindString(8, username_);
        }

        Integer product_id_ = entity.getProduct_id();
        if (product_id_ != null) {
            stmt.bindLong(9, product_id_);
        }

        String ctime_ = entity.getCtime();
        if (ctime_ != null) {
            stmt.bindString(10, ctime_);
        }

        String go_ = entity.getGo();
        if (go_ != null) {
            stmt.bindString(11, go_);
        }

        String params_ = entity.getParams();
        if (params_ != null) {
            stmt.bindString(12, params_);
        }

        String data_ = entity.getData();
        if (data_ != null) {
            stmt.bindString(13, data_);
        }

        Integer type_ = entity.getType();
        if (type_ != null) {
            stmt.bindLong(14, type_);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, EFamilyDevLog entity) {
        // This is the same mapping for Android's SQLiteStatement, so any column change must be
        // applied to both bindValues methods.
        stmt.clearBindings();

        String id_ = entity.getId();
        if (id_ != null) {
            stmt.bindString(1, id_);
        }

        String device_id_ = entity.getDevice_id();
        if (device_id_ != null) {
            stmt.bindString(2, device_id_);
        }

        String name_ = entity.getName();
        if (name_ != null) {
            stmt.bindString(3, name_);
        }

        String action_ = entity.getAction();
        if (action_ != null) {
            stmt.bindString(4, action_);
        }

        String msg_ = entity.getMsg();
        if (msg_ != null) {
            stmt.bindString(5, msg_);
        }

        Integer level_ = entity.getLevel();
        if (level_ != null) {
            stmt.bindLong(6, level_);
        }

        Integer user_id_ = entity.getUser_id();
        if (user_id_ != null) {
            stmt.bindLong(7, user_id_);
        }

        String username_ = entity.getUsername();
        if (username_ != null) {
            stmt.bindString(8, username_);
        }

        Integer product_id_ = entity.getProduct_id();
        if (product_id_ != null) {
            stmt.bindLong(9, product_id_);
        }

        String ctime_ = entity.getCtime();
        if (ctime_ != null) {
            stmt.bindString(10, ctime_);
        }

        String go_ = entity.getGo();
        if (go_ != null) {
            stmt.bindString(11, go_);
        }

        String params_ = entity.getParams();
        if (params_ != null) {
            stmt.bindString(12, params_);
        }

        String data_ = entity.getData();
        if (data_ != null) {
            stmt.bindString(13, data_);
        }

        Integer type_ = entity.getType();
        if (type_ != null) {
            stmt.bindLong(14, type_);
        }
    }

    @Override
    public String readKey(Cursor cursor, int offset) {
        // offset is where this entity's columns start in the cursor row. The key is ordinal 0, so
        // it is read from offset+0.
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }

    @Override
    public EFamilyDevLog readEntity(Cursor cursor, int offset) {
        // The constructor arguments follow column order. Each isNull check turns a NULL column
        // into null instead of whatever getInt or getString would return for it.
        EFamilyDevLog entity = new EFamilyDevLog( //
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0),
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1),
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2),
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3),
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4),
            cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5),
            cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6),
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7),
            cursor.isNull(offset + 8) ? null : cursor.getInt(offset + 8),
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9),
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10),
            cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11),
            cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12),
            cursor.isNull(offset + 13) ? null : cursor.getInt(offset + 13)
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, EFamilyDevLog entity, int offset) {
        // This fills an existing instance in place from the same column positions as the
        // constructor path above.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setDevice_id(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setName(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setAction(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setMsg(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setLevel(cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5));
        entity.setUser_id(cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6));
        entity.setUsername(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setProduct_id(cursor.isNull(offset + 8) ? null : cursor.getInt(offset + 8));
        entity.setCtime(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setGo(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setParams(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setData(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
        entity.setType(cursor.isNull(offset + 13) ? null : cursor.getInt(offset + 13));
    }

    @Override
    protected final String updateKeyAfterInsert(EFamilyDevLog entity, long rowId) {
        // rowId is ignored because the key is the text id the entity already carries, and the
        // insert does not change it.
        return entity.getId();
    }

    @Override
    public String getKey(EFamilyDevLog entity) {
        // A null entity gives a null key instead of an exception.
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(EFamilyDevLog entity) {
        // The entity must be non-null. It counts as keyed once its id is set, and greenDAO uses
        // this to choose between keyed and unkeyed handling.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Returning true permits update and refresh operations on these entities, which use the
        // in-place readEntity above.
        return true;
    }

}
