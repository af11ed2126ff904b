/*
 * Maps EZDevice objects to the EZDEVICE table with fifteen columns, keyed by a caller-supplied
 * text id. Here the key is not the first column: Order sits at ordinal 0 and Id at ordinal 1.
 * createTable, bindValues, readKey and readEntity all follow that same ordinal order, with
 * parameter index ordinal+1 and cursor column offset+ordinal. Moving or inserting a property means
 * updating every one of these in the same way.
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
 * DAO for table "EZDEVICE": stores EZDevice entities; columns follow the entity's constructor order.
 */
public class EZDeviceDao extends AbstractDao<EZDevice, String> {

    /**
     * This is the unquoted table name, matching the quoted "EZDEVICE" in the DDL strings.
     */
    public static final String TABLENAME = "EZDEVICE";

    /**
     * Properties of entity EZDevice.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Order is ordinal 0 and is not a key. Its column name is the SQL keyword ORDER, which
         * works only because the DDL double-quotes every column name.
         */
        public final static Property Order = new Property(0, Integer.class, "order", false, "ORDER");
        /**
         * The primary key has ordinal 1, so it is statement parameter 2 and cursor column
         * offset+1.
         */
        public final static Property Id = new Property(1, String.class, "id", true, "_id");
        public final static Property Name = new Property(2, String.class, "name", false, "NAME");
        public final static Property NickNo = new Property(3, String.class, "nickNo", false, "NICK_NO");
        public final static Property ProductId = new Property(4, Integer.class, "productId", false, "PRODUCT_ID");
        public final static Property CategoryId = new Property(5, Integer.class, "categoryId", false, "CATEGORY_ID");
        /**
         * The property and column keep this spelling. Queries must use FIRMWARE_VERION as written.
         */
        public final static Property FirmwareVerion = new Property(6, String.class, "firmwareVerion", false, "FIRMWARE_VERION");
        public final static Property Ip = new Property(7, String.class, "ip", false, "IP");
        public final static Property Mac = new Property(8, String.class, "mac", false, "MAC");
        public final static Property Port = new Property(9, Integer.class, "port", false, "PORT");
        public final static Property Gateway = new Property(10, String.class, "gateway", false, "GATEWAY");
        public final static Property ExtendData = new Property(11, String.class, "extendData", false, "EXTEND_DATA");
        public final static Property SecureData = new Property(12, String.class, "secureData", false, "SECURE_DATA");
        public final static Property Extra = new Property(13, String.class, "extra", false, "EXTRA");
        public final static Property ExtraStatus = new Property(14, String.class, "extraStatus", false, "EXTRA_STATUS");
    }

    public EZDeviceDao(DaoConfig config) {
        super(config);
    }

    public EZDeviceDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // "ORDER" must stay quoted, because an unquoted ORDER is a syntax error in SQLite. The _id
        // column is TEXT PRIMARY KEY NOT NULL, so an entity with a null id cannot be inserted.
        db.execSQL("CREATE TABLE " + constraint + "\"EZDEVICE\" (" + //
                "\"ORDER\" INTEGER ,"  +
                "\"_id\" TEXT PRIMARY KEY NOT NULL ,"  +
                "\"NAME\" TEXT ,"  +
                "\"NICK_NO\" TEXT ,"  +
                "\"PRODUCT_ID\" INTEGER ,"  +
                "\"CATEGORY_ID\" INTEGER ,"  +
                "\"FIRMWARE_VERION\" TEXT ,"  +
                "\"IP\" TEXT ,"  +
                "\"MAC\" TEXT ,"  +
                "\"PORT\" INTEGER ,"  +
                "\"GATEWAY\" TEXT ,"  +
                "\"EXTEND_DATA\" TEXT ,"  +
                "\"SECURE_DATA\" TEXT ,"  +
                "\"EXTRA\" TEXT ,"  +
                "\"EXTRA_STATUS\" TEXT );");
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists false, a missing table makes SQLite raise an error.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"EZDEVICE\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, EZDevice entity) {
        // Clearing first matters because null fields are skipped below. Without it, a reused
        // statement would still hold the previous entity's value in that parameter instead of
        // NULL.
        stmt.clearBindings();

        Integer order_ = entity.getOrder();
        if (order_ != null) {
            // Parameter 1 is Order, ordinal 0 plus 1. The Integer is unboxed into a long.
            stmt.bindLong(1, order_);
        }

        String id_ = entity.getId();
        if (id_ != null) {
            // The key goes to parameter 2, not 1, because Id is the second column.
            stmt.bindString(2, id_);
        }

        String name_ = entity.getName();
        if (name_ != null) {
            stmt.bindString(3, name_);
        }

        String nickNo_ = entity.getNickNo();
        if (nickNo_ != null) {
            stmt.bindString(4, nickNo_);
        }

        Integer productId_ = entity.getProductId();
        if (productId_ != null) {
            stmt.bindLong(5, productId_);
        }

        Integer categoryId_ = entity.getCategoryId();
        if (categoryId_ != null) {
            stmt.bindLong(6, categoryId_);
        }

        String firmwareVerion_ = entity.getFirmwareVerion();
        if (firmwareVerion_ != null) {
            stmt.bindString(7, firmwareVerion_);
        }

        String ip_ = entity.getIp();
        if (ip_ != null) {
            stmt.bindString(8, ip_);
        }

        String mac_ = entity.getMac();
        if (mac_ != null) {
            stmt.bindString(9, mac_);
        }

        Integer port_ = entity.getPort();
        if (port_ != null) {
            stmt.bindLong(10, port_);
        }

        String gateway_ = entity.getGateway();
        if (gateway_ != null) {
            stmt.bindString(11, gateway_);
        }

        String extendData_ = entity.getExtendData();
        if (extendData_ != null) {
            stmt.bindString(12, extendData_);
        }

        String secureData_ = entity.getSecureData();
        if (secureData_ != null) {
            stmt.bindString(13, secureData_);
        }

        String extra_ = entity.getExtra();
        if (extra_ != null) {
            stmt.bindString(14, extra_);
        }

        String extraStatus_ = entity.getExtraStatus();
        if (extraStatus_ != null) {
            // ExtraStatus, ordinal 14, is the last parameter, 15. The count here must equal the
            // fifteen columns in createTable.
            stmt.bindString(15, extraStatus_);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, EZDevice entity) {
        // This mirrors the DatabaseStatement version for Android's SQLiteStatement, so the two
        // must change together.
        stmt.clearBindings();

        Integer order_ = entity.getOrder();
        if (order_ != null) {
            stmt.bindLong(1, order_);
        }

        String id_ = entity.getId();
        if (id_ != null) {
            stmt.bindString(2, id_);
        }

        String name_ = entity.getName();
        if (name_ != null) {
            stmt.bindString(3, name_);
        }

        String nickNo_ = entity.getNickNo();
        if (nickNo_ != null) {
            stmt.bindString(4, nickNo_);
        }

        Integer productId_ = entity.getProductId();
        if (productId_ != null) {
            stmt.bindLong(5, productId_);
        }

        Integer categoryId_ = entity.getCategoryId();
        if (categoryId_ != null) {
            stmt.bindLong(6, categoryId_);
        }

        String firmwareVerion_ = entity.getFirmwareVerion();
        if (firmwareVerion_ != null) {
            stmt.bindString(7, firmwareVerion_);
        }

        String ip_ = entity.getIp();
        if (ip_ != null) {
            stmt.bindString(8, ip_);
        }

        String mac_ = entity.getMac();
        if (mac_ != null) {
            stmt.bindString(9, mac_);
        }

        Integer port_ = entity.getPort();
        if (port_ != null) {
            stmt.bindLong(10, port_);
        }

        String gateway_ = entity.getGateway();
        if (gateway_ != null) {
            stmt.bindString(11, gateway_);
        }

        String extendData_ = entity.getExtendData();
        if (extendData_ != null) {
            stmt.bindString(12, extendData_);
        }

        String secureData_ = entity.getSecureData();
        if (secureData_ != null) {
            stmt.bindString(13, secureData_);
        }

        String extra_ = entity.getExtra();
        if (extra_ != null) {
            stmt.bindString(14, extra_);
        }

        String extraStatus_ = entity.getExtraStatus();
        if (extraStatus_ != null) {
            stmt.bindString(15, extraStatus_);
        }
    }

    @Override
    public String readKey(Cursor cursor, int offset) {
        // The key is read from offset+1, not offset+0, because Order occupies the first column.
        // For example, with offset 0 the id comes from cursor column 1.
        return cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1);
    }

    @Override
    public EZDevice readEntity(Cursor cursor, int offset) {
        // The constructor takes all fifteen values in column order, Order first and Id second.
        // NULL columns become null fields through the isNull checks.
        EZDevice entity = new EZDevice( //
            cursor.isNull(offset + 0) ? null : cursor.getInt(offset + 0),
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1),
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2),
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3),
            cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4),
            cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5),
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6),
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7),
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8),
            cursor.isNull(offset + 9) ? null : cursor.getInt(offset + 9),
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10),
            cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11),
            cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12),
            cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13),
            cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14)
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, EZDevice entity, int offset) {
        // This is the in-place counterpart of the constructor path and uses the same positions, so
        // both must be kept in step.
        entity.setOrder(cursor.isNull(offset + 0) ? null : cursor.getInt(offset + 0));
        entity.setId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setName(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setNickNo(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setProductId(cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4));
        entity.setCategoryId(cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5));
        entity.setFirmwareVerion(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setIp(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setMac(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setPort(cursor.isNull(offset + 9) ? null : cursor.getInt(offset + 9));
        entity.setGateway(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setExtendData(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setSecureData(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
        entity.setExtra(cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13));
        entity.setExtraStatus(cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14));
    }

    @Override
    protected final String updateKeyAfterInsert(EZDevice entity, long rowId) {
        // rowId is ignored because the text id supplied before insert is the key.
        return entity.getId();
    }

    @Override
    public String getKey(EZDevice entity) {
        // A null entity gives a null key.
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(EZDevice entity) {
        // The entity must be non-null. It is keyed once its id is set.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // true allows update and refresh operations, which rely on the in-place readEntity.
        return true;
    }

}
