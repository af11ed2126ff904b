/*
 * Maps EFamilyDevLog objects to rows of the devlog SQLite table for greenDAO, with the string id
 * as primary key. Static methods create, drop and upgrade the table. bindValues writes an entity's
 * fields into a prepared statement by 1-based parameter index, and the two readEntity methods and
 * readKey pull them back from a cursor at offset plus each column's position. The Properties
 * ordinals, the CREATE TABLE column order, the bind indexes minus one and the cursor positions all
 * have to agree, so adding or moving a column means changing all four together.
 */
package com.cydalin.core.db.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * Keyed by String, matching getId and the TEXT primary key.
 */
public class EFamilyDevLogDao extends AbstractDao<EFamilyDevLog, String> {
    public static final String TABLENAME = "devlog";

    /**
     * Builds the DAO without a session; DaoSession uses the two-argument form so the DAO is linked
     * to it.
     */
    public EFamilyDevLogDao(DaoConfig config) {
        super(config);
    }

    public EFamilyDevLogDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * With ifNotExists true the statement becomes CREATE TABLE IF NOT EXISTS 'devlog' (...), so an
     * existing table is left alone; with false, SQLite rejects creating a table that already
     * exists. The fourteen columns follow Properties ordinals 0 to 13.
     */
    public static void createTable(SQLiteDatabase database, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        database.execSQL("CREATE TABLE " + constraint + "'devlog' (" + "'ID' TEXT PRIMARY KEY NOT NULL ," + "'DEVICE_ID' TEXT," + "'NAME' TEXT," + "'ACTION' TEXT," + "'MSG' TEXT," + "'LEVEL' INTEGER," + "'USER_ID' INTEGER," + "'USERNAME' TEXT," + "'PRODUCT_ID' INTEGER," + "'CTIME' TEXT," + "'GO' TEXT," + "'PARAMS' TEXT," + "'DATA' TEXT,"
                + "'TYPE' INTEGER" + ");");
    }

    /**
     * With ifExists false, SQLite rejects dropping a missing table; with true the call is a no-op
     * in that case.
     */
    public static void dropTable(SQLiteDatabase database, boolean ifExists) {
        String constraint = ifExists ? "IF EXISTS " : "";
        database.execSQL("DROP TABLE " + constraint + "'devlog'");
    }

