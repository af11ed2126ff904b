/*
 * Converts EZDevice objects to and from rows of the device table for greenDAO's AbstractDao.
 * bindValues fills an insert or update statement's nine parameters from the entity, and readEntity
 * fills an entity from the same nine columns of a cursor. Both follow the order fixed in
 * Properties, so parameter n and cursor column offset+n-1 hold the same field. The key is the text
 * id the entity already carries, not a number SQLite generates. The static createTable, dropTable
 * and onUpgrade work on the raw database and need no instance.
 */
package com.cydalin.core.db.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.cydalin.spotmau.db.bean.EZDevice;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * Maps EZDevice rows to the device table, keyed by the device id.
 */
public class EZDeviceDao extends AbstractDao<EZDevice, String> {

    public static final String TABLENAME = "device";

    /** Columns of the table, in table order (the ordinal is the cursor position). */
    public static class Properties {
        /**
         * Ordinal 0 is the key column. The true flag marks it as the primary key, and CREATE TABLE
         * below declares it TEXT PRIMARY KEY NOT NULL.
         */
        public final static Property Id = new Property(0, String.class, "id", true, "ID");
        public final static Property Name = new Property(1, String.class, "name", false, "NAME");
        public final static Property NickNo = new Property(2, String.class, "nickNo", false, "NICK_NO");
        public final static Property ProductId = new Property(3, Integer.class, "productId", false, "PRODUCT_ID");
        public final static Property CategoryId = new Property(4, Integer.class, "categoryId", false, "CATEGORY_ID");
        public final static Property FirmwareVerion = new Property(5, String.class, "firmwareVerion", false, "FIRMWARE_VERION");
        public final static Property ExtendData = new Property(6, String.class, "extendData", false, "EXTEND_DATA");
        public final static Property SecureData = new Property(7, String.class, "secureData", false, "SECURE_DATA");
        public final static Property Extra = new Property(8, String.class, "extra", false, "EXTRA");
    }

    public EZDeviceDao(DaoConfig config) {
        super(config);
    }

    public EZDeviceDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true, the statement does nothing on a database that already has the
        // table, instead of failing.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "'device' (" +
                "'ID' TEXT PRIMARY KEY NOT NULL," +
                "'NAME' TEXT," +
                "'NICK_NO' TEXT," +
                "'PRODUCT_ID' INTEGER," +
                "'CATEGORY_ID' INTEGER," +
                "'FIRMWARE_VERION' TEXT," +
                "'EXTEND_DATA' TEXT," +
                "'SECURE_DATA' TEXT," +
                "'EXTRA' TEXT" +
                ");");
    }

    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        db.execSQL("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'device'");
    }

    /** Creates the table when it is absent; an existing table keeps its rows. */
    public static void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // IF NOT EXISTS skips an existing table entirely, so columns named in Properties but
        // absent from an existing device table are not added here.
        createTable(db, true);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, EZDevice entity) {
        // The statement is reused for each entity. Clearing first makes every field skipped below
        // for being null go in as SQL NULL, instead of keeping the previous entity's value.
        stmt.clearBindings();
        String v1 = entity.getId();
        if (v1 != null) {
            // SQLite parameters count from 1, so ordinal 0 (Id) is parameter 1 and ordinal 8
            // (Extra) is parameter 9.
            stmt.bindString(1, v1);
        }
        String v2 = entity.getName();
        if (v2 != null) {
            stmt.bindString(2, v2);
        }
        String v3 = entity.getNickNo();
        if (v3 != null) {
            stmt.bindString(3, v3);
        }
        Integer v4 = entity.getProductId();
        if (v4 != null) {
            // The Integer is unboxed and widened to long for the INTEGER column; a null productId
            // leaves the parameter as NULL.
            stmt.bindLong(4, v4);
        }
        Integer v5 = entity.getCategoryId();
        if (v5 != null) {
            stmt.bindLong(5, v5);
        }
        String v6 = entity.getFirmwareVerion();
        if (v6 != null) {
            stmt.bindString(6, v6);
        }
        String v7 = entity.getExtendData();
        if (v7 != null) {
            stmt.bindString(7, v7);
        }
        String v8 = entity.getSecureData();
        if (v8 != null) {
            stmt.bindString(8, v8);
        }
        String v9 = entity.getExtra();
        if (v9 != null) {
            stmt.bindString(9, v9);
        }
    }

    @Override
    protected String readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset) ? null : cursor.getString(offset);
    }

    @Override
    protected EZDevice readEntity(Cursor cursor, int offset) {
        EZDevice entity = new EZDevice();
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    protected void readEntity(Cursor cursor, EZDevice entity, int offset) {
        // Each column is tested with isNull first, so a NULL in PRODUCT_ID or CATEGORY_ID reads
        // back as a null Integer rather than a number. The offset lets this read a row whose
        // device columns do not start at cursor position 0.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setNickNo(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setProductId(cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3));
        entity.setCategoryId(cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4));
        entity.setFirmwareVerion(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setExtendData(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setSecureData(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setExtra(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
    }

    @Override
    protected String updateKeyAfterInsert(EZDevice entity, long rowId) {
        // The caller supplies the id before insert, so the SQLite rowId is not used and the entity
        // is left unchanged.
        return entity.getId();
    }

    @Override
    protected String getKey(EZDevice entity) {
        // A null entity gives a null key instead of an exception.
        return entity == null ? null : entity.getId();
    }

    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }
}
