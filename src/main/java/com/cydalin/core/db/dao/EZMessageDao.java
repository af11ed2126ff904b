/*
 * Converts EZMessage objects to and from rows of the msg table for greenDAO's AbstractDao, with
 * the local _id as a Long key. bindValues writes twenty fields into statement parameters 1 to 20,
 * and readEntity reads them back from cursor columns offset+0 to offset+19, both in the order set
 * by Properties. Fields held in primitives are written every time and match NOT NULL columns;
 * object fields are bound only when non-null. On insert SQLite picks the key, and
 * updateKeyAfterInsert copies the new row id into the entity.
 */
package com.cydalin.core.db.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.cydalin.core.db.bean.EZMessage;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * Maps EZMessage rows to the msg table, keyed by the local row id (_id).
 */
public class EZMessageDao extends AbstractDao<EZMessage, Long> {

    public static final String TABLENAME = "msg";

    /** Columns of the table, in table order (the ordinal is the cursor position). */
    public static class Properties {
        /**
         * _id is declared INTEGER PRIMARY KEY below, which in SQLite makes it the row id. An
         * insert with a null id therefore gets a fresh number.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property MsgType = new Property(1, int.class, "msgType", false, "MSG_TYPE");
        public final static Property MsgId = new Property(2, long.class, "msgId", false, "MSG_ID");
        public final static Property UserId = new Property(3, int.class, "userId", false, "USER_ID");
        public final static Property Bd_id = new Property(4, String.class, "bd_id", false, "BD_ID");
        public final static Property Title = new Property(5, String.class, "title", false, "TITLE");
        public final static Property Text = new Property(6, String.class, "text", false, "TEXT");
        public final static Property Data = new Property(7, String.class, "data", false, "DATA");
        public final static Property Go = new Property(8, String.class, "go", false, "GO");
        public final static Property Go_v = new Property(9, String.class, "go_v", false, "GO_V");
        public final static Property Action = new Property(10, String.class, "action", false, "ACTION");
        /**
         * Held as INTEGER 0 or 1, since SQLite has no separate boolean column type.
         */
        public final static Property Inbox = new Property(11, boolean.class, "inbox", false, "INBOX");
        public final static Property Ct = new Property(12, long.class, "ct", false, "CT");
        public final static Property Et = new Property(13, long.class, "et", false, "ET");
        public final static Property Rt = new Property(14, long.class, "rt", false, "RT");
        public final static Property Seen = new Property(15, int.class, "seen", false, "SEEN");
        public final static Property Read = new Property(16, int.class, "read", false, "READ");
        public final static Property Thread = new Property(17, String.class, "thread", false, "THREAD");
        public final static Property DeviceId = new Property(18, String.class, "deviceId", false, "DEVICE_ID");
        /**
         * HOME_ID is an Integer, not an int, so the column may hold NULL, unlike the NOT NULL
         * integer columns above it.
         */
        public final static Property HomeId = new Property(19, Integer.class, "homeId", false, "HOME_ID");
    }

    public EZMessageDao(DaoConfig config) {
        super(config);
    }

