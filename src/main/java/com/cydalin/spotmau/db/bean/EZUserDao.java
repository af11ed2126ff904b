/*
 * Maps EZUser objects to rows of the EZUSER table, keyed by _id, so that greenDAO's AbstractDao
 * can insert, update, load and delete them. Twelve fields travel between entity and row.
 * bindValues copies them into statement parameters 1 to 12 and skips null wrappers, so those
 * columns become NULL. readEntity reads cursor offsets 0 to 11 back and turns NULL into null.
 * Properties, the createTable column list, the bind indexes and the cursor offsets all share one
 * order, so a field that is added or moved must be changed in every one of them.
 * updateKeyAfterInsert copies the id the database assigned back onto the entity after an insert.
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
 * DAO for table "EZUSER": stores EZUser entities; columns follow the entity's constructor order.
 */
public class EZUserDao extends AbstractDao<EZUser, Long> {

    public static final String TABLENAME = "EZUSER";

    /**
     * Properties of entity EZUser.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinal 0 is the _id primary key; for every property the ordinal is the cursor offset
         * read in readEntity, and the ordinal plus one is the bind index.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        /**
         * user_id is a primitive int, the only field here that can never be null, so it is bound
         * and read without a null check.
         */
        public final static Property User_id = new Property(1, int.class, "user_id", false, "USER_ID");
        public final static Property User_token = new Property(2, String.class, "user_token", false, "USER_TOKEN");
        public final static Property Phone = new Property(3, String.class, "phone", false, "PHONE");
        public final static Property Email = new Property(4, String.class, "email", false, "EMAIL");
        public final static Property Password = new Property(5, String.class, "password", false, "PASSWORD");
        public final static Property Name = new Property(6, String.class, "name", false, "NAME");
        public final static Property Avatar = new Property(7, String.class, "avatar", false, "AVATAR");
        public final static Property Md5File = new Property(8, String.class, "md5File", false, "MD5_FILE");
        public final static Property PwdStatus = new Property(9, String.class, "pwdStatus", false, "PWD_STATUS");
        /**
         * headerPerm is the only Integer wrapper among these fields; it goes through bindLong and
         * getInt like user_id, but with null checks.
         */
        public final static Property HeaderPerm = new Property(10, Integer.class, "headerPerm", false, "HEADER_PERM");
        public final static Property Full_id = new Property(11, String.class, "full_id", false, "FULL_ID");
    }

    public EZUserDao(DaoConfig config) {
        super(config);
    }

    public EZUserDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // readEntity reads by position, not by name, so this column order must match the
        // Properties ordinals; only USER_ID is NOT NULL.
        db.execSQL("CREATE TABLE " + constraint + "\"EZUSER\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ,"  +
                "\"USER_ID\" INTEGER NOT NULL ,"  +
                "\"USER_TOKEN\" TEXT ,"  +
                "\"PHONE\" TEXT ,"  +
                "\"EMAIL\" TEXT ,"  +
                "\"PASSWORD\" TEXT ,"  +
                "\"NAME\" TEXT ,"  +
                "\"AVATAR\" TEXT ,"  +
                "\"MD5_FILE\" TEXT ,"  +
                "\"PWD_STATUS\" TEXT ,"  +
                "\"HEADER_PERM\" INTEGER ,"  +
                "\"FULL_ID\" TEXT );");
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"EZUSER\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, EZUser entity) {
        // A reused statement keeps earlier bindings, and every null field below is skipped, so
        // clearing first is what turns those fields into NULL.
        stmt.clearBindings();

        Long id_ = entity.getId();
        if (id_ != null) {
            stmt.bindLong(1, id_);
        }
        // Always bound, so a user_id of 0 is stored as 0 rather than NULL.
        stmt.bindLong(2, entity.getUser_id());

        String user_token_ = entity.getUser_token();
        if (user_token_ != null) {
            stmt.bindString(3, user_token_);
        }

        String phone_ = entity.getPhone();
        if (phone_ != null) {
            stmt.bindString(4, phone_);
        }

        String email_ = entity.getEmail();
        if (email_ != null) {
            stmt.bindString(5, email_);
        }

        String password_ = entity.getPassword();
        if (password_ != null) {
            stmt.bindString(6, password_);
        }

        String name_ = entity.getName();
        if (name_ != null) {
            stmt.bindString(7, name_);
        }

        String avatar_ = entity.getAvatar();
        if (avatar_ != null) {
            stmt.bindString(8, avatar_);
        }

        String md5File_ = entity.getMd5File();
        if (md5File_ != null) {
            stmt.bindString(9, md5File_);
        }

        String pwdStatus_ = entity.getPwdStatus();
        if (pwdStatus_ != null) {
            stmt.bindString(10, pwdStatus_);
        }

        // The Integer is unboxed and widened to long: a headerPerm of 3 binds 3L at index 11,
        // while null leaves index 11 NULL.
        Integer headerPerm_ = entity.getHeaderPerm();
        if (headerPerm_ != null) {
            stmt.bindLong(11, headerPerm_);
        }

        String full_id_ = entity.getFull_id();
        if (full_id_ != null) {
            stmt.bindString(12, full_id_);
        }
    }

    /**
     * Mirrors the DatabaseStatement overload for the platform SQLiteStatement; a change to one
     * binding must be made in both.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, EZUser entity) {
        stmt.clearBindings();

        Long id_ = entity.getId();
        if (id_ != null) {
            stmt.bindLong(1, id_);
        }
        stmt.bindLong(2, entity.getUser_id());

        String user_token_ = entity.getUser_token();
        if (user_token_ != null) {
            stmt.bindString(3, user_token_);
        }

        String phone_ = entity.getPhone();
        if (phone_ != null) {
            stmt.bindString(4, phone_);
        }

        String email_ = entity.getEmail();
        if (email_ != null) {
            stmt.bindString(5, email_);
        }

        String password_ = entity.getPassword();
        if (password_ != null) {
            stmt.bindString(6, password_);
        }

        String name_ = entity.getName();
        if (name_ != null) {
            stmt.bindString(7, name_);
        }

        String avatar_ = entity.getAvatar();
        if (avatar_ != null) {
            stmt.bindString(8, avatar_);
        }

        String md5File_ = entity.getMd5File();
        if (md5File_ != null) {
            stmt.bindString(9, md5File_);
        }

        String pwdStatus_ = entity.getPwdStatus();
        if (pwdStatus_ != null) {
            stmt.bindString(10, pwdStatus_);
        }

        Integer headerPerm_ = entity.getHeaderPerm();
        if (headerPerm_ != null) {
            stmt.bindLong(11, headerPerm_);
        }

        String full_id_ = entity.getFull_id();
        if (full_id_ != null) {
            stmt.bindString(12, full_id_);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads the key alone from offset 0, which is _id; a NULL there gives null.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public EZUser readEntity(Cursor cursor, int offset) {
        // Builds a new entity in constructor order from offsets 0 to 11; each nullable column is
        // tested with isNull first, so a NULL HEADER_PERM yields a null Integer and a NULL text
        // column yields a null String.
        EZUser entity = new EZUser( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0),
            cursor.getInt(offset + 1),
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2),
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3),
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4),
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5),
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6),
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7),
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8),
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9),
            cursor.isNull(offset + 10) ? null : cursor.getInt(offset + 10),
            cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11)
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, EZUser entity, int offset) {
        // Refills an existing entity instead of creating one; every setter is called, so no field
        // keeps a value from before the read.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setUser_id(cursor.getInt(offset + 1));
        entity.setUser_token(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setPhone(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setEmail(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setPassword(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setName(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setAvatar(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setMd5File(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setPwdStatus(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setHeaderPerm(cursor.isNull(offset + 10) ? null : cursor.getInt(offset + 10));
        entity.setFull_id(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
    }

    @Override
    protected final Long updateKeyAfterInsert(EZUser entity, long rowId) {
        // Stores the rowid SQLite assigned, for example 5 for an entity inserted with a null id,
        // so the object in memory now names its row.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(EZUser entity) {
        if (entity != null) {
            // A null entity and an entity never inserted both give null.
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(EZUser entity) {
        // Unlike getKey, this needs a non-null entity; it is true only once an id has been set,
        // either by the caller or by updateKeyAfterInsert.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // True tells the base class that these entities may be changed in place, such as having
        // their key set after insert.
        return true;
    }

}
