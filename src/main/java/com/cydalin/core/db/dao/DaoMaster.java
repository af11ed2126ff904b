package com.cydalin.core.db.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import de.greenrobot.dao.AbstractDaoMaster;
import de.greenrobot.dao.identityscope.IdentityScopeType;

/**
 * Entry to the ez database: knows every DAO of the schema and opens sessions on it.
 */
public class DaoMaster extends AbstractDaoMaster {

    public static final int SCHEMA_VERSION = 4;

    /** Creates the tables of all DAOs. */
    public static void createAllTables(SQLiteDatabase db, boolean ifNotExists) {
        UserDao.createTable(db, ifNotExists);
        EZMessageDao.createTable(db, ifNotExists);
        FeedbackReplyInfoDao.createTable(db, ifNotExists);
        EZDeviceDao.createTable(db, ifNotExists);
        EFamilyDevLogDao.createTable(db, ifNotExists);
    }

    /** Drops the tables of all DAOs. */
    public static void dropAllTables(SQLiteDatabase db, boolean ifExists) {
        UserDao.dropTable(db, ifExists);
        EZMessageDao.dropTable(db, ifExists);
        FeedbackReplyInfoDao.dropTable(db, ifExists);
        EZDeviceDao.dropTable(db, ifExists);
        EFamilyDevLogDao.dropTable(db, ifExists);
    }

    public DaoMaster(SQLiteDatabase db) {
        super(db, SCHEMA_VERSION);
        registerDaoClass(UserDao.class);
        registerDaoClass(EZMessageDao.class);
        registerDaoClass(FeedbackReplyInfoDao.class);
        registerDaoClass(EZDeviceDao.class);
        registerDaoClass(EFamilyDevLogDao.class);
    }

    @Override
    public DaoSession newSession() {
        return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }

    @Override
    public DaoSession newSession(IdentityScopeType type) {
        return new DaoSession(db, type, daoConfigMap);
    }

    /**
     * Opens the ez database at DaoMaster.SCHEMA_VERSION and creates all tables on first use; subclasses
     * decide how to upgrade.
     */
    public static abstract class OpenHelper extends SQLiteOpenHelper {

        public OpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory, DaoMaster.SCHEMA_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            DaoMaster.createAllTables(db, false);
        }
    }
}
