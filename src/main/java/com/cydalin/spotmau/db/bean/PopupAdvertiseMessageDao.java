/*
 * Maps HomeNotice objects to rows of the POPUP_ADVERTISE_MESSAGE SQLite table for greenDAO,
 * converting in both directions. Writes go through the two bindValues overloads, which fill
 * statement parameters 1 to 19 in column order. Reads go through readEntity, which pulls the same
 * 19 columns from a cursor starting at a caller-given offset. The Properties ordinals, the CREATE
 * TABLE column list, the bind indexes (ordinal + 1) and the HomeNotice constructor argument order
 * all describe one layout, so adding or moving a column means changing every one of them together.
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
 * DAO for table "POPUP_ADVERTISE_MESSAGE": stores HomeNotice entities; columns follow the entity's constructor order.
 */
public class PopupAdvertiseMessageDao extends AbstractDao<HomeNotice, Long> {

    /**
     * Must match the quoted table name used in the createTable and dropTable SQL strings, because
     * those strings do not reference this constant.
     */
    public static final String TABLENAME = "POPUP_ADVERTISE_MESSAGE";

    /**
     * Properties of entity HomeNotice.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Each ordinal is the column's zero-based position in the table and in cursor reads, and
         * its bind index is one higher, e.g. MsgId has ordinal 1, is bound at index 2 and is read
         * from offset + 1; only Id is marked as the primary key.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property MsgId = new Property(1, Long.class, "msgId", false, "MSG_ID");
        public final static Property HomeId = new Property(2, Integer.class, "homeId", false, "HOME_ID");
        public final static Property UserId = new Property(3, Integer.class, "userId", false, "USER_ID");
        public final static Property Enterprise_id = new Property(4, String.class, "enterprise_id", false, "ENTERPRISE_ID");
        public final static Property BaseType = new Property(5, String.class, "baseType", false, "BASE_TYPE");
        public final static Property Action = new Property(6, String.class, "action", false, "ACTION");
        public final static Property ExpireTime = new Property(7, String.class, "expireTime", false, "EXPIRE_TIME");
        public final static Property CreateTime = new Property(8, String.class, "createTime", false, "CREATE_TIME");
        public final static Property Activity_android = new Property(9, String.class, "activity_android", false, "ACTIVITY_ANDROID");
        public final static Property Activity_ios = new Property(10, String.class, "activity_ios", false, "ACTIVITY_IOS");
        public final static Property Click = new Property(11, String.class, "click", false, "CLICK");
        public final static Property Client_type = new Property(12, String.class, "client_type", false, "CLIENT_TYPE");
        public final static Property Develop_ident = new Property(13, String.class, "develop_ident", false, "DEVELOP_IDENT");
        public final static Property Images = new Property(14, String.class, "images", false, "IMAGES");
        public final static Property Url = new Property(15, String.class, "url", false, "URL");
        public final static Property Is_fixed = new Property(16, String.class, "is_fixed", false, "IS_FIXED");
        public final static Property Platform = new Property(17, String.class, "platform", false, "PLATFORM");
        /**
         * Uses primitive boolean, so this column is declared NOT NULL and always bound, unlike the
         * nullable wrapper and String columns above it.
         */
        public final static Property IsRead = new Property(18, boolean.class, "isRead", false, "IS_READ");
    }

    /**
     * Builds the DAO without a session; the second constructor passes the owning DaoSession to the
     * greenDAO base class.
     */
    public PopupAdvertiseMessageDao(DaoConfig config) {
        super(config);
    }

    public PopupAdvertiseMessageDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists false, SQLite raises an error if the table already exists instead of
        // skipping the statement.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // Declaring _id as INTEGER PRIMARY KEY makes it SQLite's rowid, so inserting a NULL id
        // gets an assigned value; IS_READ is the only NOT NULL column.
        db.execSQL("CREATE TABLE " + constraint + "\"POPUP_ADVERTISE_MESSAGE\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ,"  +
                "\"MSG_ID\" INTEGER ,"  +
                "\"HOME_ID\" INTEGER ,"  +
                "\"USER_ID\" INTEGER ,"  +
                "\"ENTERPRISE_ID\" TEXT ,"  +
                "\"BASE_TYPE\" TEXT ,"  +
                "\"ACTION\" TEXT ,"  +
                "\"EXPIRE_TIME\" TEXT ,"  +
                "\"CREATE_TIME\" TEXT ,"  +
                "\"ACTIVITY_ANDROID\" TEXT ,"  +
                "\"ACTIVITY_IOS\" TEXT ,"  +
                "\"CLICK\" TEXT ,"  +
                "\"CLIENT_TYPE\" TEXT ,"  +
                "\"DEVELOP_IDENT\" TEXT ,"  +
                "\"IMAGES\" TEXT ,"  +
                "\"URL\" TEXT ,"  +
                "\"IS_FIXED\" TEXT ,"  +
                "\"PLATFORM\" TEXT ,"  +
                "\"IS_READ\" INTEGER NOT NULL );");
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists false, dropping a missing table makes SQLite raise an error.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"POPUP_ADVERTISE_MESSAGE\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, HomeNotice entity) {
        // Statements are reused across entities, so clearing first resets every parameter to NULL;
        // without it, a field that is null now would keep the previous entity's value because the
        // null branches below bind nothing.
        stmt.clearBindings();

        // A null id leaves parameter 1 as NULL, which on insert lets SQLite choose the rowid that
        // updateKeyAfterInsert later copies back.
        Long id_ = entity.getId();
        if (id_ != null) {
            stmt.bindLong(1, id_);
        }

        Long msgId_ = entity.getMsgId();
        if (msgId_ != null) {
            stmt.bindLong(2, msgId_);
        }

        // Integer values are widened to long for bindLong and come back through getInt in
        // readEntity, so any int value round-trips unchanged.
        Integer homeId_ = entity.getHomeId();
        if (homeId_ != null) {
            stmt.bindLong(3, homeId_);
        }

        Integer userId_ = entity.getUserId();
        if (userId_ != null) {
            stmt.bindLong(4, userId_);
        }

        // Each String column follows the same rule: null stays an unbound NULL parameter, and any
        // other value, the empty string included, is bound as text.
        String enterprise_id_ = entity.getEnterprise_id();
        if (enterprise_id_ != null) {
            stmt.bindString(5, enterprise_id_);
        }

        String baseType_ = entity.getBaseType();
        if (baseType_ != null) {
            stmt.bindString(6, baseType_);
        }

        String action_ = entity.getAction();
        if (action_ != null) {
            stmt.bindString(7, action_);
        }

        String expireTime_ = entity.getExpireTime();
        if (expireTime_ != null) {
            stmt.bindString(8, expireTime_);
        }

        String createTime_ = entity.getCreateTime();
        if (createTime_ != null) {
            stmt.bindString(9, createTime_);
        }

        String activity_android_ = entity.getActivity_android();
        if (activity_android_ != null) {
            stmt.bindString(10, activity_android_);
        }

        String activity_ios_ = entity.getActivity_ios();
        if (activity_ios_ != null) {
            stmt.bindString(11, activity_ios_);
        }

        String click_ = entity.getClick();
        if (click_ != null) {
            stmt.bindString(12, click_);
        }

        String client_type_ = entity.getClient_type();
        if (client_type_ != null) {
            stmt.bindString(13, client_type_);
        }

        String develop_ident_ = entity.getDevelop_ident();
        if (develop_ident_ != null) {
            stmt.bindString(14, develop_ident_);
        }

        String images_ = entity.getImages();
        if (images_ != null) {
            stmt.bindString(15, images_);
        }

        String url_ = entity.getUrl();
        if (url_ != null) {
            stmt.bindString(16, url_);
        }

        String is_fixed_ = entity.getIs_fixed();
        if (is_fixed_ != null) {
            stmt.bindString(17, is_fixed_);
        }

        String platform_ = entity.getPlatform();
        if (platform_ != null) {
            stmt.bindString(18, platform_);
        }
        // Stores true as 1 and false as 0; readEntity turns any non-zero value back into true.
        stmt.bindLong(19, entity.getIsRead() ? 1L : 0L);
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, HomeNotice entity) {
        // Repeats the DatabaseStatement overload exactly for the platform SQLiteStatement type, so
        // both overloads must be kept in step whenever a column changes.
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

        String enterprise_id_ = entity.getEnterprise_id();
        if (enterprise_id_ != null) {
            stmt.bindString(5, enterprise_id_);
        }

        String baseType_ = entity.getBaseType();
        if (baseType_ != null) {
            stmt.bindString(6, baseType_);
        }

        String action_ = entity.getAction();
        if (action_ != null) {
            stmt.bindString(7, action_);
        }

        String expireTime_ = entity.getExpireTime();
        if (expireTime_ != null) {
            stmt.bindString(8, expireTime_);
        }

        String createTime_ = entity.getCreateTime();
        if (createTime_ != null) {
            stmt.bindString(9, createTime_);
        }

        String activity_android_ = entity.getActivity_android();
        if (activity_android_ != null) {
            stmt.bindString(10, activity_android_);
        }

        String activity_ios_ = entity.getActivity_ios();
        if (activity_ios_ != null) {
            stmt.bindString(11, activity_ios_);
        }

        String click_ = entity.getClick();
        if (click_ != null) {
            stmt.bindString(12, click_);
        }

        String client_type_ = entity.getClient_type();
        if (client_type_ != null) {
            stmt.bindString(13, client_type_);
        }

        String develop_ident_ = entity.getDevelop_ident();
        if (develop_ident_ != null) {
            stmt.bindString(14, develop_ident_);
        }

        String images_ = entity.getImages();
        if (images_ != null) {
            stmt.bindString(15, images_);
        }

        String url_ = entity.getUrl();
        if (url_ != null) {
            stmt.bindString(16, url_);
        }

        String is_fixed_ = entity.getIs_fixed();
        if (is_fixed_ != null) {
            stmt.bindString(17, is_fixed_);
        }

        String platform_ = entity.getPlatform();
        if (platform_ != null) {
            stmt.bindString(18, platform_);
        }
        stmt.bindLong(19, entity.getIsRead() ? 1L : 0L);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads only the primary key from the first entity column, returning null when that column
        // is NULL rather than 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public HomeNotice readEntity(Cursor cursor, int offset) {
        // Constructor arguments are positional, so argument n must read cursor column offset + n.
        // For example, with offset 5 the id comes from column 5 and IS_READ from column 23.
        // Nullable columns map NULL to null, and IS_READ maps a non-zero short to true.
        HomeNotice entity = new HomeNotice( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0),
            cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1),
            cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2),
            cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3),
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4),
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5),
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6),
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7),
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8),
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9),
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10),
            cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11),
            cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12),
            cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13),
            cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14),
            cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15),
            cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16),
            cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17),
            cursor.getShort(offset + 18) != 0
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, HomeNotice entity, int offset) {
        // Overwrites every field of an existing instance in the same column order as the
        // constructor form, including resetting fields to null when their columns are NULL.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setMsgId(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setHomeId(cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2));
        entity.setUserId(cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3));
        entity.setEnterprise_id(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setBaseType(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setAction(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setExpireTime(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setCreateTime(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setActivity_android(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setActivity_ios(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setClick(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setClient_type(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
        entity.setDevelop_ident(cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13));
        entity.setImages(cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14));
        entity.setUrl(cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15));
        entity.setIs_fixed(cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16));
        entity.setPlatform(cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17));
        // Column 18 relative to the offset is the NOT NULL IS_READ column, so no null check is
        // made before getShort.
        entity.setIsRead(cursor.getShort(offset + 18) != 0);
    }

    @Override
    protected final Long updateKeyAfterInsert(HomeNotice entity, long rowId) {
        // Called by greenDAO after an insert with the row id SQLite returned. Because _id is the
        // rowid, that value is the new primary key and is stored on the entity and returned as its
        // key.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(HomeNotice entity) {
        // A null entity yields a null key instead of an exception.
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(HomeNotice entity) {
        // A non-null id marks the entity as already having a key; this method reads the id
        // directly, so the entity passed in must not be null.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Returning true lets greenDAO write values such as the generated id back into HomeNotice
        // instances.
        return true;
    }

}