    /**
     * Only creates devlog when absent: an existing table keeps its rows and its old column set,
     * and oldVersion and newVersion are not read.
     */
    public static void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
        createTable(database, true);
    }

    protected void bindValues(SQLiteStatement statement, EFamilyDevLog entity) {
        // Clearing first matters because the statement can be reused: a null field is simply not
        // bound, and SQLite treats an unbound parameter as NULL, whereas without the clear it
        // would keep the previous entity's value.
        statement.clearBindings();
        // A null id stays unbound, so inserting that entity fails on the NOT NULL primary key.
        String id = entity.getId();
        if (id != null)
            statement.bindString(1, id);
        String deviceId = entity.getDevice_id();
        if (deviceId != null)
            statement.bindString(2, deviceId);
        String name = entity.getName();
        if (name != null)
            statement.bindString(3, name);
        String action = entity.getAction();
        if (action != null)
            statement.bindString(4, action);
        String msg = entity.getMsg();
        if (msg != null)
            statement.bindString(5, msg);
        // Integers are bound through bindLong, widened from intValue; index 6 is ordinal 5 plus
        // one.
        Integer level = entity.getLevel();
        if (level != null)
            statement.bindLong(6, level.intValue());
        Integer userId = entity.getUser_id();
        if (userId != null)
            statement.bindLong(7, userId.intValue());
        String username = entity.getUsername();
        if (username != null)
            statement.bindString(8, username);
        Integer productId = entity.getProduct_id();
        if (productId != null)
            statement.bindLong(9, productId.intValue());
        String ctime = entity.getCtime();
        if (ctime != null)
            statement.bindString(10, ctime);
        String go = entity.getGo();
        if (go != null)
            statement.bindString(11, go);
        String params = entity.getParams();
        if (params != null)
            statement.bindString(12, params);
        String data = entity.getData();
        if (data != null)
            statement.bindString(13, data);
        Integer type = entity.getType();
        if (type != null)
            statement.bindLong(14, type.intValue());
    }

    /**
     * Returns null for a null entity rather than throwing.
     */
    public String getKey(EFamilyDevLog entity) {
        if (entity != null)
            return entity.getId();
        return null;
    }

    /**
     * True lets update calls write existing rows of this entity.
     */
    protected boolean isEntityUpdateable() {
        return true;
    }

    /**
     * Reads cursor positions offset to offset+13 in Properties ordinal order; with offset 0 TYPE
     * is at 13, and with offset 5 (five columns of another table first in a join) it is at 18.
     * Each isNull check keeps a NULL column as null, so an INTEGER column never turns into a 0
     * from getInt.
     */
    public EFamilyDevLog readEntity(Cursor cursor, int offset) {
        String id = null;
        if (!cursor.isNull(offset + 0)) {
            id = cursor.getString(offset + 0);
        }
        String deviceId = null;
        if (!cursor.isNull(offset + 1)) {
            deviceId = cursor.getString(offset + 1);
        }
        String name = null;
        if (!cursor.isNull(offset + 2)) {
            name = cursor.getString(offset + 2);
        }
        String action = null;
        if (!cursor.isNull(offset + 3)) {
            action = cursor.getString(offset + 3);
        }
        String msg = null;
        if (!cursor.isNull(offset + 4)) {
            msg = cursor.getString(offset + 4);
        }
        Integer level = null;
        if (!cursor.isNull(offset + 5)) {
            level = Integer.valueOf(cursor.getInt(offset + 5));
        }
        Integer userId = null;
        if (!cursor.isNull(offset + 6)) {
            userId = Integer.valueOf(cursor.getInt(offset + 6));
        }
        String username = null;
        if (!cursor.isNull(offset + 7)) {
            username = cursor.getString(offset + 7);
        }
        Integer productId = null;
        if (!cursor.isNull(offset + 8)) {
            productId = Integer.valueOf(cursor.getInt(offset + 8));
        }
        String ctime = null;
        if (!cursor.isNull(offset + 9)) {
            ctime = cursor.getString(offset + 9);
        }
        String go = null;
        if (!cursor.isNull(offset + 10)) {
            go = cursor.getString(offset + 10);
        }
        String params = null;
        if (!cursor.isNull(offset + 11)) {
            params = cursor.getString(offset + 11);
        }
        String data = null;
        if (!cursor.isNull(offset + 12)) {
            data = cursor.getString(offset + 12);
        }
        Integer type = null;
        if (!cursor.isNull(offset + 13)) {
            type = Integer.valueOf(cursor.getInt(offset + 13));
        }
        // The constructor takes the values in column order, so its argument order must match these
        // cursor positions.
        EFamilyDevLog entity = new EFamilyDevLog(id, deviceId, name, action, msg, level, userId, username, productId, ctime, go, params, data, type);
        return entity;
    }

    /**
     * Refreshes an existing instance in place from the same positions; every field is overwritten,
     * so a NULL column clears the value the object held.
     */
    public void readEntity(Cursor cursor, EFamilyDevLog entity, int offset) {
        String id = null;
        if (!cursor.isNull(offset + 0)) {
            id = cursor.getString(offset + 0);
        }
        entity.setId(id);
        String deviceId = null;
        if (!cursor.isNull(offset + 1)) {
            deviceId = cursor.getString(offset + 1);
        }
        entity.setDevice_id(deviceId);
        String name = null;
        if (!cursor.isNull(offset + 2)) {
            name = cursor.getString(offset + 2);
        }
        entity.setName(name);
        String action = null;
        if (!cursor.isNull(offset + 3)) {
            action = cursor.getString(offset + 3);
        }
        entity.setAction(action);
        String msg = null;
        if (!cursor.isNull(offset + 4)) {
            msg = cursor.getString(offset + 4);
        }
        entity.setMsg(msg);
        Integer level = null;
        if (!cursor.isNull(offset + 5)) {
            level = Integer.valueOf(cursor.getInt(offset + 5));
        }
        entity.setLevel(level);
        Integer userId = null;
        if (!cursor.isNull(offset + 6)) {
            userId = Integer.valueOf(cursor.getInt(offset + 6));
        }
        entity.setUser_id(userId);
        String username = null;
        if (!cursor.isNull(offset + 7)) {
            username = cursor.getString(offset + 7);
        }
        entity.setUsername(username);
        Integer productId = null;
        if (!cursor.isNull(offset + 8)) {
            productId = Integer.valueOf(cursor.getInt(offset + 8));
        }
        entity.setProduct_id(productId);
        String ctime = null;
        if (!cursor.isNull(offset + 9)) {
            ctime = cursor.getString(offset + 9);
        }
        entity.setCtime(ctime);
        String go = null;
        if (!cursor.isNull(offset + 10)) {
            go = cursor.getString(offset + 10);
        }
        entity.setGo(go);
        String params = null;
        if (!cursor.isNull(offset + 11)) {
            params = cursor.getString(offset + 11);
        }
        entity.setParams(params);
        String data = null;
        if (!cursor.isNull(offset + 12)) {
            data = cursor.getString(offset + 12);
        }
        entity.setData(data);
        Integer type = null;
        if (!cursor.isNull(offset + 13)) {
            type = Integer.valueOf(cursor.getInt(offset + 13));
        }
        entity.setType(type);
    }

    /**
     * The key is the ID column at offset + 0; null when that column is NULL.
     */
    public String readKey(Cursor cursor, int offset) {
        if (cursor.isNull(offset + 0))
            return null;
        return cursor.getString(offset + 0);
    }

    /**
     * The SQLite row id is ignored: the key is the id string the entity already carries.
     */
    protected String updateKeyAfterInsert(EFamilyDevLog entity, long rowId) {
        return entity.getId();
    }

    /**
     * Each Property gives the ordinal, Java type, field name, primary-key flag and column name;
     * the ordinal is the cursor position relative to offset and one less than the bind index.
     * Entries are listed by name, not by ordinal.
     */
    public static class Properties {
        public static final Property Action = new Property(3, String.class, "action", false, "ACTION");
        public static final Property Ctime = new Property(9, String.class, "ctime", false, "CTIME");
        public static final Property Data = new Property(12, String.class, "data", false, "DATA");
        public static final Property Device_id = new Property(1, String.class, "device_id", false, "DEVICE_ID");
        public static final Property Go = new Property(10, String.class, "go", false, "GO");
        /**
         * The only entry with the primary-key flag set.
         */
        public static final Property Id = new Property(0, String.class, "id", true, "ID");
        public static final Property Level = new Property(5, Integer.class, "level", false, "LEVEL");
        public static final Property Msg = new Property(4, String.class, "msg", false, "MSG");
        public static final Property Name = new Property(2, String.class, "name", false, "NAME");
        public static final Property Params = new Property(11, String.class, "params", false, "PARAMS");
        public static final Property Product_id = new Property(8, Integer.class, "product_id", false, "PRODUCT_ID");
        public static final Property Type = new Property(13, Integer.class, "type", false, "TYPE");
        public static final Property User_id = new Property(6, Integer.class, "user_id", false, "USER_ID");
        public static final Property Username = new Property(7, String.class, "username", false, "USERNAME");
    }
}
