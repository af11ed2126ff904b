/*
 * Converts User objects to and from rows of the user table for greenDAO's AbstractDao, using the
 * entity's public fields. bindValues fills statement parameters 1 to 11, and readEntity reads
 * cursor columns offset+0 to offset+10, both in the order of Properties. A new column must
 * therefore take the same position in Properties, CREATE TABLE, bindValues and readEntity. SQLite
 * assigns the Long _id key on insert, and updateKeyAfterInsert writes it back; USER_ID is a
 * separate stored int, not the key.
 */
package com.cydalin.core.db.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.cydalin.business.user.bean.User;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * Maps signed-in users to the user table, keyed by the local row id (_id).
 */
public class UserDao extends AbstractDao<User, Long> {

    public static final String TABLENAME = "user";

    /** Columns of the table, in table order (the ordinal is the cursor position). */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        /**
         * USER_ID is an ordinary NOT NULL column with no unique constraint in this schema, so the
         * table itself does not stop two rows from sharing a user_id.
         */
        public final static Property User_id = new Property(1, int.class, "user_id", false, "USER_ID");
        public final static Property User_token = new Property(2, String.class, "user_token", false, "USER_TOKEN");
        public final static Property Phone = new Property(3, String.class, "phone", false, "PHONE");
        public final static Property Email = new Property(4, String.class, "email", false, "EMAIL");
        public final static Property Name = new Property(5, String.class, "name", false, "NAME");
        public final static Property Avatar = new Property(6, String.class, "avatar", false, "AVATAR");
        public final static Property Md5File = new Property(7, String.class, "md5File", false, "MD5_FILE");
        public final static Property Password = new Property(8, String.class, "password", false, "PASSWORD");
        /**
         * A boolean field held in the INTEGER column HEADER_PERM as 0 or 1.
         */
        public final static Property Header_perm = new Property(9, boolean.class, "header_perm", false, "HEADER_PERM");
        public final static Property Full_id = new Property(10, String.class, "full_id", false, "FULL_ID");
    }

    public UserDao(DaoConfig config) {
        super(config);
    }

    public UserDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "'user' (" +
                "'_id' INTEGER PRIMARY KEY," +
                "'USER_ID' INTEGER NOT NULL," +
                "'USER_TOKEN' TEXT," +
                "'PHONE' TEXT," +
                "'EMAIL' TEXT," +
                "'NAME' TEXT," +
                "'AVATAR' TEXT," +
                "'MD5_FILE' TEXT," +
                "'PASSWORD' TEXT," +
                "'HEADER_PERM' INTEGER NOT NULL," +
                "'FULL_ID' TEXT" +
                ");");
    }

    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        db.execSQL("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'user'");
    }

    /** Creates the table when it is absent; an existing table keeps its rows. */
    public static void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Only creates the user table when it is absent; an existing table's columns are left as
        // they are.
        createTable(db, true);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, User entity) {
        // Clearing first makes each null field skipped below go in as NULL, not as the value bound
        // for the previous entity.
        stmt.clearBindings();
        Long v1 = entity.id;
        if (v1 != null) {
            // A null id leaves parameter 1 unbound, so SQLite assigns the _id on insert.
            stmt.bindLong(1, v1);
        }
        // user_id is an int bound with no null check. A value never set is written as 0 into the
        // NOT NULL column.
        stmt.bindLong(2, entity.user_id);
        String v3 = entity.user_token;
        if (v3 != null) {
            stmt.bindString(3, v3);
        }
        String v4 = entity.phone;
        if (v4 != null) {
            stmt.bindString(4, v4);
        }
        String v5 = entity.email;
        if (v5 != null) {
            stmt.bindString(5, v5);
        }
        String v6 = entity.name;
        if (v6 != null) {
            stmt.bindString(6, v6);
        }
        String v7 = entity.avatar;
        if (v7 != null) {
            stmt.bindString(7, v7);
        }
        String v8 = entity.md5File;
        if (v8 != null) {
            stmt.bindString(8, v8);
        }
        String v9 = entity.password;
        if (v9 != null) {
            stmt.bindString(9, v9);
        }
        // true is written as 1 and false as 0.
        stmt.bindLong(10, entity.header_perm ? 1L : 0L);
        String v11 = entity.full_id;
        if (v11 != null) {
            stmt.bindString(11, v11);
        }
    }

    @Override
    protected Long readKey(Cursor cursor, int offset) {
        // Reads only the _id column at offset; a NULL there gives a null key.
        return cursor.isNull(offset) ? null : cursor.getLong(offset);
    }

    @Override
    protected User readEntity(Cursor cursor, int offset) {
        User entity = new User();
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    protected void readEntity(Cursor cursor, User entity, int offset) {
        // Nullable columns become null when NULL. user_id and header_perm are read directly,
        // because the schema forbids NULL in them.
        entity.id = cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
        entity.user_id = cursor.getInt(offset + 1);
        entity.user_token = cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2);
        entity.phone = cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3);
        entity.email = cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4);
        entity.name = cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5);
        entity.avatar = cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6);
        entity.md5File = cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7);
        entity.password = cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8);
        // Any nonzero value reads back as true, so the 1 written for true round-trips.
        entity.header_perm = cursor.getShort(offset + 9) != 0;
        entity.full_id = cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10);
    }

    @Override
    protected Long updateKeyAfterInsert(User entity, long rowId) {
        // Copies the row id SQLite assigned into the entity, so later updates and deletes keyed by
        // getKey find this row.
        entity.id = rowId;
        return rowId;
    }

    @Override
    protected Long getKey(User entity) {
        // A null entity, or one not yet inserted, gives a null key.
        return entity == null ? null : entity.id;
    }

    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }
}