    public EZMessageDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "'msg' (" +
                "'_id' INTEGER PRIMARY KEY," +
                "'MSG_TYPE' INTEGER NOT NULL," +
                "'MSG_ID' INTEGER NOT NULL," +
                "'USER_ID' INTEGER NOT NULL," +
                "'BD_ID' TEXT," +
                "'TITLE' TEXT," +
                "'TEXT' TEXT," +
                "'DATA' TEXT," +
                "'GO' TEXT," +
                "'GO_V' TEXT," +
                "'ACTION' TEXT," +
                "'INBOX' INTEGER NOT NULL," +
                "'CT' INTEGER NOT NULL," +
                "'ET' INTEGER NOT NULL," +
                "'RT' INTEGER NOT NULL," +
                "'SEEN' INTEGER NOT NULL," +
                "'READ' INTEGER NOT NULL," +
                "'THREAD' TEXT," +
                "'DEVICE_ID' TEXT," +
                "'HOME_ID' INTEGER" +
                ");");
    }

    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        db.execSQL("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'msg'");
    }

    /** Creates the table when it is absent; an existing table keeps its rows. */
    public static void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Only creates a missing msg table; an existing table keeps whatever columns it already
        // has, even if Properties names more.
        createTable(db, true);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, EZMessage entity) {
        // The statement is reused across entities. Clearing first makes each null field skipped
        // below go in as NULL, not as the previous entity's value.
        stmt.clearBindings();
        Long v1 = entity.getId();
        if (v1 != null) {
            // A null id leaves parameter 1 unbound, that is NULL, so SQLite assigns the row id on
            // insert.
            stmt.bindLong(1, v1);
        }
        // MSG_TYPE, MSG_ID and USER_ID come from primitives and are NOT NULL in the table, so they
        // are bound with no null check. A field never set is written as 0.
        stmt.bindLong(2, entity.getMsgType());
        stmt.bindLong(3, entity.getMsgId());
        stmt.bindLong(4, entity.getUserId());
        String v5 = entity.getBd_id();
        if (v5 != null) {
            stmt.bindString(5, v5);
        }
        String v6 = entity.getTitle();
        if (v6 != null) {
            stmt.bindString(6, v6);
        }
        String v7 = entity.getText();
        if (v7 != null) {
            stmt.bindString(7, v7);
        }
        String v8 = entity.getData();
        if (v8 != null) {
            stmt.bindString(8, v8);
        }
        String v9 = entity.getGo();
        if (v9 != null) {
            stmt.bindString(9, v9);
        }
        String v10 = entity.getGo_v();
        if (v10 != null) {
            stmt.bindString(10, v10);
        }
        String v11 = entity.getAction();
        if (v11 != null) {
            stmt.bindString(11, v11);
        }
        // true is written as 1 and false as 0.
        stmt.bindLong(12, entity.getInbox() ? 1L : 0L);
        // CT, ET and RT are longs bound as they are. SEEN and READ below are ints widened to long.
        stmt.bindLong(13, entity.getCt());
        stmt.bindLong(14, entity.getEt());
        stmt.bindLong(15, entity.getRt());
        stmt.bindLong(16, entity.getSeen());
        stmt.bindLong(17, entity.getRead());
        String v18 = entity.getThread();
        if (v18 != null) {
            stmt.bindString(18, v18);
        }
        String v19 = entity.getDeviceId();
        if (v19 != null) {
            stmt.bindString(19, v19);
        }
        Integer v20 = entity.getHomeId();
        if (v20 != null) {
            stmt.bindLong(20, v20);
        }
    }

    @Override
    protected Long readKey(Cursor cursor, int offset) {
        // Reads only the _id column at offset; a NULL there gives a null key.
        return cursor.isNull(offset) ? null : cursor.getLong(offset);
    }

    @Override
    protected EZMessage readEntity(Cursor cursor, int offset) {
        EZMessage entity = new EZMessage();
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    protected void readEntity(Cursor cursor, EZMessage entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        // The NOT NULL columns are read without an isNull test, since the schema always keeps a
        // value in them.
        entity.setMsgType(cursor.getInt(offset + 1));
        entity.setMsgId(cursor.getLong(offset + 2));
        entity.setUserId(cursor.getInt(offset + 3));
        entity.setBd_id(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setTitle(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setText(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setData(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setGo(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setGo_v(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setAction(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        // Any nonzero INBOX value, such as the 1 that bindValues writes for true, reads back as
        // true.
        entity.setInbox(cursor.getShort(offset + 11) != 0);
        entity.setCt(cursor.getLong(offset + 12));
        entity.setEt(cursor.getLong(offset + 13));
        entity.setRt(cursor.getLong(offset + 14));
        entity.setSeen(cursor.getInt(offset + 15));
        entity.setRead(cursor.getInt(offset + 16));
        entity.setThread(cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17));
        entity.setDeviceId(cursor.isNull(offset + 18) ? null : cursor.getString(offset + 18));
        // HOME_ID keeps its isNull test, so a NULL reads back as a null Integer rather than 0.
        entity.setHomeId(cursor.isNull(offset + 19) ? null : cursor.getInt(offset + 19));
    }

    @Override
    protected Long updateKeyAfterInsert(EZMessage entity, long rowId) {
        // Writes the row id SQLite assigned into the entity, so later updates and deletes keyed by
        // getKey reach the same row.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    protected Long getKey(EZMessage entity) {
        // A null entity, or one not yet inserted, gives a null key.
        return entity == null ? null : entity.getId();
    }

    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }
}
